package dravivik.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本日のチラシ
 *
 */
public class TodayChirashi implements Serializable {

	/** 未開始ステータス */
	public static final int STATUS_PRIOR = 3;

	/** 一覧表示ステータス */
	public static final int STATUS_SAVED = 2;

	/** 自動離脱ステータス */
	public static final int STATUS_LEAVE = 0;

	/** 終了時刻経過後ステータス */
	public static final int STATUS_AFTER = -1;

	private static final long serialVersionUID = -4129022575936129342L;

	/**
	 * 本日のチラシID
	 */
	private Integer todayChirashiId;

	/**
	 * コンテンツID
	 */
	private String contentId;

	/**
	 * タイトル
	 */
	private String title;

	/**
	 * 公開開始日時
	 */
	private Date publishStartTime;

	/**
	 * 公開終了日時
	 */
	private Date publishEndTime;

	/**
	 * ユーザ画面表示用時間帯
	 */
	private String publishDisplayTimeText;

	/**
	 * ユーザ画面表示許可
	 */
	private Boolean timeShowPermit;

	/**
	 * サムネイル
	 */
	private String thumbnailURI;

	/**
	 * コンテンツURI
	 */
	private String contentURI;

	/**
	 * 識別ステータス 3:未開始 2:一覧表示 　1:即離脱（想定外） 　0:自動離脱　　-1:終了時刻経過後（配信前の不整合データ）
	 */
	private Integer distinguishmentStatus;

	/**
	 * 本日のチラシ表記順
	 */
	private Integer displayOrder;

	/**
	 * 現在判定店舗のチラシID
	 */
	private Integer currentChirashiShopId;

	/**
	 * 現在判定店舗 チラシ店舗情報
	 */
	private TodayChirashiShop currentChirashiShop;

	/**
	 * ティッカー
	 */
	private String ticker;

	/**
	 * 本日のチラシ 店舗リスト
	 */
	private List<TodayChirashiShop> todayChirashiShopList = new ArrayList<TodayChirashiShop>();

	/**
	 * @return Integer
	 */
	public Integer getTodayChirashiId() {
		// Every field except the shop list starts as null until its setter is called.
		return todayChirashiId;
	}

	/**
	 * @param todayChirashiId
	 */
	public void setTodayChirashiId(Integer todayChirashiId) {
		this.todayChirashiId = todayChirashiId;
	}

	/**
	 * @return String
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return String
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return Date
	 */
	public Date getPublishStartTime() {
		return publishStartTime;
	}

	/**
	 * @param publishStartTime
	 */
	public void setPublishStartTime(Date publishStartTime) {
		this.publishStartTime = publishStartTime;
	}

	/**
	 * @return Date
	 */
	public Date getPublishEndTime() {
		return publishEndTime;
	}

	/**
	 * @param publishEndTime
	 */
	public void setPublishEndTime(Date publishEndTime) {
		this.publishEndTime = publishEndTime;
	}

	public String getPublishDisplayTimeText() {
		return publishDisplayTimeText;
	}

	public void setPublishDisplayTimeText(String publishDisplayTimeText) {
		this.publishDisplayTimeText = publishDisplayTimeText;
	}

	public Boolean getTimeShowPermit() {
		return timeShowPermit;
	}

	public void setTimeShowPermit(Boolean timeShowPermit) {
		this.timeShowPermit = timeShowPermit;
	}

	/**
	 * @return String
	 */
	public String getThumbnailURI() {
		return thumbnailURI;
	}

	/**
	 * @param thumbnailURI
	 */
	public void setThumbnailURI(String thumbnailURI) {
		this.thumbnailURI = thumbnailURI;
	}

	/**
	 * @return String
	 */
	public String getContentURI() {
		return contentURI;
	}

	/**
	 * @param contentURI
	 */
	public void setContentURI(String contentURI) {
		this.contentURI = contentURI;
	}

	/**
	 * @return String
	 */
	public String getTicker() {
		return ticker;
	}

	/**
	 * @param ticker
	 */
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	/**
	 * @return TodayChirashiShop currentChirashiShop
	 */
	public TodayChirashiShop getCurrentChirashiShop() {
		// currentChirashiShop and currentChirashiShopId are set separately, and nothing here keeps
		// them in agreement.
		return currentChirashiShop;
	}

	/**
	 * @param currentChirashiShop
	 */
	public void setCurrentChirashiShop(TodayChirashiShop currentChirashiShop) {
		this.currentChirashiShop = currentChirashiShop;
	}

	/**
	 * @return List<TodayChirashiShop> todayChirashiShopList
	 */
	public List<TodayChirashiShop> getTodayChirashiShopList() {
		// Returns the stored list itself, not a copy. Adding to or removing from it changes this
		// object.
		return todayChirashiShopList;
	}

