/*
 * Holds the app-wide build settings as static members. These are the app id and domain that URL
 * strings are built from, feature switches for the footer and top screen, a default map position,
 * favourite limits, custom-scheme prefixes, external link URLs and integer ids. Most are final,
 * and those built only from literals are compile-time constants that Java copies into each class
 * that reads them, so changing one requires recompiling its users.
 */
package dravivik.constants;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

/**
 * CommonExConstantsクラス
 * <p/>通信に使う素材を管理するクラス
 */
@SuppressWarnings("PMD")
public class CommonExConstants {

    /**
     * APP_ID<br>
     * PHPスクリプト用.
     */
    public static final String APP_ID = "peldeza";

    /**
     * ドメイン.
     */
    public static final String DOMAIN = "asp.shufoo.net";

    /**
     * アプリのバージョン
     */
    public static final int APP_FORMAT_VERSION = 4;
    
    /**
     * TOP_OPTION.
     * TRUEにするとFOOTERにTOPボタンを出してTOP画面に出来る
     */
    public static final boolean TOP_OPTION_USE = true;

    /**
     * CCCOPTION_USE.
     * TRUEにするとTOP画面にCCCを使用たFLAGMENTが含まれる
     */
    public static final boolean CCC_OPTION_USE = true;

    /**
     * OSHIRASE_OPTION_USE.
     * TRUEにするとFOOTERお知らせボタンが表示される
     */    
	public static final boolean SHOP_OSHIRASE_OPTION_USE = true;

    /**
     * SHOP_ALL_OSHIRASE_OPTION_USE.
     * TRUEにするとFOOTERお知らせ（全体）ボタンが表示される。<br>
     * 要TOPボタンに追加
	 */
	public static final boolean SHOP_ALL_OSHIRASE_OPTION_USE = true;

    /**
     * SITE_ID.
     * ASPR013用
     */
    public static final String SITE_ID = "106";

    /**
     * API_SITE_ID.
     * API呼び出し時のsiteパラメータ
     */
    public static final String API_SITE_ID = "1";
    
    /**
     * PUSH_SENDER_ID.
     * GCMの追加があれば随時追加する
     */
    public static final String PUSH_SENDER_ID = "YOUR_PUSH_SENDER_ID";
    
    /**
     * PUSH_APP_ID Androidのログ的な場所ではなくプッシュで使う
     */
    public static final String PUSH_APP_ID = "android_peldeza";
    
    /**
     * TOP_LOGIN.
     * ログイン機能はTOP画面に持っていく
     */
    public static final String TOP_LOGIN_URL = "https://" + DOMAIN + "/t/aspapp/" + "v3/peldeza" + "/logic/showLoginPage.php";
    /**
     * Pairs with TOP_LOGIN_URL above. That URL joins the domain with a path segment that spells
     * the app id out literally instead of using APP_ID, so changing APP_ID leaves it as it is.
     */
    public static final boolean IS_POST_LOGIN_URL = true;

    /**
     *  店舗検索時の現在地の緯度経度.
     */
	public static final double SHOP_SEARCH_LAT = -1;
	/**
	 * This and SHOP_SEARCH_LAT are both -1, the same value as SHOP_SEARCH_NON below, so an
	 * equality test against that constant matches them.
	 */
	public static final double SHOP_SEARCH_LNG = -1;

	/**
	 * The LatLng and the two doubles below repeat the same coordinates as separate literals, so an
	 * edit must touch all three. The LatLng is created at class initialization and is not a
	 * compile-time constant.
	 */
	public static final LatLng BASIC_POSITION = new LatLng(36.220894, 139.182314);
	public static final double BASIC_POSITION_LAT = 36.220894;
	public static final double BASIC_POSITION_LNG = 139.182314;

	/**
     * SHOP_SEARCH_NON.
     */
    public static final double SHOP_SEARCH_NON = -1;

