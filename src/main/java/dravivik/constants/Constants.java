/*
 * Holds the shared strings and integers for a shop-flyer client: server script names, URL
 * parameter keys, search and screen type codes, request and response codes, push types,
 * custom-scheme URLs, format patterns, and display values. There are only static fields and no
 * methods, and callers read the fields directly. Most fields are static final and set from
 * literals, so the compiler copies their values into every class that reads them, and a change
 * here takes effect only after those classes are recompiled. The few fields without final are
 * ordinary mutable statics that any code can reassign at run time, and every reader sees the
 * change.
 */
package dravivik.constants;

/**
 * Every member is static, so an instance carries no state of its own.
 */
public class Constants {

    /**
     * Each value is a path segment, and most end in .php, but GET_MINICHIRA_DATA has no extension
     * and LAUNCH_FROM_PUSH names a .gif, so the kinds cannot be told apart by suffix.
     */
    public static final String API_KIND_SHOP_OSHIRASE = "shopOshirase.php";
    public static final String API_KIND_SHOP_DETAIL_XML = "shopDetailXML.php";
    public static final String API_KIND_GET_MINICHIRA_DATA = "getMinichiraData";
    public static final String API_KIND_GET_MEMBER_INFO = "getMemberInformation.php";
    public static final String API_KIND_GET_APP_ASP_SETTING = "getAppASPSetting.php";
    public static final String API_KIND_SET_KESHIKOMI = "setKeshikomi.php";
    public static final String API_KIND_TOP_BADGE_INFO = "topBadgeInfo.php";
    public static final String API_KIND_LAUNCH_FROM_PUSH = "asp_push.gif";
    /**
     * Unlike its neighbours, this field and the next are not final, so any code may reassign them;
     * they are also not compile-time constants and cannot serve as switch case labels.
     */
    public static String BROWSER_APP_UNAVAILABLE_HASH = "peldeza.browser_unavailable";
    public static String BROWSER_APP_LAUNCHER_HASH = "peldeza.browser_app_launcher";

