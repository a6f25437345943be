/*
 * Holds one flyer's details as a Serializable bean with plain getters and setters: search type,
 * shop and category IDs, flyer ID, title, thumbnail, content URI, publish times and int flags. The
 * constructor runs init, so a new instance starts with every String empty and every int zero
 * instead of null. Calling init later resets an instance to that same state. Setters store
 * whatever they receive, null included, so the non-null start holds only until a setter is given
 * null.
 */
package dravivik.bean;

import java.io.Serializable;

public class ChirashiDetailInfoBean implements Serializable {

    /**
     * A fixed serialVersionUID lets streams written before a compatible field change still
     * deserialize; changing the value makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -568198993185202007L;

    /**
     * 検索タイプ
     */
    private int searchType;

    /**
     * 店舗ID
     */
    private String shopId;

    /**
     * 店舗名
     */
    private String shopName;

    /**
     * カテゴリID
     */
    private String categoryId;

    /**
     * クーポン有無
     */
    private int coupon;

    /**
     * チラシID
     */
    private String chirashiId;

    /**
     * チラシタイトル
     */
    private String chirashiTitle;

    /**
     * チラシイメージ（サムネイル）
     */
    private String chirashiThumb;

    /**
     * コンテントURI
     */
    private String contentURI;

    /**
     * 時間制限付き
     */
    private int timeShowPermit;

    /**
     * 配信開始日時
     */
    private String publishStartTime;

    /**
     * 配信終了日時
     */
    private String publishEndTime;

    /**
     * 配信表示日時
     */
    private String publishDisplayTime;

    /**
     * ティッカー
     */
    private int ticker;

    /**
     * コンストラクタ
     */
    public ChirashiDetailInfoBean () {
        // init is public and not final, so a subclass override runs here, before that subclass's
        // own field initializers.
        init();
    }

    /**
     * searchTypeのgetter
     *
     * @return searchTypeのプロパティをリターンします。
     */
    public int getSearchType () {
        return searchType;
    }
    /**
     * searchTypeのsetter
     *
     * @param searchType セットするsearchType
     */
    public void setSearchType ( int searchType ) {
        this.searchType = searchType;
    }
    /**
     * shopIdのgetter
     *
     * @return shopIdのプロパティをリターンします。
     */
    public String getShopId () {
        return shopId;
    }
    /**
     * shopIdのsetter
     *
     * @param shopId セットするshopId
     */
    public void setShopId ( String shopId ) {
        // Stores null if given null, and getShopId then returns null instead of the empty default.
        this.shopId = shopId;
    }
    /**
     * shopNameのgetter
     *
     * @return shopNameのプロパティをリターンします。
     */
    public String getShopName () {
        return shopName;
    }
    /**
     * shopNameのsetter
     *
     * @param shopName セットするshopName
     */
    public void setShopName ( String shopName ) {
        this.shopName = shopName;
    }
    /**
     * categoryIdのgetter
     *
     * @return categoryIdのプロパティをリターンします。
     */
    public String getCategoryId () {
        return categoryId;
    }
    /**
     * categoryIdのsetter
     *
     * @param categoryId セットするcategoryId
     */
    public void setCategoryId ( String categoryId ) {
        this.categoryId = categoryId;
    }
    /**
     * couponのgetter
     *
     * @return couponのプロパティをリターンします。
     */
    public int getCoupon () {
        return coupon;
    }
    /**
     * couponのsetter
     *
     * @param coupon セットするcoupon
     */
    public void setCoupon ( int coupon ) {
        // Any int is stored, since the bean checks no range for this flag; init puts it back to 0.
        this.coupon = coupon;
    }
    /**
     * chirashiIdのgetter
     *
     * @return chirashiIdのプロパティをリターンします。
     */
    public String getChirashiId () {
        return chirashiId;
    }
    /**
     * chirashiIdのsetter
     *
     * @param chirashiId セットするchirashiId
     */
    public void setChirashiId ( String chirashiId ) {
        this.chirashiId = chirashiId;
    }
    /**
     * chirashiTitleのgetter
     *
     * @return chirashiTitleのプロパティをリターンします。
     */
    public String getChirashiTitle () {
        return chirashiTitle;
    }
    /**
     * chirashiTitleのsetter
     *
     * @param chirashiTitle セットするchirashiTitle
     */
    public void setChirashiTitle ( String chirashiTitle ) {
        this.chirashiTitle = chirashiTitle;
    }
    /**
     * chirashiThumbのgetter
     *
     * @return chirashiThumbのプロパティをリターンします。
     */
    public String getChirashiThumb () {
        return chirashiThumb;
    }
    /**
     * chirashiThumbのsetter
     *
     * @param chirashiThumb セットするchirashiThumb
     */
    public void setChirashiThumb ( String chirashiThumb ) {
        this.chirashiThumb = chirashiThumb;
    }
    /**
     * contentURIのgetter
     *
     * @return contentURIのプロパティをリターンします。
     */
    public String getContentURI () {
        return contentURI;
    }
    /**
     * contentURIのsetter
     *
     * @param contentURI セットするcontentURI
     */
    public void setContentURI ( String contentURI ) {
        // Kept as a plain String; nothing here parses or checks it as a URI.
        this.contentURI = contentURI;
    }
    /**
     * timeShowPermitのgetter
     *
     * @return timeShowPermitのプロパティをリターンします。
     */
    public int getTimeShowPermit () {
        return timeShowPermit;
    }
    /**
     * timeShowPermitのsetter
     *
     * @param timeShowPermit セットするtimeShowPermit
     */
    public void setTimeShowPermit ( int timeShowPermit ) {
        this.timeShowPermit = timeShowPermit;
    }
    
