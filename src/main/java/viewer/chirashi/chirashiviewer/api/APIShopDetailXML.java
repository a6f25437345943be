/*
 * Downloads an XML response for one shop and turns it into two lists: one ChirashiTableBean per
 * chirashi element and one ShopTableBean per shop. start formats the request URL and calls doAPI.
 * The SAX callbacks then track the open section in mSectionType and copy each leaf element's text
 * into scalar fields. When chirashi or chirashis closes, those fields are copied into a fresh
 * bean, so each chirashi carries the shop data read before it. endAPI clears the busy flag and
 * hands both lists and the exception to one callback.
 */
package viewer.chirashi.chirashiviewer.api;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viewer.chirashi.chirashiviewer.model.ChirashiTableBean;
import viewer.chirashi.chirashiviewer.model.ShopTableBean;
import viewer.chirashi.chirashiviewer.util.StringUtils;

/**
 * All parse state lives in instance fields, so one instance parses one response at a time, and the
 * scalar fields act as a scratch area shared between the branches of endElement.
 */
public class APIShopDetailXML extends APIBase {

    /**
     * True from start until endAPI; while it is set, further start calls return without sending a
     * request.
     */
    private boolean mDownloading;
    private ViewerAPIShopDetailXmlListener mViewerAPIShopDetailXmlListener;
    private ShopDetailAPIPostHolder mShopDetailAPIPostHolder;
    private int mSearchType;
    public String mSearchKeyShopId;
    private String mSearchKeyUpdates;
    private int mSearchKeyMyareaZip;
    private boolean mSearchKeyTpoint;
    private String mInfoShopId;
    private String mShopId;
    private String mLastShopId;
    private int mShopIndex = 0;
    private String mShopName;
    private String mCategoryId;
    private int mNewShop;
    private String mGroupId;
    private int mCompanyId;
    private String mZipCode;
    private String mAddress;
    private String mTel;
    private String mHpUrl;
    private String mShopHour;
    private String mLat;
    private String mLng;
    private int mCoupon;
    private int mTpoint;
    private int mMinichira;
    private String mRelateUrl1;
    private String mRelateUrl2;
    private String mRelateUrl3;
    /**
     * Set when data opens and cleared by the first chirashi id read, so it marks only the first
     * chirashi of the whole response.
     */
    private boolean mIsFirstShop;
    private String mChirashiId;
    private String mTitle;
    private String mPublishStartTime;
    private String mPublishEndTime;
    private String mPublishDisplayTime;
    private int mTimeShowPermit;
    private String mThumb;
    private String mContentUri;
    private String mContentId;
    private int mTicker;
    private int mSectionType;
    private ArrayList<ChirashiTableBean> mChirashiTableBeanList;
    private ChirashiTableBean mChirashiTableBean;
    private int mGroupIdFirstShop;
    private ArrayList<ShopTableBean> mShopTableBeanList;
    private ShopTableBean mShopTableBean;

    /**
     * Values of mSectionType. It is set when info, shop, chirashis or chirashi opens and is not
     * reset at closing tags, so the section stays as last opened until another of these tags
     * appears.
     */
    private static final int SHOP_LIST_XML_SECTION_TYPE_INFO = 0;
    private static final int SHOP_LIST_XML_SECTION_TYPE_SHOP = 1;
    private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS = 2;
    private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHI = 3;

    /**
     * searchType is copied into every chirashi bean; searchKeyUpdates decides in start whether the
     * URL pattern gets one argument or two.
     */
    public APIShopDetailXML(Context context, ViewerAPIShopDetailXmlListener viewerAPIShopDetailXmlListener, int searchType, String searchKeyShopId, String searchKeyUpdates) {
        super(context);

        mViewerAPIShopDetailXmlListener = viewerAPIShopDetailXmlListener;
        mSearchType = searchType;
        mSearchKeyShopId = searchKeyShopId;
        mSearchKeyUpdates = searchKeyUpdates;
        mDownloading = false;
    }

    /**
     * url is a String.format pattern. With a non-empty update key, the shop id and the update key
     * are filled in, in that order; otherwise only the shop id is. For example, "a?s=%s&u=%s" with
     * shop id "12" and updates "x" gives "a?s=12&u=x".
     */
    public void start(String url) throws MalformedURLException {
        if (mDownloading)
            return;
        mDownloading = true;

        String targetUrl;
        if (StringUtils.isNotEmpty(mSearchKeyUpdates)) {
            targetUrl = String.format(url, mSearchKeyShopId, mSearchKeyUpdates);
        } else {
            targetUrl = String.format(url, mSearchKeyShopId);
        }

        // doAPI comes from APIBase; results reach the caller only through endAPI.
        doAPI(targetUrl);
    }