    /**
     * The activity codes skip 2 and jump to 99 for first run, so they are labels, not indexes into
     * a table.
     */
    public static final int ACTIVITY_SEARCH = 0;
    public static final int ACTIVITY_HISTORY = 1;
    public static final int ACTIVITY_SETTING = 3;
    public static final int ACTIVITY_SHOP_INFO = 4;
    public static final int ACTIVITY_CHECK = 5;
    public static final int ACTIVITY_FIRST_RUNNING = 99;
    /**
     * Several families reuse the same small integers: SEARCH_TYPE_SHOP_LIST_XML and
     * SEARCH_TYPE_GPS are both 0, and SEARCH_TYPE_SHOP_LIST_BY_FREEWORD_DEFAULT and
     * SEARCH_TYPE_SHOPNAME are both 6. A value has meaning only together with the family it came
     * from, and two constants with equal values cannot both be case labels in one switch.
     */
    public static final int SEARCH_TYPE_SHOP_LIST_XML = 0; // GPS検索系
    public static final int SEARCH_TYPE_SHOP_LIST_BY_FREEWORD = 1;
    public static final int SEARCH_TYPE_SHOP_DETAIL_XML = 2;
    public static final int SEARCH_TYPE_SHOP_LIST_BY_FREEWORD_DEFAULT = 6;
    public static final int SEARCH_TYPE_SHOP_LIST_BY_FREEWORD_MAP_GEOCODE = 7;
    /**
     * Each plain location search is followed by its category variant (GPS 0/1, area 2/3, zip 4/5,
     * shop name 6/7), and the history variants take 8 to 11 in the same order, while area category
     * history sits apart at 17.
     */
    public static final int SEARCH_TYPE_GPS = 0; // 現在地周辺の検索
    public static final int SEARCH_TYPE_GPS_CATEGORY = 1; // 現在地周辺のカテゴリ検索
    public static final int SEARCH_TYPE_AREA = 2; // エリア検索
    public static final int SEARCH_TYPE_AREA_CATEGORY = 3; // エリアカテゴリ検索
    public static final int SEARCH_TYPE_ZIPCODE = 4; // 郵便番号検索
    public static final int SEARCH_TYPE_ZIPCODE_CATEGORY = 5; // 郵便番号カテゴリ検索
    public static final int SEARCH_TYPE_SHOPNAME = 6; // 店舗名検索
    public static final int SEARCH_TYPE_SHOPNAME_CATEGORY = 7; // 店舗名カテゴリ検索
    public static final int SEARCH_TYPE_GPS_HISTORY = 8; // 現在地周辺の履歴検索
    public static final int SEARCH_TYPE_AREA_HISTORY = 9; // エリアの履歴検索
    public static final int SEARCH_TYPE_ZIPCODE_HISTORY = 10; // 郵便番号の履歴検索
    public static final int SEARCH_TYPE_SHOPNAME_HISTORY = 11; // 店舗名の履歴検索
    public static final int SEARCH_TYPE_AREA_CATEGORY_HISTORY = 17; // エリアカテゴリの履歴検索
    /**
     * Equal values recur within this list: 5 here equals SEARCH_TYPE_ZIPCODE_CATEGORY,
     * PUSH_FAVORITE's 10 equals ZIPCODE_HISTORY, and PUSH_MINI's 11 equals SHOPNAME_HISTORY.
     */
    public static final int SEARCH_TYPE_SHOPINFO_FAVORITE = 5; // お気に入り店舗の取得
    public static final int SEARCH_TYPE_SHOPINFO_MINI = 36; // ミニチラの取得
    public static final int SEARCH_TYPE_SHOPINFO_OTHER = 32; // その他カテゴリの取得
    public static final int SEARCH_TYPE_SHUFOOINFO = 30; // Shufooお知らせの取得
    public static final int SEARCH_TYPE_PUSH_FAVORITE = 10; // Push通知お気に入りチラシの取得
    public static final int SEARCH_TYPE_PUSH_MINI = 11; // Push通知ミニチラの取得
    /**
     * 4 is also SEARCH_TYPE_ZIPCODE, and SEARCH_TYPE_CHIRASHI_VIEW shares 12 with
     * SEARCH_TYPE_SHOPINFO_VIEWER.
     */
    public static final int SEARCH_TYPE_NICE_MANAGER = 4; // チラシの取得
    public static final int SEARCH_TYPE_CHIRASHI_VIEW = 12; // チラシの取得
    public static final int SEARCH_TYPE_CONTENTS_TAB_ALL = 13; // 詳細のすべて取得
    public static final int SEARCH_TYPE_CONTENTS_TAB_CHIRASHI = 14; // 詳細チラシ取得
    public static final int SEARCH_TYPE_CONTENTS_TAB_SHOP_OSHIRASE = 15; // 詳細店舗お知らせ取得
    public static final int SEARCH_TYPE_CONTENTS_TAB_MINICHIRA = 16; // 詳細ミニチラ取得
    /**
     * 14 is also SEARCH_TYPE_CONTENTS_TAB_CHIRASHI, so a test against either constant matches the
     * same incoming value.
     */
    public static final int SEARCH_TYPE_SHOPINFO_OPENURL = 14; // 店舗情報のセル情報からのwebview起動
    public static final int SEARCH_TYPE_SHOPINFO_VIEWER = 12; // 店舗情報の店舗情報チラシ取得
    public static final int SEARCH_TYPE_SHOPINFO_VIEWER_HISTORY = 24; // 店舗情報の店舗情報のブラウズ履歴
    public static final int SEARCH_TYPE_ADDRESSINFO_VIEWER = 25; // 履歴店舗の店舗情報からのチラシ取得
    public static final int SEARCH_TYPE_ADDRESSINFO_VIEWER_CATEGORY = 34; // 履歴店舗の店舗情報カテゴリのチラシ取得
    /**
     * 28 is also the value of SEARCH_TYPE_CHECK.
     */
    public static final int SEARCH_TYPE_ADDRESSINFO_VIEWER_HISTORY = 28; // 履歴店舗の店舗情報からのブラウズ履歴
    public static final int SEARCH_TYPE_ADDRESSINFO_VIEWER_HISTORY_CATEGORY = 35; // 履歴店舗の店舗情報カテゴリ履歴
    public static final int SEARCH_TYPE_CATEGORY_WEB = 33; // カテゴリURLからのwebview起動
    public static final int SEARCH_TYPE_FAVORITE_VIEWER = 31; // お気に入りのあんしんの取得
    public static final int SEARCH_TYPE_CAMPAIGN = 29; // キャンペーンの取得
    public static final int SEARCH_TYPE_MYAREA = 20; // マイエリアの取得
    public static final int SEARCH_TYPE_MYAREA_CATEGORY = 21; // マイエリアのカテゴリタブから取得
    /**
     * 16 equals SEARCH_TYPE_CONTENTS_TAB_MINICHIRA, and 15 on the next line equals
     * SEARCH_TYPE_CONTENTS_TAB_SHOP_OSHIRASE.
     */
    public static final int SEARCH_TYPE_GPS_CATEGORY_HISTORY = 16; // 「現在地周辺」のカテゴリタブ「カテゴリ検索履歴」の取得
    public static final int SEARCH_TYPE_HISTORY = 15; // 「現在地周辺」のカテゴリタブ「カテゴリ検索履歴」のヘッダーの弁別用
    public static final int SEARCH_TYPE_ZIPCODE_CATEGORY_HISTORY = 18; // 「郵便番号検索」のカテゴリタブ「カテゴリ検索履歴」の取得
    public static final int SEARCH_TYPE_SHOPNAME_CATEGORY_HISTORY = 19; // 「店舗検索」のカテゴリタブ「カテゴリ検索履歴」の取得
    public static final int SEARCH_TYPE_MYAREA_HISTORY = 22; // マイエリアのリスト（マイエリアタブ）から取得
    public static final int SEARCH_TYPE_MYAREA_CATEGORY_HISTORY = 23; // マイエリアのリスト（カテゴリタブ）から取得
    /**
     * 3 is also SEARCH_TYPE_AREA_CATEGORY.
     */
    public static final int SEARCH_TYPE_MINICHIRA_DATE = 3; // ミニチラ日付?相手先から謎
    public static final int SEARCH_TYPE_CHECK = 28; // チェック

