/*
 * Downloads the list of small flier entries for one shop and turns the XML reply into
 * ChirashiTableBean objects, one per minichira element, appended to a shared result list.
 * getMinichiraData stores the search keys and optionally seeds the list, then start builds the
 * request URL from those keys and the current time and hands it to the inherited doAPI. During
 * parsing, startElement records which response section is open in mSectionType and resets the
 * per-entry fields, and endElement copies the text held in stringBuilder_ into the field matching
 * the closing tag. On each closing minichira tag the bean is filled and added. The endAPI override
 * clears the busy flag and gives the list to whichever activity the constructor received.
 */
package dravivik.api;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.LaunchActivity;
import dravivik.MinichiraNotifiCationActivity;
import dravivik.ShopInfoListActivity;
import dravivik.bean.ChirashiTableBean;
import dravivik.util.Logger;

/**
 * <ミニチラ取得API(小)用処理>
 * 
 */
public class APIGetMinichiraData extends APIBase {

    // ミニチラ取得API(小)のタグ
    private static interface Flier {

        /* <data></data> */
        static final String DATA             = "data";

        /* <parameter></parameter> */
        static final String PARAMETER        = "parameter";

        /* <shopID></shopID> */
        static final String PARAMETER_SHOP_ID        = "shopID";

        /* <miniCategory></miniCategory> */
        static final String PARAMETER_MINI_CATEGORY  = "miniCategory";

        /* <pubDateStart></pubDateStart> */
        static final String PARAMETER_PUB_DATE_START = "pubDateStart";

        /* <pageSize></pageSize> */
        static final String PARAMETER_PAGE_SIZE      = "pageSize";

        /* <pageNumber></pageNumber> */
        static final String PARAMETER_PAGE_NUMBER    = "pageNumber";

        /* <callback></callback> */
        static final String PARAMETER_CALLBACK       = "callback";

        /* <responseFormat></responseFormat> */
        static final String PARAMETER_RESPONSE_FORMAT= "responseFormat";

        /* <property></property> */
        static final String PROPERTY         = "property";

        /* <available></available> */
        static final String PROPERTY_AVAILABLE = "available";

        /* <startIndex></startIndex> */
        static final String PROPERTY_START_INDEX = "startIndex";

        /* <endIndex></endIndex> */
        static final String PROPERTY_END_INDEX = "endIndex";

        /* <status></status> */
        static final String PROPERTY_STATUS = "status";

        /* <shop> */
        static final String SHOP             = "shop";

        /* <id> */
        static final String ID               = "id";

        /* <name> */
        static final String NAME             = "name";

        /* <shopImage> */
        static final String SHOP_IMAGE       = "shopImage";

        /* <shufooUrl> */
        static final String SHUFOO_URL       = "shufooUrl";

        /* <shufooSpUrl> */
        static final String SHUFOO_SP_URL    = "shufooSpUrl";

        /* <minichiras></minichiras> */
        static final String MINICHIRAS       = "minichiras";

        /* <minichira></minichira> */
        static final String MINICHIRA        = "minichira";

        /* <miniId></miniId> */
        static final String MINI_ID          = "miniId";

        /* <miniUrl></miniUrl> */
        static final String MINI_URL         = "miniUrl";

        /* <miniCategory></miniCategory> */
        static final String MINI_CATEGORY    = "miniCategory";

        /* <title></title> */
        static final String TITLE            = "title";

        /* <pubDate></pubDate> */
        static final String PUB_DATE         = "pubDate";

        /* <minichiraImageSmallUrl></minichiraImageSmallUrl> */
        static final String MINICHIRA_IMAGE_SMALL_URL = "minichiraImageSmallUrl";

        /* <minichiraImageLargeUrl></minichiraImageLargeUrl> */
        static final String MINICHIRA_IMAGE_LARGE_URL = "minichiraImageLargeUrl";

        /* <description></description> */
        static final String DESCRIPTION      = "description";

        /* <niceManager></niceManager> */
        static final String NICE_MANGER      = "niceManager";

        /* <facebookUrl></facebookUrl> */
        static final String FACEBOOK_URL     = "facebookUrl";

        /* <tweetUrl></tweetUrl> */
        static final String TWEET_URL        = "tweetUrl";

        /* <mixiUrl></mixiUrl> */
        static final String MIXI_URL         = "mixiUrl";

        /* <imageLinkUrl></imageLinkUrl> */
        static final String IMAGE_LINK_URL   = "imageLinkUrl";
    }

