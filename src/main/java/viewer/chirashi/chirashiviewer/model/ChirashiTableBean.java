/*
 * This class holds one record as private fields behind plain getters and setters, with the table
 * name kept in a static field. The constructor runs init, so a new bean starts with empty strings
 * and zero numbers instead of nulls, apart from the few fields that init does not touch. No setter
 * checks its input. Chirashi.convertChirashiTableBeanToChirashi copies only the first block of
 * fields, from androidId through ticker. The mini, oshirase, social, location and type fields
 * exist only on this bean.
 */
package viewer.chirashi.chirashiviewer.model;

import java.io.Serializable;

public class ChirashiTableBean implements Serializable {
    /**
     * This explicit id keeps serialized beans readable by this class while the set of fields stays
     * compatible.
     */
    private static final long serialVersionUID = 7415252139284786246L;
    /**
     * The field is static and not final, so every instance shares one value, and assigning it
     * changes the value for all callers.
     */
    public static String TABLE_NAME = "ChirashiTable";

    /**
     * The id is kept as text, but Chirashi parses it with Integer.parseInt unless it is empty. It
     * must therefore hold decimal int digits, such as "17", or be empty or null.
     */
    private String androidId;
    /**
     * The int fields are 0 both by Java default and after init, so a 0 cannot tell "unset" apart
     * from a real zero.
     */
    private int searchType;
    private String shopId;
    private String shopName;
    private int shopIndex;
    private String groupId;
    private int groupIdFirstShop;
    private String categoryId;
    private int newShop;
    private int coupon;
    private String id;
    private String title;
    private String thumb;
    private String contentURI;
    private int chirashiIndex;
    private String contentId;
    private int timeShowPermit;
    private String publishStartTime;
    private String publishEndTime;
    private String publishDisplayTime;
    private int ticker;

    /**
     * No field in this group is copied into Chirashi. miniUrl is the only one that init leaves
     * out, so it stays null until setMiniUrl is called.
     */
    private String miniId;
    private String miniUrl;
    /**
     * init gives miniCategory "0" rather than "", unlike the other text fields.
     */
    private String miniCategory;
    private String miniTitle;
    private String miniPubDate;
    private String minichiraImageSmallUrl;
    private String minichiraImageLargeUrl;

    /**
     * statusSwitchingFlg is not assigned by init, so it starts false and keeps any earlier value
     * when init is called again.
     */
    private String description;
    private String niceManager;
    private String facebookUrl;
    private String tweetUrl;
    private String mixiUrl;
    private String imageLinkUrl;
    private String favoriteRegisterCd;
    private boolean statusSwitchingFlg;
    /**
     * Coordinates are stored as strings and never parsed here. Each one defaults to "".
     */
    private String japanLatitude;
    private String japanLongitude;
    private String worldLatitude;
    private String worldLongitude;

    /**
     * The count is held as a String, not a number, and defaults to "".
     */
    private String oshiraseCount;
    private String oshiraseTitle;
    private String oshiraseImage;
    private String oshiraseLinkUrl;
    private String oshiraseBody;
    private String oshirasePushMsg;
    private String oshiraseStartTime;
    private String oshiraseEndTime;
    private String oshiraseContentId;

    private String chirashiType;

    /**
     * Every text field that init assigns becomes non-null. init is public and can be overridden,
     * so a subclass override would run here before that subclass's own field initializers.
     */
    public ChirashiTableBean(){
        init();
    }

    /**
     * This returns "" on a fresh bean, which Chirashi's conversion treats as absent and leaves its
     * int id untouched.
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * Any string is accepted, including null. Null is skipped by the conversion just as "" is, but
     * non-numeric text makes the conversion throw.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getShopIndex() {
        return shopIndex;
    }

    public void setShopIndex(int shopIndex) {
        this.shopIndex = shopIndex;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupIdFirstShop() {
        return groupIdFirstShop;
    }

    public void setGroupIdFirstShop(int groupIdFirstShop) {
        this.groupIdFirstShop = groupIdFirstShop;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getNewShop() {
        return newShop;
    }

    public void setNewShop(int newShop) {
        this.newShop = newShop;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    /**
     * Chirashi copies this reference into its id_ field without checking it.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getContentURI() {
        return contentURI;
    }

    public void setContentURI(String contentURI) {
        this.contentURI = contentURI;
    }

    public int getChirashiIndex() {
        return chirashiIndex;
    }

    public void setChirashiIndex(int chirashiIndex) {
        this.chirashiIndex = chirashiIndex;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getTimeShowPermit() {
        return timeShowPermit;
    }

    public void setTimeShowPermit(int timeShowPermit) {
        this.timeShowPermit = timeShowPermit;
    }

    /**
     * The publish times are plain strings, neither parsed nor compared here.
     */
    public String getPublishStartTime() {
        return publishStartTime;
    }