    /**
     * Sort keys are bare names with no prefix; SEARCH_KEY_SORT_2 ends with an empty value, so
     * SEARCH_KEY_SORT_2 + SORT_KEY_DISTANCE gives the complete pair "&sort2=distance".
     */
    public static final String SORT_KEY_MINI = "mini"; // ミニチラ件数
    public static final String SORT_KEY_DISTANCE = "distance"; // 距離
    public static final String SORT_KEY_PREF_ID = "prefectureId"; // 都道府県ID
    public static final String SORT_KEY_SHOP_NAME_READ = "shopNameRead"; // 店舗名
    public static final String SORT_KEY_GROUP_ID = "groupId"; // グループID
    public static final String SORT_KEY_CLIENT_CODE = "clientCode"; // 店舗コード
    public static final String SORT_KEY_GROUP_NAME_READ = "groupNameRead"; // グループ名

    /**
     * Every fragment starts with '&', so it can only follow an existing parameter and never opens
     * a query string. Latitude and longitude are fixed at -1.0, and sort1 is fixed to
     * prefectureId, the same text as SORT_KEY_PREF_ID.
     */
    public static final String SEARCH_KEY_LAT = "&lat=-1.0"; // 緯度
    public static final String SEARCH_KEY_LNG = "&lng=-1.0"; // 経度
    public static final String SEARCH_KEY_SORT_1 = "&sort1=prefectureId"; // ソートキー1
    public static final String SEARCH_KEY_SORT_2 = "&sort2="; // ソートキー2

    /**
     * Two %s slots for String.format: format(PAGE_SUB_TITLE_GPS, 2, 5) gives 現在地周辺のお店(2/5), and
     * passing only one argument throws MissingFormatArgumentException.
     */
    public static final String PAGE_SUB_TITLE_GPS = "現在地周辺のお店(%s/%s)";
    public static final String PAGE_SUB_TITLE_FAVORITE = "お気に入りのお店(%s/%s)";

    /**
     * Keys are case-sensitive strings, and these two are capitalised unlike the lower-case keys
     * that follow, so the exact spelling matters.
     */
    public static final String KEY_SEARCH_TYPE = "SearchType";
    public static final String KEY_ACTIVITY = "Activity";
    public static final String KEY_POP_TO_ROOT = "poptoroot";
    public static final String KEY_CONV_STR = "#@";
    /**
     * The keys ending in an underscore are prefixes that take a suffix, for example
     * KEY_REQUEST_CODE + 3 gives key_request_code_3; KEY_2_0_0_FIRST_RUNNING and KEY_INSTALLED
     * work the same way.
     */
    public static final String KEY_REQUEST_CODE = "key_request_code_";
    public static final String KEY_RESULT_CODE = "key_result_code_";
    public static final String KEY_REGISTRATION_ID = "RegistrationId";
    public static final String KEY_MOVE_TO_MYAREA_SEARCH = "movetomyareasearch";
    public static final String KEY_PUSH_DECISION = "key_push_decision";
    public static final String KEY_TYPE_CHIRASHI = "key_type_chirashi";
    public static final String KEY_2_0_0_FIRST_RUNNING = "key_2_0_0_first_running_";
    public static final String KEY_INSTALLED = "key_installed_";
    /**
     * Each half-width character is paired with its full-width form, which is a different code
     * point, so equals or replace with one never matches the other.
     */
    public static final String KEY_HALF_UNDERLINE = "_";
    public static final String KEY_FULL_UNDERLINE = "＿";
    public static final String KEY_HALF_PERCENT = "%";
    public static final String KEY_FULL_PERCENT = "％";

