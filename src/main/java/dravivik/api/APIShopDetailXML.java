/*
 * Downloads a shop's detail XML from the flyer API and parses it through SAX callbacks into a list
 * of chirashi beans and a list of shop beans. The lists and any exception go to whichever caller
 * built the instance. A request is started by start, searchShopDetail or searchShopChirashiDetail,
 * and a busy flag drops new requests while one is running. startElement picks the current section
 * and resets per-element state; endElement stores each element's text in fields for that section.
 * Closing chirashi and chirashis tags copy those fields into new beans, and endAPI clears the flag
 * and reports the results.
 */
package dravivik.api;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.LaunchActivity;
import dravivik.ShopInfoListActivity;
import dravivik.bean.ChirashiTableBean;
import dravivik.bean.ShopTableBean;

/**
 * Each constructor sets exactly one of the three caller references, and endAPI reports to the
 * first non-null one in a fixed order.
 */
public class APIShopDetailXML extends APIBase {
    
    /**
     * Shop id placed into the request URL; searchShopDetail overwrites it before starting.
     */
    public String mSearchKeyShopId;
    
    // データ
    private boolean mDownloading;
    
    /**
     * Only set by the holder constructor and only read by searchShopChirashiDetail; the other
     * constructors leave it null.
     */
    private String mSearchKeyUpdates;

    // 呼び出し元
    private LaunchActivity mLaunchActivity;
    private ShopInfoListActivity mShopInfoListActivity;
    private ShopDetailAPIPostHolder mShopDetailAPIPostHolder;
    
    // 検索種別
    private int mSearchType;
    
    /*
     * 保持インターフェース
     */
    
    public interface ShopDetailAPIPostHolder {
        /**
         * Receives both result lists and the exception, if any. The lists are null if the response
         * never opened a data element.
         */
        public void endShopDetailAPI(ArrayList<ChirashiTableBean> chirashiBeanList, ArrayList<ShopTableBean> shopBeanList, Exception e);
    }
    
    /**
     * Element names matched against SAX localName. ID and CHIRASHI_ID are both "id", so endElement
     * tells them apart only by the current section type.
     */
    private interface Flier {
        
        // section type 1=shop
        // 2=chirashis
        // 3=chirashi
        public final static String DATA = "data";
        
        public final static String INFO = "info";
        
        public final static String INFO_SHOP_ID = "shopId";
        
        public final static String SHOP = "shop";
        public final static String ID = "id";
        public final static String SHOP_NAME = "name";
        public final static String CATEGORY_ID = "categoryId";
        public final static String NEW_SHOP = "newShop";
        public final static String GROUP_ID = "groupId";
        public final static String COMPANY_ID = "companyId";
        public final static String ZIP_CODE = "zipcode";
        public final static String ADDRESS = "address";
        public final static String TEL = "tel";
        public final static String HP_URL = "hpUrl";
        public final static String SHOP_HOUR = "shopHour";
        public final static String LAT = "lat";
        public final static String LNG = "lng";
        public final static String COUPON = "coupon";
        public final static String TPOINT = "tpoint";
        public final static String MINICHIRA = "minichira";
        public final static String RELATE_URL1 = "relateUrl1";
        public final static String RELATE_URL2 = "relateUrl2";
        public final static String RELATE_URL3 = "relateUrl3";
        
        public final static String CHIRASHIS = "chirashis";
        
        public final static String CHIRASHI = "chirashi";
        public final static String CHIRASHI_ID = "id";
        public final static String CHIRASHI_TITLE = "title";
        public final static String PUBLISH_START_TIME = "publishStartTime";
        public final static String PUBLISH_END_TIME = "publishEndTime";
        public final static String PUBLISH_DISPLAY_TIME = "publishDisplayTime";
        public final static String TIME_SHOW_PERMIT = "timeShowPermit";
        public final static String THUMB = "thumb";
        public final static String CONTENT_URI = "contentURI";
        public final static String CONTENT_ID = "contentId";
        public final static String TICKER = "ticker";

    }
    
    /*
     * 関数
     */
    
    public APIShopDetailXML(LaunchActivity launchActivity, int searchType) {
        // The search type is later copied into every chirashi bean. The holder constructor never
        // sets it, so those beans get 0.
        mLaunchActivity = launchActivity;
        mSearchType = searchType;
        mDownloading = false;
    }
    
    public APIShopDetailXML(ShopInfoListActivity shopInfoListActivity, int searchType) {
        mShopInfoListActivity = shopInfoListActivity;
        mSearchType = searchType;
        mDownloading = false;
    }
    
