/*
 * Holds one row of flyer data as a Serializable bean with plain getters and setters. The data
 * covers the device ID, shop and group data, flyer fields, publish times, Japan and world
 * coordinates, mini-flyer fields, notice fields, favorite state and flyer type, and the table name
 * is kept as a static field. The constructor runs init, which sets almost every String to empty
 * and every int to 0, except that miniCategory is set to "0". init leaves out miniUrl,
 * favoriteRegisterCd and statusSwitchingFlg, so the first two start null and the flag starts
 * false. Setters store values as given, with no validation.
 */
package dravivik.bean;

import java.io.Serializable;

/**
 * Every instance field is a String, an int or a boolean, so Java serialization can write the whole
 * bean without extra handling.
 */
public class ChirashiTableBean implements Serializable {

    /**
     * Static and not final, so any reassignment is seen by every reader. Being static, it is never
     * written when an instance is serialized.
     */
    public static String TABLE_NAME = "ChirashiTable";

    /**
     * A fixed serialVersionUID keeps older serialized instances readable after compatible field
     * changes; a new value makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7415252139284786246L;

    /**
     * デバイスのID
     */
    private String androidId;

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
     * 店舗のインデックス
     */
    private int shopIndex;
    /**
     * 同一店舗群ID
     */
    private String groupId;

    /**
     * 同一店舗群IDの親か子供か。親の場合は1
     */
    private int groupIdFirstShop;

    /**
     * カテゴリID
     */
    private String categoryId;

    /**
     * 新しい店舗か
     */
    private int newShop;
    /**
     * クーポン有無
     */
    private int coupon;

    /**
     * チラシID
     */
    private String id;

    /**
     * チラシタイトル
     */
    private String title;

    /**
     * チラシイメージ（サムネイル）
     */
    private String thumb;

    /**
     * コンテントURI
     */
    private String contentURI;
    /**
     * チラシのインデックス
     */
    private int chirashiIndex;

    /**
     * コンテンツID
     */
    private String contentId;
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
     * 日本中心の緯度
     */
    private String japanLatitude;

    /**
     * 日本中心の経度
     */
    private String japanLongitude;

    /**
     * 世界中心の緯度
     */
    private String worldLatitude;

    /**
     * 世界中心の経度
     */
    private String worldLongitude;
    /**
     * ミニチラシID
     *
     */
    private String miniId;
    /**
     * ミニチラシURL
     *
     */
    private String miniUrl;
    /**
     * ミニチラシカテゴリ
     *
     */
    private String miniCategory;
    /**
     * ミニチラシタイトル
     *
     */
    private String miniTitle;
    /**
     * ミニチラシ配信日
     *
     */
    private String miniPubDate;
    /**
     * ミニチラシミニ画像パス
     *
     */
    private String minichiraImageSmallUrl;
    /**
     * ミニチラシ高画像パス
     *
     */
    private String minichiraImageLargeUrl;
    /**
     * ミニチラシ本文
     *
     */
    private String description;
    /**
     * ミニチラシ担当者
     *
     */
    private String niceManager;
    /**
     * フェイスブックURL
     *
     */
    private String facebookUrl;
    /**
     * ツイッターURL
     *
     */
    private String tweetUrl;
    /**
     * ミクシーURL
     *
     */
    private String mixiUrl;
    /**
     * ミニチラシイメージ
     *
     */
    private String imageLinkUrl;

    /**
     * お知らせ件数
     */
    private String oshiraseCount;
    /**
     * お知らせタイトル
     */
    private String oshiraseTitle;
    /**
     * お知らせ画像
     */
    private String oshiraseImage;
    /**
     * お知らせリンクURL
     */
    private String oshiraseLinkUrl;
    /**
     * お知らせ本文
     */
    private String oshiraseBody;
    /**
     * お知らせプッシュ通知メッセージ
     */
    private String oshirasePushMsg;
    /**
     * お知らせ公開期間（開始）
     */
    private String oshiraseStartTime;
    /**
     * お知らせ公開期間（終了）
     */
    private String oshiraseEndTime;
    /**
     * お知らせID
     */
    private String oshiraseContentId;

    /**
     * お気に入り登録状態
     *
     */
    private String favoriteRegisterCd;

    /**
     * お気に入り登録状態によって、状態変更したか否か
     *
     */
    private boolean statusSwitchingFlg;