    // タイムアウト
    public static final int API_TIMEOUT = 30000;
    /**
     * Read as milliseconds, as the java.net timeout setters take them, API, web and GPS timeouts
     * are 30, 60 and 10 seconds.
     */
    public static final int WEB_TIMEOUT = 60000;
    public static final int GPS_TIMEOUT = 10000;
    
    /**
     * APP_CLASS is declared further down but is a compile-time constant, so this forward reference
     * folds to "%saspapp0%s"; String.format(SUID_FORMAT, "a", "b") gives "aaspapp0b". If APP_CLASS
     * stopped being a constant, textual initialisation order would make this read "%snull%s".
     */
    public static final String SUID_FORMAT = "%s" + Constants.APP_CLASS + "%s";

    /**
     * 99 lies outside the real codes (1 to 10, 16, 17), so "no request" never collides with one of
     * them.
     */
    public static final int REQUEST_CODE_NON = 99;
    public static final int REQUEST_CODE_LOGIN = 1;
    public static final int REQUEST_CODE_ALL_OSHIRASE = 2;
    public static final int REQUEST_CODE_WEB_VIEW = 3;
    public static final int REQUEST_CODE_CHIRASHI_VIEWER = 4;
    public static final int REQUEST_CODE_SETTING = 5;
    public static final int REQUEST_CODE_QR_READER_PERMISSION = 6;
    public static final int REQUEST_CODE_LAUNCH_QR_READER = 7;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 8;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 9;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 10;
    public static final int REQUEST_CODE_BARCODE_READER_PERMISSION = 16;
    public static final int REQUEST_CODE_LAUNCH_BARCODE_READER = 17;

    // ZIPコード系
    public static final int ZIP_DIGIT_NUMBER = 7;// 郵便番号の桁数
    /**
     * ZIP_FULL_HYPHEN, ZIP_FULL_LONG_HYPHEN and HYPHEN below hold the same character, and none of
     * them is the ASCII hyphen-minus that the zip pattern accepts.
     */
    public static final String ZIP_FULL_HYPHEN = "ー";
    public static final String ZIP_HALF_HYPHEN_MINUS = "-";
    public static final String ZIP_FULL_LONG_HYPHEN = "ー";
    public static final String ZIP_FULL_DASH = "―";
    public static final String ZIP_FULL_MINUS = "−";
    /**
     * Either three ASCII digits, a hyphen-minus and four digits, or seven bare digits: 123-4567
     * and 1234567 match, while 12-34567, a space separator or full-width digits do not. The
     * anchors sit inside each alternative, so find and matches agree.
     */
    public static final String REGULAR_EXPRESSION_PATTERN_ZIP = "(^[0-9]{3}-[0-9]{4}$)|(^[0-9]{7}$)";

    public static final String HYPHEN = "ー";
    /**
     * The bare scheme without a colon, so a startsWith test with it accepts both http and https
     * URLs.
     */
    public static final String HTTP_STR = "http";
    public static final String LINK_XML = "link.xml";

    // GCMメッセージのKey
    public static final String GCM_KEY_UPDATES = "updates";
    /**
     * Payload keys are all lower case, while the matching URL parameters below use camel case, for
     * example contentid versus contentId and shopid versus shopId.
     */
    public static final String GCM_KEY_TYPE = "type";
    public static final String GCM_KEY_TYPE_LOG = "type_log";
    public static final String GCM_KEY_MESSAGE = "message";
    public static final String GCM_KEY_CONTENTID = "contentid";
    public static final String GCM_KEY_SHOPID = "shopid";
    public static final String GCM_KEY_MINICAT = "minicat";