    @Override
    public void startElement(String url, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(url, localName, qName, attributes);
        // The data tag begins a response, so both result lists are replaced and the first-chirashi
        // flag is re-armed here. On a fresh instance whose response has no data element, the lists
        // given to endAPI are still null.
        if (Flier.DATA.equals(localName)) {
            mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
            mShopTableBeanList = new ArrayList<ShopTableBean>();
            mIsFirstShop = true;
        } else if (Flier.INFO.equals(localName)) {
            mSectionType = SHOP_LIST_XML_SECTION_TYPE_INFO;
        } else if (Flier.SHOP.equals(localName)) {
            mSectionType = SHOP_LIST_XML_SECTION_TYPE_SHOP;

            // Numeric flags are reset for each shop because their tags may be absent and the
            // default must be 0. The string fields are not reset, so a shop without, say, an
            // address keeps the previous shop's value.
            mNewShop = 0;
            mCoupon = 0;
            mMinichira = 0;
            mTpoint = 0;
            mShopIndex = 0;
            mShopTableBean = new ShopTableBean();

        } else if (Flier.CHIRASHIS.equals(localName)) {
            mSectionType = SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS;
        } else if (Flier.CHIRASHI.equals(localName)) {
            mSectionType = SHOP_LIST_XML_SECTION_TYPE_CHIRASHI;

            // timeShowPermit and ticker are only ever raised above 0 in endElement, so without
            // this reset a value would carry over to the next chirashi.
            mGroupIdFirstShop = 0;
            mTimeShowPermit = 0;
            mTicker = 0;
            mChirashiTableBean = new ChirashiTableBean();
        }
        // Empties the shared text buffer at every opening tag, so at the matching closing tag of a
        // leaf element it holds only that element's text.
        stringBuilder_.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Only the info, shop and chirashi sections read fields; inside chirashis but outside any
        // chirashi, nothing is captured.
        if (SHOP_LIST_XML_SECTION_TYPE_INFO == mSectionType) {
            if (Flier.INFO_SHOP_ID.equals(localName)) {
                mInfoShopId = stringBuilder_.toString();
            }
        } else if (SHOP_LIST_XML_SECTION_TYPE_SHOP == mSectionType) {
            // The shop id and the chirashi id both use the tag "id", so mSectionType alone decides
            // which one is read.
            if (Flier.ID.equals(localName)) {
                mShopId = stringBuilder_.toString();
                if (!mShopId.equals(mLastShopId)) {
                    mShopIndex++;
                }
                mLastShopId = mShopId;
                mShopId = stringBuilder_.toString();
                // The index finally stored is the shop id parsed as an integer; a non-numeric id
                // makes Integer.valueOf throw NumberFormatException, which propagates out of this
                // handler.
                mShopIndex = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.SHOP_NAME.equals(localName)) {
                mShopName = stringBuilder_.toString();
            } else if (Flier.CATEGORY_ID.equals(localName)) {
                mCategoryId = stringBuilder_.toString();
            } else if (Flier.NEW_SHOP.equals(localName)) {
                // Boolean.valueOf is true only for "true", ignoring case, so any other or empty
                // text gives 0.
                if (Boolean.valueOf(stringBuilder_.toString())) {
                    mNewShop = 1;
                } else {
                    mNewShop = 0;
                }
            } else if (Flier.GROUP_ID.equals(localName)) {
                mGroupId = stringBuilder_.toString();
            } else if (Flier.COMPANY_ID.equals(localName)) {
                // companyId, coupon, tpoint and minichira must be decimal integers; empty text
                // throws NumberFormatException.
                mCompanyId = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.ZIP_CODE.equals(localName)) {
                mZipCode = stringBuilder_.toString();
            } else if (Flier.ADDRESS.equals(localName)) {
                mAddress = stringBuilder_.toString();
            } else if (Flier.TEL.equals(localName)) {
                mTel = stringBuilder_.toString();
            } else if (Flier.HP_URL.equals(localName)) {
                mHpUrl = stringBuilder_.toString();
            } else if (Flier.SHOP_HOUR.equals(localName)) {
                mShopHour = stringBuilder_.toString();
            } else if (Flier.LAT.equals(localName)) {
                mLat = stringBuilder_.toString();
            } else if (Flier.LNG.equals(localName)) {
                mLng = stringBuilder_.toString();
            } else if (Flier.COUPON.equals(localName)) {
                mCoupon = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.TPOINT.equals(localName)) {
                mTpoint = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.MINICHIRA.equals(localName)) {
                mMinichira = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.RELATE_URL1.equals(localName)) {
                mRelateUrl1 = stringBuilder_.toString();
            } else if (Flier.RELATE_URL2.equals(localName)) {
                mRelateUrl2 = stringBuilder_.toString();
            } else if (Flier.RELATE_URL3.equals(localName)) {
                mRelateUrl3 = stringBuilder_.toString();
            }
        } else if (SHOP_LIST_XML_SECTION_TYPE_CHIRASHI == mSectionType) {
            if (Flier.CHIRASHI_ID.equals(localName)) {
                mChirashiId = stringBuilder_.toString();
                // Only the first chirashi id after the data tag raises the flag, so at most one
                // bean per response has groupIdFirstShop set to 1.
                if (mIsFirstShop) {
                    mGroupIdFirstShop = 1;
                    mIsFirstShop = false;
                }
            } else if (Flier.CHIRASHI_TITLE.equals(localName)) {
                mTitle = stringBuilder_.toString();
            } else if (Flier.PUBLISH_START_TIME.equals(localName)) {
                mPublishStartTime = stringBuilder_.toString();
            } else if (Flier.PUBLISH_END_TIME.equals(localName)) {
                mPublishEndTime = stringBuilder_.toString();
            } else if (Flier.PUBLISH_DISPLAY_TIME.equals(localName)) {
                mPublishDisplayTime = stringBuilder_.toString();
            } else if (Flier.TIME_SHOW_PERMIT.equals(localName)) {
                if (Boolean.valueOf(stringBuilder_.toString())) {
                    mTimeShowPermit = 1;
                }
            } else if (Flier.THUMB.equals(localName)) {
                mThumb = stringBuilder_.toString();
            } else if (Flier.CONTENT_URI.equals(localName)) {
                mContentUri = stringBuilder_.toString();
            } else if (Flier.CONTENT_ID.equals(localName)) {
                mContentId = stringBuilder_.toString();
            } else if (Flier.TICKER.equals(localName)) {
                // Maps ticker text to codes: todayLimit to 1, todayEnd to 2 and new to 3. Any
                // other text leaves the 0 set when the chirashi opened.
                String ticker = stringBuilder_.toString();
                if ("todayLimit".equals(ticker)) {
                    mTicker = 1;
                } else if ("todayEnd".equals(ticker)) {
                    mTicker = 2;
                } else if ("new".equals(ticker)) {
                    mTicker = 3;
                }
            }
        }

        // At the closing chirashi tag, all fields read so far are copied into the bean created
        // when it opened. The shop fields come from the enclosing shop, so they must precede
        // chirashis in the XML. Coupon is likewise the shop's value rather than one read per
        // chirashi.
        if (Flier.CHIRASHI.equals(localName)) {
            mChirashiTableBean.setSearchType(mSearchType);
            mChirashiTableBean.setId(mChirashiId);
            mChirashiTableBean.setShopId(mShopId);
            mChirashiTableBean.setShopName(mShopName);
            mChirashiTableBean.setShopIndex(mShopIndex);
            mChirashiTableBean.setGroupId(mGroupId);
            mChirashiTableBean.setCategoryId(mCategoryId);
            mChirashiTableBean.setNewShop(mNewShop);
            mChirashiTableBean.setGroupIdFirstShop(mGroupIdFirstShop);
            mChirashiTableBean.setTitle(mTitle);
            mChirashiTableBean.setPublishStartTime(mPublishStartTime);
            mChirashiTableBean.setPublishEndTime(mPublishEndTime);
            mChirashiTableBean.setPublishDisplayTime(mPublishDisplayTime);
            mChirashiTableBean.setTimeShowPermit(mTimeShowPermit);
            mChirashiTableBean.setThumb(mThumb);
            mChirashiTableBean.setContentURI(mContentUri);
            mChirashiTableBean.setContentId(mContentId);
            mChirashiTableBean.setCoupon(mCoupon);
            mChirashiTableBean.setTicker(mTicker);
            // Every chirashi produced by this parser is given type "1".
            mChirashiTableBean.setChirashiType("1");
            mChirashiTableBeanList.add(mChirashiTableBean);
        }
        // The shop bean is added when its chirashis element closes, not when shop closes, so a
        // shop without a chirashis element adds no shop bean.
        if (Flier.CHIRASHIS.equals(localName)) {
            mShopTableBean.setId(mShopId);
            mShopTableBean.setName(mShopName);
            mShopTableBean.setShopIndex(mShopIndex);
            mShopTableBean.setNewShop(mNewShop);
            mShopTableBean.setZipCode(mZipCode);
            mShopTableBean.setAddress(mAddress);
            mShopTableBean.setTel(mTel);
            mShopTableBean.setUrl(mHpUrl);
            mShopTableBean.setLat(mLat);
            mShopTableBean.setLng(mLng);
            mShopTableBean.setRelatedUrl1(mRelateUrl1);
            mShopTableBean.setRelatedUrl2(mRelateUrl2);
            mShopTableBean.setRelatedUrl3(mRelateUrl3);
            mShopTableBean.setMinichiraFlag(mMinichira);
            mShopTableBean.setGroupId(mGroupId);
            mShopTableBean.setCompanyId(mCompanyId);
            // setShopOshiraseFlag is always given 0 for shops built here.
            mShopTableBean.setShopOshiraseFlag(0);
            mShopTableBeanList.add(mShopTableBean);
        }
    }

