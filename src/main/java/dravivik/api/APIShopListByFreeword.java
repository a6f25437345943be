/*
 * Builds a free-word shop search request, sends it through the inherited doAPI, and turns the XML
 * reply into a list of chirashi beans and a list of shop beans. A caller sets the search word and
 * page with searchShopListByFreeword, which calls start; start returns at once while mDownloading
 * is set, and only endAPI clears it. startElement records the open section in mSectionType and
 * resets per-element fields. endElement copies each child element's text into fields, and the
 * closing chirashi and shop tags turn those fields into beans appended to the lists. endAPI copies
 * the info counts into the public fields and hands both lists and any exception to the shop-list
 * screen.
 */
package dravivik.api;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.LaunchActivity;
import dravivik.ShopInfoListActivity;
import dravivik.ShufooAspApp;
import dravivik.bean.ChirashiTableBean;
import dravivik.bean.ShopTableBean;
import dravivik.dao.ChirashiTableDao;
import dravivik.dao.ShopTableDao;
import dravivik.util.StringUtils;

/**
 * フリーワード店舗一覧APIクライアント
 * <p>
 * {@link ShopInfoListActivity}
 * 
 */
public class APIShopListByFreeword extends APIParser {
	/**
	 * Section codes kept in mSectionType. endElement tests only INFO, SHOP, CHIRASHI and ERROR, so
	 * while SHOPS or CHIRASHIS is the latest section, child text is not stored anywhere.
	 */
	private static final int SHOP_LIST_XML_SECTION_TYPE_INFO       = 0;
	private static final int SHOP_LIST_XML_SECTION_TYPE_SHOPS      = 1;
	private static final int SHOP_LIST_XML_SECTION_TYPE_SHOP       = 2;
	private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS  = 3;
	private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHI   = 4;
	private static final int SHOP_LIST_XML_SECTION_TYPE_ERROR      = 5;
	private ShopInfoListActivity mShopListActivity;
	private LaunchActivity mLaunchActivity;
	/**
	 * Set by start before the request and cleared in endAPI. While it is true, any further start
	 * call returns without doing anything, so an instance runs one request at a time.
	 */
	private boolean mDownloading;
	private ChirashiTableDao mChirashiTableDao   = null;
	private ChirashiTableBean mChirashiTableBean = null;
	private ArrayList<ChirashiTableBean> mChirashiTableBeanList = null;
	private ShopTableDao mShopTableDao   = null;
	private ShopTableBean mShopTableBean = null;
	private ArrayList<ShopTableBean> mShopTableBeanList = null;
	/**
	 * Counts distinct shops: endElement raises it when a shopId differs from the previous one.
	 * Nothing here resets it, so it keeps counting across pages requested on the same instance.
	 */
	private int mShopIndex            = 0;
	private int mGroupIdFirstShop;
	/**
	 * Armed at each data start tag and consumed by the first chirashi id read afterward, so only
	 * one chirashi per response carries groupIdFirstShop 1.
	 */
	private boolean mIsFirstShop;
	private String mClientCode;
	private String mShopName;
	private String mShopNameRead;
	private String mZipCode;
	private String mPrefectureName;
	private String mAddress1;
	private String mAddress2;
	private String mAddress3;
	private String mTel;
	private String mBusinessHour;
	private String mLogoUrl;
	private String mHpUrl;
	private String mMapUrl;
	private String mJapanLatitude;
	private String mJapanLongitude;
	private String mWorldLatitude;
	private String mWorldLongitude;
	private String mSubTitle;
	private String mIconUrl;
	private String mPdfUrl;
	private String mImgUrl;
	private String mContentsXML;
	private String mFlashUrl;
	private String mFlashUrlType;
	private String mInsertTime;
	private String mUpdateTime;
	private String mErrorCode;
	private String mErrorMessage;
	private String mSearchKeyFreeword;
	private String mSearchKeyCompanyId;
	private String mSearchKeyGroupId;
	private int mSearchKeyPageNumber;
	private int mSearchKeyPageSize;
	private int mSearchType;
	private int mSectionType;
	private String mShopId;
	private String mTitle;
	private String mChirashiId;
	private String mLastShopId;
	private String mPublishStartTime;
	private String mPublishEndTime;
	private int mTimeShowPermit;
	private int mAvailable;
	private int mReturned;
	private int mPageSize;
	private int mPageNumber;
	private int mInfoAvailable;
	private int mInfoReturned;
	private int mInfoPageSize;
	private int mInfoPageNumber;
	private int mPrefectureId;
	/**
	 * Element names compared with localName in the SAX callbacks. CHIRASHI_ID is the bare name
	 * "id", which is acted on only while the chirashi section is open.
	 */
	private interface Flier {
		String DATA               = "data";
		String INFO               = "info";
		String AVAILABLE          = "available";
		String PAGE_SIZE          = "pageSize";
		String PAGE_NUMBER        = "pageNumber";
		String RETURNED           = "returned";
		String CODE               = "code";
		String SHOPS              = "shops";
		String SHOP               = "shop";
		String SHOP_ID            = "shopId";
		String CLIENT_CODE        = "clientCode";
		String SHOP_NAME          = "shopName";
		String SHOP_NAME_READ     = "shopNameRead";
		String ZIP_CODE           = "zipcode";
		String PREFECTURE_ID      = "prefectureId";
		String PREFECTURE_NAME    = "prefectureName";
		String ADDRESS1           = "address1";
		String ADDRESS2           = "address2";
		String ADDRESS3           = "address3";
		String TEL                = "tel";
		String BUSINESS_HOUR      = "businessHour";
		String LOGO_URL           = "logoUrl";
		String HP_URL             = "hpUrl";
		String MAP_URL            = "mapUrl";
		String JAPAN_LATITUDE     = "japanLatitude";
		String JAPAN_LONGITUDE    = "japanLongitude";
		String WORLD_LATITUDE     = "worldLatitude";
		String WORLD_LONGITUTDE   = "worldLongitude";
		String CHIRASHIS          = "chirashis";
		String CHIRASHI           = "chirashi";
		String CHIRASHI_ID        = "id";
		String CHIRASHI_TITLE     = "title";
		String CHIRASHI_SUB_TITLE = "subTitle";
		String ICON_URL           = "iconUrl";
		String PDF_URL            = "pdfUrl";
		String IMG_URL            = "imgUrl";
		String CONTENTS_XML       = "contentsXML";
		String FLASH_URL          = "flashUrl";
		String FLASH_URL_TYPE     = "flashUrlType";
		String PUBLISH_START_TIME = "publishStartTime";
		String PUBLISH_END_TIME   = "publishEndTime";
		String INSERT_TIME        = "insertTime";
		String UPDATE_TIME        = "updateTime";
		String TIME_SHOW_PERMIT   = "timeShowPermit";
		String ERROR_MESSAGE      = "errorMessage";
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param launchActivity 画面
	 */
	public APIShopListByFreeword(LaunchActivity launchActivity,int searchType) {
		// The two constructors differ only in which screen they store. Both copy the app's
		// concatenated company and group ids at construction, and start sends these stored values.
		mLaunchActivity = launchActivity;
		mSearchType = searchType;
		mDownloading = false;
		mSearchKeyCompanyId = ShufooAspApp.getInstance().getConcatCompanyIds();
		mSearchKeyGroupId = ShufooAspApp.getInstance().getConcatGroupIds();
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param shopListActivity 画面
	 */
	public APIShopListByFreeword(ShopInfoListActivity shopListActivity, int searchType) {
		mShopListActivity = shopListActivity;
		mSearchType = searchType;
		mDownloading = false;
		mSearchKeyCompanyId = ShufooAspApp.getInstance().getConcatCompanyIds();
		mSearchKeyGroupId = ShufooAspApp.getInstance().getConcatGroupIds();
	}
	
	/**
	 * Holds the available count from the info section of the last successful reply, copied there
	 * by endAPI.
	 */
	public int getAvailable() {
		return mAvailable;
	}
	
	public void setAvailable(int available) {
		mAvailable = available;
	}
	
	/**
	 * Filled from the code element of the info section during parsing.
	 */
	public String getErrorCode() {
		return mErrorCode;
	}
	
	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}
	
