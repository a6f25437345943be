/*
 * Collects the server endpoints the app calls as static URL strings and format templates, whose
 * %s, %d and %f slots are filled positionally, for example by String.format, before a request.
 * Most are built from ASP_DOMAIN, CommonExConstants.APP_ID and the API site id. Several refer to
 * fields declared later, which works only because those fields are compile-time constants.
 * URL_BEACON_LOG alone depends on non-final statics and is assembled in the static block at the
 * end.
 */
package dravivik.constants;

/**
 * ExConstantsクラス
 * <p/>動かす環境に依存するものを
 */
public class ExConstants {

    /**
     * 基底URL APISetting.
     */
    public static final String BASE_URL_API_SETTING = "https://" + ExConstants.ASP_DOMAIN + "/t/aspapp/setting_api/";

    /**
     * 基底URL APISmartphone.
     */
    public static final String BASE_URL_API_SMARTPHONE = "https://" + ExConstants.ASP_DOMAIN + "/api/smartphone/";

    /**
     * 基底URL ASPAPP.
     */
    public static final String BASE_URL_ASPAPP_LOGIC = "https://" + ExConstants.ASP_DOMAIN + "/t/aspapp/v3/" + CommonExConstants.APP_ID + "/logic/";

    /**
     * 基底URL API.
     */
    public static final String BASE_URL_T_ASPAPP_API = "https://" + ExConstants.ASP_DOMAIN + "/t/aspapp/api/";


    /**
     * ミニチラ基底URL
     */
    public static final String BASE_URL_MINI = "https://mini.shufoo.net/api/";

    /**
     * 基底URL LAUNCH_FROM_PUSH.
     */
    public static final String BASE_URL_LAUNCH_FROM_PUSH = "https://act.shufoo.net/log/";

    /**
     * app_id APIPush.
     */
	public static final String API_PUSH =
            "https://asp.shufoo.net/t/aspapp/push/regist_push_user_android_v3.php?"
            + "appid=" + CommonExConstants.PUSH_APP_ID + "&appversion=%s" + "&devicetoken=%s"
            + "&devicemodel=Android&deviceversion=%s&shopid=%s&notice_flag=%s"
            + "&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s"
            + "&suid=%s&coid=%s";





    /**
     * PUSH SERVER URL.
     */
    public static final String SERVER_PUSH =
            "https://asp.shufoo.net/t/aspapp/push/regist_push_user_android_v3.php";

    /**
     * ASPR LOG SERVER URL.
     */
    public static final String SERVER_LOG = "https://log.shufoo.net/log/asp.gif";
    /**
     * Five slots, filled in order as id, suid, shopid, cid and widgetId. The siteid of 106 is
     * written out here rather than taken from CommonExConstants.SITE_ID, so the two values must be
     * kept equal by hand.
     */
    public static final String URL_LOG = SERVER_LOG +
            "?id=%s&suid=%s&dev=Android" +
            "&siteid=106&shopid=%s&cid=%s&widgetId=%s";

    /**
     * Beacon LOG SERVER URL.
     */
    public static final String SERVER_BEACON_LOG = "https://act.shufoo.net/log/masp.gif";

    // DEVICE_TYPE・WIDGET_ID の初期化後に static ブロックで組み立てる
    public static final String URL_BEACON_LOG;

    public static final String URL_NOTICE_DATE = "https://" +
            ExConstants.ASP_DOMAIN + "/t/deliverychirashi/servertime.php";


    public static final String URL_ABREEMENT = "https://" +
            ExConstants.ASP_DOMAIN + "/t/aspapp/settings/" + CommonExConstants.APP_ID + "/agreement/android.html";


    public static final String URL_USAGE = "https://" +
            ExConstants.ASP_DOMAIN + "/t/aspapp/settings/" + CommonExConstants.APP_ID + "/usage/android.html";

