/*
 * Requests one page of nearby shops from the Shufoo shop list API and turns the XML reply into
 * ChirashiTableBean rows. start builds the URL from the stored search keys and from company and
 * group ids read at construction, and ignores further calls until endAPI clears mDownloading. The
 * SAX callbacks share state: startElement picks the section and resets per-element values,
 * endElement copies element text into fields, and each closing shop element packs the gathered
 * values into a bean added to the list. endAPI keeps paging totals and hands the list to whichever
 * activity built this object.
 */
package dravivik.api;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.LaunchActivity;
import dravivik.ShopInfoListActivity;
import dravivik.ShufooAspApp;
import dravivik.bean.ChirashiTableBean;
import dravivik.dao.ChirashiTableDao;

public class APIShopListXML extends APIBase {

	/**
	 * Element names of the reply; shop and chirashi both use "id", and endElement tells them apart
	 * by the current section, not by the name.
	 */
	private interface Flier {
		//data
		static final String DATA = "data";
		static final String INFO = "info";
		static final String SHOP = "shop";
		static final String CHIRASHI = "chirashi";
		static final String CHIRASHIS = "chirashis";
		//info
		static final String INFO_AVAILABLE = "available";
		static final String INFO_RETURNED = "returned";
		static final String INFO_PAGE_SIZE = "pageSize";
		static final String INFO_PAGE_NUMBER = "pageNumber";
		static final String INFO_ADDRESS = "address";
		//shop
		static final String SHOP_ID = "id";
		static final String SHOP_NAME = "name";
		static final String CATEGORY_ID = "categoryId";
		static final String GROUP_ID = "groupId";
		static final String COMPANY_ID = "companyId";
		static final String ZIP_CODE = "zipcode";
		static final String PREFECTURE_ID = "prefectureId";
		static final String PREFECTURE_NAME = "prefectureName";
		static final String ADDRESS1 = "address1";
		static final String ADDRESS2 = "address2";
		static final String ADDRESS3 = "address3";
		static final String WORLD_LATITUDE = "worldLatitude";
		static final String WORLD_LONGITUTDE = "worldLongitude";
		static final String JAPAN_LATITUDE = "japanLatitude";
		static final String JAPAN_LONGITUDE = "japanLongitude";
		static final String COUPON = "coupon";
		static final String NEW_SHOP = "newShop";
		//chirashi
		static final String CHIRASHI_ID = "id";
		static final String CHIRASHI_TITLE = "title";
		static final String PUBLISH_START_TIME = "publishStartTime";
		static final String PUBLISH_END_TIME = "publishEndTime";
		static final String PUBLISH_DISPLAY_TIME = "publishDisplayTime";
		
		static final String TIME_SHOW_PERMIT = "timeShowPermit";
		static final String THUMB = "thumb";
		static final String CONTENT_URI = "contentURI";
		static final String CONTENT_ID = "contentId";
		static final String TICKER = "ticker";
	}
	
	private double mSearchKeyLat;
	private double mSearchKeyLng;
	private int mSearchKeyPageNumber;
	private String mSearchKeySort = "distance";
	private String mSearchKeyCompanyId;
	private String mSearchKeyGroupId;
	private int mSearchKeySite;
	private int mSearchKeyCategory;
	private int mSearchKeyZipCode;
private double mSearchKeyDiff;
private double mSearchKeyMinLat;
private double mSearchKeyMinLng;
private double mSearchKeyMaxLat;
private double mSearchKeyMaxLng;
	private String mSearchKeyType;
	private String mSearchKeyVersion;
	private int mSearchKeyPageSize;
	private double mSearchKeyShowChirashis;
	private int mSearchKeyChirashis;
	private int mSearchPageNum;
private String mLastShopId;
/**
 * Counts distinct consecutive shop ids and is never reset, so numbering continues across pages of
 * one instance: ids A, A, B give 1, 1, 2, and a next page starting with C gives 3. mLastShopId
 * starts null, so the first shop always counts as new.
 */
private int mShopIndex = 0;
	