    // ミニチラ取得API(小)のレスポンスデータ位置
    /* パラメータ */
    private static final int MINICHIRA_SECTION_TYPE_PARAMETER = 0;
    /* プロパティ */
    private static final int MINICHIRA_SECTION_TYPE_PROPERTY = 1;
    /* ショップ */
    private static final int MINICHIRA_SECTION_TYPE_SHOP = 2;
    /* ミニチラ */
    private static final int MINICHIRA_SECTION_TYPE_MINICHIRAS = 3;
    /* ミニチラ個別 */
    private static final int MINICHIRA_SECTION_TYPE_MINICHIRA = 4;

    /* 現在解析中のレスポンスデータ位置 */
    private int mSectionType;
    
    /* ミニチラを取得する店ID  */
    private String mSearchKeyShopId;
    /* ミニチラを取得する掲載期間の最低日付  */
    private String mSearchKeyPubDateStart;
    /* ミニチラを取得するミニチラカテゴリ  */
    private String mSearchKeyMiniCategory;
    /* ミニチラを取得する取得件数 */
    private int mSearchKeyPageSize;
    /* ミニチラを取得する取得対象の取得件数の取得ページ */
    private int mSearchKeyPageNumber;
    /* コールバック関数 */
    private String mSearchKeyCallBack;
    /* レスポンスのフォーマット */
    private String mSearchKeyResponseFormat;

    /* パラメータ-SHOPID */
    private String mParamShopId;
    /* パラメータ-カテゴリID */
    private String mParamMiniCategory;
    /* パラメータ-公開開始日 */
    private String mParamPubDateStart;
    /* パラメータ-取得件数 */
    private int mParamPageSize;
    /* パラメータ-ページNO */
    private int mParampageNumber;

    /** Property-available */
    public int mPropertyAvailable;
    /** Property-startIndex */
    private String mPropertyStarIndex;
    /** Property-endIndex */
    private String mPropertyEndIndex;
    /** Property-status */
    private String mPropertyStatus;

    /** SHOP-ID */
    public String mShopId;

    /** <ミニチラ情報の取得処理状態> */
    private boolean mDownloading;

    /** <メインアクティビティ情報の保持> */
    private LaunchActivity mLaunchActivity;

    /** <ショップ一覧画面フラグ> */
    private ShopInfoListActivity mShopInfoListActivity;

    /** <通知ショップ詳細画面> */
    private MinichiraNotifiCationActivity mMinichiraNotifiCationActivity;

    /* ミニチラ  */
    private ArrayList<ChirashiTableBean> mChirashiTableBeanList;

    /**
     * チラシ一覧検索種別
     */
    private int mSearchType;

    /* ミニチラ検索種別  */
    private int mMiniSearchType = 13;

    /* ミニチラ  bean */
    private ChirashiTableBean mChirashiTableBean;

    /* ミニチラ id */
    private String mMiniId;

    /* ミニチラ url */
    private String mMiniUrl;

    /* ミニチラ カテゴリ */
    private String mMiniCategory;

    /* ミニチラ タイトル */
    private String mTitle;

    /* ミニチラ 掲載日 */
    private String mPubDate;

    /* ミニチラ 小画像 */
    private String mMinichiraImageSmallUrl;

    /* ミニチラ 大画像 */
    private String mMinichiraImageLargeUrl;

    /* ミニチラ 内容 */
    private String mDescription;

    /* ミニチラ お薦め情報 */
    private String mNiceManager;

    /* ミニチラ Facebook */
    private String mFacebookUrl;

    /* ミニチラ Twitter */
    private String mTweetUrl;

    /* ミニチラ Mixi */
    private String mMixiUrl;

    /* ミニチラ 画像リンク */
    private String mImageLinkUrl;

    //ミニチラ取得中断処理フラグ
    private boolean mCanceled;

    /**
     * ミニチラ取得APIコンストラクタ.
     * 
     * @param comActivity
     *            　メインアクティビティ
     * @param searchType
     *            　　チラシ取得種別
     */
    public APIGetMinichiraData(LaunchActivity comActivity, int searchType) {
        // Only the launch-screen reference is set, so endAPI reports to LaunchActivity; the
        // notification reference stays null.
        mLaunchActivity = comActivity;
        mSearchType = searchType;
        mDownloading = false;
        mMiniSearchType = 13;
        // ミニチラデータ
        mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
    }

    /**
     * <ミニチラ取得APIコンストラクタ> (通知用)
     * 
     * @param minichiraNotifiCationActivity
     *            　　ショップ詳細画面
     * @param searchType
     *            　　検索種別
     */
    public APIGetMinichiraData(MinichiraNotifiCationActivity minichiraNotifiCationActivity, int searchType) {
        // The launch-screen reference stays null, so endAPI falls through to this notification
        // activity.
        mMinichiraNotifiCationActivity = minichiraNotifiCationActivity;
        mSearchType = searchType;
        mDownloading = false;
        // ミニチラデータ
        mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
    }

