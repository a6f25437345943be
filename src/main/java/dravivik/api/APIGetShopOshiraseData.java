/*
 * Fetches the notices for one shop and turns each oshirase element of the XML reply into a
 * ChirashiTableBean added to a result list. start builds the request from the shop ID and the SUID
 * returned by Common.getSUID, then calls the inherited doAPI. The SAX callbacks track the open
 * section in mSectionType, keep the baseUrl, shop id and count, and gather per-notice fields until
 * a closing oshirase tag builds the bean. The endAPI override clears the busy flag and passes the
 * list to the launch or notification activity. Shop-level values and the base URL are copied into
 * each bean when it closes, so they reach a notice only if they were parsed earlier in the
 * document.
 */
package dravivik.api;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.Common;
import dravivik.LaunchActivity;
import dravivik.OshiraseNotifiCationActivity;
import dravivik.ShopInfoListActivity;
import dravivik.ShufooAspApp;
import dravivik.bean.ChirashiTableBean;
import dravivik.util.Logger;
import dravivik.util.StringUtils;

/**
 * <お知らせ情報 取得API(小)用処理>
 * 
 */
public class APIGetShopOshiraseData extends APIBase {

    // お知らせ取得APIタグ
    private static interface Flier {

        /* <data></data> */
        static final String DATA               = "data";

        /* <baseUrl></baseUrl> */
        static final String BASE_URL           = "baseUrl";

        /* <info></info> */
        static final String INFO               = "info";

        /* <shopId></shopId> */
        static final String INFO_shopId        = "shopId";

        /* <shop> */
        static final String SHOP                = "shop";

        /* <name> */
        static final String NAME                = "name";

        /* <count></count> */
        static final String COUNT              = "count";

        /* <oshirases></oshirases> */
        static final String OSHIRASES          = "oshirases";

        /* <oshirase></oshirase> */
        static final String OSHIRASE            = "oshirase";

        /* <id></id> */
        static final String ID                  = "id";

        /* <startTime></startTime> */
        static final String START_TIME         = "startTime";

        /* <endTime></endTime> */
        static final String END_TIME           = "endTime";

        /* <title></title> */
        static final String TITLE               = "title";

        /* <image></image> */
        static final String IMAGE               = "image";

        /* <linkUrl></linkUrl> */
        static final String LINK_URL           = "linkUrl";

        /* <body></body> */
        static final String BODY               = "body";

        /* <pushMsg></pushMsg> */
        static final String PUSH_MSG           = "pushMsg";

        /* <contentId></contentId> */
        static final String CONTENT_ID         = "contentId";

    }

    // お知らせ取得APIのレスポンスデータ位置
    /* データ */
    private static final int MINICHIRA_SECTION_TYPE_DATA = 0;
    /* ショップ */
    private static final int MINICHIRA_SECTION_TYPE_SHOP = 1;
    /* お知らせs */
    private static final int MINICHIRA_SECTION_TYPE_OSHIRASES = 2;
    /* お知らせ */
    private static final int MINICHIRA_SECTION_TYPE_OSHIRASE = 3;

    /* 現在解析中のレスポンスデータ位置 */
    private int mSectionType;

    /* ショップID  */
    private String mSearchKeyShopId;

    /* お知らせリストBASEのURL  */
    public String mBaseURL;

    /** SHOP-ID */
    public String mShopId;

    /** SHOP-count */
    public String mCount;

    /** <お知らせ情報の取得処理状態> */
    private boolean mDownloading;

    /** <メインアクティビティ情報の保持> */
    private LaunchActivity mLaunchActivity;

    /** <ショップ一覧画面フラグ> */
    private ShopInfoListActivity mShopInfoListActivity;

    /** <通知お知らせ詳細画面> */
    private OshiraseNotifiCationActivity mShopOshiraseNotifiCationActivity;

    /* お知らせ  */
    private ArrayList<ChirashiTableBean> mChirashiTableBeanList;

    /**
     * チラシ一覧検索種別
     */
    private int mSearchType;