    // URLパラメータのKey
    public static final String PARAM_VERSION = "v";
    public static final String PARAM_OS = "os";
    public static final String PARAM_DEVICE_MODEL = "deviceModel";
    public static final String PARAM_SITE = "site";
    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_APP_KEY = "appkey";
    public static final String PARAM_ASPAPP_KEY = "aspappKey";
    public static final String PARAM_RESPONSE_FORMAT = "responseFormat";
    public static final String PARAM_SHOP_ID = "shopId";
    public static final String PARAM_CONTENT_ID = "contentId";
    /**
     * The content id has two spellings, contentId and the short coid, just as the push type is
     * sent either as type or as pushKind.
     */
    public static final String PARAM_CONTENT_ID_LOG = "coid";
    public static final String PARAM_PUB_DATE_START = "pubDateStart";
    public static final String PARAM_DEVICE_TOKEN = "deviceToken";
    public static final String PARAM_SUID = "suid";
    public static final String PARAM_PUSH_TYPE = "type";
    public static final String PARAM_PUSH_TYPE_LOG = "pushKind";
    public static final String PARAM_UPDATES = "updates";
    /**
     * osversion and os_ver below are distinct strings, as are appkey and api_key, so swapping one
     * constant for the other changes the parameter name sent.
     */
    public static final String PARAM_OS_VERSION = "osversion";
    public static final String PARAM_APP_VERSION = "appversion";
    public static final String PARAM_COOPERATION_ID = "cooperationId";
    public static final String PARAM_COUPON_COOPERATION_ID = "h1";
    public static final String PARAM_PAGE_SIZE = "pageSize";
    public static final String PARAM_PAGE_NUMBER = "pageNumber";
    public static final String PARAM_OSHIRASE_TYPE = "oshiraseType";
    /**
     * The two %s slots take the shop id and then the chirashi id, in that order. The values are
     * inserted as given, so anything outside URL-safe characters has to be encoded before
     * formatting.
     */
    public static final String URL_COUPON = "https://mobile.shufoo.net/sh/smartphone/login.jsp?target=qr&shopId=%s&chirashiId=%s";
    public static final String PARAM_API_KEY = "api_key";
    public static final String PARAM_OS_VER = "os_ver";
    public static final String PARAM_DEVICE_NAME = "device_name";

    // ページング
    public static final int PAGESIZE = 36;
    /**
     * With pages of 36, a result count of 100 fills two full pages and leaves 28 on a third; with
     * the city size of 50, the same 100 fits in exactly two pages.
     */
    public static final int CITYPAGESIZE = 50;

    public static final String OS_ANDROID = "android";

    public static final String RESPONSE_FORMAT_JSON = "json";

    // レスポンスのパラメータ
    public static final String CODE_STATUS_SUCESS = "1";
    /**
     * Response codes are strings, so they are compared with equals and not ==. Several share the
     * same text: success, delivery yes and CHIRASHI_TYPE_DEFAULT are all "1".
     */
    public static final String CODE_DELIVERY_YES = "1";
    public static final String CODE_DELIVERY_NO = "0";
    /**
     * Mini-category codes run from "0" to "4", and the chirashi type codes "1" to "3" are a
     * separate set that reuses the same digits.
     */
    public static final String CODE_MINI_CATEGORY_CHIRASHI = "0";
    public static final String CODE_MINI_CATEGORY_NEWS = "1";
    public static final String CODE_MINI_CATEGORY_SALE = "2";
    public static final String CODE_MINI_CATEGORY_COUPON = "3";
    public static final String CODE_MINI_CATEGORY_SHOP_OSHIRASE = "4";
    public static final String CODE_CHIRASHI_TYPE_DEFAULT = "1";
    public static final String CODE_CHIRASHI_TYPE_MINICHIRA = "2";
    public static final String CODE_CHIRASHI_TYPE_OSHIRASE = "3";

    public static final String OSHIRASE_TYPE_1 = "1"; // 画像なし(テキストのみ)
    public static final String OSHIRASE_TYPE_2 = "2"; // 縦長画像(テキスト付き)
    public static final String OSHIRASE_TYPE_0 = "0"; // お知らせ
    /**
     * The int flag pairs use 1 for yes and 0 for no, the same values as YES and NO further down.
     */
    public static final int CODE_MINI_CHIRASHI_FLAG_YES = 1;
    public static final int CODE_MINI_CHIRASHI_FLAG_NO = 0;
    public static final int CODE_SHOP_OSHIRASE_FLAG_YES = 1;
    public static final int CODE_SHOP_OSHIRASE_FLAG_NO = 0;

    // 処理中のAPI種別
    public static final int CODE_PROCESSING_SHOP_LIST_API = 0;
    public static final int CODE_PROCESSING_SHOP_DETAIL_API = 1;
    public static final int CODE_PROCESSING_SHOP_MINICHIRA_API = 2;
    public static final int CODE_PROCESSING_SHOP_OSHIRASE_API = 3;

    /**
     * The ticker strings and the TICKER_TYPE ints correspond only by name, and their order
     * differs: new is listed second here but is 3 as an int. 0 means no ticker.
     */
    public static final String TICKER_TODAY_LIMIT = "todayLimit";
    public static final String TICKER_NEW = "new";
    public static final String TICKER_TODAY_END = "todayEnd";