    public void setPublishStartTime(String publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public String getPublishEndTime() {
        return publishEndTime;
    }

    public void setPublishEndTime(String publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public String getPublishDisplayTime() {
        return publishDisplayTime;
    }

    public void setPublishDisplayTime(String publishDisplayTime) {
        this.publishDisplayTime = publishDisplayTime;
    }

    /**
     * The ticker is copied into Chirashi as an int, with no range check.
     */
    public int getTicker() {
        return ticker;
    }

    public void setTicker(int ticker) {
        this.ticker = ticker;
    }

    public String getMiniId() {
        return miniId;
    }

    public void setMiniId(String miniId) {
        this.miniId = miniId;
    }

    /**
     * This returns null on a new bean, because init does not set miniUrl.
     */
    public String getMiniUrl() {
        return miniUrl;
    }

    public void setMiniUrl(String miniUrl) {
        this.miniUrl = miniUrl;
    }

    /**
     * This returns "0" by default rather than an empty string.
     */
    public String getMiniCategory() {
        return miniCategory;
    }

    public void setMiniCategory(String miniCategory) {
        this.miniCategory = miniCategory;
    }

    public String getMiniTitle() {
        return miniTitle;
    }

    public void setMiniTitle(String miniTitle) {
        this.miniTitle = miniTitle;
    }

    public String getMiniPubDate() {
        return miniPubDate;
    }

    public void setMiniPubDate(String miniPubDate) {
        this.miniPubDate = miniPubDate;
    }

    public String getMinichiraImageSmallUrl() {
        return minichiraImageSmallUrl;
    }

    public void setMinichiraImageSmallUrl(String minichiraImageSmallUrl) {
        this.minichiraImageSmallUrl = minichiraImageSmallUrl;
    }

    public String getMinichiraImageLargeUrl() {
        return minichiraImageLargeUrl;
    }

    public void setMinichiraImageLargeUrl(String minichiraImageLargeUrl) {
        this.minichiraImageLargeUrl = minichiraImageLargeUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNiceManager() {
        return niceManager;
    }

    public void setNiceManager(String niceManager) {
        this.niceManager = niceManager;
    }


    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTweetUrl() {
        return tweetUrl;
    }

    public void setTweetUrl(String tweetUrl) {
        this.tweetUrl = tweetUrl;
    }

    public String getMixiUrl() {
        return mixiUrl;
    }

    public void setMixiUrl(String mixiUrl) {
        this.mixiUrl = mixiUrl;
    }

    public String getImageLinkUrl() {
        return imageLinkUrl;
    }

    public void setImageLinkUrl(String imageLinkUrl) {
        this.imageLinkUrl = imageLinkUrl;
    }

    public String getFavoriteRegisterCd() {
        return favoriteRegisterCd;
    }

    public void setFavoriteRegisterCd(String favoriteRegisterCd) {
        this.favoriteRegisterCd = favoriteRegisterCd;
    }

    /**
     * This is false for a new bean, and it is not reset when init runs again.
     */
    public boolean isStatusSwitchingFlg() {
        return statusSwitchingFlg;
    }

    public void setStatusSwitchingFlg(boolean statusSwitchingFlg) {
        this.statusSwitchingFlg = statusSwitchingFlg;
    }

    public String getJapanLatitude() {
        return japanLatitude;
    }

    public void setJapanLatitude(String japanLatitude) {
        this.japanLatitude = japanLatitude;
    }

    public String getJapanLongitude() {
        return japanLongitude;
    }

    public void setJapanLongitude(String japanLongitude) {
        this.japanLongitude = japanLongitude;
    }

    public String getWorldLatitude() {
        return worldLatitude;
    }

    public void setWorldLatitude(String worldLatitude) {
        this.worldLatitude = worldLatitude;
    }

    public String getWorldLongitude() {
        return worldLongitude;
    }

    public void setWorldLongitude(String worldLongitude) {
        this.worldLongitude = worldLongitude;
    }

    /**
     * The value is text, so callers have to parse it themselves to get a number.
     */
    public String getOshiraseCount() {
        return oshiraseCount;
    }

    public void setOshiraseCount(String oshiraseCount) {
        this.oshiraseCount = oshiraseCount;
    }

    public String getOshiraseTitle() {
        return oshiraseTitle;
    }

    public void setOshiraseTitle(String oshiraseTitle) {
        this.oshiraseTitle = oshiraseTitle;
    }

    public String getOshiraseImage() {
        return oshiraseImage;
    }

    public void setOshiraseImage(String oshiraseImage) {
        this.oshiraseImage = oshiraseImage;
    }

    public String getOshiraseLinkUrl() {
        return oshiraseLinkUrl;
    }

    public void setOshiraseLinkUrl(String oshiraseLinkUrl) {
        this.oshiraseLinkUrl = oshiraseLinkUrl;
    }

    public String getOshiraseBody() {
        return oshiraseBody;
    }

    public void setOshiraseBody(String oshiraseBody) {
        this.oshiraseBody = oshiraseBody;
    }

    public String getOshirasePushMsg() {
        return oshirasePushMsg;
    }

    public void setOshirasePushMsg(String oshirasePushMsg) {
        this.oshirasePushMsg = oshirasePushMsg;
    }

    public String getOshiraseStartTime() {
        return oshiraseStartTime;
    }

    public void setOshiraseStartTime(String oshiraseStartTime) {
        this.oshiraseStartTime = oshiraseStartTime;
    }

    public String getOshiraseEndTime() {
        return oshiraseEndTime;
    }

    public void setOshiraseEndTime(String oshiraseEndTime) {
        this.oshiraseEndTime = oshiraseEndTime;
    }

    public String getOshiraseContentId() {
        return oshiraseContentId;
    }

    public void setOshiraseContentId(String oshiraseContentId) {
        this.oshiraseContentId = oshiraseContentId;
    }

    /**
     * This defaults to "" and is never copied into Chirashi.
     */
    public String getChirashiType() {
        return chirashiType;
    }

    public void setChirashiType(String chirashiType) {
        this.chirashiType = chirashiType;
    }

    /**
     * Each assignment is independent, so the order does not matter. Calling init on a bean that is
     * already in use resets it for reuse. For example, after setShopId("s1") and then init,
     * getShopId returns "". miniUrl and statusSwitchingFlg keep their earlier values.
     */
    public void init() {
        androidId = "";
        searchType = 0;
        shopId = "";
        shopName = "";
        shopIndex = 0;
        groupId = "";
        groupIdFirstShop = 0;
        categoryId = "";
        newShop = 0;
        coupon = 0;
        id = "";
        title = "";
        thumb = "";
        contentURI = "";
        chirashiIndex = 0;
        contentId = "";
        timeShowPermit = 0;
        publishStartTime = "";
        publishEndTime = "";
        publishDisplayTime = "";
        ticker = 0;
        japanLatitude = "";
        japanLongitude = "";
        worldLatitude = "";
        worldLongitude = "";

        miniId = "";
        miniCategory = "0";
        miniTitle = "";
        miniPubDate = "";
        minichiraImageSmallUrl = "";
        minichiraImageLargeUrl = "";

        description = "";
        niceManager = "";
        facebookUrl = "";
        tweetUrl = "";
        mixiUrl = "";
        imageLinkUrl = "";

        oshiraseCount = "";
        oshiraseTitle = "";
        oshiraseImage = "";
        oshiraseLinkUrl = "";
        oshiraseBody = "";
        oshirasePushMsg = "";
        oshiraseStartTime = "";
        oshiraseEndTime = "";
        oshiraseContentId = "";

        chirashiType = "";
    }

}