	private ShopInfoListActivity mShopListActivity;
	private LaunchActivity mLaunchActivity;
	private boolean mDownloading;
	private ArrayList<ChirashiTableBean> mChirashiTableBeanList;
	private ChirashiTableDao mChirashiTableDao;
	/**
	 * One of the SHOP_LIST_XML_SECTION_TYPE values; set only in startElement and kept until
	 * another section element opens.
	 */
	private int mSectionType;

	private static final int SHOP_LIST_XML_SECTION_TYPE_INFO = 0;
	private static final int SHOP_LIST_XML_SECTION_TYPE_SHOP = 1;
	private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS = 2;
	private static final int SHOP_LIST_XML_SECTION_TYPE_CHIRASHI = 3;
	
	/**
	 * Values from the reply's info section; only a successful endAPI copies them into mAvailable,
	 * mReturned and the page key.
	 */
	private int mInfoAvailable;
	private int mInfoReturned;
	private int mAvailable;
	private int mReturned;
	private int mInfoPageNumber;
	private int mInfoPageSize;
	private String mInfoAddress;
	
	/**
	 * mIsFirstShop is true from the data element until the first chirashi id of the reply;
	 * mGroupIdFirstShop is then 1 for that chirashi and cleared again at each later chirashi
	 * start.
	 */
	private int mGroupIdFirstShop;
	private boolean mIsFirstShop;
	
	private String mShopId;
	private String mShopName;
	private String mCategoryId;
	private String mGroupId;
	private int mCompanyId;
	private String mZipCode;
	private int mPrefectureId;
	private String mPrefectureName;
	private String mAddress1;
	private String mAddress2;
	private String mAddress3;
	private String mWorldLatitude;
	private String mWorldLongitude;
	private String mJapanLatitude;
	private String mJapanLongitude;
	private int mCoupon;
	private int mNewShop;

	private String mChirashiId;
	private String mTitle;
	private String mPublishStartTime;
	private String mPublishEndTime;
	private String mPublishDisplayTime;
	private int mTimeShowPermit;
	private String mThumb;
	private String mContentId;
	private String mContentUri;
	private int mTicker;
	
	private int mSearchType;
	
	private ChirashiTableBean mChirashiTableBean;
	
	/**
	 * Each constructor sets only one of the two activity fields, and endAPI reports to the one
	 * that is set. The id strings are read once here, so an existing instance keeps the ids it was
	 * built with.
	 */
	public APIShopListXML(LaunchActivity activity, int searchType) {
		mLaunchActivity = activity;
		mSearchType = searchType;
		mSearchKeyCompanyId = ShufooAspApp.getInstance().getConcatCompanyIds();
		mSearchKeyGroupId = ShufooAspApp.getInstance().getConcatGroupIds();
		mDownloading = false;
		
	}
	
	public APIShopListXML(ShopInfoListActivity activity, int searchType) {
		mShopListActivity = activity;
		mSearchType = searchType;
		mSearchKeyCompanyId = ShufooAspApp.getInstance().getConcatCompanyIds();
		mSearchKeyGroupId = ShufooAspApp.getInstance().getConcatGroupIds();
		mDownloading = false;
	}
	
public int getAvailable() {
	return mAvailable;
}

public void setAvailable(int available) {
	this.mAvailable = available;
}

	/**
	 * If a request is still running, the new keys are stored but start returns without sending.
	 */
	public void searchShopListXML(double lat, double lng, int page_num) throws MalformedURLException {
		mSearchKeyLat = lat;
		mSearchKeyLng = lng;
		mSearchKeyPageNumber = page_num;
		start();
	}

