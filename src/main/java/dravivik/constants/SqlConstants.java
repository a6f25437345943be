/*
 * Holds the SQL text, as string constants, for reading chirashi rows from ChirashiTable and shop
 * rows from ShopTable. Every constant is a compile-time concatenation: a column list (SQL_SELECT
 * or SQL_SHOP_SELECT), then FROM, then WHERE with ? placeholders bound in left-to-right order,
 * then optional ORDER BY or GROUP BY fragments. Queries that end in a semicolon are complete,
 * while those without one leave room for a fragment such as " AND chirashiType_ =? " to be
 * appended. The shop list template has a %s slot for the favourites table name. Its LEFT OUTER
 * JOIN makes favoriteRegisterCd '1' when a row in that table has a matching shopId_, and '0'
 * otherwise. The int SQL_SELECT_LIMIT has the same value, 30, as the LIMIT written into two of the
 * query strings.
 */
package dravivik.constants;

/*
 * データベースクエリー のまとめ クラス
 */

public interface SqlConstants
{

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 共通
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String COMMA = ";";

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SQL
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String SQL_CONDITION_CHIRASHI_TYPE = " AND chirashiType_ =? ";
    /**
     * Sorts by chirashiIndex_ from smallest to largest and breaks ties with the newest
     * publishStartTime_ first. For example, index 1 comes before index 2, and two rows with index
     * 1 appear newest first. The trailing semicolon ends the statement, so this fragment must be
     * the last one appended; any extra condition has to be joined before it.
     */
    public static final String SQL_ORDERBY_CHIRASHI_INDEX = " ORDER BY chirashiIndex_ ASC,publishStartTime_ DESC;";
    /**
     * Has a leading space because it is joined directly after text such as "GROUP BY shopId_" or
     * "searchType_ = ?", which have no space of their own. Like the chirashiIndex_ ordering, it
     * ends the statement with a semicolon.
     */
    public static final String SQL_ORDERBY_PUBLISH_START_TIME = " ORDER BY publishStartTime_ DESC;";
    /**
     * Lists only the columns and has no FROM, so each chirashi query supplies its own FROM
     * ChirashiTable and conditions. The result columns come out in this order, with _id at
     * position 0 and miniImageLinkUrl_ last. Inserting or reordering a name shifts the position of
     * every column after it for code that reads results by position.
     */
    public static final String SQL_SELECT = "SELECT _id,searchType_,shopId_,shopName_,shopIndex_,groupId_,groupIdFirstShop_,categoryId_,newShop_,coupon_,id_,title_,thumb_,contentURI_,chirashiIndex_,contentId_,timeShowPermit_,publishStartTime_,publishEndTime_,publishDisplayTime_,ticker_,miniId_,miniUrl_,miniCategory_,miniTitle_,miniPubDate_,minichiraImageSmallUrl_,minichiraImageLargeUrl_,description_,niceManager_,facebookUrl_,tweetUrl_,mixiUrl_,oshiraseCount_,oshiraseTitle_,oshiraseImage_,oshiraseLinkUrl_,oshiraseBody_,oshirasePushMsg_,oshiraseStartTime_,oshiraseEndTime_,oshiraseContentId_,chirashiType_,miniImageLinkUrl_";

    /** SQL 条件指定 キー： androidId(_id) */
    public static final String SQL_UPDATE_CHIRASHI_INFO_CONDITION_KEY_FOR_ANDROID_ID = "_id = ?";

    /** SQL 条件指定 キー： miniId_ */
    public static final String SQL_SELECT_CONDITION_FOR_MINICHIRA_ID = " WHERE miniId_ =? ";

    /** SQL 条件指定 キー： contentId_ */
    public static final String SQL_SELECT_CONDITION_FOR_CONTENT_ID = " WHERE contentId_ =? ";

    /** SQL 条件指定 キー： oshiraseContentId_ */
    public static final String SQL_SELECT_CONDITION_FOR_OSHIRASE_CONTENT_ID = " WHERE oshiraseContentId_ =? ";

    /** SQL クエリー */
    public static final String SQL_SELECT_CHIRASHI_TABLE = SQL_SELECT + " FROM ChirashiTable";

    /** 全件チラシ情報取得 (shopId_ でグループ化) */
    public static final String SQL_SELECT_CHIRASHI_INFO_ALL = SQL_SELECT + " FROM ChirashiTable GROUP BY shopId_"
            + SQL_ORDERBY_PUBLISH_START_TIME;

    /** 全件チラシ情報取得 (shopId_) chirashiIndex_ 順 */
    public static final String SQL_SELECT_CHIRASHI_INFO_ALL_FOR_CHIRASHI_INDEX = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?"
            + SQL_ORDERBY_CHIRASHI_INDEX;