    /* ミニチラ検索種別  */
    private int mMiniSearchType = 13;

    /* お知らせ  bean */
    private ChirashiTableBean mChirashiTableBean;

    /* お知らせ タイトル */
    private String mTitle;

    /* お知らせ 画像 */
    private String mImage;

    /* お知らせ リンク */
    private String mLinkUrl;

    /* お知らせ Body */
    private String mBody;

    /* お知らせ プッシュメッセージ */
    private String mPushMsg;

    /* お知らせ 開始日 */
    private String mStartTime;

    /* お知らせ 終了日 */
    private String mEndTime;

    /* お知らせ コンテント */
    private String mContentId;

    /* プッシュ タイプ */
    private String mPushType;

    // お知らせ取得中断処理フラグ
    private boolean mCanceled;

    /**
     * お知らせ取得APIコンストラクタ.
     * 
     * @param comActivity
     *            　メインアクティビティ
     * @param searchType
     *            　　チラシ取得種別
     */
    public APIGetShopOshiraseData(LaunchActivity comActivity, int searchType) {
        // Neither the result list nor the shop ID is set here. With this constructor,
        // getShopOshiraseData(String, ArrayList) must supply both before any notice is parsed,
        // because parsing adds to the list.
        mLaunchActivity = comActivity;
        mSearchType = searchType;
        mDownloading = false;
        mMiniSearchType = 13;
    }

    /**
     * <お知らせリスト取得コンストラクタ> (通知用)
     * 
     * @param shopOshiraseNotifiCationActivity
     *            　　お知らせ詳細画面
     * @param searchKeyShopId
     *            　　ショップID
     * @param searchType
     *            　　検索種別
     * @param pushType
     *            　　プッシュ通知の種別
     */
    public APIGetShopOshiraseData(OshiraseNotifiCationActivity shopOshiraseNotifiCationActivity,
                                  String searchKeyShopId, int searchType, String pushType) {
        // The shop ID and an empty list are set, so the no-argument getShopOshiraseData can start
        // a request directly. The push type is stored, and the mini search type is set to 15
        // instead of 13.
        mShopOshiraseNotifiCationActivity = shopOshiraseNotifiCationActivity;
        mSearchKeyShopId = searchKeyShopId;
        mSearchType = searchType;
        mPushType = pushType;
        mDownloading = false;
        // お知らせデータ
        mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
        mMiniSearchType = 15;
    }

    /**
     * <お知らせリスト取得API呼び出し処理> (通知用)
     * 
     * @param searchKeyShopId ショップID
     * @param myChirashiTableBeanList チラシリスト
     * @throws MalformedURLException
     *             MalformedURLException
     */
    public void getShopOshiraseData(String searchKeyShopId,
                                    ArrayList<ChirashiTableBean> myChirashiTableBeanList) 
    throws MalformedURLException {

        mSearchKeyShopId = searchKeyShopId;
        // Unlike the minichira variant, any list passed here replaces the current one, even an
        // empty one. A null list makes the ArrayList copy constructor throw NullPointerException.
        // The copy keeps the caller's list unchanged.
        mChirashiTableBeanList = new ArrayList<ChirashiTableBean>(myChirashiTableBeanList);
        start();
    }

    /**
     * <お知らせリスト取得API呼び出し処理>
     * 
     * @throws MalformedURLException
     *             MalformedURLException
     */
    public void getShopOshiraseData() throws MalformedURLException {
        // Reuses the shop ID and list set by the constructor or by an earlier call.
        start();
    }

    /**
     * お知らせリスト取得APIを呼び出す. 未処理フラグを立てて, APIBaseクラスのdoAPIメソッドをコールする。
     * @throws MalformedURLException MalformedURLException
     */
    public void start() throws MalformedURLException {

        // API呼び出し時二重にAPIを呼ぶことを避ける
        if (mDownloading) {
            return;
        }
        // Until endAPI runs, a repeated start returns without a request or callback.
        mDownloading = true;

        // SUID取得
        String aspappKey = Common.getSUID(ShufooAspApp.getInstance());

        // API URL パラメータ作成
        String urlString = String
           .format("https://asp.shufoo.net/t/aspapp/api/shopOshirase.php?shopId=%s&aspappKey=YOUR_ASPAPP_KEY&suid=%s",
                mSearchKeyShopId, aspappKey);

        // The query carries the stored shop ID and the SUID fetched above. A null shop ID would
        // appear as the text "null".
        doAPI(urlString);
    }