    /**
     * Both top-page URLs begin at the colon and slashes with no scheme, so the caller must put one
     * in front before loading them.
     */
    public static final String TOP_WEB_VIEW_MEMBER_URL = "://" +
            ExConstants.ASP_DOMAIN + "/t/aspapp/settings/" + CommonExConstants.APP_ID + "/top/member/android.html";

    public static final String TOP_WEB_VIEW_VISITOR_URL = "://" +
            ExConstants.ASP_DOMAIN + "/t/aspapp/settings/" + CommonExConstants.APP_ID + "/top/visitor/android.html";

    /**
     * Three slots, filled as net_id, s and s_back, appended to the login page URL.
     */
    public static final String TOP_LOGIN_URL_PARAM =
            CommonExConstants.TOP_LOGIN_URL + "?net_id=%s&s=%s&s_back=%s";


    public static final String URL_DOMAIN = "https://ipqcache.shufoo.net/";



    public static final String URL_ROOT_SEARCH =
            "https://asp.shufoo.net/t/aspapp/settings/"
                    + CommonExConstants.APP_ID + "/"
                    + "navi" +
                    "?saddr=%s,%s&daddr=%s,%s";



    /**
     * The lat and lng slots use %f, which formats with six decimals, so 36.220894 comes out
     * unchanged. pageNumber uses %d and needs an integer argument, because Formatter rejects other
     * types with IllegalFormatConversionException. The page size is fixed at 30.
     */
    public static final String URL_SHOP_LIST_XML =
            BASE_URL_API_SMARTPHONE + "shopListXML.php?" +
            "lat=%f&lng=%f&pageNumber=%d&pageSize=30&companyId=%s&groupId=%s" +
            "&showchirashis=0&type=all&version=aspapp2&site=" + CommonExConstants.API_SITE_ID;



    /**
     * The freeword slot receives its argument as given; the template adds no encoding, so any
     * escaping of the search text must happen before formatting.
     */
    public static final String URL_SHOP_LIST_BY_FREEWORD =
            "https://" + ExConstants.ASP_DOMAIN + "/api/shopListByFreeword.php?" +
            "freeword=%s&companyId=%s&groupId=%s&pageNumber=%d" +
            "&pageSize=30&referer=asp.shufoo.net&type=all&sort=pref&siteID=" + CommonExConstants.API_SITE_ID;

    /**
     * APIShop
     */
    public static final String API_SHOP =
            BASE_URL_API_SMARTPHONE + "shopDetailXML.php?shopId=%s&site=" + CommonExConstants.API_SITE_ID;



    public static final String URL_ASP_BASE_FREEWORD =
            "https://" + ExConstants.ASP_DOMAIN + "/api/shopListByFreeword.php?";

    public static final String URL_ASP_BASE_LIST =
            BASE_URL_API_SMARTPHONE + "shopListXML.php?";


    public static final String URL_ASP_BASE_SHOP_DETAIL =
            BASE_URL_API_SMARTPHONE + "shopDetailXML.php?";


    public static final String URL_GET_SHOP_OSHIRASA_DATA =
            BASE_URL_T_ASPAPP_API + "shopOshirase.php?shopId=%s&aspappKey=" + CommonExConstants.APP_ID + "&suid=%s";


    public static final String URL_OSHIRASE_API =
            BASE_URL_T_ASPAPP_API + "appAllOshirase.php?aspappKey=" + CommonExConstants.APP_ID +
                    "&responseFormat=xml";


    /**
     * Fully fixed: the app key, format version 4 and xml response are built in, so this URL has no
     * slots.
     */
    public static final String URL_GET_APP_SETTING =
            BASE_URL_API_SETTING + "getAppASPSetting.php?appkey="
                    + CommonExConstants.APP_ID + "&v=" + CommonExConstants.APP_FORMAT_VERSION + "&responseFormat=xml";



