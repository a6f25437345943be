/*
 * Holds the fixed values shared across the viewer: a coupon URL format, flyer codes, the list page
 * size, yes and no flags, codes that choose how shop lists are fetched, ticker codes with their
 * string keys, page layout codes and the settings for drawing link areas. The page layout codes
 * are not in display order: one page is 1, two separate pages is 2 and two joined pages is 3.
 */
package viewer.chirashi.chirashiviewer.constants;

/**
 * aspの中で固定の値を記載するクラス
 *
 */
public class Constants {
    /**
     * Format string with two %s slots, filled with the shop id first and then the flyer id, for
     * example through String.format.
     */
    public static final String URL_COUPON = "https://mobile.shufoo.net/sh/smartphone/login.jsp?target=qr&shopId=%s&chirashiId=%s";
    /**
     * Unlike the other codes in this class, the flyer type and mini category codes are kept as
     * strings, not ints.
     */
    public static final String CODE_CHIRASHI_TYPE_DEFAULT = "1";
    public static final String CODE_MINI_CATEGORY_CHIRASHI = "0";
    /**
     * チラシリスト1ページの個数
     */
    public static final int PAGESIZE = 36;
    /**
     * No設定時
     */
    public static final int NO = 0;
    /**
     * Yes設定時
     */
    public static final int YES = 1;
    /**
     * 店舗通知フラグ：無し
     */
    public static final int CODE_SHOP_OSHIRASE_FLAG_NO = 0;
    /**
     * 店舗リストXMLからの取得
     */
    public static final int SEARCH_TYPE_SHOP_LIST_XML = 0;
    /**
     * フリーワード検索で店舗リストを取得
     */
    public static final int SEARCH_TYPE_SHOP_LIST_BY_FREEWORD = 1;
    /**
     * 店舗詳細XMLから店舗リストを取得
     */
    public static final int SEARCH_TYPE_SHOP_DETAIL_XML = 2;
    /**
     * ミニチラシから店舗リストを取得
     */
    public static final int SEARCH_TYPE_MINICHIRA_DATE = 3;
    /**
     * NICE Managerから取得した企業・店舗情報より店舗リストを取得
     */
    public static final int SEARCH_TYPE_NICE_MANAGER = 4;
    /**
     * お気に入り画面の店舗・チラシリスト取得
     */
    public static final int SEARCH_TYPE_SHOPINFO_FAVORITE = 5;
    /**
     * なし
     */
    public static final int TICKER_TYPE_NONE = 0;
    /**
     * 本日限定購入可
     */
    public static final int TICKER_TYPE_TODAY_LIMIT = 1;
    /**
     * 本日まで
     */
    public static final int TICKER_TYPE_TODAY_END = 2;
    /**
     * 新規
     */
    public static final int TICKER_TYPE_NEW = 3;
    /**
     * 本日限定購入可
     */
    public static final String TICKER_TODAY_LIMIT = "todayLimit";
    /**
     * 本日まで
     */
    public static final String TICKER_TODAY_END = "todayEnd";
    /**
     * 新規
     */
    public static final String TICKER_NEW = "new";
    /**
     * １面のみの設定時
     */
    public static final int PAGE_STYLE_TYPE_ONE = 1;
    /**
     * 2面をくっつける表示設定時
     */
    public static final int PAGE_STYLE_TYPE_TWO_DOUBLE = 3;
    /**
     * 2面を別々に表示設定時
     */
    public static final int PAGE_STYLE_TYPE_TWO_SINGLE = 2;

    /**
     * 画像内リンク領域の枠線と塗りつぶしの設定
     */
    public static float LINK_AREA_BORDER_WIDTH = 1.0F;
    /**
     * These link-area values are not final, so they can be changed at runtime and every later
     * reader sees the change; the colors are held as hex text with a 0x prefix, and the alphas are
     * separate ints.
     */
    public static int LINK_AREA_BORDER_ALPHA = 179;
    public static String LINK_AREA_BORDER_COLOR = "0xFF0000";
    public static int LINK_AREA_BACK_ALPHA = 60;
    public static String LINK_AREA_BACK_COLOR = "0xDC2E1A";
}
