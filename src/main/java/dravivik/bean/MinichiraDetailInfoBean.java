package dravivik.bean;

import java.io.Serializable;

/**
 * ミニチラシ詳細でのお知らせ情報
 *
 */
public class MinichiraDetailInfoBean implements Serializable {

    /**
     * The class is Serializable, and every field is a String or int, so all of them are written.
     * Changing this value makes previously serialized instances fail to load with
     * InvalidClassException.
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
     * ミニチラシID
     */
    private String miniId;

    /**
     * ミニチラシURL
     */
    private String miniUrl;

    /**
     * ミニチラシカテゴリ
     */
    private String miniCategory;

    /**
     * ミニチラシタイトル
     */
    private String miniTitle;

    /**
     * ミニチラシ配信日
     */
    private String pubDate;

    /**
     * ミニチラシミニ画像URL
     */
    private String minichiraImageSmallUrl;

    /**
     * ミニチラシ（オーバーレイ）詳細画像URL
     */
    private String minichiraImageLargeUrl;

    /**
     * ミニチラシ本文
     */
    private String description;

    /**
     * ミニチラシ担当者
     */
    private String niceManager;

    /**
     * フェイスブックURL
     */
    private String facebookUrl;

    /**
     * ツイッターURL
     */
    private String tweetUrl;

    /**
     * ミクシィURL
     */
    private String mixiUrl;

    /**
     * ミニCD
     */
    private int miniCd;


    /**
     * コンストラクタ
     */
    public MinichiraDetailInfoBean () {
        // Runs init so every String starts as "" and miniCd as 0. searchType is not in init and
        // starts at 0 from the Java default.
        init();
    }

    /**
     * searchTypeのgetter
     * @return searchTypeのプロパティをリターンします。
     */
    public int getSearchType() {
        return searchType;
    }

    /**
     * searchTypeのsetter
     * @param searchType セットするsearchType
     */
    public void setSearchType(int searchType) {
        // Setters store the argument unchecked, null included. The non-null defaults from init
        // therefore hold only until a setter is given null.
        this.searchType = searchType;
    }

    /**
     * shopIdのgetter
     * @return shopIdのプロパティをリターンします。
     */
    public String getShopId() {
        return shopId;
    }

    /**
     * shopIdのsetter
     * @param shopId セットするshopId
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * miniIdのgetter
     * @return miniIdのプロパティをリターンします。
     */
    public String getMiniId() {
        return miniId;
    }

    /**
     * miniIdのsetter
     * @param miniId セットするminiId
     */
    public void setMiniId(String miniId) {
        this.miniId = miniId;
    }

    /**
     * miniUrlのgetter
     * @return miniUrlのプロパティをリターンします。
     */
    public String getMiniUrl() {
        return miniUrl;
    }

    /**
     * miniUrlのsetter
     * @param miniUrl セットするminiUrl
     */
    public void setMiniUrl(String miniUrl) {
        this.miniUrl = miniUrl;
    }

    /**
     * miniCategoryのgetter
     * @return miniCategoryのプロパティをリターンします。
     */
    public String getMiniCategory() {
        return miniCategory;
    }

    /**
     * miniCategoryのsetter
     * @param miniCategory セットするminiCategory
     */
    public void setMiniCategory(String miniCategory) {
        this.miniCategory = miniCategory;
    }

    /**
     * miniTitleのgetter
     * @return miniTitleのプロパティをリターンします。
     */
    public String getMiniTitle() {
        return miniTitle;
    }

    /**
     * miniTitleのsetter
     * @param miniTitle セットするminiTitle
     */
    public void setMiniTitle(String miniTitle) {
        this.miniTitle = miniTitle;
    }

    /**
     * pubDateのgetter
     * @return pubDateのプロパティをリターンします。
     */
    public String getPubDate() {
        return pubDate;
    }

    /**
     * pubDateのsetter
     * @param pubDate セットするpubDate
     */
    public void setPubDate(String pubDate) {
        // The date is kept as a raw string with no format check.
        this.pubDate = pubDate;
    }