    /**
     * publishStartTimeのgetter
     *
     * @return publishStartTimeのプロパティをリターンします。
     */
    public String getPublishStartTime () {
        return publishStartTime;
    }
    /**
     * publishStartTimeのsetter
     *
     * @param publishStartTime セットするpublishStartTime
     */
    public void setPublishStartTime ( String publishStartTime ) {
        // Publish times are raw text, and this bean does no date parsing or format check, so a bad
        // value only shows up where it is parsed.
        this.publishStartTime = publishStartTime;
    }
    /**
     * publishEndTimeのgetter
     *
     * @return publishEndTimeのプロパティをリターンします。
     */
    public String getPublishEndTime () {
        return publishEndTime;
    }
    /**
     * publishEndTimeのsetter
     *
     * @param publishEndTime セットするpublishEndTime
     */
    public void setPublishEndTime ( String publishEndTime ) {
        this.publishEndTime = publishEndTime;
    }
    /**
     * publishDisplayTimeのgetter
     *
     * @return publishDisplayTimeのプロパティをリターンします。
     */
    public String getPublishDisplayTime () {
        return publishDisplayTime;
    }
    /**
     * publishDisplayTimeのsetter
     *
     * @param publishDisplayTime セットするpublishDisplayTime
     */
    public void setPublishDisplayTime ( String publishDisplayTime ) {
        this.publishDisplayTime = publishDisplayTime;
    }
    /**
     * tickerのgetter
     *
     * @return tickerのプロパティをリターンします。
     */
    public int getTicker () {
        return ticker;
    }
    /**
     * tickerのsetter
     *
     * @param ticker セットするticker
     */
    public void setTicker ( int ticker ) {
        this.ticker = ticker;
    }
    
    /**
     * メンバ変数の初期化
     */
    public void init(){
        
        // For ints these resets equal Java's defaults, so they matter when init is called on an
        // instance already in use.
        searchType = 0;

        // Empty Strings let callers use equals or length without a null check on a new or reset
        // bean.
        shopId = "";
        shopName = "";
        categoryId = "";
        coupon = 0;
        chirashiId ="";

        chirashiTitle="";
        chirashiThumb = "";
        contentURI = "";

        timeShowPermit = 0;
        // All three publish times reset to empty, so code that reads them must handle an empty
        // string before parsing a date.
        publishStartTime = "";
        publishEndTime = "";
        publishDisplayTime = "";
        // ticker is the last field reset, and init covers every instance field, so no earlier
        // value survives a reset.
        ticker = 0;

    }
    
}