	public void start() throws MalformedURLException {
		
		// 重複起動防止
		if (mDownloading) {
			return;
		}
		mDownloading = true;
		
		// %f prints six decimals, so lat 35.6812 becomes 35.681200. Page size, type, version, site
		// and showchirashis are fixed; only position, page and the id lists vary.
		doAPI(String.format("https://asp.shufoo.net/api/smartphone/shopListXML.php?lat=%f&lng=%f&pageNumber=%d&pageSize=30&companyId=%s&groupId=%s&showchirashis=0&type=all&version=aspapp2&site=1", mSearchKeyLat, mSearchKeyLng, mSearchKeyPageNumber, mSearchKeyCompanyId, mSearchKeyGroupId));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// A data element starts a fresh list for this reply and re-arms the first-chirashi flag.
		if (Flier.DATA.equals(localName)) {
			mChirashiTableBeanList = new ArrayList<ChirashiTableBean>();
			mIsFirstShop = true;
		} else if (Flier.INFO.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_INFO;
			mInfoAvailable = 0;
			mInfoReturned = 0;
			mInfoPageNumber = 0;
		} else if (Flier.SHOP.equals(localName)) {
			// Each shop gets a new bean; newShop and coupon start at 0 so a shop without those
			// elements stores 0.
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_SHOP;
			mNewShop = 0;
			mCoupon = 0;
			mChirashiTableBean = new ChirashiTableBean();
		} else if (Flier.CHIRASHIS.equals(localName)) {
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_CHIRASHIS;
		} else if (Flier.CHIRASHI.equals(localName)) {
			// Cleared per chirashi, so a shop's bean takes the values of the last chirashi read
			// before the shop closes.
			mSectionType = SHOP_LIST_XML_SECTION_TYPE_CHIRASHI;
			mTimeShowPermit = 0;
			mTicker = 0;
			mGroupIdFirstShop = 0;
		}
		// The shared text buffer is emptied at every opening tag; endElement reads what was
		// appended to it since.
		stringBuilder_.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Shop fields are read only while the section is SHOP, so a shop-level element after that
		// shop's chirashis open is not recorded, and nothing inside the CHIRASHIS section itself
		// is read.
		if (SHOP_LIST_XML_SECTION_TYPE_INFO == mSectionType) {
			if (Flier.INFO_AVAILABLE.equals(localName)) {
				// Integer.valueOf throws NumberFormatException out of endElement on empty or
				// non-numeric text; the same holds for every integer element below.
				mInfoAvailable = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.INFO_RETURNED.equals(localName)) {
				mInfoReturned = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.INFO_PAGE_SIZE.equals(localName)) {
				mInfoPageSize = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.INFO_PAGE_NUMBER.equals(localName)) {
				mInfoPageNumber = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.INFO_ADDRESS.equals(localName)) {
				mInfoAddress = stringBuilder_.toString();
			}
		} else if (SHOP_LIST_XML_SECTION_TYPE_SHOP == mSectionType) {
			if (Flier.SHOP_ID.equals(localName)) {
mShopId = stringBuilder_.toString();
if ((!mShopId.equals(mLastShopId))) {
mShopIndex++;
}
mLastShopId = mShopId;
				mShopId = stringBuilder_.toString();
			} else if (Flier.SHOP_NAME.equals(localName)) {
				mShopName = stringBuilder_.toString();
			} else if (Flier.CATEGORY_ID.equals(localName)) {
				mCategoryId = stringBuilder_.toString();
			} else if (Flier.NEW_SHOP.equals(localName)) {
				// Boolean.valueOf is true only for "true" in any letter case; other text,
				// including empty, gives 0.
				boolean result = Boolean.valueOf(stringBuilder_.toString());
				if (result) {
					mNewShop = 1;
				} else {
					mNewShop = 0;
				}
			} else if (Flier.GROUP_ID.equals(localName)) {
				mGroupId = stringBuilder_.toString();
			} else if (Flier.COMPANY_ID.equals(localName)) {
				mCompanyId = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.ZIP_CODE.equals(localName)) {
				mZipCode = stringBuilder_.toString();
			} else if (Flier.PREFECTURE_ID.equals(localName)) {
				mPrefectureId = Integer.valueOf(stringBuilder_.toString());
			} else if (Flier.PREFECTURE_NAME.equals(localName)) {
				mPrefectureName = stringBuilder_.toString();
			} else if (Flier.ADDRESS1.equals(localName)) {
				mAddress1 = stringBuilder_.toString();
			} else if (Flier.ADDRESS2.equals(localName)) {
				mAddress2 = stringBuilder_.toString();
			} else if (Flier.ADDRESS3.equals(localName)) {
				mAddress3 = stringBuilder_.toString();
			} else if (Flier.JAPAN_LATITUDE.equals(localName)) {
				mJapanLatitude = stringBuilder_.toString();
			} else if (Flier.JAPAN_LONGITUDE.equals(localName)) {
				mJapanLongitude = stringBuilder_.toString();
			} else if (Flier.WORLD_LATITUDE.equals(localName)) {
				mWorldLatitude = stringBuilder_.toString();
			} else if (Flier.WORLD_LONGITUTDE.equals(localName)) {
				mWorldLongitude = stringBuilder_.toString();
			} else if (Flier.COUPON.equals(localName)) {
				mCoupon = Integer.valueOf(stringBuilder_.toString());
			}
		} else if (SHOP_LIST_XML_SECTION_TYPE_CHIRASHI == mSectionType) {
			if (Flier.CHIRASHI_ID.equals(localName)) {
				// The chirashi id goes straight onto the current shop's bean, separate from the
				// shop id set when the shop closes.
				mChirashiTableBean.setId(stringBuilder_.toString());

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
				boolean result = Boolean.valueOf(stringBuilder_.toString());
				if (result) {
					mTimeShowPermit = 1;
				}
			} else if (Flier.THUMB.equals(localName)) {
				mThumb = stringBuilder_.toString();
			} else if (Flier.CONTENT_URI.equals(localName)) {
				mContentUri = stringBuilder_.toString();
			} else if (Flier.CONTENT_ID.equals(localName)) {
				mContentId = stringBuilder_.toString();
			} else if (Flier.TICKER.equals(localName)) {
				// todayLimit, todayEnd, new
mTicker = 0;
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

		// Runs after the section handling, on the shop's closing tag. Values not reset at shop or
		// chirashi start, such as title, thumb and publish times, carry over from an earlier shop
		// when this one has none.
		if (Flier.SHOP.equals(localName)) {
			mChirashiTableBean.setSearchType(mSearchType);
			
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
			mChirashiTableBean.setJapanLatitude(mJapanLatitude);
			mChirashiTableBean.setJapanLongitude(mJapanLongitude);
			mChirashiTableBean.setWorldLatitude(mWorldLatitude);
			mChirashiTableBean.setWorldLongitude(mWorldLongitude);

			mChirashiTableBeanList.add(mChirashiTableBean);
		}
	}
	
	@Override
	protected void endAPI(Exception e) {

		// Cleared before the callbacks, so a callback may call start again for the next page.
		mDownloading = false;
		
		// Only a successful call updates paging: available is replaced, returned is summed and the
		// page key takes the reply's page number. Replies returning 30 and 12 make mReturned 42.
		if (null == e) {
mAvailable = mInfoAvailable;
mReturned += mInfoReturned;
mSearchKeyPageNumber = mInfoPageNumber;
		}

		// The list is passed even with an error; it is null if this instance never parsed a data
		// element.
		if (mLaunchActivity != null) {
			mLaunchActivity.endAPI(0, mChirashiTableBeanList, null, e);
		}
		else if (mShopListActivity != null) {
			mShopListActivity.endListXmlAPI(mChirashiTableBeanList,e);
		}
		
		
		
	}
}