    /**
     * Sets no search type, so mSearchType stays 0 for requests made through this constructor.
     */
    public APIShopDetailXML(ShopDetailAPIPostHolder shopDetailAPIPostHolder, String searchKeyShopId, String searchKeyUpdates) {
        mShopDetailAPIPostHolder = shopDetailAPIPostHolder;
        mSearchKeyShopId = searchKeyShopId;
        mSearchKeyUpdates = searchKeyUpdates;
        mDownloading = false;
    }

    // 検索
    public void searchShopDetail(String searchKeyShopId) throws MalformedURLException {
        // The id is stored before start runs. If a download is already in progress, start returns
        // early, but the id still changes for later calls.
        mSearchKeyShopId = searchKeyShopId;
        start();
    }
    
    /**
     * Shares the busy flag with start, so only one of the two requests can be active at a time.
     */
    public void searchShopChirashiDetail() throws MalformedURLException {
        
        if (mDownloading) {
            return;
        }
        mDownloading = true;
        
        StringBuilder api = new StringBuilder();
        
        String url = "https://api.flyers.example/api/smartphone/shopDetailXML.php?shopId=%s&updates=%s&site=1";
        // Both keys are inserted as-is with String.format, without URL encoding.
        api.append(String.format(url, mSearchKeyShopId, mSearchKeyUpdates));

        this.doAPI(api.toString());
    }
    
    public void start() throws MalformedURLException {

        // A second call made while a download is running is ignored silently. The flag is cleared
        // only in endAPI.
        if (mDownloading)
            return;

        mDownloading = true;

        String url = "https://api.flyers.example/api/smartphone/shopDetailXML.php?shopId=%s&site=1";

        this.doAPI(String.format(url, mSearchKeyShopId));
    }

    /*
     * データ
     */
    
    // リザルト
    private ArrayList<ChirashiTableBean> mChirashiTableBeanList;

    /**
     * Bean for the chirashi being parsed. It is created at each chirashi start tag and filled at
     * its end tag.
     */
    private ChirashiTableBean mChirashiTableBean;
    
    private ArrayList<ShopTableBean> mShopTableBeanList;

    /**
     * Created at each shop start tag, but filled and added to the list only when a chirashis
     * element closes.
     */
    private ShopTableBean mShopTableBean;

    // API
    private int mSectionType;
    private static final int SHOP_LIST_XML_SECTION_TYPE_INFO = 0;
    private static final int SHOP_LIST_XML_SECTION_TYPE_SHOP = 1;
    private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS = 2;
    private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHI = 3;
    
    private String mGroupId;
    private String mInfoShopId;
    private String mLastShopId;
    /**
     * Set to true when data opens and cleared by the first chirashi id seen in the document. Only
     * that single chirashi is marked as the first.
     */
    private boolean mIsFirstShop;

    /**
     * Shop fields are not cleared at the start of a shop, except newShop, coupon, minichira,
     * tpoint and the shop index. A shop that leaves out an element therefore inherits the previous
     * shop's value.
     */
    private String mShopId;
    private String mCategoryId;
    private String mShopName;
    private int mNewShop;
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

    private String mChirashiId;
    /**
     * Reset to 0 at each chirashi start tag and set to 1 only for the first chirashi in the
     * document. With three chirashis the values are 1, 0, 0.
     */
    private int mGroupIdFirstShop;
    private String mTitle;
    private String mPublishStartTime;
    private String mPublishEndTime;
    private String mPublishDisplayTime;

    private int mTimeShowPermit;

    private String mThumb;
    private String mContentUri;

    private String mContentId;
    private int mTicker;

    private int mShopIndex;

    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Clearing the text buffer at each start tag means an end tag only sees the text that came
        // after the most recent start tag.
        super.startElement(uri, localName, name, attributes);

        // Opening data creates new result lists, so each parse starts from empty lists.
        if (Flier.DATA.equals(localName)) {
            // ショップリスト
            mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
            mShopTableBeanList = new ArrayList<ShopTableBean>();
            mIsFirstShop = true;
        } else if (Flier.INFO.equals(localName)) {
            mSectionType = SHOP_LIST_XML_SECTION_TYPE_INFO;

        } else if (Flier.SHOP.equals(localName)) {
            mSectionType = SHOP_LIST_XML_SECTION_TYPE_SHOP;
            // These flags default to 0 because their elements may be missing. Later, parsed values
            // override them.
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
            // The chirashi defaults are reset here, so a value such as ticker or timeShowPermit
            // does not carry over to the next chirashi.
            mGroupIdFirstShop = 0;
            mTimeShowPermit = 0;
            mTicker = 0;
            mChirashiTableBean = new ChirashiTableBean();
        }