    /**
     * minichiraImageSmallUrlのgetter
     * @return minichiraImageSmallUrlのプロパティをリターンします。
     */
    public String getMinichiraImageSmallUrl() {
        return minichiraImageSmallUrl;
    }

    /**
     * minichiraImageSmallUrlのsetter
     * @param minichiraImageSmallUrl セットするminichiraImageSmallUrl
     */
    public void setMinichiraImageSmallUrl(String minichiraImageSmallUrl) {
        this.minichiraImageSmallUrl = minichiraImageSmallUrl;
    }

    /**
     * minichiraImageLargeUrlのgetter
     * @return minichiraImageLargeUrlのプロパティをリターンします。
     */
    public String getMinichiraImageLargeUrl() {
        return minichiraImageLargeUrl;
    }

    /**
     * minichiraImageLargeUrlのsetter
     * @param minichiraImageLargeUrl セットするminichiraImageLargeUrl
     */
    public void setMinichiraImageLargeUrl(String minichiraImageLargeUrl) {
        this.minichiraImageLargeUrl = minichiraImageLargeUrl;
    }

    /**
     * descriptionのgetter
     * @return descriptionのプロパティをリターンします。
     */
    public String getDescription() {
        return description;
    }

    /**
     * descriptionのsetter
     * @param description セットするdescription
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * niceManagerのgetter
     * @return niceManagerのプロパティをリターンします。
     */
    public String getNiceManager() {
        return niceManager;
    }

    /**
     * niceManagerのsetter
     * @param niceManager セットするniceManager
     */
    public void setNiceManager(String niceManager) {
        this.niceManager = niceManager;
    }

    /**
     * facebookUrlのgetter
     * @return facebookUrlのプロパティをリターンします。
     */
    public String getFacebookUrl() {
        return facebookUrl;
    }

    /**
     * facebookUrlのsetter
     * @param facebookUrl セットするfacebookUrl
     */
    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    /**
     * tweetUrlのgetter
     * @return tweetUrlのプロパティをリターンします。
     */
    public String getTweetUrl() {
        return tweetUrl;
    }

    /**
     * tweetUrlのsetter
     * @param tweetUrl セットするtweetUrl
     */
    public void setTweetUrl(String tweetUrl) {
        this.tweetUrl = tweetUrl;
    }

    /**
     * mixiUrlのgetter
     * @return mixiUrlのプロパティをリターンします。
     */
    public String getMixiUrl() {
        return mixiUrl;
    }

    /**
     * mixiUrlのsetter
     * @param mixiUrl セットするmixiUrl
     */
    public void setMixiUrl(String mixiUrl) {
        this.mixiUrl = mixiUrl;
    }

    /**
     * miniCdのgetter
     * @return miniCdのプロパティをリターンします。
     */
    public int getMiniCd() {
        return miniCd;
    }

    /**
     * miniCdのsetter
     * @param miniCd セットするminiCd
     */
    public void setMiniCd(int miniCd) {
        // No range is enforced on miniCd; any int is kept as given.
        this.miniCd = miniCd;
    }


    /**
     * メンバ変数を初期化
     */
    public void init() {
        // searchType is not reset here. Calling init on an existing instance keeps its last
        // searchType while clearing every other field.
        shopId = "";
        miniId = "";
        miniUrl = "";
        // Defaults to "", unlike ChirashiTableBean, where the same field starts as "0".
        miniCategory = "";
        miniTitle = "";
        // pubDate is cleared together with the other text fields.
        pubDate = "";
        minichiraImageSmallUrl = "";
        minichiraImageLargeUrl = "";
        description = "";
        niceManager = "";
        // The social URLs are reset to "", so code can compare them with equals without a null
        // check until a setter stores null.
        facebookUrl = "";
        tweetUrl = "";
        mixiUrl = "";
        // miniCd is the only int field reset here.
        miniCd = 0;
    }
}