    /** 全件ミニチラ情報取得 (shopId_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_MINICHIRA_CATEGORY_ALL = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?"
            + " AND miniCategory_ IN ( '1', '2', '3')";

    /** chirashiIndex_ の最大値取得 */
    public static final String SQL_SELECT_CHIRASHI_INFO_CHIRASHI_IDNDEX = "SELECT  MAX(chirashiIndex_) FROM ChirashiTable;";

    /** ミニチラ一覧取得 (shopId_) (miniCategory_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_MINI_CATEGORY = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?"
            + " AND miniCategory_ = ?";

    /** チラシIDの情報取得 */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_CHIRASHI_ID = SQL_SELECT + " FROM ChirashiTable WHERE id_ = ?;";

    /** 商品IDの情報取得 */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_CONTENT_ID = SQL_SELECT + " FROM ChirashiTable WHERE contentId_ = ?;";

    /** チラシ情報取得 (shopId_+chirashiId_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_SHOP_CHIRASHI_ID = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?" + " AND "
            + "id_ = ?;";

    /** 商品IDの情報取得 (contentId_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_SHOP_CONTENT_ID = SQL_SELECT + " FROM ChirashiTable WHERE contentId_ = ?;";

    /** チラシ情報取得 (shopId_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_SHOP_ID = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?";

    /** Pushログ情報取得 (shopId_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_PUSH_FOR_SHOP_ID = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?" + " ORDER BY "
            + "publishStartTime_ DESC;";

    /** お知らせ一覧取得 (shopId_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_SHOP_OSHIRASE = SQL_SELECT + " FROM ChirashiTable WHERE shopId_ = ?"
            + " AND miniCategory_ = '4'";

    /** ミニチラカテゴリID全件取得 (miniCategory_) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_CATEGORY_ID = SQL_SELECT + " FROM ChirashiTable WHERE miniCategory_ = ?";

    /** CategoryIdでミニチラ全てを一覧で返す用(shopId_は不要) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_CATEGORY_IDS = SQL_SELECT + " FROM ChirashiTable WHERE miniCategory_"
            + " IN ( '1', '2', '3')";

    /** チラシ情報取得 (発行日順) */
    public static final String SQL_SELECT_CHIRASHI_INFO_FOR_PUBTIME = SQL_SELECT + " FROM ChirashiTable WHERE searchType_ = ?"
            + SQL_ORDERBY_PUBLISH_START_TIME;

    /** SQL ショップ情報クエリー */
    public static final String SQL_SHOP_SELECT = "SELECT _id,id_,name_,shopIndex_,newShop_,zipCode_,address_,tel_,url_,lat_,lng_,relatedUrl1_,relatedUrl2_,relatedUrl3_,minichira_,shopOshirase_,shopGroupId_,shopCompanyId_";

    /** SQL 店舗リスト取得 (%s にお気に入りテーブル名) */
    public static final String SQL_SELECT_SHOP_LIST = "SELECT "
            + "( CASE WHEN F.shopId_"
            + " IS NULL THEN '0' "
            + "WHEN F.shopId_"
            + " IS NOT NULL THEN '1' "
            + "ELSE '0' END) AS favoriteRegisterCd"
            + ", S._id,  S.id_,  S.name_,  S.address_,  S.shopGroupId_,  S.shopCompanyId_"
            + " FROM ShopTable S LEFT OUTER JOIN %s F ON S.id_"
            + " = F.shopId_";

    /** SQL 店舗リスト取得条件 */
    public static final String SQL_SELECT_SHOP_LIST_CONDITION_ANDROID_ID = " WHERE S._id > ?";

    /**店舗情報取得 _id(AndroidId) */
    public static final String SQL_SELECT_SHOP_INFO_FOR_ANDROID_ID = SQL_SHOP_SELECT + " FROM ShopTable WHERE _id = ?;";

    /**店舗情報取得 id_(ShopId) */
    public static final String SQL_SELECT_SHOP_INFO_FOR_SHOP_ID = SQL_SHOP_SELECT + " FROM ShopTable WHERE id_ = ?;";

    /**全店舗情報取得 */
    public static final String SQL_SELECT_SHOP_INFO_ALL = SQL_SHOP_SELECT + " FROM ShopTable ORDER BY _id ASC  LIMIT 30;";

    /** 店舗リスト取得条件 */
    public static final String SQL_SELECT_SHOP_LIST_CONDITION_GROUP_ORDER_BY = " GROUP BY S.id_ ORDER BY S._id";

    /** 店舗リスト取得条件 (LIMIT)*/
    public static final String SQL_SELECT_SHOP_LIST_CONDITION_LIMIT = " LIMIT 30";

    /** SQL LIMIT */
    public static final int SQL_SELECT_LIMIT = 30;

}