    /**
     * <ミニチラ取得APIを呼ぶ> (通知用)
     * 
     * @param searchKeyShopId ショップID
     * @param searchKeyPageNumber ページNO
     * @param searchKeyPageSize 取得件数
     * @param MiniChiraDataList ミニチラリスト
     * @throws MalformedURLException
     *             MalformedURLException
     */
    public void getMinichiraData(String searchKeyShopId,
                                 int searchKeyPageNumber, int searchKeyPageSize,
                                 ArrayList<ChirashiTableBean> MiniChiraDataList) throws MalformedURLException {

        // These keys are read only by start, which puts them into the request URL, so they must be
        // set before start runs.
        mSearchKeyShopId = searchKeyShopId;
        mSearchKeyPageNumber = searchKeyPageNumber;
        mSearchKeyPageSize = searchKeyPageSize;
        // Only a non-empty list replaces the current one. A null or empty argument keeps the list
        // the object already holds, and parsed entries are appended after whatever it contains.
        // Because the argument is copied, adding entries never changes the caller's list.
        if (MiniChiraDataList != null
                && MiniChiraDataList.size() != 0) {
            mChirashiTableBeanList = new ArrayList<ChirashiTableBean>(MiniChiraDataList);
        }
        // The call returns without sending a request if an earlier request has not yet reached
        // endAPI.
        start();
    }

    /**
     * ミニチラ(小)を呼び出す. 未処理フラグを立てて, APIBaseクラスのdoAPIメソッドをコールする。
     * @throws MalformedURLException MalformedURLException
     */
    public void start() throws MalformedURLException {

        // API呼び出し時二重にAPIを呼ぶことを避ける
        if (mDownloading) {
            return;
        }
        // The flag stays true until endAPI clears it. A second start before then returns silently,
        // with no request and no callback.
        mDownloading = true;

        // 現在時刻取得  YYYYMMDDhhmmss
        Date curDate  = new Date();
        // The pubDateStart value is the current time as fourteen digits: four for the year, then
        // two each for month, day, hour on a 24-hour clock, minute and second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);

        // API URL パラメータ作成
        String urlString = String
        .format("https://mini.shufoo.net/api/getMinichiraData?shopId=%s&pubDateStart=%s&pageNumber=%s&pageSize=%s",
                mSearchKeyShopId, dateFormat.format(curDate), mSearchKeyPageNumber, mSearchKeyPageSize);

        // The int page number and page size are turned into decimal text by %s. A null shop ID
        // would appear in the query as the text "null".
        doAPI(urlString);
    }

    /** {@inheritDoc} */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // The base handler runs first, before this class looks at the tag.
        super.startElement(uri, localName, qName, attributes);

        //バックグランドで ミニチラ取得API実行中にユーザが取得を中断して、停止処理(httpリクエスト中断)を実行する時の処理
        if (mCanceled) {
            Logger.debug("thread interrupted:" + Thread.currentThread());
            // Thread.interrupted() reads and clears the current thread's interrupt status, and its
            // result is dropped. Parsing goes on after this, so a halted download still runs
            // through its remaining tags, and mCanceled stays true.
            Thread.interrupted();
        }

        // Tags not listed here, such as the child tags inside a section, leave mSectionType
        // unchanged. Each child is therefore routed by the most recent section start tag.
        if (Flier.DATA.equals(localName)) { // do nothing

        } else if (Flier.PARAMETER.equals(localName)) { // 1.パラメータ
            mSectionType = MINICHIRA_SECTION_TYPE_PARAMETER;
        } else if (Flier.PROPERTY.equals(localName)) { // 2.プロパティ
            mSectionType = MINICHIRA_SECTION_TYPE_PROPERTY;
        } else if (Flier.SHOP.equals(localName)) { // 3.ショップ
            mSectionType = MINICHIRA_SECTION_TYPE_SHOP;
        } else if (Flier.MINICHIRAS.equals(localName)) { // 4.ミニチラ達
            mSectionType = MINICHIRA_SECTION_TYPE_MINICHIRAS;

        } else if (Flier.MINICHIRA.equals(localName)) { // 4.ミニチラ
            // Each entry gets a fresh bean, and its optional fields are reset to empty strings so
            // a tag missing from one entry does not inherit the previous entry's text. mMiniId and
            // mMiniUrl are not reset here, so an entry without them keeps the prior entry's
            // values, or null for the first entry.
            mSectionType = MINICHIRA_SECTION_TYPE_MINICHIRA;

            // ミニチラ情報編集用ビーン.
            mChirashiTableBean = new ChirashiTableBean();

            // ミニチラ カテゴリ
            mMiniCategory = "";
            // ミニチラ タイトル 
            mTitle = "";
            // ミニチラ 掲載日 
            mPubDate = "";
            // ミニチラ 小画像 
            mMinichiraImageSmallUrl = "";
            // ミニチラ 大画像 
            mMinichiraImageLargeUrl = "";
            // ミニチラ 内容
            mDescription = "";
            // ミニチラ お薦め情報
            mNiceManager = "";
            // ミニチラ Facebook 
            mFacebookUrl = "";
            // ミニチラ Twitter 
            mTweetUrl = "";
            // ミニチラ Mixi 
            mMixiUrl = "";
            // ミニチラ 画像リンク 
            mImageLinkUrl = "";

        }
        // The buffer is emptied on every start tag, so at a leaf's end tag it holds only that
        // leaf's text. For example, <title>Sale</title> leaves "Sale".
        stringBuilder_.setLength(0);
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // The base handler runs before the buffer is read below.
        super.endElement(uri, localName, qName);