        stringBuilder_.setLength(0);
    }
    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // The text stored depends on the section, not on nesting. For example, "id" is stored as
        // the shop id in the shop section and as the chirashi id in the chirashi section.
        if (mSectionType == SHOP_LIST_XML_SECTION_TYPE_INFO) {
            if (Flier.INFO_SHOP_ID.equals(localName)) {
                mInfoShopId = stringBuilder_.toString();
            }
        } else if (SHOP_LIST_XML_SECTION_TYPE_SHOP == mSectionType) {
            if (Flier.ID.equals(localName)) {

                mShopId = stringBuilder_.toString();
                if (!mShopId.equals(mLastShopId)) {
                    mShopIndex++;
                }
                mLastShopId = mShopId;

                mShopId = stringBuilder_.toString();
                mShopIndex = Integer.valueOf(stringBuilder_.toString());
            } else if (Flier.SHOP_NAME.equals(localName)) {
                mShopName = stringBuilder_.toString();
            } else if (Flier.CATEGORY_ID.equals(localName)) {
                mCategoryId = stringBuilder_.toString();
            } else if (Flier.NEW_SHOP.equals(localName)) {
                // Boolean.valueOf is true only for "true", ignoring case. Any other text,
                // including empty text, gives 0.
                if (Boolean.valueOf(stringBuilder_.toString())) {
                    mNewShop = 1;
                } else {
                    mNewShop = 0;
                }
            } else if (Flier.GROUP_ID.equals(localName)) {
                mGroupId = stringBuilder_.toString();
            } else if (Flier.COMPANY_ID.equals(localName)) {
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
                // that exception leaves endElement. The same applies to coupon, tpoint and
                // minichira below.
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

                // Only the first chirashi id in the whole document gets the flag, because
                // mIsFirstShop is reset only when data opens.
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
                // If there is no true value, the flag keeps the 0 set at the chirashi start tag.
                if (Boolean.valueOf(stringBuilder_.toString()))
                    mTimeShowPermit = 1;

            } else if (Flier.THUMB.equals(localName)) {
                mThumb = stringBuilder_.toString();
            } else if (Flier.CONTENT_URI.equals(localName)) {
                mContentUri = stringBuilder_.toString();
            } else if (Flier.CONTENT_ID.equals(localName)) {
                mContentId = stringBuilder_.toString();
            } else if (Flier.TICKER.equals(localName)) {
                String ticker = stringBuilder_.toString();
                // Ticker text is mapped to codes: "todayLimit" gives 1, "todayEnd" gives 2 and
                // "new" gives 3. Any other text keeps the 0 set when the chirashi opened.
                if ("todayLimit".equals(ticker)) {
                    mTicker = 1;
                } else if ("todayEnd".equals(ticker)) {
                    mTicker = 2;
                } else if ("new".equals(ticker)) {
                    mTicker = 3;
                }
            }
        }

        // This runs outside the section checks, so the bean is built on any chirashi end tag. It
        // takes the shop values current at that moment, such as shop id, name, group and coupon,
        // so shop fields must come before their chirashis to attach correctly.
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
            // Every chirashi from this API is marked with type "1".
            mChirashiTableBean.setChirashiType("1");

            mChirashiTableBeanList.add(mChirashiTableBean);
        }

        // The shop bean is added when chirashis closes, which depends on a shop start tag having
        // created mShopTableBean first. A shop with no chirashis element is never added to the
        // list.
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
            // The oshirase flag is always 0 for shops from this response.
            mShopTableBean.setShopOshiraseFlag(0);

            mShopTableBeanList.add(mShopTableBean);
        }
    }

    @Override
    protected void endAPI(Exception exception) {
        // Clearing the flag first lets the callback start a new request right away.
        mDownloading = false;

        if (mLaunchActivity != null) {
            // LaunchActivity receives a fixed result code of 1 along with the lists. The lists can
            // be null or partly filled if parsing failed.
            mLaunchActivity.endAPI(1, mChirashiTableBeanList, mShopTableBeanList, exception);

        } else if (mShopInfoListActivity != null) {
            mShopInfoListActivity.endListDetailXmlAPI(mChirashiTableBeanList, mShopTableBeanList, exception);
        } else if (mShopDetailAPIPostHolder != null) {
            mShopDetailAPIPostHolder.endShopDetailAPI(mChirashiTableBeanList, mShopTableBeanList, exception);
        }
    }
}