    /**
     * チラシの種別
     *
     */
    private String chirashiType;





    /**
     * コンストラクタ
     */
    public ChirashiTableBean () {
        // init is public and not final, so a subclass override runs from here, before that
        // subclass's own field initializers.
        init();
    }

    /**
     * androidIdのgetter
     *
     * @return androidIdのプロパティをリターンします。
     */
    public String getAndroidId () {
        // Returns only what setAndroidId stored, since the bean reads no device value itself; a
        // new instance gives an empty string.
        return androidId;
    }
    /**
     * androidIdのsetter
     *
     * @param androidId セットするandroidId
     */
    public void setAndroidId ( String androidId ) {
        // Stores null if given null, and getAndroidId then returns null instead of the empty start
        // value.
        this.androidId = androidId;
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
        // Any int is stored, since the bean defines no valid set of search types; init resets it
        // to 0.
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
     * shopIndexのgetter
     *
     * @return shopIndexのプロパティをリターンします。
     */
    public int getShopIndex () {
        return shopIndex;
    }
    /**
     * shopIndexのsetter
     *
     * @param shopIndex セットするshopIndex
     */
    public void setShopIndex ( int shopIndex ) {
        // No bounds check, so negative values are stored as given; init resets the index to 0.
        this.shopIndex = shopIndex;
    }
    /**
     * groupIdのgetter
     *
     * @return groupIdのプロパティをリターンします。
     */
    public String getGroupId () {
        return groupId;
    }
    /**
     * groupIdのsetter
     *
     * @param groupId セットするgroupId
     */
    public void setGroupId ( String groupId ) {
        // groupId and groupIdFirstShop are set independently, and the bean does not check that
        // only one bean per groupId holds the parent value.
        this.groupId = groupId;
    }
    /**
     * groupIdFirstShopのgetter
     *
     * @return groupIdFirstShopのプロパティをリターンします。
     */
    public int getGroupIdFirstShop () {
        return groupIdFirstShop;
    }
    /**
     * groupIdFirstShopのsetter
     *
     * @param groupIdFirstShop セットするgroupIdFirstShop
     */
    public void setGroupIdFirstShop ( int groupIdFirstShop ) {
        // Any int is accepted; nothing here limits the value to the parent value 1 or to the reset
        // value 0 that init uses.
        this.groupIdFirstShop = groupIdFirstShop;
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
     * newShopのgetter
     *
     * @return newShopのプロパティをリターンします。
     */
    public int getNewShop () {
        return newShop;
    }
    /**
     * newShopのsetter
     *
     * @param newShop セットするnewShop
     */
    public void setNewShop ( int newShop ) {
        // An int flag with no range check; a new or reset bean holds 0.
        this.newShop = newShop;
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
        this.coupon = coupon;
    }
    /**
     * idのgetter
     *
     * @return idのプロパティをリターンします。
     */
    public String getId () {
        return id;
    }
    /**
     * idのsetter
     *
     * @param id セットするid
     */
    public void setId ( String id ) {
        // id is separate from contentId and oshiraseContentId. Each has its own accessor, and init
        // resets each one to empty.
        this.id = id;
    }
    /**
     * titleのgetter
     *
     * @return titleのプロパティをリターンします。
     */
    public String getTitle () {
        return title;
    }
    /**
     * titleのsetter
     *
     * @param title セットするtitle
     */
    public void setTitle ( String title ) {
        this.title = title;
    }
    /**
     * thumbのgetter
     *
     * @return thumbのプロパティをリターンします。
     */
    public String getThumb () {
        return thumb;
    }
    /**
     * thumbのsetter
     *
     * @param thumb セットするthumb
     */
    public void setThumb ( String thumb ) {
        this.thumb = thumb;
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
     * chirashiIndexのgetter
     *
     * @return chirashiIndexのプロパティをリターンします。
     */
    public int getChirashiIndex () {
        return chirashiIndex;
    }
    /**
     * chirashiIndexのsetter
     *
     * @param chirashiIndex セットするchirashiIndex
     */
    public void setChirashiIndex ( int chirashiIndex ) {
        // Like shopIndex, stored without a bounds check and reset to 0 by init.
        this.chirashiIndex = chirashiIndex;
    }

    /**
     * contentIdのgetter
     *
     * @return contentIdのプロパティをリターンします。
     */
    public String getContentId () {
        return contentId;
    }
    /**
     * contentIdのsetter
     *
     * @param contentId セットするcontentId
     */
    public void setContentId ( String contentId ) {
        this.contentId = contentId;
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
        // Publish times are raw text; nothing here parses them or checks a date format, so a bad
        // value is only noticed where it is parsed.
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
        // The display time is stored apart from the start and end times, and nothing in the bean
        // derives it from them.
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
        // An int with no range check; init resets it to 0.
        this.ticker = ticker;
    }
    /**
     * miniIdのgetter
     *
     * @return miniIdのプロパティをリターンします。
     */
    public String getMiniId () {
        return miniId;
    }
    /**
     * miniIdのsetter
     *
     * @param miniId セットするminiId
     */
    public void setMiniId ( String miniId ) {
        this.miniId = miniId;
    }
    /**
     * miniUrlのgetter
     *
     * @return miniUrlのプロパティをリターンします。
     */
    public String getMiniUrl () {
        // init never assigns miniUrl, so this returns null on a new instance until setMiniUrl is
        // called. The only other String field like this is favoriteRegisterCd.
        return miniUrl;
    }
    /**
     * miniUrlのsetter
     *
     * @param miniUrl セットするminiUrl
     */
    public void setMiniUrl ( String miniUrl ) {
        this.miniUrl = miniUrl;
    }
    /**
     * miniCategoryのgetter
     *
     * @return miniCategoryのプロパティをリターンします。
     */
    public String getMiniCategory () {
        return miniCategory;
    }
    /**
     * miniCategoryのsetter
     *
     * @param miniCategory セットするminiCategory
     */
    public void setMiniCategory ( String miniCategory ) {
        // Stores any String, null or empty included; only init uses "0" as the reset value.
        this.miniCategory = miniCategory;
    }
    /**
     * miniTitleのgetter
     *
     * @return miniTitleのプロパティをリターンします。
     */
    public String getMiniTitle () {
        return miniTitle;
    }
    /**
     * miniTitleのsetter
     *
     * @param miniTitle セットするminiTitle
     */
    public void setMiniTitle ( String miniTitle ) {
        this.miniTitle = miniTitle;
    }
    /**
     * miniPubDateのgetter
     *
     * @return miniPubDateのプロパティをリターンします。
     */
    public String getMiniPubDate () {
        return miniPubDate;
    }
    /**
     * miniPubDateのsetter
     *
     * @param miniPubDate セットするminiPubDate
     */
    public void setMiniPubDate ( String miniPubDate ) {
        // Stored as raw text like the other dates, with no parsing or format check.
        this.miniPubDate = miniPubDate;
    }
    /**
     * minichiraImageSmallUrlのgetter
     *
     * @return minichiraImageSmallUrlのプロパティをリターンします。
     */
    public String getMinichiraImageSmallUrl () {
        return minichiraImageSmallUrl;
    }
    /**
     * minichiraImageSmallUrlのsetter
     *
     * @param minichiraImageSmallUrl セットするminichiraImageSmallUrl
     */
    public void setMinichiraImageSmallUrl ( String minichiraImageSmallUrl ) {
        // Image URLs are stored as text with no URL validation, and both image fields reset to
        // empty.
        this.minichiraImageSmallUrl = minichiraImageSmallUrl;
    }
    /**
     * minichiraImageLargeUrlのgetter
     *
     * @return minichiraImageLargeUrlのプロパティをリターンします。
     */
    public String getMinichiraImageLargeUrl () {
        return minichiraImageLargeUrl;
    }
    /**
     * minichiraImageLargeUrlのsetter
     *
     * @param minichiraImageLargeUrl セットするminichiraImageLargeUrl
     */
    public void setMinichiraImageLargeUrl ( String minichiraImageLargeUrl ) {
        this.minichiraImageLargeUrl = minichiraImageLargeUrl;
    }
    /**
     * descriptionのgetter
     *
     * @return descriptionのプロパティをリターンします。
     */
    public String getDescription () {
        return description;
    }
    /**
     * descriptionのsetter
     *
     * @param description セットするdescription
     */
    public void setDescription ( String description ) {
        // description holds free text, and no length limit or escaping is applied here.
        this.description = description;
    }
    /**
     * niceManagerのgetter
     *
     * @return niceManagerのプロパティをリターンします。
     */
    public String getNiceManager () {
        return niceManager;
    }
    /**
     * niceManagerのsetter
     *
     * @param niceManager セットするniceManager
     */
    public void setNiceManager ( String niceManager ) {
        this.niceManager = niceManager;
    }
    /**
     * facebookUrlのgetter
     *
     * @return facebookUrlのプロパティをリターンします。
     */
    public String getFacebookUrl () {
        return facebookUrl;
    }
    /**
     * facebookUrlのsetter
     *
     * @param facebookUrl セットするfacebookUrl
     */
    public void setFacebookUrl ( String facebookUrl ) {
        this.facebookUrl = facebookUrl;
    }
    /**
     * tweetUrlのgetter
     *
     * @return tweetUrlのプロパティをリターンします。
     */
    public String getTweetUrl () {
        return tweetUrl;
    }
    /**
     * tweetUrlのsetter
     *
     * @param tweetUrl セットするtweetUrl
     */
    public void setTweetUrl ( String tweetUrl ) {
        this.tweetUrl = tweetUrl;
    }
    /**
     * mixiUrlのgetter
     *
     * @return mixiUrlのプロパティをリターンします。
     */
    public String getMixiUrl () {
        return mixiUrl;
    }
    /**
     * mixiUrlのsetter
     *
     * @param mixiUrl セットするmixiUrl
     */
    public void setMixiUrl ( String mixiUrl ) {
        // The social link fields and imageLinkUrl are all plain Strings with no link format check,
        // and init resets them to empty.
        this.mixiUrl = mixiUrl;
    }
    /**
     * imageLinkUrlのgetter
     *
     * @return imageLinkUrlのプロパティをリターンします。
     */
    public String getImageLinkUrl () {
        return imageLinkUrl;
    }
    /**
     * imageLinkUrlのsetter
     *
     * @param imageLinkUrl セットするimageLinkUrl
     */
    public void setImageLinkUrl ( String imageLinkUrl ) {
        this.imageLinkUrl = imageLinkUrl;
    }
    /**
     * favoriteRegisterCdのgetter
     *
     * @return favoriteRegisterCdのプロパティをリターンします。
     */
    public String getFavoriteRegisterCd () {
        // Not assigned by init, so a new bean returns null here until setFavoriteRegisterCd is
        // called, and a reset keeps the last value.
        return favoriteRegisterCd;
    }
    /**
     * favoriteRegisterCdのsetter
     *
     * @param favoriteRegisterCd セットするfavoriteRegisterCd
     */
    public void setFavoriteRegisterCd ( String favoriteRegisterCd ) {
        this.favoriteRegisterCd = favoriteRegisterCd;
    }
    /**
     * statusSwitchingFlgのgetter
     *
     * @return statusSwitchingFlgのプロパティをリターンします。
     */
    public boolean isStatusSwitchingFlg () {
        // The is prefix lets JavaBeans introspection map this getter to the boolean property
        // statusSwitchingFlg.
        return statusSwitchingFlg;
    }
    /**
     * statusSwitchingFlgのsetter
     *
     * @param statusSwitchingFlg セットするstatusSwitchingFlg
     */
    public void setStatusSwitchingFlg ( boolean statusSwitchingFlg ) {
        // Only this setter changes the flag. setFavoriteRegisterCd does not update it, and init
        // leaves it unchanged, so a reset bean keeps its last value.
        this.statusSwitchingFlg = statusSwitchingFlg;
    }
    /**
     * japanLatitudeのgetter
     *
     * @return japanLatitudeのプロパティをリターンします。
     */
    public String getJapanLatitude () {
        return japanLatitude;
    }
    /**
     * japanLatitudeのsetter
     *
     * @param japanLatitude セットするjapanLatitude
     */
    public void setJapanLatitude ( String japanLatitude ) {
        // Coordinates are Strings with no numeric conversion. After init they are empty, and
        // Double.parseDouble on an empty string throws NumberFormatException.
        this.japanLatitude = japanLatitude;
    }
    /**
     * japanLongitudeのgetter
     *
     * @return japanLongitudeのプロパティをリターンします。
     */
    public String getJapanLongitude () {
        return japanLongitude;
    }
    /**
     * japanLongitudeのsetter
     *
     * @param japanLongitude セットするjapanLongitude
     */
    public void setJapanLongitude ( String japanLongitude ) {
        this.japanLongitude = japanLongitude;
    }
    /**
     * worldLatitudeのgetter
     *
     * @return worldLatitudeのプロパティをリターンします。
     */
    public String getWorldLatitude () {
        return worldLatitude;
    }
    /**
     * worldLatitudeのsetter
     *
     * @param worldLatitude セットするworldLatitude
     */
    public void setWorldLatitude ( String worldLatitude ) {
        // The world pair is kept separately from the Japan pair, and neither is derived from the
        // other here.
        this.worldLatitude = worldLatitude;
    }
    /**
     * worldLongitudeのgetter
     *
     * @return worldLongitudeのプロパティをリターンします。
     */
    public String getWorldLongitude () {
        return worldLongitude;
    }
    /**
     * worldLongitudeのsetter
     *
     * @param worldLongitude セットするworldLongitude
     */
    public void setWorldLongitude ( String worldLongitude ) {
        this.worldLongitude = worldLongitude;
    }
    /**
     * oshiraseCountのgetter
     *
     * @return oshiraseCountのプロパティをリターンします。
     */
    public String getOshiraseCount () {
        return oshiraseCount;
    }
    /**
     * oshiraseCountのsetter
     *
     * @param oshiraseCount セットするoshiraseCount
     */
    public void setOshiraseCount ( String oshiraseCount ) {
        // The notice count is a String, not an int, so arithmetic needs a parse first; init sets
        // it to empty, not "0".
        this.oshiraseCount = oshiraseCount;
    }
    /**
     * oshiraseTitleのgetter
     *
     * @return oshiraseTitleのプロパティをリターンします。
     */
    public String getOshiraseTitle () {
        return oshiraseTitle;
    }
    /**
     * oshiraseTitleのsetter
     *
     * @param oshiraseTitle セットするoshiraseTitle
     */
    public void setOshiraseTitle ( String oshiraseTitle ) {
        this.oshiraseTitle = oshiraseTitle;
    }
    /**
     * oshiraseImageのgetter
     *
     * @return oshiraseImageのプロパティをリターンします。
     */
    public String getOshiraseImage () {
        return oshiraseImage;
    }
    /**
     * oshiraseImageのsetter
     *
     * @param oshiraseImage セットするoshiraseImage
     */
    public void setOshiraseImage ( String oshiraseImage ) {
        this.oshiraseImage = oshiraseImage;
    }
    /**
     * oshiraseLinkUrlのgetter
     *
     * @return oshiraseLinkUrlのプロパティをリターンします。
     */
    public String getOshiraseLinkUrl () {
        return oshiraseLinkUrl;
    }
    /**
     * oshiraseLinkUrlのsetter
     *
     * @param oshiraseLinkUrl セットするoshiraseLinkUrl
     */
    public void setOshiraseLinkUrl ( String oshiraseLinkUrl ) {
        // Stored as text with no URL validation; init resets it to empty.
        this.oshiraseLinkUrl = oshiraseLinkUrl;
    }
    /**
     * oshiraseBodyのgetter
     *
     * @return oshiraseBodyのプロパティをリターンします。
     */
    public String getOshiraseBody () {
        return oshiraseBody;
    }
    /**
     * oshiraseBodyのsetter
     *
     * @param oshiraseBody セットするoshiraseBody
     */
    public void setOshiraseBody ( String oshiraseBody ) {
        this.oshiraseBody = oshiraseBody;
    }
    /**
     * oshirasePushMsgのgetter
     *
     * @return oshirasePushMsgのプロパティをリターンします。
     */
    public String getOshirasePushMsg () {
        return oshirasePushMsg;
    }
    /**
     * oshirasePushMsgのsetter
     *
     * @param oshirasePushMsg セットするoshirasePushMsg
     */
    public void setOshirasePushMsg ( String oshirasePushMsg ) {
        // Only stored here; the bean sends nothing with this message.
        this.oshirasePushMsg = oshirasePushMsg;
    }
    /**
     * oshiraseStartTimeのgetter
     *
     * @return oshiraseStartTimeのプロパティをリターンします。
     */
    public String getOshiraseStartTime () {
        return oshiraseStartTime;
    }
    /**
     * oshiraseStartTimeのsetter
     *
     * @param oshiraseStartTime セットするoshiraseStartTime
     */
    public void setOshiraseStartTime ( String oshiraseStartTime ) {
        // Notice start and end times are raw text, and the bean neither checks them nor compares
        // them with each other.
        this.oshiraseStartTime = oshiraseStartTime;
    }
    /**
     * oshiraseEndTimeのgetter
     *
     * @return oshiraseEndTimeのプロパティをリターンします。
     */
    public String getOshiraseEndTime () {
        return oshiraseEndTime;
    }
    /**
     * oshiraseEndTimeのsetter
     *
     * @param oshiraseEndTime セットするoshiraseEndTime
     */
    public void setOshiraseEndTime ( String oshiraseEndTime ) {
        this.oshiraseEndTime = oshiraseEndTime;
    }
    /**
     * oshiraseContentIdのgetter
     *
     * @return oshiraseContentIdのプロパティをリターンします。
     */
    public String getOshiraseContentId () {
        return oshiraseContentId;
    }
    /**
     * oshiraseContentIdのsetter
     *
     * @param oshiraseContentId セットするoshiraseContentId
     */
    public void setOshiraseContentId ( String oshiraseContentId ) {
        // oshiraseContentId is independent of contentId, so setting one does not change the other.
        this.oshiraseContentId = oshiraseContentId;
    }

    /**
     * chirashiTypeのgetter
     *
     * @return chirashiTypeのプロパティをリターンします。
     */
    public String getChirashiType() {
        return chirashiType;
    }

    /**
     * chirashiTypeのsetter
     *
     * @param chirashiType セットするchirashiType
     */
    public void setChirashiType(String chirashiType) {
        // Accepts any String, since the bean defines no set of flyer types; init resets it to
        // empty.
        this.chirashiType = chirashiType;
    }

    /**
     * メンバ変数の初期化
     */
    public void init(){

        // init can be called on a bean already in use to clear it for reuse. It does not assign
        // miniUrl, favoriteRegisterCd or statusSwitchingFlg, so those keep whatever they held.
        androidId = "";
        // For ints these resets equal Java's defaults, so they matter when init runs on an
        // instance already in use.
        searchType = 0;

        shopId = "";
        shopName = "";
        shopIndex = 0;
        groupId = "";
        // 0 is not the parent value 1, so a reset bean reads as not the first shop of its group.
        groupIdFirstShop = 0;
        categoryId = "";
        newShop = 0;
        coupon = 0;
        // Empty Strings let callers use equals or length without a null check on a new or reset
        // bean.
        id ="";

        title = "";
        thumb = "";
        contentURI = "";

        chirashiIndex = 0;

        // contentId resets to empty, the same as id and oshiraseContentId.
        contentId = "";

        timeShowPermit = 0;
        publishStartTime = "";
        publishEndTime = "";
        publishDisplayTime = "";
        ticker = 0;

        // All four coordinates reset to empty strings, not to a numeric zero.
        japanLatitude = "";
        japanLongitude = "";
        worldLatitude = "";
        worldLongitude = "";

        // miniUrl, declared between miniId and miniCategory, is skipped here and keeps its
        // previous value.
        miniId = "";
        // miniCategory resets to "0" while the other mini fields reset to empty, so an emptiness
        // test on it is false after init.
        miniCategory = "0";
        miniTitle = "";
        miniPubDate = "";

        // Both image URLs reset to empty, so code reading them gets an empty path, not null.
        minichiraImageSmallUrl = "";
        minichiraImageLargeUrl = "";

        description = "";
        niceManager = "";

        facebookUrl = "";
        tweetUrl = "";
        mixiUrl = "";
        imageLinkUrl = "";

        // Every notice field, the count included, resets to an empty string.
        oshiraseCount = "";
        oshiraseTitle = "";
        oshiraseImage = "";
        oshiraseLinkUrl = "";
        oshiraseBody = "";
        oshirasePushMsg = "";
        oshiraseStartTime = "";
        oshiraseEndTime = "";
        oshiraseContentId = "";
        // chirashiType is the last field reset; favoriteRegisterCd and statusSwitchingFlg,
        // declared just above it, are not reset.
        chirashiType = "";
    }
    
}