    /**
     * Uses SERVER_OSHIRASE_LOG before its declaration; that field is a concatenation of literals,
     * so it already holds its value here. Nine slots follow: id, suid, aspappKey, shopid, coid,
     * page, widgetId, linkurl and lid.
     */
    public static final String URL_OSHIRASE_LOG = ExConstants.SERVER_OSHIRASE_LOG +
            "?id=%s&suid=%s&aspappKey=%s&dev=Android&shopid=%s&coid=%s&page=%s&widgetId=%s&linkurl=%s" +
            "&lid=%s";


    public static final String SERVER_OSHIRASE_LOG = "https://act.shufoo.net/log/" + "asp.gif";



    public static final String URL_SHOP_DETAIL_XML_NOTICE =
            BASE_URL_API_SMARTPHONE + "shopDetailXML.php?shopId=%s&updates=%s&site=" + CommonExConstants.API_SITE_ID;

    public static final String URL_SHOP_DETAIL_XML =
            BASE_URL_API_SMARTPHONE + "shopDetailXML.php?shopId=%s&site=" + CommonExConstants.API_SITE_ID;




    public static final String URL_POINT_BALANCE =
            ExConstants.BASE_URL_ASPAPP_LOGIC + "balance.php";


    public static final String URL_MAP_GET_ADDRESS = "https://asp.shufoo.net/t/googlemapsapi/geocoding.php?id=" + CommonExConstants.MAP_API_ID + "&format=xml&address=%s";


    //ミニチラ
    /**
     * ミニチラデータ取得URL
     */
    public static final String URL_GET_MINICHIRA_DATA =
            BASE_URL_MINI + "getMinichiraData?shopId=%s&pubDateStart=%s&pageNumber=%s&pageSize=%s";


    /**
     * The same call as the one above with an extra miniCategory slot, so five arguments go in the
     * order shopId, pubDateStart, miniCategory, pageNumber, pageSize.
     */
    public static final String URL_GET_MINICHIRA_DATA_CATEGORY =
            BASE_URL_MINI + "getMinichiraData?shopId=%s&pubDateStart=%s&miniCategory=%s&pageNumber=%s&pageSize=%s";


    public static final String URL_UPDATE_NICE_MANAGER =
            BASE_URL_MINI + "updateNiceManager?shopId=%s&miniId=%s";



    public static final boolean IS_PRODUCT = true;

    public static final String DOMAIN_CAMPAIGN_SECURE = "https://" + ExConstants.ASP_DOMAIN;
    public static final String DOMAIN_CAMPAIGN_NOT_SECURE = "https://" + ExConstants.ASP_DOMAIN;

    /**
     * Declared after the fields that use it; as a literal-only constant it is inlined into each of
     * them, so its position in the file does not matter.
     */
    public static final String ASP_DOMAIN = "asp.shufoo.net";


    /**
     * DEVICE_TYPE and WIDGET_ID are not final, so they are not compile-time constants; the static
     * block reads them only after these initializers have run.
     */
    public static String DEVICE_TYPE = "SP";

    public static String WIDGET_ID = "ASP-App";


    public static final String URL_CHIRAHI_BIG_THUMB = "https://" + ExConstants.ASP_DOMAIN +
            "/t/aspappthumb/getbychirashi?id=%s";



    public static boolean isDebug = false;
    /**
     * Both copy isDebug once at class initialization, so setting isDebug later does not change
     * them.
     */
    public static boolean isToastLog = isDebug;
    public static boolean isOshiraseLogDebug = isDebug;

    static {
        // Runs after every field initializer above, so DEVICE_TYPE and WIDGET_ID hold their
        // initial values here, and reassigning them later leaves this URL unchanged. Five slots
        // remain: id, suid, date, shopid and miniid.
        URL_BEACON_LOG = SERVER_BEACON_LOG +
                "?id=%s&suid=%s&dev=" + DEVICE_TYPE +
                "&date=%s&shopid=%s&miniid=%s&un=" + CommonExConstants.APP_ID +
                "&widgetid=" + WIDGET_ID;
    }
}