    /** {@inheritDoc} */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // The base handler runs first, before this class looks at the tag.
        super.startElement(uri, localName, qName, attributes);

        //バックグランドで お知らせ取得API実行中にユーザが取得を中断して、停止処理(httpリクエスト中断)を実行する時の処理
        if (mCanceled) {
            Logger.debug("thread interrupted:" + Thread.currentThread());
            // This clears the thread's interrupt status only, and parsing continues.
            Thread.interrupted();
        }

        if (Flier.DATA.equals(localName)) { // 0.data
            // The base URL is reset at the root tag, so a reply without baseUrl leaves image paths
            // relative instead of reusing an older base.
            mSectionType = MINICHIRA_SECTION_TYPE_DATA;
            // お知らせリストBASEのURL
            mBaseURL = "";

        } else if (Flier.SHOP.equals(localName)) { // 1.ショップ
            mSectionType = MINICHIRA_SECTION_TYPE_SHOP;

        } else if (Flier.OSHIRASES.equals(localName)) { // 2.お知らせリスト
            mSectionType = MINICHIRA_SECTION_TYPE_OSHIRASES;

        } else if (Flier.OSHIRASE.equals(localName)) { // 3.お知らせ
            // The per-notice fields are reset for each new bean; mShopId and mCount are not, so
            // they carry over to every notice.
            mSectionType = MINICHIRA_SECTION_TYPE_OSHIRASE;

            // お知らせ情報編集用ビーン.
            mChirashiTableBean = new ChirashiTableBean();

            // お知らせ タイトル 
            mTitle = "";
            // お知らせ 画像 
            mImage = "";
            // お知らせ リンク
            mLinkUrl = "";
            // お知らせ Body
            mBody = "";
            // お知らせ プッシュメッセージ
            mPushMsg = "";
            // お知らせ 開始日
            mStartTime = "";
            // お知らせ 終了日
            mEndTime = "";
            // お知らせ コンテント
            mContentId = "";

        }
        // Emptying the buffer here means each end tag reads only the text since the latest start
        // tag.
        stringBuilder_.setLength(0);
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);

        //バックグランドで お知らせ取得API実行中にユーザが取得を中断して、停止処理(httpリクエスト中断)を実行する時の処理
        if (mCanceled) {
            Logger.debug("thread interrupted:" + Thread.currentThread());
            Thread.interrupted();
        }

        // 0.data
        if (mSectionType == MINICHIRA_SECTION_TYPE_DATA) {
            if (Flier.BASE_URL.equals(localName)) { // <baseUrl></baseUrl>
                // baseUrl is stored only while the data section is current, that is, before the
                // shop section starts.
                mBaseURL =  stringBuilder_.toString();
            }

         // 1.ショップ
        } else if (MINICHIRA_SECTION_TYPE_SHOP == mSectionType) {
            // The notice's own id tag falls in the oshirase branch, which has no id case, so only
            // the shop's id is stored.
            if (Flier.ID.equals(localName)) {  // ショップID
                mShopId = stringBuilder_.toString();
            } else if (Flier.COUNT.equals(localName)) {  // ショップ お知らせ数
                mCount = stringBuilder_.toString();
            } 

        // 3.お知らせ
        } else if (MINICHIRA_SECTION_TYPE_OSHIRASE == mSectionType) {
            // Text from a tag closing inside a notice goes to the matching per-notice field.
            if (Flier.TITLE.equals(localName)) {  // お知らせ タイトル
                mTitle = stringBuilder_.toString();
            } else if (Flier.IMAGE.equals(localName)) {  // お知らせ 画像
                mImage = stringBuilder_.toString();
            } else if (Flier.LINK_URL.equals(localName)) {  // お知らせ リンク
                mLinkUrl = stringBuilder_.toString();
            } else if (Flier.BODY.equals(localName)) {  // お知らせ Body
                mBody = stringBuilder_.toString();
            } else if (Flier.PUSH_MSG.equals(localName)) {  // お知らせ プッシュメッセージ
                mPushMsg = stringBuilder_.toString();
            } else if (Flier.START_TIME.equals(localName)) {  // お知らせ 開始日
                mStartTime = stringBuilder_.toString();
            } else if (Flier.END_TIME.equals(localName)) {  // お知らせ 終了日
                mEndTime = stringBuilder_.toString();
            } else if (Flier.CONTENT_ID.equals(localName)) {  // お知らせ コンテント
                mContentId = stringBuilder_.toString();
            }

        }

        // This does not depend on mSectionType and completes the bean created by the matching
        // start tag.
        if (Flier.OSHIRASE.equals(localName)) { // お知らせリスト編集

            // The count is kept as the raw text, and every notice gets the mini category literal
            // "4".
            mChirashiTableBean.setSearchType(mSearchType);
            // ショップID
            mChirashiTableBean.setShopId(mShopId);
            // お知らせ数
            mChirashiTableBean.setOshiraseCount(mCount);
            // ミニチラ カテゴリ
            mChirashiTableBean.setMiniCategory("4");
            // お知らせ タイトル 
            mChirashiTableBean.setOshiraseTitle(mTitle);
            // お知らせ 画像（BASEのURLを付加）
            if (!StringUtils.isEmpty(mImage)) {
                
                // The two strings are joined directly, with no separator added: base "/img/" and
                // image "a.jpg" give "/img/a.jpg". An empty image stays empty and gets no prefix.
                mImage = mBaseURL + mImage;

            }
            // startTime is stored both as the publish start time and as the notice start time, and
            // each notice is tagged with chirashi type "3".
            mChirashiTableBean.setOshiraseImage(mImage);

            // お知らせ リンク
            mChirashiTableBean.setOshiraseLinkUrl(mLinkUrl);
            // お知らせ Body
            mChirashiTableBean.setOshiraseBody(mBody);
            // お知らせ プッシュメッセージ
            mChirashiTableBean.setOshirasePushMsg(mPushMsg);
            // 掲載開始日
            mChirashiTableBean.setPublishStartTime(mStartTime);
            // お知らせ 開始日
            mChirashiTableBean.setOshiraseStartTime(mStartTime);
            // お知らせ 終了日
            mChirashiTableBean.setOshiraseEndTime(mEndTime);
            // お知らせ コンテント
            mChirashiTableBean.setOshiraseContentId(mContentId);
                     
            // チラシ種別：お知らせ
            mChirashiTableBean.setChirashiType("3");

            // お知らせデータを設定
            mChirashiTableBeanList.add(mChirashiTableBean);

        }

    }

    /** チラシ取得完了通知. */
    @Override
    protected void endAPI(Exception e) {
        // The flag is cleared before the callback so a restart from inside it is accepted.
        mDownloading = false;
        
        // The launch activity takes precedence and receives the literal 3. The list passed is the
        // instance's own list, not a copy.
        if (mLaunchActivity != null) {
            mLaunchActivity.endAPI(3, mChirashiTableBeanList, null, e);
         } else if (mShopOshiraseNotifiCationActivity != null) {
             mShopOshiraseNotifiCationActivity.endGetShopOshiraseData(mChirashiTableBeanList, e);
        }
    }

    /**
     * <お知らせアクセス中断>
     */
    public void halt() {
        // Only sets the flag checked during parsing; the request itself is not stopped here.
        mCanceled = true;
    }

    /**
     * <お知らせアクセス中断状態>
     * 
     * @return Boolean
     */
    public boolean isHalt() {
        // Nothing resets the flag, so it stays true after the first halt.
        return mCanceled;
    }
}