        //バックグランドで ミニチラ取得API実行中にユーザが取得を中断して、停止処理(httpリクエスト中断)を実行する時の処理
        if (mCanceled) {
            Logger.debug("thread interrupted:" + Thread.currentThread());
            Thread.interrupted();
        }

        // 1.パラメータ
        if (mSectionType == MINICHIRA_SECTION_TYPE_PARAMETER) {
            // The buffered text goes to the field whose tag just closed; tags not matched in the
            // open section are ignored.
            if (Flier.PARAMETER_SHOP_ID.equals(localName)) {
                mParamShopId = stringBuilder_.toString();
            } else if (Flier.PARAMETER_MINI_CATEGORY.equals(localName)) {  
                mParamMiniCategory = stringBuilder_.toString();
            } else if (Flier.PARAMETER_PUB_DATE_START.equals(localName)) {  
                mParamPubDateStart = stringBuilder_.toString();
            } else if (Flier.PARAMETER_PAGE_SIZE.equals(localName)) {  
                // Empty or non-numeric pageSize or pageNumber text makes Integer.valueOf throw
                // NumberFormatException out of endElement.
                mParamPageSize = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.PARAMETER_PAGE_NUMBER.equals(localName)) {  
                mParampageNumber = Integer.valueOf(stringBuilder_.toString());
            } 

         // 2.プロパティ
        } else if (MINICHIRA_SECTION_TYPE_PROPERTY == mSectionType) {
            if (Flier.PROPERTY_AVAILABLE.equals(localName)) {  
                // The same parse rule applies to available: non-numeric text throws instead of
                // defaulting to zero.
                mPropertyAvailable = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.PROPERTY_START_INDEX.equals(localName)) {  
                mPropertyStarIndex = stringBuilder_.toString();
            } else if (Flier.PROPERTY_END_INDEX.equals(localName)) {  
                mPropertyEndIndex = stringBuilder_.toString();
            } else if (Flier.PROPERTY_STATUS.equals(localName)) {  
                mPropertyStatus = stringBuilder_.toString();
            }

         // 3.ショップ
        } else if (MINICHIRA_SECTION_TYPE_SHOP == mSectionType) {
            // Only the shop id is kept; name, shopImage and the URL tags are ignored. mShopId is
            // later copied into every entry, so the shop section must come before the entries to
            // be attached to them.
            if (Flier.ID.equals(localName)) {  // ID
                mShopId = stringBuilder_.toString();
            }

        // 4.ミニチラ
        } else if (MINICHIRA_SECTION_TYPE_MINICHIRA == mSectionType) {
            // The minichiras section value has no branch of its own. Only tags inside an
            // individual minichira, which set the section to MINICHIRA, are stored.
            if (Flier.MINI_ID.equals(localName)) {  // ミニチラ id
                mMiniId = stringBuilder_.toString();
            } else if (Flier.MINI_URL.equals(localName)) {  // ミニチラ url
                mMiniUrl = stringBuilder_.toString();
            } else if (Flier.MINI_CATEGORY.equals(localName)) {  // ミニチラ カテゴリ
                mMiniCategory = stringBuilder_.toString();
            } else if (Flier.TITLE.equals(localName)) {  // ミニチラ タイトル
                mTitle = stringBuilder_.toString();
            } else if (Flier.PUB_DATE.equals(localName)) {  // ミニチラ 掲載日
                mPubDate = stringBuilder_.toString();
            } else if (Flier.MINICHIRA_IMAGE_SMALL_URL.equals(localName)) {  // ミニチラ 小画像
                mMinichiraImageSmallUrl = stringBuilder_.toString();
            } else if (Flier.MINICHIRA_IMAGE_LARGE_URL.equals(localName)) {  // ミニチラ 大画像
                mMinichiraImageLargeUrl = stringBuilder_.toString();
            } else if (Flier.DESCRIPTION.equals(localName)) {  // ミニチラ 内容
                mDescription = stringBuilder_.toString();
            } else if (Flier.NICE_MANGER.equals(localName)) {  // ミニチラ お薦め情報
                mNiceManager = stringBuilder_.toString();
            } else if (Flier.FACEBOOK_URL.equals(localName)) {  // ミニチラ Facebook
                mFacebookUrl = stringBuilder_.toString();
            } else if (Flier.TWEET_URL.equals(localName)) {  // ミニチラ Twitter
                mTweetUrl = stringBuilder_.toString();
            } else if (Flier.MIXI_URL.equals(localName)) {  // ミニチラ Mixi
                mMixiUrl = stringBuilder_.toString();
            } else if (Flier.IMAGE_LINK_URL.equals(localName)) {  // ミニチラ 画像リンク
                mImageLinkUrl = stringBuilder_.toString();
            }

        }