	/**
	 * Filled from the errorMessage element while the error section is the latest one opened.
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}
	
	/**
	 * フリーワードで店舗一覧を検索
	 * 
	 */
	public void searchShopListByFreeword(String freeword, int pageNumber) throws MalformedURLException {
		// Stores the keys that start reads. The page number goes into the URL's pageNumber
		// parameter as given.
		mSearchKeyFreeword = freeword;
		mSearchKeyPageNumber = pageNumber;
		start();
	}
	
	/**
	 * APIコール
	 * 
	 * @throws MalformedURLException
	 */
	public void start() throws MalformedURLException {
		// A call made while a request is in flight is dropped silently, with no exception and no
		// callback.
		if (mDownloading) {
			return;
		}
		mDownloading = true;
		// Page size is fixed at 30. The freeword and the company and group ids are URL-encoded with
		// the one-argument URLEncoder.encode, which uses the platform default charset.
		String url = String.format("https://asp.flyers.example/api/shopListByFreeword.php?freeword=%s&companyId=%s&groupId=%s&pageNumber=%d&pageSize=30&referer=asp.flyers.example&type=all&sort=pref&siteID=1",
				URLEncoder.encode(mSearchKeyFreeword),
				URLEncoder.encode(mSearchKeyCompanyId),
				URLEncoder.encode(mSearchKeyGroupId),
				mSearchKeyPageNumber
				);
		// With sort1 fixed to "prefectureId" and sort2 empty, the URL gains "&sort1=prefectureId"
		// and no sort2. The lat/lng parameters are added only if either sort key equals
		// "distance".
		StringBuilder optionalUrl = new StringBuilder(url);
		String sort1 = "prefectureId";
		String sort2 = "";
		if (!TextUtils.isEmpty(sort1)) {
			optionalUrl.append("&sort1=").append(sort1);
		}
		if (!TextUtils.isEmpty(sort2)) {
			optionalUrl.append("&sort2=").append(sort2);
		}
		if ("distance".equals(sort1) || "distance".equals(sort2)) {
				optionalUrl.append("&lat=").append("-1.0");
				optionalUrl.append("&lng=").append("-1.0");
		}
		// The parent's doAPI performs the request. The reply reaches this class through the
		// startElement and endElement overrides, and the outcome through endAPI.
		doAPI(optionalUrl.toString());
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The parent's handler runs first. The shared text buffer is cleared only at the end of
		// this method.
		super.startElement(uri, localName, qName, attributes);
		// A data element begins a fresh response. Both lists are replaced with new empty ones, so
		// lists handed to a caller earlier are not appended to, and mIsFirstShop is armed for the
		// first chirashi.
		if (Flier.DATA.equals(localName)) {
			mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
			mShopTableBeanList = new ArrayList<ShopTableBean>();
			mIsFirstShop = true;
		} else if (Flier.INFO.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_INFO;
			// Zeroed at the info start, so endAPI copies 0 for any of these the reply leaves
			// unset.
			mInfoAvailable = 0;
			mInfoReturned = 0;
			mInfoPageNumber = 0;
		} else if (Flier.SHOPS.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_SHOPS;
		} else if (Flier.SHOP.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_SHOP;
			// Only id, name, client code and reading are cleared per shop. If a shop omits
			// address, phone, URL or coordinate elements, those fields keep the previous shop's
			// values.
			mShopTableBean = new ShopTableBean();
			mShopId = "";
			mShopName = "";
			mClientCode = "";
			mShopNameRead = "";
		} else if (Flier.CHIRASHIS.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS;
		} else if (Flier.CHIRASHI.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_CHIRASHI;
			// Title, publish times and the other text fields are not cleared here. A chirashi that
			// omits one of them inherits the value read for the chirashi before it.
			mChirashiTableBean = new ChirashiTableBean();
			// The show-permit value and the first-shop mark are reset to 0 for every chirashi element.
			mTimeShowPermit = 0;
			mGroupIdFirstShop = 0;
		} else if (Flier.ERROR_MESSAGE.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_ERROR;
		}
		// Clearing the inherited buffer at every start tag means the next end tag reads only text
		// gathered since the latest start tag. For a leaf element, that text is its own content.
		stringBuilder_.setLength(0);
	}
	
	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Routing follows the section opened most recently, not the element's nesting. After a
		// chirashi start, for example, a shopId end tag is ignored because only the CHIRASHI
		// branch runs.
		if (mSectionType == SHOP_LIST_XML_SECTION_TYPE_INFO) {
			if (Flier.AVAILABLE.equals(localName)) {
				mInfoAvailable = Integer.valueOf(stringBuilder_.toString());
			}
			else if (Flier.RETURNED.equals(localName)) {
				mReturned = Integer.valueOf(stringBuilder_.toString());
			}
			else if (Flier.PAGE_SIZE.equals(localName)) {
				mPageSize = Integer.valueOf(stringBuilder_.toString());
			}
			else if (Flier.PAGE_NUMBER.equals(localName)) {
				mPageNumber = Integer.valueOf(stringBuilder_.toString());
			}
			else if (Flier.CODE.equals(localName)) {
				mErrorCode = stringBuilder_.toString();
			}
		}
		else if (SHOP_LIST_XML_SECTION_TYPE_SHOP == mSectionType) {
			if (Flier.SHOP_ID.equals(localName)) {
				mShopId = stringBuilder_.toString();
				// A new id raises the shop index, while a repeated id keeps it. For example,
				// shopIds "10", "10", "11" give indexes 1, 1, 2 when starting from 0. mLastShopId
				// persists across pages, so a page whose first shop repeats the previous page's
				// last shop does not advance the index.
				if (!mShopId.equals(mLastShopId)) {
					mShopIndex++;
				}
				mLastShopId = mShopId;
				mShopId = stringBuilder_.toString();
			} else if (Flier.CLIENT_CODE.equals(localName)) {
				mClientCode = stringBuilder_.toString();
			} else if (Flier.SHOP_NAME.equals(localName)) {
				mShopName = stringBuilder_.toString();
			} else if (Flier.SHOP_NAME_READ.equals(localName)) {
				mShopNameRead = stringBuilder_.toString();
			} else if (Flier.ZIP_CODE.equals(localName)) {
				mZipCode = stringBuilder_.toString();
			} else if (Flier.PREFECTURE_ID.equals(localName)) {
				// Empty or non-numeric text makes Integer.valueOf throw NumberFormatException,
				// which propagates out of this handler.
				mPrefectureId = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.PREFECTURE_NAME.equals(localName)) {
				mPrefectureName = stringBuilder_.toString();
			} else if (Flier.ADDRESS1.equals(localName)) {
				mAddress1 = stringBuilder_.toString();
			} else if (Flier.ADDRESS2.equals(localName)) {
				mAddress2 = stringBuilder_.toString();
			} else if (Flier.ADDRESS3.equals(localName)) {
				mAddress3 = stringBuilder_.toString();
			} else if (Flier.TEL.equals(localName)) {
				mTel = stringBuilder_.toString();
			} else if (Flier.BUSINESS_HOUR.equals(localName)) {
				mBusinessHour = stringBuilder_.toString();
			} else if (Flier.LOGO_URL.equals(localName)) {
				mLogoUrl = stringBuilder_.toString();
			} else if (Flier.HP_URL.equals(localName)) {
				mHpUrl = stringBuilder_.toString();
			} else if (Flier.MAP_URL.equals(localName)) {
				mMapUrl = stringBuilder_.toString();
			} else if (Flier.JAPAN_LATITUDE.equals(localName)) {
				mJapanLatitude = stringBuilder_.toString();
			} else if (Flier.JAPAN_LONGITUDE.equals(localName)) {
				mJapanLongitude = stringBuilder_.toString();
			} else if (Flier.WORLD_LATITUDE.equals(localName)) {
				mWorldLatitude = stringBuilder_.toString();
			} else if (Flier.WORLD_LONGITUTDE.equals(localName)) {
				mWorldLongitude = stringBuilder_.toString();
			}
		}
		else if (SHOP_LIST_XML_SECTION_TYPE_CHIRASHI == mSectionType) {
			if (Flier.CHIRASHI_ID.equals(localName)) { mChirashiTableBean.setId(stringBuilder_.toString());
				// Only the first chirashi id after the data start sets the mark to 1. Every later
				// chirashi keeps the 0 set at its start tag, so with three chirashis the values
				// are 1, 0, 0.
				if (mIsFirstShop) {
					mGroupIdFirstShop = 1;
					mChirashiTableBean.setGroupIdFirstShop(mGroupIdFirstShop);
					mIsFirstShop = false;
				} 
			}
			else if (Flier.CHIRASHI_TITLE.equals(localName)) {
				mTitle = stringBuilder_.toString();
			}
			else if (Flier.CHIRASHI_SUB_TITLE.equals(localName)) {
				mSubTitle = stringBuilder_.toString();
			}
			else if (Flier.ICON_URL.equals(localName)) {
				mIconUrl = stringBuilder_.toString();
			}
			else if (Flier.PDF_URL.equals(localName)) {
				stringBuilder_.toString();
			}
			else if (Flier.IMG_URL.equals(localName)) {
				mImgUrl = stringBuilder_.toString();
			}
			else if (Flier.CONTENTS_XML.equals(localName)) {
				mContentsXML = stringBuilder_.toString();
			}
			else if (Flier.FLASH_URL.equals(localName)) {
				mFlashUrl = stringBuilder_.toString();
			}
			else if (Flier.FLASH_URL_TYPE.equals(localName)) {
				mFlashUrlType = stringBuilder_.toString();
			}
			else if (Flier.PUBLISH_START_TIME.equals(localName)) {
				mPublishStartTime = stringBuilder_.toString();
			}
			else if (Flier.PUBLISH_END_TIME.equals(localName)) {
				mPublishEndTime = stringBuilder_.toString();
			}
			else if (Flier.INSERT_TIME.equals(localName)) {
				mInsertTime = stringBuilder_.toString();
			}
			else if (Flier.UPDATE_TIME.equals(localName)) {
			   mUpdateTime = stringBuilder_.toString();
			}
			else if (Flier.TIME_SHOW_PERMIT.equals(localName)) {
			   // Boolean.valueOf returns true only for "true", in any letter case. Any other text,
			   // including empty, leaves the 0 set at the chirashi start tag.
			   boolean timeShowPermit = Boolean.valueOf(stringBuilder_.toString());
			   if (timeShowPermit) {
				   mTimeShowPermit = 1;
		      }
		   }
		}
		else if (SHOP_LIST_XML_SECTION_TYPE_ERROR == mSectionType) {
			if (Flier.ERROR_MESSAGE.equals(localName)) {
				mErrorMessage = stringBuilder_.toString();
			}
		}
		// Checked for every closing chirashi tag, whatever the section. The bean takes the shop
		// id, name, index and coordinates read most recently, so each chirashi is tied to the shop
		// whose elements came last before it. The first-shop mark is set again here, so the bean's
		// value matches mGroupIdFirstShop either way.
		if (Flier.CHIRASHI.equals(localName)) {
			mChirashiTableBean.setSearchType(mSearchType);
			mChirashiTableBean.setShopId(mShopId);
			mChirashiTableBean.setShopName(mShopName);
			mChirashiTableBean.setShopIndex(mShopIndex);
			mChirashiTableBean.setGroupIdFirstShop(mGroupIdFirstShop);
			mChirashiTableBean.setTitle(mTitle);
			mChirashiTableBean.setPublishStartTime(mPublishStartTime);
			mChirashiTableBean.setPublishEndTime(mPublishEndTime);
			mChirashiTableBean.setTimeShowPermit(mTimeShowPermit);
			mChirashiTableBean.setJapanLatitude(mJapanLatitude);
			mChirashiTableBean.setJapanLongitude(mJapanLongitude);
			mChirashiTableBean.setWorldLatitude(mWorldLatitude);
			mChirashiTableBean.setWorldLongitude(mWorldLongitude);
			mChirashiTableBeanList.add(mChirashiTableBean);
		}
		// The shop bean is completed at its closing tag. The address joins the non-empty
		// prefecture name and address1 to address3 with no separator. For example, "Pref" +
		// "CityA" + "" + "1-2" gives "PrefCityA1-2". Lat and lng come from the world coordinates;
		// the Japan coordinates are not used for the shop.
		if (Flier.SHOP.equals(localName)) {
			mShopTableBean.setId(mShopId);
			mShopTableBean.setName(mShopName);
			mShopTableBean.setShopIndex(mShopIndex);
			mShopTableBean.setZipCode(mZipCode);
			StringBuilder address = new StringBuilder();
			if (StringUtils.isNotEmpty(mPrefectureName)) {
				address.append(mPrefectureName);
			}
			if (StringUtils.isNotEmpty(mAddress1)) {
				address.append(mAddress1);
			}
			if (StringUtils.isNotEmpty(mAddress2)) {
				address.append(mAddress2);
			}
			if (StringUtils.isNotEmpty(mAddress3)) {
				address.append(mAddress3);
			}
			mShopTableBean.setAddress(address.toString());
			mShopTableBean.setTel(mTel);
			mShopTableBean.setUrl(mHpUrl);
			mShopTableBean.setLat(mWorldLatitude);
			mShopTableBean.setLng(mWorldLongitude);
			mShopTableBeanList.add(mShopTableBean);
		}
	}
	
	@Override
	protected void endAPI(Exception ex) {
		// Cleared first, so a start call made from inside the callback below is not dropped by the
		// busy check.
		mDownloading = false;
		boolean success = (ex == null);
		// On failure, the public counts keep their earlier values. The lists are still passed and
		// may be partial, or null if no data element was ever parsed on this instance.
		if (success) {
			mAvailable = mInfoAvailable;
			mReturned += mInfoReturned;
			mPageNumber = mInfoPageNumber;
		}
		// Only an instance built with the ShopInfoListActivity constructor is notified. With the
		// LaunchActivity constructor, endAPI only clears the busy flag and updates the counts.
		if (mShopListActivity != null) {
			mShopListActivity.endFreewordAPI(mChirashiTableBeanList, mShopTableBeanList, ex);
		}
	}
}