    public static final int TICKER_TYPE_NONE = 0;
    public static final int TICKER_TYPE_TODAY_LIMIT = 1;
    public static final int TICKER_TYPE_TODAY_END = 2;
    public static final int TICKER_TYPE_NEW = 3;
    public static final String PUSH_TYPE = "push_type";
    public static final String PUSH_TYPE_FAVORITE_POSTING = "chirashi";
    public static final String PUSH_TYPE_FAVORITE_POSTING_LOG = "chirashi";
    public static final String PUSH_TYPE_ALL_OSHIRASE_POSTING = "alloshirase";
    public static final String PUSH_TYPE_ALL_OSHIRASE_POSTING_LOG = "alloshirase";
    public static final String PUSH_TYPE_ID_OSHIRASE_POSTING = "idoshirase";
    public static final String PUSH_TYPE_ID_OSHIRASE_POSTING_LOG = "idoshirase";

    /**
     * Unlike the other pairs, the shop oshirase push type and its log value differ (oshirase
     * versus shoposhirase), so one cannot stand in for the other.
     */
    public static final String PUSH_TYPE_SHOP_OSHIRASE_POSTING = "oshirase";
    public static final String PUSH_TYPE_SHOP_OSHIRASE_POSTING_LOG = "shoposhirase";

    public static final String PUSH_TYPE_MINI_POSTING = "minifav";
    public static final String PUSH_TYPE_MINI_POSTING_LOG = "minifav";

    /**
     * The key is the text "3" and the value the int 3; Integer.parseInt of the key gives the
     * value, but "3".equals(3) is false because the types differ.
     */
    public static final String PUSH_INTENT_KEY = "3";
    public static final int PUSH_INTENT_VALUE = 3;
    /**
     * Not final. The URL ends in '?', so the shared text is appended directly after it and needs
     * URL encoding first.
     */
    public static String LINE_SHARE_URL = "http://line.me/R/msg/text/?";
    public static final String PUSH_TYPE_MINI = "mini";
    /**
     * PUSH_TYPE_MINI_FAV holds the same text as PUSH_TYPE_MINI_POSTING, "minifav".
     */
    public static final String PUSH_TYPE_MINI_FAV = "minifav";
    public static final String PUSH_TYPE_MINI_MY = "minimy";
    public static final String CATEGORY_SHUFOOINFO = "127"; // Shufooお知らせ
    public static final String CATEGORY_CAMPAIGN = "129"; // キャンペーン

    /**
     * 4 is the value Android uses for Configuration.SCREENLAYOUT_SIZE_XLARGE. The raw screenLayout
     * field packs other bits, so it is compared after masking with SCREENLAYOUT_SIZE_MASK.
     */
    public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

    /**
     * The group names run from low to highest density, in the same order as the DENSITY_DPI values
     * 120 to 480 further down.
     */
    public static final String OSHIRASE_SIZE_GROUP_LDPI = "ldpi";
    public static final String OSHIRASE_SIZE_GROUP_MDPI = "mdpi";
    public static final String OSHIRASE_SIZE_GROUP_HDPI = "hdpi";
    public static final String OSHIRASE_SIZE_GROUP_XHDPI = "xhdpi";
    public static final String OSHIRASE_SIZE_GROUP_XXHDPI = "xxhdpi";

    /**
     * A host without a scheme, so an equality test against a URL's host matches only this exact
     * www form.
     */
    public static final String YOUTUBE_DOMAIN = "www.youtube.com";

    // APプロトタイプ系

    public static final int PAGE_STYLE_TYPE_ONE = 1; // １列表示パターン
    public static final int PAGE_STYLE_TYPE_TWO_SINGLE = 2; // ２列表示パターン
    public static final int PAGE_STYLE_TYPE_TWO_DOUBLE = 3; // ２列表示パターン

    /**
     * Patterns 0 to 15 are consecutive, and the default of 99 lies outside them, so it never
     * equals a real pattern.
     */
    public static final int DISPLAY_TRANSITION_PATTERN_0 = 0; // リスト遷移
    public static final int DISPLAY_TRANSITION_PATTERN_1 = 1; // カタログ遷移
    public static final int DISPLAY_TRANSITION_PATTERN_2 = 2; // 店舗情報遷移
    public static final int DISPLAY_TRANSITION_PATTERN_3 = 3; // フリーワード（固定）URL遷移
    public static final int DISPLAY_TRANSITION_PATTERN_4 = 4; // リスト遷移内（固定）URL遷移
    public static final int DISPLAY_TRANSITION_PATTERN_5 = 5; // 非遷移（カタログ、店舗情報、フリーワード、ブログ、外部URL意外なら非遷移）
    public static final int DISPLAY_TRANSITION_PATTERN_6 = 6; // ブログ
    public static final int DISPLAY_TRANSITION_PATTERN_7 = 7; // 外部URL
    public static final int DISPLAY_TRANSITION_PATTERN_8 = 8; // フリーワード（設定値）URL遷移
    public static final int DISPLAY_TRANSITION_PATTERN_9 = 9; // リスト遷移内（設定値）URL遷移
    public static final int DISPLAY_TRANSITION_PATTERN_10 = 10; // 次の画面（先頭）へ
    public static final int DISPLAY_TRANSITION_PATTERN_11 = 11; // 次の画面（末尾）へ
    public static final int DISPLAY_TRANSITION_PATTERN_12 = 12; // Youtubeアプリで動画再生
    public static final int DISPLAY_TRANSITION_PATTERN_13 = 13; // 栞
    public static final int DISPLAY_TRANSITION_PATTERN_14 = 14; // 端末内のアプリですか？
    public static final int DISPLAY_TRANSITION_PATTERN_15 = 15; // マップ
    public static final int DISPLAY_TRANSITION_PATTERN_DEFAULT = 99; // デフォルト値