        // This check does not depend on mSectionType. The closing minichira tag completes the bean
        // that the matching start tag created.
        if (Flier.MINICHIRA.equals(localName)) { // ミニチラリスト編集

            // Each bean gets the constructor's search type and the shop id from the shop section.
            // pubDate fills both the publish start time and the mini publish date. Every entry is
            // tagged with the chirashi type literal "2".
            mChirashiTableBean.setSearchType(mSearchType);
            // ショップID
            mChirashiTableBean.setShopId(mShopId);
            // ミニチラ id
            mChirashiTableBean.setMiniId(mMiniId);
            // ミニチラ url
            mChirashiTableBean.setMiniUrl(mMiniUrl);
            // ミニチラ カテゴリ
            mChirashiTableBean.setMiniCategory(mMiniCategory);
            // ミニチラ タイトル 
            mChirashiTableBean.setMiniTitle(mTitle);
            // 掲載開始日
            mChirashiTableBean.setPublishStartTime(mPubDate);
            // ミニチラ 掲載日 
            mChirashiTableBean.setMiniPubDate(mPubDate);
            // ミニチラ 小画像 
            mChirashiTableBean.setMinichiraImageSmallUrl(mMinichiraImageSmallUrl);
            // ミニチラ 大画像 
            mChirashiTableBean.setMinichiraImageLargeUrl(mMinichiraImageLargeUrl);
            // ミニチラ 内容
            mChirashiTableBean.setDescription(mDescription);
            // ミニチラ お薦め情報
            mChirashiTableBean.setNiceManager(mNiceManager);
            // ミニチラ Facebook 
            mChirashiTableBean.setFacebookUrl(mFacebookUrl);
            // ミニチラ Twitter  
            mChirashiTableBean.setTweetUrl(mTweetUrl);
            // ミニチラ Mixi 
            mChirashiTableBean.setMixiUrl(mMixiUrl);
            // ミニチラ 画像リンク
            mChirashiTableBean.setImageLinkUrl(mImageLinkUrl);
            // チラシ種別：ミニチラ
            mChirashiTableBean.setChirashiType("2");

            // ミニチラデータを設定
            mChirashiTableBeanList.add(mChirashiTableBean);
            
        }

    }

    /** チラシ取得完了通知. */
    @Override
    protected void endAPI(Exception e) {
        // The flag is cleared before the callback, so a start made from inside the activity's
        // callback is not ignored.
        mDownloading = false;
        
        // The launch activity takes precedence. If neither reference is set, nobody is notified.
        // The list passed is the same object this instance keeps adding to, and the literal 2 and
        // a null are passed with it.
        if (mLaunchActivity != null) {
            mLaunchActivity.endAPI(2, mChirashiTableBeanList, null, e);
        } else if (mMinichiraNotifiCationActivity != null) {
            mMinichiraNotifiCationActivity.endAPI(mChirashiTableBeanList, e);
        }
    }

    /**
     * ミニチラ取得中断.
     */
    public void halt() {
        // Only the flag is set; the request itself is not stopped here, and its effect is limited
        // to the checks in startElement and endElement.
        mCanceled = true;
    }

    /**
     * ミニチラ取得中断状態.
     */
    public boolean isHalt() {
        // Nothing in this class resets the flag, so once halt is called this reports true for the
        // rest of the instance's life.
        return mCanceled;
    }
}