    /**
     * FAVORITE_REGISTER_UPPER_LIMIT.
     * お気に入り30件まで追加可能
     */
	public static final int FAVORITE_REGISTER_UPPER_LIMIT = 30;
    /**
     * FAVORITE_DISPLAY_SHOW_LIMIT.
     * お気に入り30件まで表示可能
     */
	public static final int FAVORITE_DISPLAY_SHOW_LIMIT = 30;

    
    /**
     * SHOP_LIST_SHOW_INTERVAL.
     */
    public static final int SHOP_LIST_SHOW_INTERVAL = 30;

    /**
     * BRAND_NAME_ADDREVIATION.
     * 共通タイトルの場合TRUE
     */
	public static final boolean BRAND_NAME_ADDREVIATION = false;
	


    /**
     * A concatenation of literals, so it evaluates to asp13_peldeza at compile time.
     */
    public static final String MAP_API_ID = "asp13_" + APP_ID;


    /**
     * Not final, so code can reassign it at run time; as with LOGIN_FOOTER_OUTSIDE below, every
     * reader sees the current value rather than an inlined copy.
     */
    public static String MEMBERSHIP_BARCODE_FILE_NAME = "membership_barcode.png";


    public static final boolean WEB_VIEW_LAUNCH_SHOP_DETAIL_LINK = true;
    public static final boolean WEB_VIEW_LAUNCH_FOOTER_LINK = false;

    public static boolean LOGIN_FOOTER_OUTSIDE = false;


    public static final String PARAM_CARD_NO = "cardNum";


    public static final boolean IS_USE_API_BALANCE = true;


    public static final String SHOP_SEARCH_SORT_KEY1 = "prefectureId";
    public static final String SHOP_SEARCH_SORT_KEY2 = "";


    public static final String  TOP_MENU_SCHEME_BASE = CommonExConstants.APP_PACKAGE_NAME;
    public static final String  TOP_MENU_CUSTOM_SCHEME_CARD_MEMBER = TOP_MENU_SCHEME_BASE + ".inner://member_pointcard/";
    public static final String  TOP_MENU_CUSTOM_SCHEME_CARD_READER = TOP_MENU_SCHEME_BASE + ".inner://janreader_pointcard/";


    public static final String API_KIND_CARD_NO_CIPHER = "cardNumberCipher.php";
    public static final String LOG_SID = "235688";




    public static final String MENU_CUSTOM_URL_1 = "http://www.homecenter.example/shop/?utm_source=ap&utm_medium=referral&utm_campaign=appfoot";
    public static final String MENU_CUSTOM_URL_2 = "";

    public static final String URL_INFORMATION = "https://app.homecenter.example/sapp/contact/contact.aspx?utm_medium=app";


    public static final String APP_PACKAGE_NAME = "com.peldeza.peldeza";



    public static final String PATTERN_CSSHUFOOTOP_BASE = "cainzshufootop://";



    public static final String PATTERN_CSSHUFOOBACK_BASE = "cainzshufooback://";

    /**
     * OSHIRASE_CELL_COLOR.
     */
    public static final int OSHIRASE_CELL_COLOR
            = android.graphics.Color.rgb(251, 232, 104);


    /**
     * ID_FAVORITE.
     */
    public static final int ID_FAVORITE = 300020;

    /**
     * ID_MINI.
     */
    public static final int ID_MINI = 300021;
    public static final int GET_MAX_NUMBER_MINI = 10;


    /**
     * ID_SHOP_OSHIRASE.
     */
    public static final int ID_SHOP_OSHIRASE = 400020;

    /**
     * ID_COOP_OSHIRASE.
     */
    public static final int ID_COOP_OSHIRASE = 400021;

    /**
     * ID_ALL_OSHIRASE.
     */
    public static final int ID_ALL_OSHIRASE = 400022;


    /**
     * SHOW_ICON_IMAGE.
     *  CC 電子マネー（非接触型）を表示する
     */
    public static final boolean SHOW_ICON_IMAGE = false;

    /**
     * SHOP_URL_NUMBER.
     */
    public static final int SHOP_URL_NUMBER = 3;

}