    /**
     * Equality is case-sensitive, so this "Android" differs from OS_ANDROID's "android".
     */
    public static final String DEVICE_MODEL_ANDROID = "Android";
    public static final String BUILD_MODEL_NEXUS7 = "Nexus 7";

    public static final String LINE_SEPARATOR_COMMA = ",";
    public static final String LINE_SEPARATOR_SLASH = "/";
    public static final String LINE_SEPARATOR_UNDERLINE = "_";
    public static final int DELAY = 500;

    // マップのviewbounds設定
    public static final double DIFF = 0.1;

    // マップのカメラ設定
    public static final float MAP_BEARING = 0;
    public static final float MAP_TILT = 0;
    public static final float MAP_ZOOM_LEVEL = 15;

    /**
     * The codes are ordered, with trashed at -1 below unchecked at 0, rising to checked at 3, so
     * status >= STATUS_SAVED covers saved and checked.
     */
    public static final int STATUS_TRASHED = -1;
    public static final int STATUS_UNCHECKED = 0;
    public static final int STATUS_PREV = 1;
    public static final int STATUS_SAVED = 2;
    public static final int STATUS_CHECKED = 3;

    // ナイスマネージャーサーバ設定用
    public static final int NICE_MANAGER_COUNT_MAX = 10000;
    /**
     * The cap and its label meet at exactly 10000, so a test with >= or with > decides whether
     * 10000 itself is shown as 10k+.
     */
    public static final String NICE_MANAGER_COUNT_CONV = "10k+";

    public static final int DEFAULT_DELIVERY_TIME = 1;
    public static final int DEFAULT_DELIVERY_MINUTE = 0;
    public static final boolean DEFAULT_LEAVE_FLAG = false;
    public static final boolean DEFAULT_NOTICE_FLAG = false;
    public static final boolean DEFAULT_NOT_NOTICE_FLAG = false;

    /**
     * "-1" marks missing delivery data, next to CODE_DELIVERY_YES "1" and CODE_DELIVERY_NO "0".
     */
    public static final String CODE_DELIVERY_NO_DATA = "-1";

    public static final String ERROR_CODE_E002 = "E002";
    public static final String ERROR_CODE_E003 = "E003";
    public static final String ERROR_CODE_E004 = "E004";

    /**
     * Joins two already formatted values: format(FORMAT_DATE, a, b) gives "a 〜 b".
     */
    public static final String FORMAT_DATE = "%s 〜 %s";

    /**
     * As a SimpleDateFormat pattern, "HH" is the 0-23 clock, so 13:05 and 01:05 print apart. "M"
     * prints the month unpadded while "dd" pads the day to two digits.
     */
    public static final String MINICHIRA_DATE_FORMAT = "yyyy  M月  dd日  HH:mm";

    // APP_CLASSは固定で"aspapp0"を設定
    public static final String APP_CLASS = "aspapp0";
    /**
     * These are plain, non-final strings in two-digit hours:minutes:seconds form. Nothing here
     * checks that form, so a reassigned value is not validated.
     */
    public static String ACTIITY_RESET_TIME = "06:00:00";
    public static String LIMIT_SLEEP_TIME = "01:00:00";

    /**
     * Not final. The value names the HTTP Date response header.
     */
    public static String API_RES_HEADER_DATE = "Date";