    /**
     * mDownloading is cleared before the callback runs, so the callback may call start again.
     */
    @Override
    protected void endAPI(Exception exception) {
        mDownloading = false;

        // Only one callback runs: the listener if it is set, otherwise the post holder. The lists
        // are passed as built, so after a failure they may be partly filled or null.
        if (mViewerAPIShopDetailXmlListener != null) {
            mViewerAPIShopDetailXmlListener.endListDetailXmlAPI(
                    mChirashiTableBeanList, mShopTableBeanList, exception);
        } else {
            if (mShopDetailAPIPostHolder != null) {
                mShopDetailAPIPostHolder.endShopDetailAPI(
                        mChirashiTableBeanList, mShopTableBeanList, exception);
            }
        }
    }

    /**
     * Element names compared with localName in the SAX callbacks.
     */
    private interface Flier {
        String DATA = "data";
        String INFO = "info";
        String INFO_SHOP_ID = "shopId";
        String SHOP = "shop";
        String CHIRASHIS = "chirashis";
        String ID = "id";
        String SHOP_NAME = "name";
        String CATEGORY_ID = "categoryId";
        String NEW_SHOP = "newShop";
        String GROUP_ID = "groupId";
        String COMPANY_ID = "companyId";
        String ZIP_CODE = "zipcode";
        String ADDRESS = "address";
        String TEL = "tel";
        String HP_URL = "hpUrl";
        String SHOP_HOUR = "shopHour";
        String LAT = "lat";
        String LNG = "lng";
        String COUPON = "coupon";
        String TPOINT = "tpoint";
        String MINICHIRA = "minichira";
        String RELATE_URL1 = "relateUrl1";
        String RELATE_URL2 = "relateUrl2";
        String RELATE_URL3 = "relateUrl3";
        String CHIRASHI = "chirashi";
        /**
         * Same text as ID; the section check in endElement tells the two apart.
         */
        String CHIRASHI_ID = "id";
        String CHIRASHI_TITLE = "title";
        String PUBLISH_START_TIME = "publishStartTime";
        String PUBLISH_END_TIME = "publishEndTime";
        String PUBLISH_DISPLAY_TIME = "publishDisplayTime";
        String TIME_SHOW_PERMIT = "timeShowPermit";
        String THUMB = "thumb";
        String CONTENT_URI = "contentURI";
        String CONTENT_ID = "contentId";
        String TICKER = "ticker";
    }

    /**
     * Completion callback used by endAPI only when no listener was given.
     */
    public interface ShopDetailAPIPostHolder {
        /**
         * 店舗DetailのAPI終了後の動作を実装します。
         */
        void endShopDetailAPI(ArrayList<ChirashiTableBean> chirashiTableBeanList, ArrayList<ShopTableBean> shopTableBeanList, Exception exception);
    }

    /**
     * Completion callback passed to the constructor; it receives both lists and the exception, if
     * any.
     */
    public interface ViewerAPIShopDetailXmlListener {

        void endListDetailXmlAPI(ArrayList<ChirashiTableBean> chirashiTableBeanList, ArrayList<ShopTableBean> shopTableBeanList, Exception exception);
    }
}