	/**
	 * @param todayChirashiShopList
	 */
	public void setTodayChirashiShopList(List<TodayChirashiShop> todayChirashiShopList) {
		// Stores the caller's list as given, so later changes on either side are shared. It may
		// also be null. For serialization to succeed, the list implementation and its elements
		// must be Serializable.
		this.todayChirashiShopList = todayChirashiShopList;
	}

	/**
	 * @return Integer ステータス
	 */
	public Integer getDistinguishmentStatus() {
		// The expected values are STATUS_PRIOR 3, STATUS_SAVED 2, STATUS_LEAVE 0 and STATUS_AFTER
		// -1. Value 1 appears in the field comment but has no constant. The status is null until
		// set.
		return distinguishmentStatus;
	}

	/**
	 * @param distinguishmentStatus
	 *            ステータス
	 */
	public void setDistinguishmentStatus(Integer distinguishmentStatus) {
		this.distinguishmentStatus = distinguishmentStatus;
	}

	/**
	 * @return Integer 表記順
	 */
	public Integer getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @param displayOrder
	 */
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * @return Integer currentChirashiShopId
	 */
	public Integer getCurrentChirashiShopId() {
		return currentChirashiShopId;
	}

	/**
	 * @param currentChirashiShopId
	 */
	public void setCurrentChirashiShopId(Integer currentChirashiShopId) {
		this.currentChirashiShopId = currentChirashiShopId;
	}

	/**
	 * 本日のチラシ店舗
	 */
	public static class TodayChirashiShop implements Serializable {

		/**
		 * Serializable on its own, so it can be stored or passed apart from the enclosing
		 * TodayChirashi. Its todayChirashiId is not kept equal to the owner's by any code here.
		 */
		private static final long serialVersionUID = -1001105926646042186L;

		/** 本日のチラシ店舗イD */
		private Integer todayChirashiShopId;

		/** リアルチラシコンテンツID */
		private String chirashiId;

		/** 店舗ID */
		private String id;

		/** 店舗名 */
		private String name;

		/** カテゴリID */
		private String categoryId;

		/** CHIRASHI URL */
		private String chirashiURL;

		/** NEW FLAGE */
		private Boolean newShopFlag;

		/** グループID */
		private String groupId;

		/** 区分ID */
		private String companyId;

		/** 枚数（page) */
		private Integer coupon;

		/** 本日のチラシID */
		private Integer todayChirashiId;

		/**緯度*/
		private Double latitude;

		/**経度*/
		private Double longitude;

		/**
		 * @return Integer
		 */
		public Integer getTodayChirashiShopId() {
			return todayChirashiShopId;
		}

		/**
		 * @param todayChirashiShopId
		 */
		public void setTodayChirashiShopId(Integer todayChirashiShopId) {
			this.todayChirashiShopId = todayChirashiShopId;
		}

		/**
		 * @return String
		 */
		public String getChirashiId() {
			return chirashiId;
		}

		/**
		 * @param chirashiId
		 */
		public void setChirashiId(String chirashiId) {
			this.chirashiId = chirashiId;
		}

		/**
		 * @return String
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return String
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return String
		 */
		public String getCategoryId() {
			return categoryId;
		}

		/**
		 * @param categoryId
		 */
		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		/**
		 * @return String
		 */
		public String getChirashiURL() {
			return chirashiURL;
		}

		/**
		 * @param chirashiURL
		 */
		public void setChirashiURL(String chirashiURL) {
			this.chirashiURL = chirashiURL;
		}

		/**
		 * @return Boolean
		 */
		public Boolean getNewShopFlag() {
			return newShopFlag;
		}

		/**
		 * @param newShopFlag
		 */
		public void setNewShopFlag(Boolean newShopFlag) {
			this.newShopFlag = newShopFlag;
		}

		/**
		 * @return String
		 */
		public String getGroupId() {
			return groupId;
		}

		/**
		 * @param groupId
		 */
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		/**
		 * @return String
		 */
		public String getCompanyId() {
			return companyId;
		}

		/**
		 * @param companyId
		 */
		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

		/**
		 * @return Double
		 */
		public Double getLatitude() {
			return latitude;
		}

		/**
		 * @param latitude
		 */
		public void setLatitude(Double latitude) {
			this.latitude = latitude;
		}

		/**
		 * @return Double
		 */
		public Double getLongitude() {
			return longitude;
		}

		/**
		 * @param lng
		 */
		public void setLng(Double lng) {
			// The setter is named setLng but writes the field read by getLongitude.
			this.longitude = lng;
		}

		/**
		 * The field is an Integer that starts as null, which reads as 0 until setCoupon.
		 */
		public int getCoupon() {
			return this.coupon == null ? 0 : this.coupon;
		}

		public void setCoupon(int coupon) {
			this.coupon = coupon;
		}

		/**
		 * @return Integer
		 */
		public Integer getTodayChirashiId() {
			return todayChirashiId;
		}

		/**
		 * @param todayChirashiId
		 */
		public void setTodayChirashiId(Integer todayChirashiId) {
			this.todayChirashiId = todayChirashiId;
		}
	}
}