    /**
     * Each value sits inside single quotes in a JavaScript array literal, for example ['a','b']. A
     * value containing a quote or backslash would break the literal, so values are escaped before
     * formatting.
     */
    public static final String TOP_JAVASCRIPT_PARAM_FORMAT = "['%s','%s']";
    public static final String TOP_MENU_SCHEME_PATH = "com.peldeza.peldeza.inner://";
    public static final String TOP_MENU_LOGIN = TOP_MENU_SCHEME_PATH + "login/";
    public static final String TOP_MENU_LOGOUT = TOP_MENU_SCHEME_PATH + "logout/";
    public static final String TOP_MENU_CUSTOM_SCHEME_ALLINFO = TOP_MENU_SCHEME_PATH + "allinfo/";
    public static final String TOP_MENU_CUSTOM_SCHEME_FAVORITE = TOP_MENU_SCHEME_PATH + "favorite/";
    public static final String TOP_MENU_CUSTOM_SCHEME_SEARCH = TOP_MENU_SCHEME_PATH + "search/";
    public static final String TOP_MENU_CUSTOM_SCHEME_RELOAD = TOP_MENU_SCHEME_PATH + "reload/";
    public static final String TOP_MENU_CUSTOM_SCHEME_SETTING = TOP_MENU_SCHEME_PATH + "setting/";
    public static final String TOP_MENU_CUSTOM_SCHEME_MEMBER = TOP_MENU_SCHEME_PATH + "member/";
    public static final String TOP_MENU_CUSTOM_SCHEME_WEB = TOP_MENU_SCHEME_PATH + "webview/";
    public static final String TOP_MENU_CUSTOM_SCHEME_QR_READER = TOP_MENU_SCHEME_PATH + "qrreader/";
    public static final String TOP_MENU_CUSTOM_SCHEME_JAN_READER = TOP_MENU_SCHEME_PATH + "janreader/";
    public static final String TOP_MENU_CUSTOM_SCHEME_CAMERA = TOP_MENU_SCHEME_PATH + "camera/";
    public static final String TAB_NAME_MAP = "map";
    public static final String TAB_NAME_SHOP_LIST = "shopList";
    public static final String TOP_WEB_ROOT_INTENT_KEY = "1";

    public static final int API_POINT = 20000;

    /**
     * These are not final, and the colours are 0x-prefixed hex text that Color.parseColor rejects;
     * Integer.decode accepts it, giving 14429722 for the back colour. The alphas use a 0-255
     * scale, so 179 is about 70% opacity and 60 about 24%.
     */
    public static String LINK_AREA_BACK_COLOR = "0xDC2E1A";
    public static String LINK_AREA_BORDER_COLOR = "0xFF0000";
    public static int LINK_AREA_BORDER_ALPHA = 179;
    public static int LINK_AREA_BACK_ALPHA = 60;
    public static float LINK_AREA_BORDER_WIDTH = 1;
    /**
     * Widths are stored as text and joined to the extension, so OSHIRASE_IMAGE_FILE_640 +
     * OSHIRASE_IMAGE_FILE_EXTENSION gives 640.jpg.
     */
    public static final String OSHIRASE_IMAGE_FILE_EXTENSION = ".jpg";
    public static final String OSHIRASE_IMAGE_FILE_320 = "320";
    public static final String OSHIRASE_IMAGE_FILE_640 = "640";
    public static final String OSHIRASE_IMAGE_FILE_960 = "960";
    public static final int YES = 1;
    public static final int NO = 0;
    public static final String UNIQLO = "※チラシに掲載されている一部のアイテムは、店舗の売り場面積等の事情により、取り扱い対象外の店舗もございます。ご注意ください。";
    /**
     * These match Android's DENSITY_LOW, MEDIUM, HIGH, XHIGH and XXHIGH, and pair in order with
     * the ldpi to xxhdpi group names.
     */
    public static final int DENSITY_DPI_120 = 120;
    public static final int DENSITY_DPI_160 = 160;
    public static final int DENSITY_DPI_240 = 240;
    public static final int DENSITY_DPI_320 = 320;
    public static final int DENSITY_DPI_480 = 480;
    // エンコーディング変数
    public static final String ENCODING_UTF_8 = "UTF-8";
    /**
     * Both are canonical Java charset names, accepted as written by Charset.forName,
     * String.getBytes and new String.
     */
    public static final String ENCODING_SHIFT_JIS = "Shift_JIS";

    /**
     * The page declares UTF-8 in its meta tag, so it is loaded with UTF-8. It repeats the sentence
     * in ERROR_HTML_MESSAGE rather than referring to it, so editing one leaves the other
     * unchanged.
     */
    public static final String ERROR_HTML = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></head><body style=\"background-color: #ffffff; font-size: 20px; color: #000000; text-align: center; margin-top: 20px;\">通信に失敗しました。電波状態の良いところで再度ご確認ください。</body>";

    public static final String ERROR_HTML_MESSAGE = "通信に失敗しました。電波状態の良いところで再度ご確認ください。";

    // ジオコーディングの国コード
    public static final String GEOCODE_COUNTRY_CODE_JP = "JP";
}
