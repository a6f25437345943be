/*
 * Coordinates indoor positioning on Android around one shared singleton. After initializeSdk and
 * setToken, doNextAction reads a set of boolean flags and starts the next step: downloading the
 * beacon-to-map list, map data, the positioning map and notification rules; initializing,
 * suspending or terminating the positioning engine; and starting batch uploads. Beacon and sensor
 * input feeds the engine and a MapDetector, and a change of detected map resets the map state
 * through setDetectedMap. Worker objects report back through the static send* helpers, which post
 * Messages to mainHandler, so the end* callbacks and flag changes run on the main looper. Each
 * position is converted to display coordinates, then uploaded or appended to a file, and checked
 * against notification areas.
 */
package jp.co.draratro.ips.ippf.sdk;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPPF SDKのメインクラス（シングルトン）
 */

@SuppressWarnings("unused")
public class IppfLib {

    private static final String VERSION = "0.3.2.0";
    private static final String LOG = "IppfLib";

    /**
     * プロファイル名（本番用）
     */
    public static final String PROFILE_DEFAULT = "production";

    /**
     * プロファイル名（ST環境）
     */
    public static final String PROFILE_ST = "st";

    /**
     * デフォルトのアップロード間隔
     */
    public static final int DEFAULT_UPLOAD_INTERVAL = 1; // 1秒

    /**
     * 最大のアップロード間隔
     */
    public static final int MAX_UPLOAD_INTERVAL = 24 * 60 * 60; // 1日

    /**
     * デフォルトのバッファサイズ
     */
    @SuppressWarnings("WeakerAccess")
    public static final int DEFAULT_BUFFER_SIZE = 4 * 1024 * 1024; // 4MB

    /**
     * BUFFER_ALMOST_FULL通知タイミングを決定する閾値
     */
    public static final float BUFFER_ALMOST_FULL_THRESHOLD = 0.8f; // 80%

    /**
     * デフォルトユーザクラス
     */
    public static final String DEFAULT_USER_CLASS = "general";

    /**
     * ビーコン種別：iBeacon
     */
    public static final int BEACON_TYPE_IBEACON = 1;

    /**
     * ビーコン種別：Eddystone
     */
    public static final int BEACON_TYPE_EDDYSTONE = 2;

    // 内部のサーバURL
    protected static final String API_SERVER_URL_DEFAULT = "https://api.positioning.example/v0";
    /**
     * Alternative API base URLs. ConfigBuilder.profile chooses one, and the URL_* formats below
     * append account and map paths to it.
     */
    protected static final String API_SERVER_URL_STAGING = "https://apistg.devpositioning.example/v0";
    protected static final String API_SERVER_URL_TEST = "https://apitest.devpositioning.example/v0";
    protected static final String API_SERVER_URL_IDEV = "https://apiidev.devpositioning.example/v0";
    protected static final String API_SERVER_URL_ST = "https://apist.devpositioning.example/v0";
    protected static final String API_SERVER_URL_POC = "https://apipoc.devpositioning.example/v0";

    /**
     * WebSocket base URLs for the upload connection. initializeSdk appends
     * "/accounts/<account>/users/" to the chosen one and gives the result to both uploaders. The
     * sensor and controlled profiles differ from their base profile only in this URL.
     */
    protected static final String IPDP_SERVER_URL_DEFAULT = "wss://ipd.positioning.example/v0";
    protected static final String IPDP_SERVER_URL_STAGING = "wss://ipdstg.devpositioning.example/v0";
    protected static final String IPDP_SERVER_URL_TEST = "wss://ipdtest.devpositioning.example/v0";
    protected static final String IPDP_SERVER_URL_TEST_SENSOR = "wss://ipdtest.devpositioning.example/v0s";
    protected static final String IPDP_SERVER_URL_TEST_CONTROLLED = "wss://ipdtest.devpositioning.example/v0c";
    protected static final String IPDP_SERVER_URL_IDEV = "wss://ipdidev.devpositioning.example/v0";
    protected static final String IPDP_SERVER_URL_IDEV_SENSOR = "wss://ipdidev.devpositioning.example/v0s";
    protected static final String IPDP_SERVER_URL_IDEV_CONTROLLED = "wss://ipdidev.devpositioning.example/v0c";
    protected static final String IPDP_SERVER_URL_ST = "wss://ipdst.devpositioning.example/v0";
    protected static final String IPDP_SERVER_URL_POC = "wss://ipdpoc.devpositioning.example/v0";
    protected static final String IPDP_SERVER_URL_POC_SENSOR = "wss://ipdpoc.devpositioning.example/v0s";
    protected static final String IPDP_SERVER_URL_POC_CONTROLLED = "wss://ipdpoc.devpositioning.example/v0c";

    /**
     * Extra profile names that ConfigBuilder.profile accepts besides the two public ones. Any
     * other string makes it throw IllegalArgumentException.
     */
    protected static final String PROFILE_TEST = "test";
    protected static final String PROFILE_TEST_SENSOR = "test_sensor";
    protected static final String PROFILE_TEST_CONTROLLED = "test_controlled";
    protected static final String PROFILE_STAGING = "staging";
    protected static final String PROFILE_IDEV = "idev";
    protected static final String PROFILE_IDEV_SENSOR = "idev_sensor";
    protected static final String PROFILE_IDEV_CONTROLLED = "idev_controlled";
    protected static final String PROFILE_POC = "poc";
    protected static final String PROFILE_POC_SENSOR = "poc_sensor";
    protected static final String PROFILE_POC_CONTROLLED = "poc_controlled";

    /**
     * Compared with Config.debugMode in both inputSensorData and inputBeaconData. With "sensor",
     * raw input is always queued for upload. With "controlled", it is queued only while
     * processClientControlMsg has set controlUploadSensorData.
     */
    protected static final String DEBUG_MODE_SENSOR = "sensor";
    protected static final String DEBUG_MODE_CONTROLLED = "controlled";

    // 自己位置判定のタイミング
    // 30秒
    private static final int MAP_DETECTION_INTERVAL_MS = 30 * 1000;
    // ダウンロード失敗時のリトライ間隔
    // 15秒
    private static final int RETRY_INTERVAL_MS = 15 * 1000;

    // アップロード種別
    private static final int UPLOAD_TYPE_REALTIME = 0;
    /**
     * Carried in upload messages to tell the two uploaders apart. mainHandler saves unsent data
     * only for the realtime type and ends a batch only for the batch type.
     */
    private static final int UPLOAD_TYPE_BATCH = 1;

    // ダウンロード種別
    private static final int DOWNLOAD_TYPE_BEACON_LIST = 0;
    /**
     * Download type tags are returned unchanged in DownloadResultMsg.type, and mainHandler uses
     * them to choose which end* method handles the result.
     */
    private static final int DOWNLOAD_TYPE_MAP_DATA = 1;
    // urlを取得するために先にmapdataをダウンロードする
    private static final int DOWNLOAD_TYPE_POSITIONING_MAP = 2;
    /**
     * Notification rules take two requests: first the list of rules for the map, then the rule
     * document that one entry's url points to.
     */
    private static final int DOWNLOAD_TYPE_LIST_NOTIFICATION_RULES = 3;
    private static final int DOWNLOAD_TYPE_NOTIFICATION_RULE = 4;


    // データ格納用，キャッシュ用のディレクトリ
    private static final String FILE_DIR = "ippflib/c";
    /**
     * Both directories are relative to context.getFilesDir(). FILE_DIR holds downloaded cache
     * files. DATA_DIR holds pending upload files, and its total size is what the buffer state
     * measures.
     */
    private static final String DATA_DIR = "ippflib/d";

    // キャッシュファイル名のフォーマット
    private static final String FILE_BEACON_LIST = "%s/beacon2map-%s.tsv";
    // mapIdは32桁固定
    private static final String FILE_POSITIONING_MAP = "%s/pmap-%s.json";

    // データファイル名のフォーマット
    private static final String DATA_FILE_MEASURED = "%s/pd-%s-%s-%016x.bin";
    /**
     * The last field is a millisecond timestamp (plus a probe offset) printed as 16 zero-padded
     * hex digits. For example, 1000 becomes "00000000000003e8".
     */
    private static final String DATA_FILE_SENSOR = "%s/sd-%s-%s-%016x.bin";
    /**
     * startBatchUpload checks which of these prefixes a file name starts with, and so picks
     * measured or sensor upload.
     */
    private static final String PREFIX_DATA_FILE_MEASURED = "pd";
    private static final String PREFIX_DATA_FILE_SENSOR = "sd";
    // ファイル名からuserId, mapId, 0埋め連番を取り出すための正規表現
    // userId, mapIdは32桁固定
    // 0埋め連番は16桁
    private static final String REGEXP_DATA_FILE =
            "([ps]d)-([0-9a-f]{32})-([0-9a-f]{32})-[0-9a-f]+.bin$";
    /**
     * String.format inserts the user id here. Callers pass only ids that passed checkId, so the
     * inserted text is plain hex. Group 2 captures the user and group 3 the map id, for both this
     * pattern and REGEXP_DATA_FILE.
     */
    private static final String REGEXP_DATA_FILE_USER =
            "([ps]d)-(%s)-([0-9a-f]{32})-[0-9a-f]+.bin$";

    // 空きファイル名を探す最大回数
    private static final int MAX_FILE_SEQ_SEARCH = 100;
    // 追記する測位結果ファイルの最大サイズ
    private static final int MAX_MEASURED_DATA_FILE_SIZE = 86400;
    // バッチアップロードで一度に読み込むサイズ
    private static final int BATCH_UPLOAD_MEASURED_SIZE = 86400;
    /**
     * A sensor data file is read only once, up to this many bytes, while measured files are read
     * in BATCH_UPLOAD_MEASURED_SIZE chunks until end of file.
     */
    private static final int BATCH_UPLOAD_SENSOR_SIZE = 204800;
    // センサー情報を送信するキューの件数
    private static final int SENSOR_DATA_UPLOAD_THRESHOLD = 5120;

    // URL組み立て用
    // %1$s APIサーバURL
    // %2$s account
    private static final String URL_GET_BEACON_TO_MAP_LIST =
            "%s/accounts/%s/beacon2maplist";
    // %1$s APIサーバURL
    // %2$s account
    // %3$s mapId
    private static final String URL_GET_LATEST_MAP_DATA =
            "%s/accounts/%s/maps/%s/latest";
    // %1$s manufacturer
    // %2$s device
    // %3$s model
    private static final String URL_GET_LATEST_MAP_DATA_PARAM_DEVICE =
            "manufacturer=%s&device=%s&model=%s";
    // %1$s userclass
    private static final String URL_GET_LATEST_MAP_DATA_PARAM_USER_CLASS =
            "userclass=%s";
    // %1$s APIサーバURL
    // %2$s account
    // %3$s mapId
    private static final String URL_LIST_NOTIFICATION_RULES =
            "%s/accounts/%s/maps/%s/notificationrules";

    /**
     * 位置が飛んだと判定する閾値
     */
    public static final float POSITION_JUMP_THRESHOLD = 5.0f;

    /**
     * 履歴文字列キーの最大保持数
     */
    public static final int HISTORY_WINDOW_SIZE = 900;

    /**
     * 進行方向とAzimuthが異なるものを除外するためのマージン（度）
     */
    public static final float AZIMUTH_MARGIN = 45;

    // IppfLibのインスタンス
    private static final IppfLib instance = new IppfLib();

    /**
     * Returns the one eagerly created instance. All SDK state lives in its fields, so every caller
     * shares the same initialization, token and map state.
     */
    public static IppfLib getInstance() {
        return instance;
    }

    // Eddystoneのサービス識別子
    private static final ParcelUuid BLE_SERVICE_UUID_EDDYSTONE =
            ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    // ManufacturerIDのAppleの値
    private static final int BLE_MANUFACTURER_ID_APPLE = 0x4C;

    // accountとuserId（16進32桁）の正規表現
    private static final Pattern idPattern = Pattern.compile("^[0-9a-f]{32}$");
    // トークン（JWT形式）の正規表現
    private static final Pattern tokenPattern =
            Pattern.compile("^[=A-Za-z0-9_-]+\\.[=A-Za-z0-9_-]+\\.[=A-Za-z0-9_-]+$");
    // beacon2mapにキーに使われる値は偶数の16進数
    private static final Pattern hexPattern = Pattern.compile("^([0-9a-f][0-9a-f])+$");

    // バッファサイズ
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    // IPD個別測位エンジン
    private final InLocEngine inLocEngine = InLocEngine.getInstance();

    // 初期化済みフラグ
    private boolean initialized = false;
    // Tokenが設定されたフラグ
    private boolean tokenAvailable = false;
    // 一時停止モードのフラグ
    private boolean paused = false;
    // beacon2mapリストが取得済
    private boolean beaconListAvailable = false;
    // マップが検出済
    private boolean mapDetected = false;
    // マップデータが取得済
    private boolean mapAvailable = false;
    // ノーティフィケーションルールが取得済
    private boolean notificationRuleAvailable = false;
    // 個別測位エンジンが初期化済
    private boolean engineInitialized = false;
    // 個別測位エンジンが一時停止中
    private boolean engineSuspended = false;
    // ユーザによるアップロードの有効／無効
    private boolean uploadEnabled = false;
    // 自己位置測位が有効
    private boolean positioningEnabled = false;
    // センサー情報をアップロードするか（controlledモード）
    private boolean controlUploadSensorData = false;
    // 個別測位エンジンが開始されて最初の測位
    private boolean afterEngineStarted = false;
    // 個別測位エンジンが再開されたあとの最初の測位
    private boolean afterEngineRestarted = false;
    // ビーコンリストダウンロード中
    private boolean downloadingBeaconList = false;
    // マップデータダウンロード中
    private boolean downloadingMapData = false;
    // ノーティフィケーションルールダウンロード中
    private boolean downloadingNotificationRule = false;
    // 個別測位エンジン初期化中
    private boolean initializingEngine = false;
    // 個別測位エンジン終了中
    private boolean terminatingEngine = false;
    // doNextActionのスケジュール済
    private boolean doNextActionScheduled = false;
    // 自己位置判定のスケジュール済
    private boolean mapDetectionScheduled = false;
    // マップデータ再取得要求あり
    private boolean mapDownloadRequested = false;

    // initializeSdkで設定される値
    // アカウントIDとトークン
    private String account, token;
    // ユーザID
    private String user;
    // マップID
    private String mapId;
    // initializeSdkで設定されるコールバック
    private IppfLibListener callback;
    // initializeSdkで設定されるContext
    private Context context;

    // initializeSdkで設定されるプロパティ
    private Config config;

    // ビーコン情報からマップIDを取得するためのHashMap
    // key: type + id
    // value: マップID
    private HashMap<String, String> beaconToMap;

    // マップデータ
    private MapData mapData;
    /**
     * Areas and rules read by checkNotification. endDownloadNotificationRule replaces the whole
     * object only after a full successful parse. It is an empty object, with null arrays, when the
     * map has no rule url.
     */
    private NotificationAreaRule notificationAreaRule;

    // 測位エンジンのデフォルトのチューニングパラメータ
    private static final double[] DEFAULT_TUNE_PARAMS = {
            0.05, 100, 100, 0, 1225, 1225, 1225, 500, 0.76,
            -1.0, 0.01, 100, 1.0, 200, 50000, 0, 0, 0,
            0, 0, 0, 0, 0.1, 0.1, 0.1, 0.001,
            0.1, 0, 0, 0, 0, 2.0, 1.0,
            2.0, 5.0, 500, 900, 0.1, 1.0, -70, 12, 3
    };
    /**
     * Second block of engine parameters, placed after DEFAULT_TUNE_PARAMS (42 values) when a map
     * supplies "tune_params2" with exactly these 8 entries.
     */
    private static final double[] DEFAULT_TUNE_PARAMS2 = {
            0.0, 0.000001, 0.3, 10.0, 0.5, 0.00001, 0.0, 0.0
    };
    /**
     * Only the length of this block is used. Server values fill it, and the combined tuneParams
     * array then holds 42 + 8 + 1 = 51 values.
     */
    private static final double[] DEFAULT_TUNE_PARAMS3 = {
            0.0
    };

    // ダウンローダ
    private FileDownloader beaconListDownloader, mapDataDownloader, notificationDownloader;

    // アップローダ
    private DataUploader realtimeUploader, batchUploader;

    // バッファの状態
    public enum BufferState {
        /**
         * updateBufferState maps saved bytes to these states. NOT_EMPTY is stored but never
         * reported to the listener.
         */
        EMPTY, NOT_EMPTY, ALMOST_FULL, FULL
    }

    // バッファの状態
    private BufferState bufferState = BufferState.NOT_EMPTY;

    // 測位結果を保存するファイル
    private File measuredDataFile = null;
    // バッチアップロード中のフラグ
    private boolean batchUploading = false;

    // 速度計算用のバッファのサイズ
    public static final int VELOCITY_WINDOW_SIZE = 5;
    /**
     * Velocity is computed only when the window holds more than 3 positions, that is 4 or 5 of
     * them.
     */
    public static final int VELOCITY_WINDOW_MIN_SIZE = 3;

    // 速度計算用のバッファ
    private ArrayList<Coordinate2> velocityWindow = new ArrayList<>();

    // 履歴文字列キーを保存するかどうかのフラグ
    private boolean useHistoryWindow = false;
    // 履歴文字列キー登録リスト
    private LinkedList<String> historyWindow = new LinkedList<>();
    /**
     * Counts entries in historyWindow up to HISTORY_WINDOW_SIZE. It decides whether a new entry
     * evicts the oldest, and historyLength sizes the StringBuilder.
     */
    private int historyWindowSize = 0;
    // 履歴文字列の合計文字数
    private int historyLength = 0;
    /**
     * サーバとの時刻の差分
     */
    private long timeDiff = 0; // millis
    // アップロードデータのバッファ
    private SensorDataQueue sensorDataQueue = new SensorDataQueue();
    // キャリブレーションが完了したかのフラグ
    private boolean calibrated = false;
    // マップ検出部
    private MapDetector mapDetector;
    // ダウンロードした情報
    private String downloadedMapId = null;
    private String downloadedMapFilePath = null;
    /**
     * Running total of pending upload bytes. It is seeded from a scan of DATA_DIR in
     * initializeSdk, increased by each save, decreased in endBatchUpload, and compared against
     * bufferSize before every write.
     */
    private Integer savedDataSize = 0;



    /**
     * コンストラクタ
     */
    private IppfLib() {
        super();
        // A detector with default timing exists before initialization. initializeSdk replaces it
        // on every call, which discards beacons queued in an earlier session.
        mapDetector = new MapDetector();
    }

    /**
     * 設定情報
     */
    public static class Config {
        /**
         * Defaults select the production servers, no API key, a random client id, and all modes
         * off. The fields are protected, so applications change them only through ConfigBuilder.
         */
        protected String ipdpServerUrl = IPDP_SERVER_URL_DEFAULT;
        protected String apiServerUrl = API_SERVER_URL_DEFAULT;
        protected String apiKey = null;
        protected String clientId = null;
        protected boolean notificationMode = false;
        protected boolean uploadAllMode = false;
        protected String userClass = null;
        protected String debugMode = null;
        /**
         * When set by mapDetectorParameters, initializeSdk builds the MapDetector from the four
         * values below instead of its built-in constants.
         */
        protected boolean mapDetectorParametersAvailable = false;
        protected int slopeThresholdMs = 0;
        protected int evaluationPeriodMs = 0;
        protected double detectionDistanceThreshold = 0;
        protected double walkingSpeed = 0;

        /**
         * Instances are created by ConfigBuilder, which edits this single object in place.
         */
        protected Config() {
        }
    }

    /**
     * Fluent setters write into one Config, and build returns that same object. Calling a setter
     * after build therefore still changes the Config already handed out.
     */
    public static class ConfigBuilder {
        protected Config config = new Config();

        /**
         * Sets the upload and API server URLs as a pair. The sensor and controlled variants share
         * the API server of their base profile. A null or unknown name throws
         * IllegalArgumentException before any field changes.
         */
        public ConfigBuilder profile(String profile) throws IllegalArgumentException {
            if (profile == null) {
                throw new IllegalArgumentException();
            }
            if (profile.equals(PROFILE_DEFAULT)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_DEFAULT;
                config.apiServerUrl = API_SERVER_URL_DEFAULT;
            } else if (profile.equals(PROFILE_STAGING)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_STAGING;
                config.apiServerUrl = API_SERVER_URL_STAGING;
            } else if (profile.equals(PROFILE_TEST)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_TEST;
                config.apiServerUrl = API_SERVER_URL_TEST;
            } else if (profile.equals(PROFILE_TEST_SENSOR)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_TEST_SENSOR;
                config.apiServerUrl = API_SERVER_URL_TEST;
            } else if (profile.equals(PROFILE_TEST_CONTROLLED)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_TEST_CONTROLLED;
                config.apiServerUrl = API_SERVER_URL_TEST;
            } else if (profile.equals(PROFILE_IDEV)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_IDEV;
                config.apiServerUrl = API_SERVER_URL_IDEV;
            } else if (profile.equals(PROFILE_IDEV_SENSOR)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_IDEV_SENSOR;
                config.apiServerUrl = API_SERVER_URL_IDEV;
            } else if (profile.equals(PROFILE_IDEV_CONTROLLED)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_IDEV_CONTROLLED;
                config.apiServerUrl = API_SERVER_URL_IDEV;
            } else if (profile.equals(PROFILE_ST)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_ST;
                config.apiServerUrl = API_SERVER_URL_ST;
            } else if (profile.equals(PROFILE_POC)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_POC;
                config.apiServerUrl = API_SERVER_URL_POC;
            } else if (profile.equals(PROFILE_POC_SENSOR)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_POC_SENSOR;
                config.apiServerUrl = API_SERVER_URL_POC;
            } else if (profile.equals(PROFILE_POC_CONTROLLED)) {
                config.ipdpServerUrl = IPDP_SERVER_URL_POC_CONTROLLED;
                config.apiServerUrl = API_SERVER_URL_POC;
            } else {
                throw new IllegalArgumentException();
            }
            return this;
        }

        /**
         * Passed unchanged to every token-authenticated download and to both uploaders. Null is
         * accepted.
         */
        public ConfigBuilder apiKey(String apiKey) {
            config.apiKey = apiKey;
            return this;
        }

        /**
         * initializeSdk rejects a non-null value that is not 32 lowercase hex digits, and converts
         * a valid one into the 16-byte id given to the uploaders.
         */
        public ConfigBuilder clientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        /**
         * Only when true does doNextAction fetch notification rules, so checkNotification never
         * finds rules available otherwise.
         */
        public ConfigBuilder notificationMode(boolean notificationMode) {
            config.notificationMode = notificationMode;
            return this;
        }

        /**
         * When true, startBatchUpload matches data files of any user instead of only the current
         * user.
         */
        public ConfigBuilder uploadAllMode(boolean uploadAllMode) {
            config.uploadAllMode = uploadAllMode;
            return this;
        }

        /**
         * When non-null, it is URL-encoded and appended as "userclass" to the map data query.
         */
        public ConfigBuilder userClass(String userClass) {
            config.userClass = userClass;
            return this;
        }

        /**
         * Only "sensor" and "controlled" have an effect. Any other value, including null, disables
         * uploading raw sensor and beacon input.
         */
        public ConfigBuilder debugMode(String debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        /**
         * Values are stored without checks. For example, a zero evaluation period makes
         * MapDetector.detect evaluate on every call after its first.
         */
        public ConfigBuilder mapDetectorParameters(int slopeThresholdMs,
                                                   int evaluationPeriodMs,
                                                   double detectionDistanceThreshold,
                                                   double walkingSpeed) {
            config.mapDetectorParametersAvailable = true;
            config.slopeThresholdMs = slopeThresholdMs;
            config.evaluationPeriodMs = evaluationPeriodMs;
            config.detectionDistanceThreshold = detectionDistanceThreshold;
            config.walkingSpeed = walkingSpeed;
            return this;
        }

        /**
         * Returns the same Config object that later setter calls on this builder keep changing.
         */
        public Config build() {
            return config;
        }
    }

    /**
     * 初期化処理
     *
     * @param account    アプリIDを指定する
     * @param user       ユーザIDを指定する
     * @param callback   コールバックを指定する
     * @param context    Contextを指定する
     * @param config     設定情報
     * @throws IllegalArgumentException 入力値が不正であるか、必須の値が指定されていない時
     * @throws IllegalStateException    SDKが既に初期化済であるとき
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void initializeSdk(
            String account, String user, IppfLibListener callback, Context context, Config config)
            throws IllegalArgumentException, IllegalStateException {
        Log.d(LOG, "initializeSdk");
        // A second call without finalizeSdk throws, so uploaders and the engine are never started
        // twice.
        if (initialized) {
            throw new IllegalStateException();
        }
        // Account and user must be exactly 32 lowercase hex digits. Callback, context and config
        // are required, and clientId is optional but checked when present.
        if (!checkId(account) || !checkId(user) || callback == null || config == null || context == null ||
                (config.clientId != null && !checkId(config.clientId))) {
            throw new IllegalArgumentException();
        }

        this.account = account;
        this.user = user;
        this.callback = callback;
        this.context = context;
        this.config = config;
        // Every downloader and uploader gets mainHandler, so their results are handled by
        // handleMessage on the main looper.
        this.beaconListDownloader = new FileDownloader(mainHandler);
        this.mapDataDownloader = new FileDownloader(mainHandler);
        this.notificationDownloader = new FileDownloader(mainHandler);
        this.realtimeUploader = new DataUploader(UPLOAD_TYPE_REALTIME, mainHandler);
        this.batchUploader = new DataUploader(UPLOAD_TYPE_BATCH, mainHandler);

        if (this.config.mapDetectorParametersAvailable) {
            this.mapDetector = new MapDetector(
                    this.config.slopeThresholdMs,
                    this.config.evaluationPeriodMs,
                    this.config.detectionDistanceThreshold,
                    this.config.walkingSpeed);
        } else {
            this.mapDetector = new MapDetector();
        }

        // Set before the directory and size steps below, because getDataSizeInBuffer returns -1
        // while initialized is false.
        initialized = true;
        uploadEnabled = true;

        // The mkdirs results are ignored. If a directory cannot be created, the size methods and
        // file saves find it missing later.
        File fileCacheDir = new File(context.getFilesDir(), FILE_DIR);
        if (!fileCacheDir.exists()) {
            fileCacheDir.mkdirs();
        }
        File fileDataDir = new File(context.getFilesDir(), DATA_DIR);
        if (!fileDataDir.exists()) {
            fileDataDir.mkdirs();
        }

        // The engine receives the handler for its results and the app files directory for its own
        // storage.
        inLocEngine.start(mainHandler, context.getFilesDir().getAbsolutePath());

        String urlUsers = String.format("%s/accounts/%s/users/", this.config.ipdpServerUrl, this.account);
        String apiKey = this.config.apiKey;
        byte[] hashId;
        // With a clientId, "0aff..." becomes the bytes {0x0a, 0xff, ...}. Without one, a new
        // random 16-byte id is generated on every initialization.
        if (this.config.clientId != null) {
            hashId = hexToBytes(this.config.clientId);
        } else {
            Random random = new Random();
            hashId = new byte[16];
            random.nextBytes(hashId);
        }

        // Both uploaders connect to the same users URL with the same key, id and user. Only the
        // type passed to their constructors tells them apart in messages.
        realtimeUploader.start(urlUsers, apiKey, hashId, this.user, context.getFilesDir());
        batchUploader.start(urlUsers, apiKey, hashId, this.user, context.getFilesDir());

        // These flags are cleared here because finalizeSdk does not reset them.
        batchUploading = false;
        doNextActionScheduled = false;
        mapDetectionScheduled = false;

        // Clearing the append target makes the first saveMeasuredDataAppend choose a fresh file.
        measuredDataFile = null;

        // Files left from an earlier session are counted. State is set without notifying, and a
        // non-EMPTY state lets doNextAction start uploading those files once a token is set.
        savedDataSize = getDataSizeInBuffer();
        updateBufferState(savedDataSize, false);
    }

    /**
     * 初期化処理
     *
     * @param account    アプリIDを指定する
     * @param user       ユーザIDを指定する
     * @param callback   コールバックを指定する
     * @param context    Contextを指定する
     * @throws IllegalArgumentException 入力値が不正であるか、必須の値が指定されていない時
     * @throws IllegalStateException    SDKが既に初期化済であるとき
     */
    public void initializeSdk(
            String account, String user, IppfLibListener callback, Context context)
            throws IllegalArgumentException, IllegalStateException {
        // Uses a default Config: production servers, no API key, random client id, all modes off.
        initializeSdk(account, user, callback, context, new ConfigBuilder().build());
    }

    /**
     * 終了処理
     *
     * @throws IllegalStateException SDKが初期化済でないとき
     */
    public void finalizeSdk() throws IllegalStateException {
        Log.d(LOG, "finalizeSdk");
        if (!initialized) {
            throw new IllegalStateException();
        }
        // An interrupt during shutdown is only logged, and the state reset below still runs.
        try {
            inLocEngine.stop();
            realtimeUploader.stop();
            batchUploader.stop();
        } catch (InterruptedException e) {
            Log.d(LOG, "finalizeSdk:interrupted");
        }

        // Clears the flags so that initializeSdk is accepted again. End callbacks that arrive
        // later return early because they check initialized.
        initialized = false;
        tokenAvailable = false;
        paused = false;
        beaconListAvailable = false;
        mapDetected = false;
        mapAvailable = false;
        notificationRuleAvailable = false;
        engineInitialized = false;
        engineSuspended = false;
        uploadEnabled = false;
        positioningEnabled = false;
        controlUploadSensorData = false;
        initializingEngine = false;
        terminatingEngine = false;
        afterEngineStarted = false;
        afterEngineRestarted = false;

        // With callback null, every notify* helper becomes a no-op for messages that are still
        // queued on mainHandler.
        account = null;
        user = null;
        callback = null;
        context = null;
        config = null;
        token = null;
        mapId = null;
        mapData = null;
        notificationAreaRule = null;
        downloadedMapId = null;
        downloadedMapFilePath = null;
    }

    /**
     * トークンを設定する
     *
     * @param tokenStr トークンの文字列
     * @throws IllegalArgumentException 不正なトークンを設定しようとしたとき
     * @throws IllegalStateException    SDKが初期化されていないとき
     */
    public void setToken(String tokenStr) throws IllegalArgumentException, IllegalStateException {
        Log.d(LOG, "setToken");
        if (!initialized) {
            throw new IllegalStateException();
        }
        // A token is accepted only as three non-empty groups of letters, digits, '_', '-' or '='
        // separated by dots. "a.b.c" passes and "a.b" fails.
        if (!checkToken(tokenStr)) {
            throw new IllegalArgumentException();
        }
        // Both uploaders get the token, and doNextAction then starts the beacon list download if
        // it is not yet available.
        this.token = tokenStr;
        tokenAvailable = true;
        realtimeUploader.requestSetToken(token);
        batchUploader.requestSetToken(token);
        doNextAction();
    }

    /**
     * SDKを一時停止状態にする
     *
     * @throws IllegalStateException 未初期化時と既に一時停止中のとき
     */
    public void pause() throws IllegalStateException {
        Log.d(LOG, "pause");
        // Calling pause twice throws, so the paused flag and the engine suspension stay in step.
        if (!initialized || paused) {
            throw new IllegalStateException();
        }
        // doNextAction then suspends a running engine and reports positioning as disabled.
        paused = true;
        doNextAction();
    }

    /**
     * SDKを一時停止状態から復帰する
     *
     * @throws IllegalStateException 未初期化時と一時停止中でないとき
     */
    public void resume() throws IllegalStateException {
        Log.d(LOG, "resume");
        if (!initialized || !paused) {
            throw new IllegalStateException();
        }
        // doNextAction resumes a suspended engine and reports positioning as enabled again if a
        // map is available.
        paused = false;
        doNextAction();
    }

    /**
     * アップロードを無効にする
     *
     * @throws IllegalStateException 未初期化、既に無効の時
     */
    public void disableUpload() throws IllegalStateException {
        Log.d(LOG, "disableUpdate");
        if (!initialized) {
            throw new IllegalStateException();
        }
        if (!uploadEnabled) {
            // 既に無効の時
            throw new IllegalStateException();
        }
        // While uploads are disabled, positioned data and sensor queue dumps are written to
        // DATA_DIR instead of sent, and doNextAction starts no batch upload.
        uploadEnabled = false;
        realtimeUploader.requestDisableUpload();
        batchUploader.requestDisableUpload();
        doNextAction();
    }

    /**
     * アップロードを有効にする
     *
     * @throws IllegalStateException 未初期化、既に有効の時
     */
    public void enableUpload() throws IllegalStateException {
        Log.d(LOG, "enableUpload");
        if (!initialized) {
            throw new IllegalStateException();
        }
        if (uploadEnabled) {
            // 既に有効の時
            throw new IllegalStateException();
        }
        // doNextAction may start a batch upload right away if saved files exist and a token is
        // set.
        uploadEnabled = true;
        realtimeUploader.requestEnableUpload();
        batchUploader.requestEnableUpload();
        doNextAction();
    }

    /**
     * アップロード間隔を設定する
     *
     * @param val 値を秒単位で指定する
     * @throws IllegalArgumentException 0以下、86400（1日）を超える値を指定したとき
     * @throws IllegalStateException    未初期化時
     */
    public void setUploadInterval(int val)
            throws IllegalArgumentException, IllegalStateException {
        Log.d(LOG, "setUploadInterval");
        if (!initialized) {
            throw new IllegalStateException();
        }
        // The allowed range is 1 to 86400 seconds inclusive. For example, 0 and 86401 throw.
        if (val < DEFAULT_UPLOAD_INTERVAL || val > MAX_UPLOAD_INTERVAL) {
            throw new IllegalArgumentException();
        }
        // Only realtime sending uses this interval. Batch uploads are started one file at a time
        // by doNextAction.
        realtimeUploader.setUploadInterval(val);
    }

    /**
     * バッファサイズを設定する
     * バッファサイズを小さくした場合、現在保持しているデータのバイト数をそれ以下の値に
     * したとしても、データが削除されることはない
     *
     * @param val 値をbyte単位で指定する
     * @throws IllegalArgumentException 0より小さい値を指定したとき
     * @throws IllegalStateException    未初期化時
     */
    public void setBufferSize(int val)
            throws IllegalArgumentException, IllegalStateException {
        Log.d(LOG, "setBufferSize");
        if (!initialized) {
            throw new IllegalStateException();
        }
        if (val < 0) {
            throw new IllegalArgumentException();
        }
        // The buffer state is not recalculated here. The new limit applies at the next save or
        // updateBufferState. With 0, the next save is rejected because any write exceeds the
        // limit.
        bufferSize = val;
    }

    /**
     * アップロード対象データのバイト数を取得する
     *
     * @return -1の時、未初期化
     */
    public int getDataSizeInBuffer() {
        Log.d(LOG, "getDataSizeInBuffer");
        if (!initialized) {
            return -1;
        }

        // Sums only regular files directly in DATA_DIR. The long lengths are added into an int by
        // the compound assignment.
        File fileDataDir = new File(context.getFilesDir(), DATA_DIR);
        File[] files = fileDataDir.listFiles();
        int size = 0;
        for (File f : files) {
            if (f.isFile()) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * アップロード対象データを削除する
     *
     * @throws IllegalStateException 未初期化時
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void clearBuffer()
            throws IllegalStateException {
        Log.d(LOG, "clearBuffer");
        if (!initialized) {
            throw new IllegalStateException();
        }
        // Deletes every pending file, including the current append target. saveMeasuredDataAppend
        // notices the missing file and picks a new one.
        File fileDataDir = new File(context.getFilesDir(), DATA_DIR);
        for (File f : fileDataDir.listFiles()) {
            if (f.isFile()) {
                f.delete();
            }
        }
        // The recomputed size is usually 0, so the listener gets EMPTY if the state was anything
        // else.
        savedDataSize = getDataSizeInBuffer();
        updateBufferState(savedDataSize, true);
    }

    /**
     * 他ユーザのアップロード対象データを削除する
     *
     * @param user ユーザID
     * @throws IllegalArgumentException 不正なユーザIDを指定したとき
     * @throws IllegalStateException    未初期化時
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void clearBuffer(String user)
            throws IllegalArgumentException, IllegalStateException {
        Log.d(LOG, "clearBuffer");
        if (!initialized) {
            throw new IllegalStateException();
        }
        if (!checkId(user)) {
            throw new IllegalArgumentException();
        }
        // Files matching this user's naming pattern are kept. Every other regular file in DATA_DIR
        // is deleted, including those of all other users.
        Pattern pattern = Pattern.compile(
                String.format(REGEXP_DATA_FILE_USER, user));

        File fileDataDir = new File(context.getFilesDir(), DATA_DIR);
        File[] files = fileDataDir.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                Matcher matcher = pattern.matcher(f.getName());
                if (!matcher.matches()) {
                    f.delete();
                }
            }
        }
        savedDataSize = getDataSizeInBuffer();
        updateBufferState(savedDataSize, true);
    }

    /**
     * ファイルキャッシュのバイト数を取得する
     *
     * @return -1の時、未初期化
     */
    public int getCachedDataSize() {
        Log.d(LOG, "getCachedDataSize");
        if (!initialized) {
            return -1;
        }

        // Sums the cached beacon lists and positioning maps in FILE_DIR, the same way
        // getDataSizeInBuffer sums DATA_DIR.
        File fileCacheDir = new File(context.getFilesDir(), FILE_DIR);
        File[] files = fileCacheDir.listFiles();
        int size = 0;
        for (File f : files) {
            if (f.isFile()) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * キャッシュデータを削除する
     *
     * @throws IllegalStateException 未初期化時
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void clearCachedData()
            throws IllegalStateException {
        Log.d(LOG, "clearCachedData");
        if (!initialized) {
            throw new IllegalStateException();
        }
        // Only the files are removed. In-memory state such as beaconToMap and beaconListAvailable
        // stays as it is.
        File fileCacheDir = new File(context.getFilesDir(), FILE_DIR);
        for (File f : fileCacheDir.listFiles()) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * センサー情報を入力する
     *
     * @param event センサー情報
     * @throws IllegalArgumentException SensorEventに値を格納せずに渡したとき
     * @throws IllegalStateException    未初期化時
     */
    public void inputSensorData(SensorEvent event)
            throws IllegalArgumentException, IllegalStateException {
        // A null event throws IllegalArgumentException before the initialization check, which the
        // SensorEventData overload performs next.
        if (event == null) {
            throw new IllegalArgumentException();
        }

        IppfLib.SensorEventData data = new IppfLib.SensorEventData();
        data.type = event.sensor.getType();
        data.timestamp = event.timestamp;
        // Copies the values into a new array, so later changes to the caller's event do not affect
        // queued data.
        data.values = new float[event.values.length];
        System.arraycopy(event.values, 0, data.values, 0, event.values.length);

        inputSensorData(data);
    }

    /**
     * センサー情報を入力する
     *
     * @param data センサー情報
     * @throws IllegalArgumentException DataSensorEventに値を格納せずに渡したとき
     * @throws IllegalStateException    未初期化時
     */
    public void inputSensorData(SensorEventData data)
            throws IllegalArgumentException, IllegalStateException {
        // The null check comes before the state check, so a null argument throws
        // IllegalArgumentException even before initialization.
        if (data == null) {
            throw new IllegalArgumentException();
        }
        if (!initialized) {
            throw new IllegalStateException();
        }

        // Input reaches the engine only while it is initialized, not terminating and not paused.
        // Otherwise the engine does not receive it.
        if (engineInitialized && !terminatingEngine && !paused) {
            inLocEngine.requestInputSensorData(data);
        }
        // Debug upload does not depend on engine state, so input can be queued for upload even
        // while the engine is suspended.
        if (DEBUG_MODE_SENSOR.equals(config.debugMode)
                || (DEBUG_MODE_CONTROLLED.equals(config.debugMode) && controlUploadSensorData)) {
            onInputSensorData(data);
        }
    }

    /**
     * ビーコン情報を入力する
     *
     * @param result ビーコン情報
     * @throws IllegalArgumentException ScanResultに値を格納せずに渡したとき
     * @throws IllegalStateException    未初期化時
     */
    public void inputBeaconData(ScanResult result)
            throws IllegalArgumentException, IllegalStateException {
        if (result == null) {
            throw new IllegalArgumentException();
        }
        if (!initialized) {
            throw new IllegalStateException();
        }

        // parse returns null for frames that are neither iBeacon nor Eddystone UID, or whose RSSI
        // is outside -127..126. Such results are dropped without an error.
        BeaconData data = BeaconData.parse(result);
        if (data == null) {
            return;
        }
        inputBeaconData(data);
    }

    /**
     * ビーコン情報を入力する
     *
     * @param data ビーコン情報
     * @throws IllegalArgumentException DataBeaconEventに値を格納せずに渡したとき
     * @throws IllegalStateException    未初期化時
     */
    public void inputBeaconData(BeaconData data)
            throws IllegalArgumentException, IllegalStateException {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        if (!initialized) {
            throw new IllegalStateException();
        }

        // Same rule as for sensor data: the engine gets beacons only while it is running and not
        // paused.
        if (engineInitialized && !terminatingEngine && !paused) {
            inLocEngine.requestInputBeaconData(data);
        }
        if (DEBUG_MODE_SENSOR.equals(config.debugMode)
                || (DEBUG_MODE_CONTROLLED.equals(config.debugMode) && controlUploadSensorData)) {
            onInputBeaconData(data);
        }
        // Every accepted beacon also goes to map detection, even while paused or before a token is
        // set.
        doMapDetection(data);
    }

    /**
     * マップデータを再取得する
     *
     * @throws IllegalStateException マップ未検出時
     */
    public void requestMapData() throws IllegalStateException {
        Log.d(LOG, "requestMapData");
        // Refreshing needs a current map id, so the call fails until a map has been detected.
        if (!mapDetected) {
            throw new IllegalStateException();
        }
        // doNextAction reads the flag and clears it in the same pass. If a map data download is
        // already running, the request is not kept for later.
        mapDownloadRequested = true;
        doNextAction();
    }

    /**
     * Each call compares the flags and starts only work that is missing and not already in
     * progress, so calling it repeatedly does not duplicate requests. The download branch is an
     * if/else chain: at most one new download starts per call, and the next starts when that
     * download's end* method calls doNextAction again.
     */
    private void doNextAction() {
        if (!initialized) {
            return;
        }

        // 各種データダウンロード開始
        if (tokenAvailable && !beaconListAvailable && !downloadingBeaconList) {
            // The beacon list comes first, because map detection needs beaconToMap before any map
            // id can be found.
            startDownloadBeaconList();
        } else if (tokenAvailable && mapDetected &&
                (!mapAvailable || mapDownloadRequested) && !downloadingMapData) {
            // Map data is fetched when it is missing for the detected map, or when requestMapData
            // asked for a refresh.
            startDownloadMapData();
        } else if (config.notificationMode && tokenAvailable && mapDetected &&
                !notificationRuleAvailable && !downloadingNotificationRule) {
            // Notification rules are fetched only in notification mode, and only after the beacon
            // list and map data checks above have started nothing.
            startListNotificationRules();
        }

        // 個別測位エンジン初期化 / 終了
        if (mapDetected && mapAvailable && !engineInitialized && !initializingEngine) {
            // The engine starts once a map and its positioning map are available. It is terminated
            // when either is lost, for example after setDetectedMap.
            startInitializeEngine();
        } else if ((!mapDetected || !mapAvailable) && engineInitialized && !terminatingEngine) {
            startTerminateEngine();
        }

        // Cleared unconditionally, so a refresh request lasts one pass through the download
        // branch.
        if (mapDownloadRequested) {
            mapDownloadRequested = false;
        }

        // 個別測位エンジン中断 / 再開
        if (engineInitialized && !terminatingEngine && !engineSuspended && paused) {
            suspendEngine();
        } else if (engineInitialized && !terminatingEngine && engineSuspended && !paused) {
            resumeEngine();
        }

        // 自己位置測位有効 / 無効
        boolean newPositioningEnabled = (!paused && mapDetected && mapAvailable);
        if (!positioningEnabled && newPositioningEnabled) {
            sendPositioningEnabled(mainHandler);
        } else if (positioningEnabled && !newPositioningEnabled) {
            sendPositioningDisabled(mainHandler);
        }
        positioningEnabled = newPositioningEnabled;

        // 自己位置判定実行
        if (mapDetected && !downloadingMapData) {
            scheduleMapDetection();
        }

        // アップロード開始
        if (bufferState != BufferState.EMPTY &&
                !batchUploading && tokenAvailable && uploadEnabled) {
            startBatchUpload();
        }
    }

    /**
     * doNextAction()を一定時間後に呼ぶようにする
     */
    private void scheduleDoNextAction() {
        // At most one retry is pending at a time. The flag is cleared inside the task before the
        // retry runs. The Timer's task hands the retry to mainHandler, so it runs on the main thread
        // with the other state changes, and each call creates a new Timer.
        if (doNextActionScheduled || !initialized) {
            return;
        }
        doNextActionScheduled = true;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doNextActionScheduled = false;
                        doNextAction();
                    }
                });
            }
        };
        // Each call creates its own Timer, and the task fires once after RETRY_INTERVAL_MS (15000
        // ms).
        Timer timer = new Timer();
        timer.schedule(task, RETRY_INTERVAL_MS);
    }

    /**
     * doMapDetection()を一定時間後に呼ぶようにする
     */
    private void scheduleMapDetection() {
        // The check is only the flag and initialized. Once started, the 30-second loop continues,
        // even after the map is lost, until finalizeSdk clears initialized.
        if (mapDetectionScheduled || !initialized) {
            return;
        }
        Log.d(LOG, "scheduleMapDetection");
        mapDetectionScheduled = true;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mapDetectionScheduled = false;
                        // A null beacon asks the detector to evaluate by time alone. This lets it
                        // report that the user has left a map even when no more known beacons
                        // arrive.
                        doMapDetection(null);
                        scheduleMapDetection();
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, MAP_DETECTION_INTERVAL_MS);
    }

    /**
     * ビーコンリストダウンロード開始
     */
    private void startDownloadBeaconList() {
        Log.d(LOG, "startDownloadBeaconList");
        String url = String.format(URL_GET_BEACON_TO_MAP_LIST, config.apiServerUrl, account);
        // The path is relative, for example "ippflib/c/beacon2map-<account>.tsv", and
        // parseBeaconList resolves it against the files directory.
        String filePath = String.format(FILE_BEACON_LIST, FILE_DIR, account);
        try {
            // If the downloader refuses with IllegalStateException, the download flag stays false
            // and doNextAction is retried in 15 s.
            beaconListDownloader.requestDownload(DOWNLOAD_TYPE_BEACON_LIST,
                    null, url, token, config.apiKey, filePath, context, true);
        } catch (IllegalStateException e) {
            scheduleDoNextAction();
            return;
        }
        // Set only after the request was accepted, so a refused request does not block future
        // attempts.
        downloadingBeaconList = true;
    }

    /**
     * ビーコンリストダウンロード完了
     *
     * @param filePath ダウンロードファイルパス
     * @param result   結果
     */
    private void endDownloadBeaconList(String filePath, int result) {
        Log.d(LOG, "endDownloadBeaconList");
        // The flag is cleared before the initialized check, so a late result after finalizeSdk
        // still leaves it false.
        downloadingBeaconList = false;
        if (!initialized) {
            return;
        }
        // Error handling shared by all end* methods. A permission error clears tokenAvailable,
        // which stops downloads until setToken is called again. An IO error is reported and
        // retried after 15 s. Any other non-success is reported as FATAL and not retried.
        if (result == FileDownloader.ERROR_PERMISSION) {
            // 認証エラー
            tokenAvailable = false;
            notifyAuthenticationError();
            return;
        } else if (result == FileDownloader.ERROR_IO) {
            // 通信エラー
            notifyCommunicationError();
            scheduleDoNextAction();
            return;
        } else if (result != FileDownloader.SUCCESS) {
            Log.d(LOG, "err:endDownloadBeaconList");
            notifyError("FATAL");
            return;
        }

        // A parse failure leaves beaconListAvailable false and does not call doNextAction, so
        // nothing retries until another event calls it.
        try {
            beaconToMap = parseBeaconList(filePath);
        } catch (IOException e) {
            Log.d(LOG, "err:parseBeaconList");
            notifyError("FATAL");
            return;
        }

        beaconListAvailable = true;
        doNextAction();
    }

    /**
     * Each valid line has three tab-separated fields: a 2-hex-digit type, an even-length hex id,
     * and a 32-hex-digit map id. The key is type plus id, which must equal BeaconData.toKeyString.
     * For example, "02", a 32-digit id and a map id give the key "02" followed by the id. Invalid
     * lines are skipped, and a repeated key keeps the later line's map.
     */
    private HashMap<String, String> parseBeaconList(String filePath) throws IOException {
        File file = new File(context.getFilesDir(), filePath);
        // The reader is closed in finally, which also closes the wrapped streams.
        FileInputStream inputStream = new FileInputStream(file);
        InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader reader = new BufferedReader(in);
        HashMap<String, String> map = new HashMap<>();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("\t");
                if (tokens.length != 3 ||
                        !checkHex(tokens[0]) || tokens[0].length() != 2 ||
                        !checkHex(tokens[1]) ||
                        !checkId(tokens[2])) {
                    continue;
                }
                map.put(tokens[0] + tokens[1], tokens[2]);
            }
        } finally {
            reader.close();
        }
        return map;
    }

    /**
     * マップデータダウンロード開始
     */
    private void startDownloadMapData() {
        Log.d(LOG, "startDownloadMapData");
        // The path holds the account and the currently detected map id.
        String url = String.format(URL_GET_LATEST_MAP_DATA, config.apiServerUrl, account, mapId);

        String urlParams = null;
        try {
            // Device fields are URL-encoded, giving a query such as
            // "manufacturer=A&device=b&model=C". If encoding throws before the first format
            // completes, urlParams stays null and the query is omitted.
            urlParams = String.format(URL_GET_LATEST_MAP_DATA_PARAM_DEVICE,
                    URLEncoder.encode(Build.MANUFACTURER, "UTF-8"),
                    URLEncoder.encode(Build.DEVICE, "UTF-8"),
                    URLEncoder.encode(Build.MODEL, "UTF-8"));
            // Adds "&userclass=<encoded>", for example "...&model=C&userclass=general".
            if (config.userClass != null) {
                urlParams += "&" + String.format(URL_GET_LATEST_MAP_DATA_PARAM_USER_CLASS,
                        URLEncoder.encode(config.userClass, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        if (urlParams != null) {
            url += "?" + urlParams;
        }

        try {
            // There is no file path, so the response comes back as bytes in DownloadResultMsg. The
            // map id is passed as param so that the result can be checked against the map current
            // at completion.
            mapDataDownloader.requestDownload(DOWNLOAD_TYPE_MAP_DATA,
                    mapId, url, token, config.apiKey, null, context, false);
        } catch (IllegalStateException e) {
            scheduleDoNextAction();
            return;
        }
        downloadingMapData = true;
    }

    /**
     * マップデータダウンロード完了
     *
     * @param mapId マップID
     * @param result 結果
     * @param data 受信データ
     */
    private void endDownloadMapData(String mapId, int result, byte[] data) {
        Log.d(LOG, "endDownloadMapData");
        // Cleared first, so doNextAction can start a new map download after any outcome below.
        downloadingMapData = false;
        if (!initialized) {
            return;
        }
        if (result == FileDownloader.ERROR_PERMISSION) {
            // 認証エラー
            tokenAvailable = false;
            notifyAuthenticationError();
            return;
        } else if (result == FileDownloader.ERROR_IO) {
            // 通信エラー
            notifyCommunicationError();
            scheduleDoNextAction();
            return;
        } else if (result != FileDownloader.SUCCESS) {
            Log.d(LOG, "err:endDownloadMapData");
            notifyError("FATAL");
            return;
        }

        // If the detected map changed during the download, the result is discarded, and
        // doNextAction fetches data for the new map.
        if (!mapId.equals(this.mapId)) {
            doNextAction();
            return;
        }

        // Parses into a new object. this.mapData is replaced only after every required field
        // parsed, so a failure keeps the previous data.
        MapData newMapData = new MapData();

        JSONObject jsonObject;
        JSONObject mapJsonObject;
        try {
            jsonObject = new JSONObject(new String(data));
            mapJsonObject = jsonObject.getJSONObject("map");
            newMapData.name = mapJsonObject.optString("name", "");
            newMapData.info = mapJsonObject.optString("info", "");
            // Affine matrices as {a,b,c,d,e,f} meaning x' = a·x + b·y + c and y' = d·x + e·y + f.
            // Both default to identity, used when "matrix_p2d" is absent.
            newMapData.matrixP2D = new float[] {1, 0, 0, 0, 1, 0};
            newMapData.matrixD2P = new float[] {1, 0, 0, 0, 1, 0};
            // Only "matrix_p2d" is tested. When it is present, "matrix_d2p" must also exist with 6
            // entries, or a JSONException turns into FATAL.
            if (mapJsonObject.has("matrix_p2d")) {
                JSONArray mp2d = mapJsonObject.getJSONArray("matrix_p2d");
                JSONArray md2p = mapJsonObject.getJSONArray("matrix_d2p");
                for (int i = 0; i < 6; i++) {
                    newMapData.matrixP2D[i] = (float)mp2d.getDouble(i);
                    newMapData.matrixD2P[i] = (float)md2p.getDouble(i);
                }
            }
        } catch (JSONException e) {
            Log.d(LOG, "err:parseMapData");
            notifyError("FATAL");
            return;
        }
        String urlPositioningMap;
        try {
            // Image matrices start as six zeros and stay that way when the response has no "image"
            // section.
            newMapData.matrixI2D = new float[6];
            newMapData.matrixD2I = new float[6];
            if (jsonObject.has("image")) {
                // 画像情報があるとき
                JSONObject imageJsonObject = jsonObject.getJSONObject("image");
                newMapData.imageWidth = imageJsonObject.getInt("width");
                newMapData.imageHeight = imageJsonObject.getInt("height");
                newMapData.imageType = imageJsonObject.getString("type");
                newMapData.imageUrl = imageJsonObject.getString("url");
                JSONArray mi2d = imageJsonObject.getJSONArray("matrix_i2d");
                JSONArray md2i = imageJsonObject.getJSONArray("matrix_d2i");
                for (int i = 0; i < 6; i++) {
                    newMapData.matrixI2D[i] = (float)mi2d.getDouble(i);
                    newMapData.matrixD2I[i] = (float)md2i.getDouble(i);
                }
            } else {
                newMapData.imageWidth = 0;
                newMapData.imageHeight = 0;
                newMapData.imageType = "";
                newMapData.imageUrl = "";
            }
            // A map without a "positioningmap" link gives the error "NO POSITIONING MAP". mapData
            // stays unchanged and positioning cannot start for this map.
            if (!jsonObject.has("positioningmap")) {
                // 測位地図リンクなし
                Log.d(LOG, "err:positioningmap");
                notifyError("NO POSITIONING MAP");
                return;
            }
            JSONObject positioningMapJsonObject = jsonObject.getJSONObject("positioningmap");
            urlPositioningMap = positioningMapJsonObject.getString("url");

            // 測位パラメータ取得
            JSONObject positioningEngine = jsonObject.optJSONObject("positioning_engine");
            if (positioningEngine != null) {
                JSONArray rssiCorrection = positioningEngine.optJSONArray("rssi_correction");
                // rssi_correction is taken only when it has exactly two numbers. Any other length
                // is ignored silently.
                if (rssiCorrection != null && rssiCorrection.length() == 2) {
                    newMapData.rssiCorrection = new double[2];
                    for (int i = 0; i < 2; i++) {
                        newMapData.rssiCorrection[i] = rssiCorrection.getDouble(i);
                    }
                }
                // allParams starts as the 42 + 8 defaults, so any block the server omits still
                // contributes defaults when a later block is combined.
                double[] allParams = new double[DEFAULT_TUNE_PARAMS.length + DEFAULT_TUNE_PARAMS2.length];
                System.arraycopy(DEFAULT_TUNE_PARAMS, 0, allParams, 0, DEFAULT_TUNE_PARAMS.length);
                System.arraycopy(DEFAULT_TUNE_PARAMS2, 0, allParams, DEFAULT_TUNE_PARAMS.length, DEFAULT_TUNE_PARAMS2.length);

                JSONArray tuneParams = positioningEngine.optJSONArray("tune_params");
                // "tune_params" must have exactly 42 entries. If it does, tuneParams becomes those
                // 42 values. Any other length leaves the defaults in allParams.
                if (tuneParams != null && tuneParams.length() == DEFAULT_TUNE_PARAMS.length) {
                    newMapData.tuneParams = new double[DEFAULT_TUNE_PARAMS.length];
                    for (int i = 0; i < DEFAULT_TUNE_PARAMS.length; i++) {
                        allParams[i] = tuneParams.getDouble(i);
                        newMapData.tuneParams[i] = allParams[i];
                    }
                }
                JSONArray tuneParams2 = positioningEngine.optJSONArray("tune_params2");
                if (tuneParams2 != null && tuneParams2.length() == DEFAULT_TUNE_PARAMS2.length) {
                    // Replaces any earlier array with 50 values: the first 42 from allParams
                    // (server values if tune_params was accepted, defaults otherwise), then the 8
                    // from "tune_params2".
                    newMapData.tuneParams = new double[DEFAULT_TUNE_PARAMS.length + DEFAULT_TUNE_PARAMS2.length];
                    System.arraycopy(allParams, 0, newMapData.tuneParams, 0, DEFAULT_TUNE_PARAMS.length);
                    for (int i = 0; i < DEFAULT_TUNE_PARAMS2.length; i++) {
                        allParams[DEFAULT_TUNE_PARAMS.length + i] = tuneParams2.getDouble(i);
                        newMapData.tuneParams[DEFAULT_TUNE_PARAMS.length + i] = allParams[DEFAULT_TUNE_PARAMS.length + i];
                    }
                }
                JSONArray tuneParams3 = positioningEngine.optJSONArray("tune_params3");
                if (tuneParams3 != null && tuneParams3.length() == DEFAULT_TUNE_PARAMS3.length) {
                    // Replaces the array again with 51 values: all 50 from allParams plus the one
                    // "tune_params3" value. With only tune_params3 present, the first 50 are the
                    // defaults.
                    newMapData.tuneParams = new double[DEFAULT_TUNE_PARAMS.length + DEFAULT_TUNE_PARAMS2.length + DEFAULT_TUNE_PARAMS3.length];
                    System.arraycopy(allParams, 0, newMapData.tuneParams, 0, allParams.length);
                    for (int i = 0; i < DEFAULT_TUNE_PARAMS3.length; i++) {
                        newMapData.tuneParams[allParams.length + i] = tuneParams3.getDouble(i);
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(LOG, "err:parseMapData");
            notifyError("FATAL");
            return;
        }

        // The positioning map is fetched only for the first map data of this map. A refresh
        // through requestMapData only updates the metadata and reports it again.
        this.mapData = newMapData;
        if (!mapAvailable) {
            startDownloadPositioningMap(mapId, urlPositioningMap);
        }
        // The listener receives the map metadata before the positioning map has finished
        // downloading.
        notifyMapData(newMapData);
    }

    /**
     * 測位地図のダウンロード開始
     *
     * @param mapId 測位地図のマップID
     * @param url 測位地図のURL
     */
    private void startDownloadPositioningMap(String mapId, String url) {
        Log.d(LOG, "startDownloadPositioningMap");
        // The map is cached as "ippflib/c/pmap-<mapId>.json" and requested without token or API
        // key.
        String filePath = String.format(FILE_POSITIONING_MAP, FILE_DIR, mapId);
        try {
            mapDataDownloader.requestDownload(DOWNLOAD_TYPE_POSITIONING_MAP,
                    mapId, url, null, null, filePath, context, true);
        } catch (IllegalStateException e) {
            scheduleDoNextAction();
            return;
        }
        // Setting the flag again keeps doNextAction from starting another map data download until
        // this one ends.
        downloadingMapData = true;
    }

    /**
     * 測位地図のダウンロード完了
     *
     * @param mapId 地図のマップID
     * @param filePath 測位地図のファイルパス
     * @param result ダウンロード結果
     */
    private void endDownloadPositioningMap(String mapId, String filePath, int result) {
        Log.d(LOG, "endDownloadPositioningMap");
        downloadingMapData = false;
        if (!initialized) {
            return;
        }
        if (result == FileDownloader.ERROR_PERMISSION) {
            // 認証エラー
            tokenAvailable = false;
            notifyAuthenticationError();
            return;
        } else if (result == FileDownloader.ERROR_IO) {
            // 通信エラー
            notifyCommunicationError();
            scheduleDoNextAction();
            return;
        } else if (result != FileDownloader.SUCCESS) {
            Log.d(LOG, "err:endDownloadPositioningMap");
            notifyError("FATAL");
            return;
        }

        // A positioning map for a map that is no longer current is ignored, and doNextAction
        // fetches data for the new one.
        if (!mapId.equals(this.mapId)) {
            doNextAction();
            return;
        }

        // The engine is given this path in startInitializeEngine, and endInitializeEngine compares
        // against it to detect a map change during initialization.
        this.downloadedMapId = mapId;
        this.downloadedMapFilePath = filePath;
        // Positions from a previous map cannot be compared with positions on this one, so the
        // velocity window and area history are cleared. History stays off until notification rules
        // for this map are loaded.
        this.mapAvailable = true;

        // 速度判定用スライドウィンドウをクリア
        velocityWindow.clear();
        // 履歴文字列キーの蓄積を無効にする
        useHistoryWindow = false;
        historyWindow.clear();
        historyWindowSize = 0;
        historyLength = 0;

        doNextAction();
    }

    /**
     * ノーティフィケーションルールリスト取得開始
     */
    private void startListNotificationRules() {
        Log.d(LOG, "startListNotificationRules");
        // Lists the rule entries for the currently detected map using the account's token and API
        // key.
        String url = String.format(URL_LIST_NOTIFICATION_RULES,
                config.apiServerUrl, account, mapId);
        try {
            notificationDownloader.requestDownload(DOWNLOAD_TYPE_LIST_NOTIFICATION_RULES,
                    mapId, url, token, config.apiKey, null, context, false);
        } catch (IllegalStateException e) {
            scheduleDoNextAction();
            return;
        }
        downloadingNotificationRule = true;
    }

    /**
     * ノーティフィケーションルールリスト取得完了
     *
     * @param mapId マップID
     * @param result 結果
     * @param data 受信データ
     */
    private void endListNotificationRules(String mapId, int result, byte[] data) {
        Log.d(LOG, "endListNotificationRules");
        // Cleared first, like the other end* methods, so the flag never stays set after any
        // outcome below.
        downloadingNotificationRule = false;
        if (!initialized) {
            return;
        }
        if (result == FileDownloader.ERROR_PERMISSION) {
            // 認証エラー
            tokenAvailable = false;
            notifyAuthenticationError();
            return;
        } else if (result == FileDownloader.ERROR_IO) {
            // 通信エラー
            notifyCommunicationError();
            scheduleDoNextAction();
            return;
        } else if (result != FileDownloader.SUCCESS) {
            Log.d(LOG, "err:endListNotificationRules");
            notifyError("FATAL");
            return;
        }

        if (!mapId.equals(this.mapId)) {
            doNextAction();
            return;
        }

        // Among the listed rules, the one with the lexicographically smallest name is chosen. For
        // names "b", "a", "c" it picks "a", and on equal names the first one is kept. Its
        // "condition" is read but not used by the code below.
        NotificationRuleUrl ruleUrl = new NotificationRuleUrl();

        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            JSONArray rulesJsonArray = jsonObject.getJSONArray("notificationrules");
            int length = rulesJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject ruleJsonObject = rulesJsonArray.getJSONObject(i);
                String ruleName = ruleJsonObject.getString("notificationrule");
                if (ruleUrl.rule == null || ruleName.compareTo(ruleUrl.rule) < 0) {
                    ruleUrl.rule = ruleName;
                    ruleUrl.condition = ruleJsonObject.optString("condition", null);
                    ruleUrl.url = ruleJsonObject.getString("url");
                }
            }
        } catch (JSONException e) {
            Log.d(LOG, "err:parseNotificationRules");
            notifyError("FATAL");
            return;
        }

        // When no rule has a url, an empty rule set is stored and marked available, so no further
        // rule downloads are tried for this map.
        if (ruleUrl.url == null) {
            notificationAreaRule = new NotificationAreaRule();
            notificationRuleAvailable = true;
            doNextAction();
            return;
        }

        // The second request starts only if rules are not already loaded. Otherwise nothing
        // happens and doNextAction is not called.
        if (!notificationRuleAvailable) {
            startDownloadNotificationRule(mapId, ruleUrl.url);
        }
    }

    private void startDownloadNotificationRule(String mapId, String url) {
        Log.d(LOG, "startDownloadNotificationRule");
        try {
            // The request carries the current map id, not the parameter, and sends no token or API
            // key.
            notificationDownloader.requestDownload(DOWNLOAD_TYPE_NOTIFICATION_RULE,
                    this.mapId, url, null, null, null, context, false);
        } catch (IllegalStateException e) {
            scheduleDoNextAction();
            return;
        }
        downloadingNotificationRule = true;
    }

    private void endDownloadNotificationRule(String mapId, int result, byte[] data) {
        Log.d(LOG, "endDownloadNotificationRule");
        downloadingNotificationRule = false;
        if (!initialized) {
            return;
        }
        if (result == FileDownloader.ERROR_PERMISSION) {
            // 認証エラー
            tokenAvailable = false;
            notifyAuthenticationError();
            return;
        } else if (result == FileDownloader.ERROR_IO) {
            // 通信エラー
            notifyCommunicationError();
            scheduleDoNextAction();
            return;
        } else if (result != FileDownloader.SUCCESS) {
            Log.d(LOG, "err:endDownloadNotificationRule");
            notifyError("FATAL");
            return;
        }

        // A rule document for a map that is no longer current is discarded, and doNextAction
        // fetches rules for the new map.
        if (!mapId.equals(this.mapId)) {
            doNextAction();
            return;
        }

        NotificationAreaRule newNotificationAreaRule = new NotificationAreaRule();
        // エリア名（A + 3桁）のパターン
        Pattern areaNamePattern = Pattern.compile("A[0-9]{3}");
        // A local flag that shadows the field. It is copied to the field only after the whole
        // document parses, so a failure leaves history handling unchanged.
        boolean useHistoryWindow = false;

        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            JSONArray areasJsonArray = jsonObject.getJSONArray("areas");
            NotificationArea[] areas = new NotificationArea[areasJsonArray.length()];
            for (int i = 0; i < areasJsonArray.length(); i++) {
                areas[i] = new NotificationArea();
                JSONObject areaJsonObject = areasJsonArray.getJSONObject(i);
                areas[i].name = areaJsonObject.getString("name");
                JSONArray verticesJsonArray = areaJsonObject.getJSONArray("vertices");
                areas[i].vertices = new Coordinate2[verticesJsonArray.length()];
                for (int j = 0; j < verticesJsonArray.length(); j++) {
                    JSONArray vertexJsonArray = verticesJsonArray.getJSONArray(j);
                    // Each vertex must be an [x, y] pair. Any other length aborts with FATAL and
                    // keeps the previous rule set.
                    if (vertexJsonArray.length() != 2) {
                        Log.d(LOG, "err:notificationrule:vertex");
                        notifyError("FATAL");
                        return;
                    }
                    // Vertices use the same display coordinates as the x and y that
                    // onPositionedData passes to checkNotification.
                    areas[i].vertices[j] = new Coordinate2((float)vertexJsonArray.getDouble(0),
                            (float)vertexJsonArray.getDouble(1));
                }
            }
            JSONArray rulesJsonArray = jsonObject.getJSONArray("rules");
            NotificationRule[] rules = new NotificationRule[rulesJsonArray.length()];
            for (int i = 0; i < rulesJsonArray.length(); i++) {
                rules[i] = new NotificationRule();
                JSONObject ruleJsonObject = rulesJsonArray.getJSONObject(i);
                rules[i].name = ruleJsonObject.optString("name", null);
                JSONArray periodsJsonArray = ruleJsonObject.optJSONArray("periods");
                if (periodsJsonArray != null) {
                    // Periods are given in epoch seconds. checkNotification multiplies them by
                    // 1000 to compare with the current time in milliseconds.
                    rules[i].startTimeInSec = new long[periodsJsonArray.length()];
                    rules[i].endTimeInSec = new long[periodsJsonArray.length()];
                    for (int j = 0; j < periodsJsonArray.length(); j++) {
                        JSONArray periodArray =
                                periodsJsonArray.getJSONArray(j);
                        if (periodArray.length() != 2) {
                            Log.d(LOG, "err:notificationrule:period");
                            notifyError("FATAL");
                            return;
                        }
                        rules[i].startTimeInSec[j] = periodArray.getLong(0);
                        rules[i].endTimeInSec[j] = periodArray.getLong(1);
                    }
                }
                // "history" is required for every rule. A missing value causes FATAL through the
                // JSONException handler.
                String history = ruleJsonObject.getString("history");
                if (areaNamePattern.matcher(history).matches()) {
                    rules[i].areaName = history;
                } else {
                    rules[i].historyPattern = Pattern.compile(history);
                    useHistoryWindow = true;
                }
                // -1 means unchecked: velocity and azimuth conditions apply only when the JSON
                // provides them. The default trigger "once" makes a rule fire at most once per
                // loaded rule set.
                rules[i].velocity = (float)ruleJsonObject.optDouble("velocity", -1);
                rules[i].azimuth = (float)ruleJsonObject.optDouble("azimuth", -1);
                rules[i].trigger = ruleJsonObject.optString("trigger", "once");
                rules[i].message = ruleJsonObject.getString("message");
                rules[i].triggered = false;
            }
            newNotificationAreaRule.areas = areas;
            newNotificationAreaRule.rules = rules;
        } catch (JSONException e) {
            Log.d(LOG, "err:parseNotificationData");
            notifyError("FATAL");
            return;
        } catch (PatternSyntaxException e) {
            Log.d(LOG, "err:parseNotificationData:regexp");
            notifyError("FATAL");
            return;
        }

        this.notificationAreaRule = newNotificationAreaRule;
        notificationRuleAvailable = true;

        // 速度判定用スライドウィンドウをクリア
        velocityWindow.clear();
        // 履歴文字列キーの蓄積を有効にする
        this.useHistoryWindow = useHistoryWindow;
        historyWindow.clear();
        historyWindowSize = 0;
        historyLength = 0;

        doNextAction();
    }

    /**
     * Called for each position with display x and y, direction as azimuth, and raw engine
     * coordinates for velocity. distance is not used. It builds a velocity estimate, finds the
     * containing area, extends the history string, then tests every rule in order.
     */
    void checkNotification(float x, float y, float azimuth, float distance,
                           float rawX, float rawY) {
        if (!mapAvailable || !notificationRuleAvailable) {
            return;
        }
        if (notificationAreaRule == null ||
                notificationAreaRule.areas == null ||
                notificationAreaRule.rules == null) {
            return;
        }

        // Wall-clock milliseconds, compared with rule periods.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Coordinate2 currentPos = new Coordinate2(rawX, rawY);
        // A raw position more than 5 units away from the last one resets the window, so a jump
        // from (0,0) to (6,0) does not count as movement.
        if (velocityWindow.size() > 0 &&
                currentPos.distance(velocityWindow.get(velocityWindow.size() - 1)) >
                        POSITION_JUMP_THRESHOLD) {
            velocityWindow.clear();
        }
        velocityWindow.add(currentPos);
        // Keeps at most the 5 newest positions by dropping the oldest.
        if (velocityWindow.size() > VELOCITY_WINDOW_SIZE) {
            velocityWindow.remove(0);
        }
        double velocity = -1;
        // Mean distance per step between consecutive samples, not per second. For example, 4
        // points 1.0 apart give d = 3 and velocity = 3 / 3 = 1.0. With 3 or fewer points velocity
        // stays -1.
        if (velocityWindow.size() > VELOCITY_WINDOW_MIN_SIZE) {
            double d = 0;
            for (int i = 0; i < velocityWindow.size() - 1; i++) {
                d += velocityWindow.get(i).distance(velocityWindow.get(i + 1));
            }
            velocity = d / (velocityWindow.size() - 1);
        }

        // RayCasting
        String inArea = null;
        // Ray casting toward +x: odd crossings mean the point is inside, and the first matching
        // area in array order wins. For the square (0,0),(10,0),(10,10),(0,10) and the point
        // (5,5), only the edge at x = 10 is crossed, so the count is 1 and the point is inside.
        // Horizontal edges never pass the half-open y test, so the division is not reached for
        // them.
        for (NotificationArea area : notificationAreaRule.areas) {
            int crossCount = 0;
            int vertexCount = area.vertices.length;
            for (int i = 0; i < vertexCount; i++) {
                float x1 = area.vertices[i].x;
                float y1 = area.vertices[i].y;
                float x2 = area.vertices[(i + 1) % vertexCount].x;
                float y2 = area.vertices[(i + 1) % vertexCount].y;
                if (((y1 <= y && y < y2) || (y2 <= y && y < y1)) &&
                        x < x1 + (x2 - x1) * (y - y1) / (y2 - y1)) {
                    crossCount++;
                }
            }
            if (crossCount % 2 == 1) {
                inArea = area.name;
                break;
            }
        }
        // A position outside every area is recorded as "A000".
        if (inArea == null) {
            inArea = "A000";
        }
        String history = null;
        // The newest area is prepended, so visiting A001 and then A002 gives the history
        // "A002A001". The window holds at most 900 entries, and the oldest is dropped at capacity.
        if (useHistoryWindow) {
            historyWindow.addFirst(inArea);
            historyLength += inArea.length();
            if (historyWindowSize >= HISTORY_WINDOW_SIZE) {
                String area = historyWindow.removeLast();
                historyLength -= area.length();
            } else {
                // 履歴を蓄積していく
                historyWindowSize++;
            }
            StringBuilder sb = new StringBuilder(historyLength);
            for (String s : historyWindow) {
                sb.append(s);
            }
            history = sb.toString();
        } else if (inArea.equals("A000")) {
            // 対象エリア外で履歴不要なら意味なしなので
            return;
        }

        // Trigger判定
        for (int i = 0; i < notificationAreaRule.rules.length; i++) {
            // Rules are tested independently, so one position can fire several notifications, one
            // per matching rule.
            NotificationRule rule = notificationAreaRule.rules[i];

            // すでにトリガーされたかをチェック
            if (rule.trigger.equals("once") && rule.triggered) {
                continue;
            }

            // エリアマッチチェック
            if (history != null && rule.historyPattern != null) {
                if (!rule.historyPattern.matcher(history).matches()) {
                    continue;
                }
            } else if (rule.areaName == null || !rule.areaName.equals(inArea)) {
                continue;
            }

            // 速度チェック
            if (rule.velocity != -1) {
                if (velocity == -1) {
                    continue;
                }
                if (velocity > rule.velocity) {
                    continue;
                }
            }

            // 方向チェック
            if (rule.azimuth != -1) {
                // Java's % keeps the sign of the left operand, and Math.abs removes it. For
                // example, azimuth 350 with rule 10 gives 340, which is within 45 degrees of a
                // full turn and passes. 100 with rule 10 gives 90 and fails.
                float azimuthDiff = Math.abs((azimuth - rule.azimuth) % 360);
                if (azimuthDiff > AZIMUTH_MARGIN &&
                        azimuthDiff < 360 - AZIMUTH_MARGIN) {
                    continue;
                }
            }

            // Period判定
            if (rule.startTimeInSec != null) {
                // Each period is half-open. For start 100 and end 200, a time t passes when 100000
                // <= t < 200000 ms.
                boolean inPeriod = false;
                for (int j = 0; j < rule.startTimeInSec.length; j++) {
                    if (currentTime >= rule.startTimeInSec[j] * 1000 &&
                            currentTime < rule.endTimeInSec[j] * 1000) {
                        inPeriod = true;
                        break;
                    }
                }
                if (!inPeriod) {
                    continue;
                }
            }

            // Triggered
            rule.triggered = true;
            // The flag is set before notifying, so a "once" rule does not fire again for later
            // positions.
            notifyNotification(rule.message);
        }
    }

    /**
     * 測位エンジン初期化開始
     */
    private void startInitializeEngine() {
        Log.d(LOG, "startInitializeEngine");
        // Without mapData the method returns before initializingEngine is set, so the next
        // doNextAction tries again.
        if (mapData == null) {
            return;
        }
        // Calibration is reset so that onCalibrationFinished is reported again for each new engine
        // session.
        calibrated = false;
        inLocEngine.requestInitialize();
        // The initialize and set-map requests are issued in that order, and their completion comes
        // back as MSG_SET_MAG_MAP_FINISHED with the map file path.
        inLocEngine.requestSetMagMap(downloadedMapFilePath,
                mapData.rssiCorrection, mapData.tuneParams);
        initializingEngine = true;
    }

    /**
     * 測位エンジン初期化完了
     *
     * @param filePath 測位地図のファイルパス
     */
    private void endInitializeEngine(String filePath) {
        Log.d(LOG, "endInitializeEngine");
        initializingEngine = false;
        // A different path means another positioning map arrived while the engine was loading.
        // Availability is cleared so the data is fetched again, and doNextAction is retried after
        // 15 s instead of marking the engine ready.
        if (!filePath.equals(downloadedMapFilePath)) {
            // mapId変更あり
            Log.d(LOG, "map changed while initializing");
            mapAvailable = false;
            notificationRuleAvailable = false;
            scheduleDoNextAction();
            return;
        }
        engineInitialized = true;
        engineSuspended = false;
        // Makes the next positioned result carry flag 0x10.
        afterEngineStarted = true;

        doNextAction();
    }

    /**
     * 測位エンジン終了開始
     */
    private void startTerminateEngine() {
        Log.d(LOG, "startTerminateEngine");
        inLocEngine.requestTerminate();
        // Completion arrives as MSG_TERMINATE_ENGINE_FINISHED. Until then input is not sent to the
        // engine, and doNextAction starts no new initialization.
        terminatingEngine = true;
    }

    /**
     * 測位エンジン終了完了
     */
    private void endTerminateEngine() {
        Log.d(LOG, "endTerminateEngine");
        terminatingEngine = false;
        engineSuspended = false;
        engineInitialized = false;
        afterEngineStarted = false;

        doNextAction();
    }

    /**
     * 測位エンジン一時停止
     */
    private void suspendEngine() {
        Log.d(LOG, "suspendEngine");
        inLocEngine.requestSuspend();
        engineSuspended = true;
        // Clears afterEngineRestarted so that only the first position after a resume carries flag
        // 0x20.
        afterEngineRestarted = false;
    }
    /**
     * 測位エンジン再開
     */
    private void resumeEngine() {
        Log.d(LOG, "resumeEngine");
        inLocEngine.requestResume();
        engineSuspended = false;
        // Makes the next positioned result carry flag 0x20, unless that result is also the first
        // after engine start.
        afterEngineRestarted = true;
    }

    /**
     * 測位エンジンからの測位結果を処理する
     *
     * @param timestamp 測位時刻
     * @param data 測位結果
     */
    private void onPositionedData(Calendar timestamp, double[] data) {
        if (!initialized) {
            return;
        }
        // Engine output layout as read here: [0] and [1] raw x and y, [3] to [6] quaternion w, x,
        // y, z, [7] accuracy, [8] a status where 1.0 means calibrated and -2.0 a magnet error, and
        // [9] a state value where 4 or 10 to 14 sets the special flag.
        float rawX = (float) data[0];
        float rawY = (float) data[1];
        double rotationZ = new Quaternion(data[3], data[4], data[5], data[6]).rotationZ();
        float accuracy = (float) data[7];
        boolean calibratedNow = data[8] == 1.0;
        boolean magnetError = data[8] == -2.0;
        boolean specialState = data[9] == 4.0 || (data[9] >= 10.0 && data[9] <= 14.0);

        // 送信用フラグ
        byte flags = calibratedNow ? (byte) 0 : (byte) 1;
        // timeDiff is the offset reported by the last successful upload connection. The Calendar
        // from the message is changed in place.
        if (timeDiff != 0) {
            // サーバ時刻に補正
            timestamp.setTimeInMillis(timestamp.getTimeInMillis() + timeDiff);
            flags |= 0x02;
        }
        if (afterEngineStarted) {
            flags |= 0x10;
            afterEngineStarted = false;
            afterEngineRestarted = false;
        } else if (afterEngineRestarted) {
            flags |= 0x20;
            afterEngineRestarted = false;
        } else if (specialState) {
            flags |= 0x30;
        }

        // Read once into a local, because setDetectedMap can set mapData to null. In that case the
        // result is dropped after the flags were updated.
        MapData currentMapData = this.mapData;
        if (currentMapData == null) {
            return;
        }
        // 測位座標系から表示座標系に変換
        float[] p2d = currentMapData.matrixP2D;
        // Applies matrixP2D. With p2d = {0,-1,5, 1,0,2} and raw (3,4), x = -4 + 5 = 1 and y = 3 +
        // 2 = 5.
        float x = p2d[0] * rawX + p2d[1] * rawY + p2d[2];
        float y = p2d[3] * rawX + p2d[4] * rawY + p2d[5];
        // Adds the matrix rotation atan2(d, a) to the engine's yaw, converts to degrees and wraps
        // into 0 to 360. For example, a yaw of -π/2 with the identity matrix gives -90, which
        // becomes 270.
        float direction = (float) ((rotationZ + Math.atan2(p2d[3], p2d[0])) / Math.PI * 180.0) % 360.0f;
        if (direction < 0) {
            direction += 360.0f;
        }

        // Encoded records go to the realtime uploader when uploads are enabled. Otherwise they are
        // appended to a data file, and they are dropped when user or map id is null.
        byte[] measuredData = IpdpClient.makeMeasuredData2D(timestamp, x, y, direction, accuracy, flags);
        if (uploadEnabled) {
            realtimeUploader.requestSendMeasuredData(measuredData);
        } else if (user != null && mapId != null) {
            saveMeasuredDataAppend(measuredData, user, mapId);
        }

        // Reported once per engine session, on the first result whose status is 1.0.
        if (!calibrated && calibratedNow) {
            calibrated = true;
            notifyCalibrationFinished();
        }
        if (magnetError) {
            notifyError("MAGNET");
        }
        // The listener receives display coordinates first, and then the notification rules are
        // checked with the same position.
        notifyPositioned(x, y, direction, accuracy);
        checkNotification(x, y, direction, accuracy, rawX, rawY);
    }

    /**
     * センサー情報を送信キューに追加する
     *
     * @param data センサー情報
     */
    private void onInputSensorData(SensorEventData data) {
        Calendar now = Calendar.getInstance();
        IpdpClient.SensorData sensorData;
        // Three-value records are built for types 1, 2, 4 and 14, and four-value records for type
        // 15. Other sensor types are ignored. Only the first three values are sent even when a
        // type provides more.
        switch (data.type) {
            // 加速度、磁気、ジャイロ、未較正磁気
            case 1:
            case 2:
            case 4:
            case 14:
                // Each record holds the wall-clock time of queuing together with the event's own
                // nanosecond timestamp.
                sensorData = new IpdpClient.SensorData((byte) data.type, now, data.timestamp,
                        data.values[0], data.values[1], data.values[2]);
                break;
            // ゲーム回転ベクトル
            case 15:
                sensorData = new IpdpClient.SensorData((byte) data.type, now, data.timestamp,
                        data.values[0], data.values[1], data.values[2], data.values[3]);
                break;
            default:
                sensorData = null;
                break;
        }
        if (sensorData != null) {
            sensorDataQueue.add(sensorData);
            onInputSensorData();
        }
    }

    /**
     * ビーコン情報を送信キューに追加する
     *
     * @param data ビーコン情報
     */
    private void onInputBeaconData(BeaconData data) {
        Calendar cal = Calendar.getInstance();
        // Uses the wall-clock time captured in BeaconData.parse. The type byte -127 tags the
        // record as beacon data within the sensor stream.
        cal.setTimeInMillis(data.timestampFromEpochInMillis);
        // ビーコン情報の種別
        IpdpClient.SensorData sensorData = new IpdpClient.SensorData((byte) -127, cal, data.timestampNanos,
                (byte) data.type, data.toBeaconId(), (byte) data.txPower, (byte) data.rssi);
        sensorDataQueue.add(sensorData);
        onInputSensorData();
    }

    /**
     * 送信キューが一定数を超えたら送信または保存する
     */
    private void onInputSensorData() {
        // Called after every add, so a dump happens when the count reaches 5121. dump removes 5120
        // records, leaving 1 queued. With uploads disabled and no user or map, the dumped bytes
        // are dropped.
        if (sensorDataQueue.size() > SENSOR_DATA_UPLOAD_THRESHOLD) {
            byte[] data = sensorDataQueue.dump();
            if (uploadEnabled) {
                realtimeUploader.requestSendSensorData(data);
            } else if (user != null && mapId != null) {
                saveSensorData(context.getFilesDir(), user, mapId, data);
            }
        }
    }

    /**
     * 保存データサイズからバッファの状態を更新する
     *
     * @param size 保存データサイズ
     * @param notify 状態変化を通知するか
     */
    private void updateBufferState(int size, boolean notify) {
        BufferState state;
        // FULL is tested first, so with bufferSize 0 even 0 bytes is FULL. With the default
        // 4194304, ALMOST_FULL starts at 0.8 × 4194304 ≈ 3355443.2, that is from 3355444 bytes.
        if (size >= bufferSize) {
            state = BufferState.FULL;
        } else if (size >= bufferSize * BUFFER_ALMOST_FULL_THRESHOLD) {
            state = BufferState.ALMOST_FULL;
        } else if (size == 0) {
            state = BufferState.EMPTY;
        } else {
            state = BufferState.NOT_EMPTY;
        }
        updateBufferState(state, notify);
    }

    private void updateBufferState(BufferState state, boolean notify) {
        // Only real changes to EMPTY, ALMOST_FULL or FULL are reported. A move to NOT_EMPTY is
        // recorded silently, so a later rise to ALMOST_FULL is reported again.
        if (notify && this.bufferState != state && state != BufferState.NOT_EMPTY) {
            this.bufferState = state;
            notifyBufferState(state);
        } else {
            this.bufferState = state;
        }
    }

    /**
     * 未送信の測位結果をファイルに保存する
     */
    private void saveMeasuredData(File filesDir, String user, String mapId, byte[] data) {
        // Saves a block that the realtime uploader handed back unsent, as a new file per call
        // rather than appending.
        Log.d(LOG, "saveMeasuredData:" + data.length);
        File file = getMeasuredDataFileToSave(filesDir, user, mapId);
        if (file == null) {
            return;
        }
        // When the total would exceed the limit, the data is dropped and FULL is reported once.
        // The chosen file name is never created.
        if (savedDataSize + data.length > bufferSize) {
            updateBufferState(BufferState.FULL, true);
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
                // The running total changes only after the write succeeded, so a failed write
                // leaves savedDataSize unchanged.
                synchronized (savedDataSize) {
                    savedDataSize = savedDataSize + data.length;
                }
                updateBufferState(savedDataSize.intValue(), true);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(LOG, "saveMeasuredData:err:notFound");
            notifyError("RESOURCE");
        } catch (IOException e) {
            Log.d(LOG, "saveMeasuredData:err:io");
            notifyError("IO");
        }
    }

    /**
     * 測位結果をファイルに追記する
     */
    private void saveMeasuredDataAppend(byte[] data, String user, String mapId) {
        // Moves to a new file when there is none yet, when it was deleted (by batch upload or
        // clearBuffer), or when it has reached 86400 bytes. The size check comes before the write,
        // so a file can end up one record over the limit.
        if (measuredDataFile == null || !measuredDataFile.exists() ||
                measuredDataFile.length() >= MAX_MEASURED_DATA_FILE_SIZE) {
            measuredDataFile = getMeasuredDataFileToSave(context.getFilesDir(), user, mapId);
        }
        File file = measuredDataFile;
        if (file == null) {
            return;
        }
        if (savedDataSize + data.length > bufferSize) {
            updateBufferState(BufferState.FULL, true);
            return;
        }
        try {
            // Opens in append mode, so consecutive positions accumulate in one file until it
            // rotates.
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(data);
                synchronized (savedDataSize) {
                    savedDataSize = savedDataSize + data.length;
                }
                updateBufferState(savedDataSize.intValue(), true);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(LOG, "saveMeasuredData:err:notFound");
            notifyError("RESOURCE");
        } catch (IOException e) {
            Log.d(LOG, "saveMeasuredData:err:io");
            notifyError("IO");
        }
    }

    /**
     * 測位結果を保存する未使用のファイルを取得する
     *
     * @return 見つからないときはnull
     */
    private File getMeasuredDataFileToSave(File filesDir, String user, String mapId) {
        // Tries the names for timestamps now, now+1, ... now+99 and returns the first that does
        // not exist, without creating it. If all 100 exist it reports RESOURCE and returns null,
        // and the data is not saved.
        long now = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < MAX_FILE_SEQ_SEARCH; i++) {
            String filePath = String.format(DATA_FILE_MEASURED, DATA_DIR, user, mapId, now + i);
            Log.d(LOG, "saveMeasuredData:" + filePath);
            File file = new File(filesDir, filePath);
            if (!file.exists()) {
                return file;
            }
        }
        Log.d(LOG, "getMeasuredDataFileToSave:err:resource");
        notifyError("RESOURCE");
        return null;
    }

    /**
     * 未送信のセンサー情報をファイルに保存する
     */
    private void saveSensorData(File filesDir, String user, String mapId, byte[] data) {
        // Writes one queue dump, or one unsent sensor block from the realtime uploader, to a new
        // file, with the same size limit and error reporting as saveMeasuredData.
        Log.d(LOG, "saveSensorData:" + data.length);
        File file = getSensorDataFileToSave(filesDir, user, mapId);
        if (file == null) {
            return;
        }
        if (savedDataSize + data.length > bufferSize) {
            updateBufferState(BufferState.FULL, true);
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
                synchronized (savedDataSize) {
                    savedDataSize = savedDataSize + data.length;
                }
                updateBufferState(savedDataSize.intValue(), true);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(LOG, "saveSensorData:err:notFound");
            notifyError("RESOURCE");
        } catch (IOException e) {
            Log.d(LOG, "saveSensorData:err:io");
            notifyError("IO");
        }
    }

    /**
     * センサー情報を保存する未使用のファイルを取得する
     *
     * @return 見つからないときはnull
     */
    private File getSensorDataFileToSave(File filesDir, String user, String mapId) {
        // Same 100-name probe as for measured data, using the "sd" prefix.
        long now = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < MAX_FILE_SEQ_SEARCH; i++) {
            String filePath = String.format(DATA_FILE_SENSOR, DATA_DIR, user, mapId, now + i);
            Log.d(LOG, "saveSensorData:" + filePath);
            File file = new File(filesDir, filePath);
            if (!file.exists()) {
                return file;
            }
        }
        Log.d(LOG, "getSensorDataFileToSave:err:resource");
        notifyError("RESOURCE");
        return null;
    }

    /**
     * 保存済みデータのバッチアップロード開始
     */
    private void startBatchUpload() {
        Log.d(LOG, "startBatchUpload");
        // Without uploadAllMode only the current user's files qualify, so other users' files stay
        // and keep the buffer non-empty.
        Pattern pattern = Pattern.compile(config.uploadAllMode
                ? REGEXP_DATA_FILE
                : String.format(REGEXP_DATA_FILE_USER, user));
        File fileDataDir = new File(context.getFilesDir(), DATA_DIR);
        File[] files = fileDataDir.listFiles();
        File target = null;
        String targetUser = null;
        String targetMapId = null;
        // Takes the first qualifying file in the order listFiles returns, and uploads one file per
        // call.
        for (File f : files) {
            Matcher matcher = pattern.matcher(f.getName());
            if (f.isFile() && matcher.matches()) {
                target = f;
                targetUser = matcher.group(2);
                targetMapId = matcher.group(3);
                break;
            }
        }
        // With no qualifying file nothing starts and batchUploading stays false. doNextAction
        // checks again on its next call while the buffer is not EMPTY.
        if (target == null) {
            return;
        }
        if (target.getName().startsWith(PREFIX_DATA_FILE_MEASURED)) {
            startBatchUploadMeasured(target, targetUser, targetMapId);
        } else if (target.getName().startsWith(PREFIX_DATA_FILE_SENSOR)) {
            startBatchUploadSensor(target, targetUser, targetMapId);
        }
    }

    /**
     * Sets the user and map from the file name, sends the whole file in 86400-byte chunks, then
     * asks to be told when the file is done. MSG_UPLOAD_COMPLETED then leads to endBatchUpload,
     * which deletes it.
     */
    private void startBatchUploadMeasured(File file, String user, String mapId) {
        if (mapId == null) {
            return;
        }
        batchUploader.requestSetUser(user);
        batchUploader.requestSetMap(mapId);
        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.d(LOG, "startBatchM:err:file");
            return;
        }
        byte[] buf = new byte[BATCH_UPLOAD_MEASURED_SIZE];
        try {
            int length;
            // fileRead returns a full buffer except at end of file. A 200000-byte file is sent as
            // 86400, 86400 and 27200 bytes, and the next read returns 0.
            while ((length = fileRead(in, buf)) > 0) {
                byte[] data = new byte[length];
                System.arraycopy(buf, 0, data, 0, length);
                batchUploader.requestSendMeasuredData(data);
            }
        } catch (IOException e) {
            Log.d(LOG, "startBatchM:err:io");
            // After a read error, batchUploading stays false and the file stays, so a later
            // doNextAction can pick it again.
            return;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        batchUploader.requestNotifyUploadCompleted(file.getName());
        batchUploading = true;
    }

    /**
     * Sends at most the first 204800 bytes of the file in one request and then asks for the
     * completion message. An empty file sends nothing but is still completed and deleted.
     */
    private void startBatchUploadSensor(File file, String user, String mapId) {
        if (mapId == null) {
            return;
        }
        batchUploader.requestSetUser(user);
        batchUploader.requestSetMap(mapId);
        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.d(LOG, "startBatchS:err:file");
            return;
        }
        byte[] buf = new byte[BATCH_UPLOAD_SENSOR_SIZE];
        try {
            int length = fileRead(in, buf);
            if (length > 0) {
                byte[] data = new byte[length];
                System.arraycopy(buf, 0, data, 0, length);
                batchUploader.requestSendSensorData(data);
            }
        } catch (IOException e) {
            Log.d(LOG, "startBatchS:err:io");
            return;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        batchUploader.requestNotifyUploadCompleted(file.getName());
        batchUploading = true;
    }

    /**
     * バッチアップロード完了
     *
     * @param fileName アップロードしたファイル名
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void endBatchUpload(String fileName) {
        Log.d(LOG, "endBatchUpload");
        // Cleared before the initialized check, so a late completion after finalizeSdk still
        // leaves it false.
        batchUploading = false;
        if (!initialized) {
            return;
        }
        String filePath = String.format("%s/%s", DATA_DIR, fileName);
        File file = new File(context.getFilesDir(), filePath);
        // The file's length is subtracted before it is deleted. A file that is already gone has
        // length 0 and changes nothing.
        synchronized (savedDataSize) {
            savedDataSize = savedDataSize - (int) file.length();
        }
        file.delete();
        updateBufferState(savedDataSize.intValue(), true);
        // Starts the next batch upload if files remain.
        doNextAction();
    }

    /**
     * ビーコン情報から現在のマップを判定する
     * 判定結果が変わったときはsetDetectedMapで反映する
     *
     * @param data ビーコン情報（nullのときは定期判定）
     */
    protected void doMapDetection(BeaconData data) {
        // Before the first detection, the short 2-second firstDetection is used. After that,
        // detect with its 30-second window is used. Both return null for no decision, "" for no
        // map nearby, or a map id. After a map is left, mapDetected is false again, so
        // firstDetection is used until the next map is found.
        if (!initialized) {
            return;
        }
        if (mapDetected) {
            String newMapId = mapDetector.detect(data, beaconToMap);
            if (newMapId != null) {
                // An empty result means the user left the map. setDetectedMap(null) is called only
                // if a map was set.
                if (newMapId.equals("")) {
                    if (mapId != null) {
                        Log.d(LOG, "map left:" + mapId);
                        setDetectedMap(null);
                    }
                } else {
                    // Entering a map or switching to a different one both go through
                    // setDetectedMap. The same id again causes no change.
                    if (mapId == null) {
                        Log.d(LOG, "map enter:" + newMapId);
                        setDetectedMap(newMapId);
                    } else if (!newMapId.equals(mapId)) {
                        Log.d(LOG, "map change:" + mapId + " to " + newMapId);
                        setDetectedMap(newMapId);
                    }
                }
            }
        } else {
            String newMapId = mapDetector.firstDetection(data, beaconToMap);
            if (newMapId != null) {
                if (newMapId.equals("")) {
                    if (mapId != null) {
                        Log.d(LOG, "map left:" + mapId);
                        setDetectedMap(null);
                    }
                } else {
                    if (mapId == null) {
                        Log.d(LOG, "map enter:" + newMapId);
                        setDetectedMap(newMapId);
                    } else if (!newMapId.equals(mapId)) {
                        Log.d(LOG, "map change:" + mapId + " to " + newMapId);
                        setDetectedMap(newMapId);
                    }
                }
            }
        }
    }

    private void setDetectedMap(String mapId) {
        // Clearing mapData and availability makes doNextAction terminate the engine and fetch
        // data, positioning map and rules for the new map.
        this.mapId = mapId;
        mapData = null;
        mapDetected = (this.mapId != null);
        mapAvailable = false;
        notificationRuleAvailable = false;
        // A null map is not sent to the realtime uploader, so it keeps the last map id it was
        // given.
        if (mapId != null) {
            realtimeUploader.requestSetMap(mapId);
        }
        // Posted rather than called directly, so the listener hears about the map after this
        // method's doNextAction has run.
        sendMapDetected(mainHandler, this.mapId);
        doNextAction();
    }

    private void notifyAuthenticationError() {
        // Each helper reads callback into a local once, so the null check and the call use the
        // same reference even if finalizeSdk clears the field in between.
        IppfLibListener l = callback;
        if (l != null) {
            l.onAuthenticationError();
        }
    }

    private void notifyCommunicationError() {
        IppfLibListener l = callback;
        if (l != null) {
            l.onCommunicationError();
        }
    }

    private void notifyMapDetected(String mapId) {
        IppfLibListener l = callback;
        if (l != null) {
            l.onMapDetected(mapId);
        }
    }

    private void notifyMapData(MapData mapData) {
        IppfLibListener l = callback;
        if (l != null) {
            l.onMapData(mapData);
        }
    }

    private void notifyPositioningEnabled() {
        IppfLibListener l = callback;
        if (l != null) {
            l.onPositioningEnabled();
        }
    }

    private void notifyPositioningDisabled() {
        IppfLibListener l = callback;
        if (l != null) {
            l.onPositioningDisabled();
        }
    }

    private void notifyBufferState(BufferState state) {
        IppfLibListener l = callback;
        if (l != null) {
            l.onBufferState(state);
        }
    }

    private void notifyPositioned(float x, float y,
                                  float directionDegree, float accuracyMeter) {
        IppfLibListener l = callback;
        if (l != null) {
            l.onPositioned(x, y, directionDegree, accuracyMeter);
        }
    }

    private void notifyCalibrationFinished() {
        IppfLibListener l = callback;
        if (l != null) {
            l.onCalibrationFinished();
        }
    }

    private void notifyNotification(String message) {
        IppfLibListener l = callback;
        if (l != null) {
            l.onNotification(message);
        }
    }

    private void notifyError(String message) {
        IppfLibListener l = callback;
        if (l != null) {
            l.onError(message);
        }
    }

    /**
     * サーバからのIPDP制御メッセージを処理する
     *
     * @param controlledBy controlled_byの値
     * @param type 制御メッセージ種別
     * @param value 値
     */
    private void processClientControlMsg(int controlledBy, byte type, byte[] value) {
        // Acts only in controlled debug mode, when controlledBy is 0, for type 1 with a one-byte
        // value. A non-zero byte turns sensor data upload on and zero turns it off. mainHandler
        // passes ClientControlMsg.type as controlledBy and its tag as type.
        if (config == null) {
            return;
        }
        if (DEBUG_MODE_CONTROLLED.equals(config.debugMode) && controlledBy == 0) {
            if (type == 1 && value.length == 1) {
                controlUploadSensorData = value[0] != 0;
                Log.d(LOG, "ControlUploadSensorData:" + value[0]);
            }
        }
    }

    /**
     * バージョンを取得する
     *
     * @return バージョン
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * メインスレッドの処理をキューイングするObject
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // Every message from the engine, downloaders and uploaders is handled here on the main
        // looper, so the state flags are read and written from one thread. Unknown codes are
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR:
                    notifyError((String)(msg.obj));
                    break;
                case MSG_POSITIONED_DATA:
                {
                    PositionedDataMsg arg = (PositionedDataMsg)(msg.obj);
                    onPositionedData(arg.timestamp, arg.data);
                    break;
                }
                case MSG_SET_MAG_MAP_FINISHED:
                {
                    endInitializeEngine((String)msg.obj);
                    break;
                }
                case MSG_TERMINATE_ENGINE_FINISHED:
                    endTerminateEngine();
                    break;
                case MSG_DOWNLOAD_RESULT:
                {
                    DownloadResultMsg arg = (DownloadResultMsg)msg.obj;
                    // For every type except the beacon list, param carries the map id that was
                    // current when the request was made.
                    switch (arg.type) {
                        case DOWNLOAD_TYPE_BEACON_LIST:
                            endDownloadBeaconList(arg.filePath, arg.result);
                            break;
                        case DOWNLOAD_TYPE_MAP_DATA:
                            endDownloadMapData((String)(arg.param), arg.result, arg.bytes);
                            break;
                        case DOWNLOAD_TYPE_POSITIONING_MAP:
                            endDownloadPositioningMap((String)(arg.param), arg.filePath, arg.result);
                            break;
                        case DOWNLOAD_TYPE_LIST_NOTIFICATION_RULES:
                            endListNotificationRules((String)(arg.param), arg.result, arg.bytes);
                            break;
                        case DOWNLOAD_TYPE_NOTIFICATION_RULE:
                            endDownloadNotificationRule((String)(arg.param), arg.result, arg.bytes);
                            break;
                    }
                    break;
                }
                case MSG_UPLOAD_CONNECT_RESULT:
                {
                    UploadConnectResultMsg arg = (UploadConnectResultMsg)msg.obj;
                    // For the realtime connection, authentication and other failures are reported.
                    // For the batch connection, only authentication failures are. Any successful
                    // connection updates timeDiff, which onPositionedData adds to timestamps.
                    if (arg.type == UPLOAD_TYPE_REALTIME) {
                        if (arg.result == UploadConnectResultMsg.ERROR_AUTH) {
                            notifyAuthenticationError();
                        } else if (arg.result != UploadConnectResultMsg.SUCCESS) {
                            notifyCommunicationError();
                        }
                    } else if (arg.type == UPLOAD_TYPE_BATCH) {
                        if (arg.result == UploadConnectResultMsg.ERROR_AUTH) {
                            notifyAuthenticationError();
                        }
                    }
                    if (arg.result == UploadConnectResultMsg.SUCCESS) {
                        timeDiff = arg.timeDiff;
                    }
                    break;
                }
                case MSG_UNSENT_MEASURED_DATA:
                {
                    UnsentMeasuredDataMsg arg = (UnsentMeasuredDataMsg)msg.obj;
                    // Unsent data from the batch uploader is not saved again, because it was read
                    // from a file that is still on disk.
                    if (arg.type == UPLOAD_TYPE_REALTIME) {
                        saveMeasuredData(arg.filesDir, arg.user, arg.mapId, arg.data);
                    }
                    break;
                }
                case MSG_UNSENT_SENSOR_DATA:
                {
                    UnsentSensorDataMsg arg = (UnsentSensorDataMsg)msg.obj;
                    if (arg.type == UPLOAD_TYPE_REALTIME) {
                        saveSensorData(arg.filesDir, arg.user, arg.mapId, arg.data);
                    }
                    break;
                }
                case MSG_MAP_DETECTED:
                    notifyMapDetected((String)(msg.obj));
                    break;
                case MSG_POSITIONING_ENABLED:
                    notifyPositioningEnabled();
                    break;
                case MSG_POSITIONING_DISABLED:
                    notifyPositioningDisabled();
                    break;
                case MSG_UPLOAD_COMPLETED:
                {
                    UploadCompletedMsg arg = (UploadCompletedMsg)msg.obj;
                    // Only batch completions delete files. Realtime completions are ignored.
                    if (arg.type == UPLOAD_TYPE_BATCH) {
                        endBatchUpload(arg.fileName);
                    }
                    break;
                }
                case MSG_NOTIFICATION:
                    notifyNotification((String)(msg.obj));
                    break;
                case MSG_CLIENT_CONTROL:
                {
                    ClientControlMsg arg = (ClientControlMsg)msg.obj;
                    processClientControlMsg(arg.type, arg.tag, arg.payload);
                    break;
                }
            }
        }
    };

    /**
     * Message codes for mainHandler, each distinct, used as Message.what by the send* helpers
     * below.
     */
    private static final int MSG_ERROR = 1;
    private static final int MSG_POSITIONED_DATA = 2;
    private static final int MSG_SET_MAG_MAP_FINISHED = 3;
    private static final int MSG_TERMINATE_ENGINE_FINISHED = 4;
    private static final int MSG_DOWNLOAD_RESULT = 5;
    private static final int MSG_UPLOAD_CONNECT_RESULT = 6;
    private static final int MSG_UNSENT_MEASURED_DATA = 7;
    private static final int MSG_UNSENT_SENSOR_DATA = 8;
    private static final int MSG_MAP_DETECTED = 9;
    private static final int MSG_POSITIONING_ENABLED = 10;
    private static final int MSG_POSITIONING_DISABLED = 11;
    private static final int MSG_UPLOAD_COMPLETED = 12;
    private static final int MSG_NOTIFICATION = 13;
    private static final int MSG_CLIENT_CONTROL = 14;

    /**
     * Carries the engine's time and raw result array, read by onPositionedData at the fixed
     * indices.
     */
    protected static class PositionedDataMsg {
        protected Calendar timestamp;
        protected double[] data;

        protected PositionedDataMsg(Calendar timestamp, double[] data) {
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    /**
     * Holds either filePath, for cached file downloads, or bytes, for in-memory responses,
     * depending on the request. url is carried but not read by mainHandler.
     */
    protected static class DownloadResultMsg {
        protected int type;
        protected Object param;
        protected String url;
        protected String filePath;
        protected int result;
        protected byte[] bytes;

        protected DownloadResultMsg(int type, Object param, String url, String filePath, int result, byte[] bytes) {
            this.type = type;
            this.param = param;
            this.url = url;
            this.filePath = filePath;
            this.result = result;
            this.bytes = bytes;
        }
    }

    /**
     * result is SUCCESS, ERROR_UNKNOWN or ERROR_AUTH. timeDiff is added to local timestamps to
     * match server time, and it is stored only on SUCCESS.
     */
    protected static class UploadConnectResultMsg {
        protected static final int SUCCESS = 0;
        protected static final int ERROR_UNKNOWN = -1;
        protected static final int ERROR_AUTH = -2;

        protected int type;
        protected int result;
        protected long timeDiff;

        protected UploadConnectResultMsg(int type, int result, long timeDiff) {
            this.type = type;
            this.result = result;
            this.timeDiff = timeDiff;
        }
    }

    /**
     * Keeps the user and map that the data was recorded for, so the saved file is named for them
     * rather than for the current map.
     */
    protected static class UnsentMeasuredDataMsg {
        protected int type;
        protected File filesDir;
        protected String user;
        protected String mapId;
        protected byte[] data;

        protected UnsentMeasuredDataMsg(int type, File filesDir, String user, String mapId, byte[] data) {
            this.type = type;
            this.filesDir = filesDir;
            this.user = user;
            this.mapId = mapId;
            this.data = data;
        }
    }

    protected static class UnsentSensorDataMsg {
        protected int type;
        protected File filesDir;
        protected String user;
        protected String mapId;
        protected byte[] data;

        protected UnsentSensorDataMsg(int type, File filesDir, String user, String mapId, byte[] data) {
            this.type = type;
            this.filesDir = filesDir;
            this.user = user;
            this.mapId = mapId;
            this.data = data;
        }
    }

    /**
     * fileName is the bare name passed to requestNotifyUploadCompleted. endBatchUpload resolves it
     * under DATA_DIR.
     */
    protected static class UploadCompletedMsg {
        protected int type;
        protected String fileName;

        protected UploadCompletedMsg(int type, String fileName) {
            this.type = type;
            this.fileName = fileName;
        }
    }

    /**
     * type is passed to processClientControlMsg as controlledBy, tag as the control type, and
     * payload as its value.
     */
    protected static class ClientControlMsg {
        protected int type;
        protected byte tag;
        protected byte[] payload;

        protected ClientControlMsg(int type, byte tag, byte[] payload) {
            this.type = type;
            this.tag = tag;
            this.payload = payload;
        }
    }

    /**
     * These static helpers let any thread that holds the handler enqueue a Message. obtainMessage
     * takes it from the platform pool, and sendMessage queues it for handleMessage on the main
     * looper in send order.
     */
    protected static void sendError(Handler handler, String message) {
        handler.sendMessage(
                handler.obtainMessage(MSG_ERROR, message));
    }

    @SuppressWarnings("SameParameterValue")
    protected static void sendPositionedData(
            Handler handler, Calendar timestamp, double[] data) {
        handler.sendMessage(
                handler.obtainMessage(MSG_POSITIONED_DATA,
                        new PositionedDataMsg(timestamp, data)));
    }

    protected static void sendSetMagMapFinished(Handler handler, String filePath) {
        handler.sendMessage(
                handler.obtainMessage(MSG_SET_MAG_MAP_FINISHED, filePath));
    }

    protected static void sendTerminateEngineFinished(Handler handler) {
        handler.sendMessage(
                handler.obtainMessage(MSG_TERMINATE_ENGINE_FINISHED));
    }

    protected static void sendDownloadResult(Handler handler,
                                             int type, Object param, String url, String filePath,
                                             int result, byte[] bytes) {
        handler.sendMessage(
                handler.obtainMessage(MSG_DOWNLOAD_RESULT,
                        new DownloadResultMsg(
                                type, param, url, filePath, result, bytes)));
    }

    protected static void sendUploadConnectResult(Handler handler, int type, int result, long timeDiff) {
        handler.sendMessage(
                handler.obtainMessage(MSG_UPLOAD_CONNECT_RESULT,
                        new UploadConnectResultMsg(type, result, timeDiff)));
    }

    protected static void sendUnsentMeasuredData(Handler handler, int type, File filesDir, String user, String mapId, byte[] data) {
        handler.sendMessage(
                handler.obtainMessage(MSG_UNSENT_MEASURED_DATA,
                        new UnsentMeasuredDataMsg(type, filesDir, user, mapId, data)));
    }

    protected static void sendUnsentSensorData(Handler handler, int type, File filesDir, String user, String mapId, byte[] data) {
        handler.sendMessage(
                handler.obtainMessage(MSG_UNSENT_SENSOR_DATA,
                        new UnsentSensorDataMsg(type, filesDir, user, mapId, data)));
    }

    protected static void sendMapDetected(Handler handler, String mapId) {
        handler.sendMessage(
                handler.obtainMessage(MSG_MAP_DETECTED, mapId));
    }

    protected static void sendPositioningEnabled(Handler handler) {
        handler.sendMessage(
                handler.obtainMessage(MSG_POSITIONING_ENABLED));
    }

    protected static void sendPositioningDisabled(Handler handler) {
        handler.sendMessage(
                handler.obtainMessage(MSG_POSITIONING_DISABLED));
    }

    protected static void sendUploadCompleted(Handler handler, int type, String fileName) {
        handler.sendMessage(
                handler.obtainMessage(MSG_UPLOAD_COMPLETED,
                        new UploadCompletedMsg(type, fileName)));
    }

    protected static void sendNotification(Handler handler, String message) {
        handler.sendMessage(
                handler.obtainMessage(MSG_NOTIFICATION, message));
    }

    protected static void sendClientControl(
            Handler handler, int type, byte tag, byte[] payload) {
        handler.sendMessage(
                handler.obtainMessage(MSG_CLIENT_CONTROL,
                        new ClientControlMsg(type, tag, payload)));
    }

    /**
     * FileInputStream#readは一度に読み込めるサイズに制限があるため、
     * readをバッファ分実行することを確実にするためのメソッド
     */
    private static int fileRead(FileInputStream in, byte[]buf) throws IOException {
        // Repeats read until the buffer is full or end of file is reached. Reads returning 4 and
        // then 6 fill a 10-byte buffer. A value smaller than buf.length means end of file, and 0
        // means nothing was left.
        int offset = 0;
        while (offset < buf.length) {
            int ret = in.read(buf, offset, buf.length - offset);
            if (ret == -1) {
                break;
            }
            offset += ret;
        }
        return offset;
    }

    /**
     * Beaconテーブルのエントリオブジェクト
     */
    public static class BeaconData {
        /**
         * Used by parse, which fills the fields and sets key itself. A caller using this
         * constructor and setting fields directly leaves key null, and MapDetector then ignores
         * the beacon.
         */
        public BeaconData() {
        }

        /**
         * Computes key from the given fields, so it matches beaconToMap keys for iBeacon and
         * Eddystone types.
         */
        public BeaconData(int type, byte[] id, int major, int minor, int txPower,
                          long timestampNanos, int rssi, long timestampFromEpochInMillis) {
            this.type = type;
            this.id = id;
            this.major = major;
            this.minor = minor;
            this.txPower = txPower;
            this.timestampNanos = timestampNanos;
            this.rssi = rssi;
            this.timestampFromEpochInMillis = timestampFromEpochInMillis;
            this.key = toKeyString();
        }

        /**
         * type is BEACON_TYPE_IBEACON or BEACON_TYPE_EDDYSTONE. id has 16 bytes. major and minor
         * (0 to 65535) are set only for iBeacon. txPower and rssi are signed values.
         */
        public int type;
        public byte[] id;
        public int major, minor;
        public int txPower;
        public long timestampNanos;
        public int rssi;
        public long timestampFromEpochInMillis;

        /**
         * Lookup key into beaconToMap, formed by toKeyString.
         */
        protected String key;

        public static BeaconData parse(ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();

            BeaconData beaconData = new BeaconData();

            beaconData.timestampNanos = result.getTimestampNanos();
            beaconData.rssi = result.getRssi();

            // RSSI must fit a signed byte, because onInputBeaconData casts it to byte. Values such
            // as 127 are rejected.
            if (beaconData.rssi < -127 || beaconData.rssi > 126) {
                // オーバーフローのエラー値のときはnull
                return null;
            }

            // The wall-clock time of parsing. MapDetector ages beacons against it.
            Calendar cal = Calendar.getInstance();
            beaconData.timestampFromEpochInMillis = cal.getTimeInMillis();

            // iBeacon layout under manufacturer id 0x4C: byte 0 is 0x02, byte 1 equals the
            // remaining length, then 16 id bytes, 2 major, 2 minor and 1 tx power, 23 bytes in
            // all.
            byte[] manDat = scanRecord.getManufacturerSpecificData(BLE_MANUFACTURER_ID_APPLE);
            if (manDat != null && manDat.length >= 23 && manDat[0] == 0x02 &&
                    manDat[1] == (byte) (manDat.length - 2)) {
                ByteBuffer b = ByteBuffer.allocate(manDat.length);
                b.order(ByteOrder.BIG_ENDIAN);
                b.put(manDat);

                ((Buffer) b).position(2);
                beaconData.type = BEACON_TYPE_IBEACON;
                beaconData.id = new byte[16];
                b.get(beaconData.id, 0, beaconData.id.length);
                // The mask reads the 16-bit fields as unsigned, so bytes 0xFF 0xFE become 65534
                // instead of -2.
                beaconData.major = b.getShort() & 0xFFFF;
                beaconData.minor = b.getShort() & 0xFFFF;
                // The tx power byte is sign-extended, so 0xC5 becomes -59.
                beaconData.txPower = b.get();

                beaconData.key = beaconData.toKeyString();
                return beaconData;
            }
            // Eddystone service data with frame type 0x00 and at least 18 bytes: a tx power byte
            // at offset 1 followed by the 16-byte id.
            byte[] serDat = scanRecord.getServiceData(BLE_SERVICE_UUID_EDDYSTONE);
            if (serDat != null && serDat.length >= 18 && serDat[0] == 0x00) {
                ByteBuffer b = ByteBuffer.allocate(serDat.length);
                b.put(serDat);

                ((Buffer) b).position(1);
                beaconData.type = BEACON_TYPE_EDDYSTONE;
                beaconData.txPower = b.get();
                beaconData.id = new byte[16];
                b.get(beaconData.id, 0, beaconData.id.length);

                beaconData.key = beaconData.toKeyString();
                return beaconData;
            }
            return null;
        }

        /**
         * IPDP送信用のbeaconIdを取得する。
         *
         * @return 送信用のbeaconId
         */
        protected byte[] toBeaconId() {
            // Produces 20 bytes for both known types: 16 id bytes plus major and minor big-endian
            // for iBeacon, or plus 4 zero bytes for Eddystone. Other types give null.
            ByteBuffer b = ByteBuffer.allocate(20);
            b.order(ByteOrder.BIG_ENDIAN);
            switch (type) {
                case IppfLib.BEACON_TYPE_IBEACON:
                    b.put(id);
                    b.putShort((short) major);
                    b.putShort((short) minor);
                    break;
                case IppfLib.BEACON_TYPE_EDDYSTONE:
                    b.put(id);
                    b.put(new byte[4]);
                    break;
                default:
                    return null;
            }
            // Copies exactly the bytes written so far, which is 20 for both types.
            byte[] ba = new byte[b.position()];
            ((Buffer) b).position(0);
            b.get(ba);
            return ba;
        }

        /**
         * HashTableのキーを取得する
         *
         * @return HashTableのキー
         */
        protected String toKeyString() {
            // The type in two hex digits, then the id in hex, and for iBeacon major and minor in
            // four digits each. Type 1 with major 1 and minor 258 gives "01" + id + "0001" +
            // "0102". This must equal the type + id columns of the beacon list.
            if (type == BEACON_TYPE_IBEACON) {
                return String.format("%02x%s%04x%04x", type & 0xFF,
                        bytesToHex(id), major & 0xFFFF, minor & 0xFFFF);
            } else if (type == BEACON_TYPE_EDDYSTONE) {
                return String.format("%02x%s", type & 0xFF,
                        bytesToHex(id));
            }
            return null;
        }

        /**
         * ビーコンとの距離を取得する
         *
         * @return ビーコンとの距離
         */
        protected double distance() {
            // Estimates distance from signal strength in three cases. With txPower 0 and rssi -40,
            // the result is 10^(40/20) = 100. With txPower -59 and rssi -70, the ratio ≈ 1.186
            // gives about 3.46. With rssi -50, (50/59)^10 ≈ 0.19.
            if (txPower >= 0) {
                return Math.pow(10, (double) (txPower - rssi) / 20);
            } else if (rssi < txPower) {
                return 0.89976 * Math.pow((double) rssi / txPower, 7.7095) + 0.111;
            } else {
                // rssi >= txPower
                return Math.pow((double) rssi / txPower, 10);
            }
        }
    }

    /**
     * 四元数（クォータニオン）クラス
     */
    protected static class Quaternion {
        /**
         * Four values are read as w, x, y, z. Three values set x, y, z, and w becomes 1 - x² - y²
         * - z². Any other length gives the identity (1, 0, 0, 0).
         */
        public Quaternion(double[] data) {
            if (data.length == 4) {
                w = data[0]; x = data[1]; y = data[2]; z = data[3];
            } else if (data.length == 3) {
                x = data[0]; y = data[1]; z = data[2];
                w = 1 - x * x - y * y - z * z;
            } else {
                w = 1; x = 0; y = 0; z = 0;
            }
        }

        public Quaternion(double w, double x, double y, double z) {
            this.w = w; this.x = x; this.y = y; this.z = z;
        }

        /**
         * Returns the conjugate, which equals the inverse only for a unit-norm quaternion.
         */
        public Quaternion inverse() {
            return new Quaternion(w, -x, -y, -z);
        }

        /**
         * Hamilton product this × q. Order matters: q1.product(q2) differs from q2.product(q1) in
         * general.
         */
        public Quaternion product(Quaternion q) {
            return new Quaternion(
                    w * q.w - x * q.x - y * q.y - z * q.z,
                    w * q.x + x * q.w + y * q.z - z * q.y,
                    w * q.y - x * q.z + y * q.w + z * q.x,
                    w * q.z + x * q.y - y * q.x + z * q.w
            );
        }

        public double norm() {
            return Math.pow(w * w + x * x + y * y + z * z, 0.5);
        }

        /**
         * Rotation about x, from atan2 over the quaternion terms, in radians within -π..π.
         */
        public double rotationX() {
            return Math.atan2(2 * (w * x + y * z), w * w - x * x - y * y + z * z);
        }

        /**
         * Rotation about y in radians. Math.asin returns NaN when a leaves -1..1, which happens
         * for quaternions that are not unit norm.
         */
        public double rotationY() {
            double a = 2 * (w * y - x * z);
            return Math.asin(a);
        }

        /**
         * Yaw in radians. For w = cos(θ/2) and z = sin(θ/2) it gives atan2(sin θ, cos θ) = θ.
         * onPositionedData adds the map rotation to it.
         */
        public double rotationZ() {
            return Math.atan2(2 * (x * y + w * z), w * w + x * x - y * y - z * z);
        }

        public double w, x, y, z;
    }

    /**
     * 二次元座標クラス
     */
    protected static class Coordinate2 {
        public Coordinate2(float x, float y) {
            this.x = x; this.y = y;
        }
        /**
         * Euclidean distance, so (0,0) to (3,4) is 5.
         */
        public double distance(Coordinate2 c) {
            return Math.pow(Math.pow(c.x - x, 2.0) + Math.pow(c.y - y, 2.0), 0.5);
        }
        public float x, y;
    }

    /**
     * センサーログデータ
     *
     * @see SensorEvent
     */
    public static class SensorEventData {
        /**
         * type is the Android sensor type number, timestamp is the event's nanosecond time, and
         * values are copied from the event.
         */
        public int type;
        public long timestamp;
        public float[] values;
    }

    /**
     * Input can arrive on any thread, so each method is synchronized and size is kept as its own
     * counter beside the queue.
     */
    protected static class SensorDataQueue {
        private ConcurrentLinkedQueue<IpdpClient.SensorData> queue = new ConcurrentLinkedQueue<>();
        private int size = 0;

        public synchronized void add(IpdpClient.SensorData data) {
            queue.add(data);
            size++;
        }

        public synchronized int size() {
            return size;
        }

        /**
         * Removes up to 5120 of the oldest records in arrival order and encodes them into one byte
         * block with IpdpClient.makeSensorData.
         */
        public synchronized byte[] dump() {
            ArrayList<IpdpClient.SensorData> list = new ArrayList<>(SENSOR_DATA_UPLOAD_THRESHOLD);
            while (size > 0 && list.size() < SENSOR_DATA_UPLOAD_THRESHOLD) {
                list.add(queue.poll());
                size--;
            }
            IpdpClient.SensorData[] data = list.toArray(new IpdpClient.SensorData[0]);
            return IpdpClient.makeSensorData(data);
        }
    }

    /**
     * Read by checkNotification. Both arrays are null for a map whose rule list had no url.
     */
    protected static class NotificationAreaRule {
        public NotificationArea[] areas;
        public NotificationRule[] rules;
    }

    protected static class NotificationArea {
        public String name;
        public Coordinate2[] vertices;
    }

    /**
     * A rule has either areaName or historyPattern set. velocity and azimuth of -1 disable those
     * checks. Null period arrays mean the rule applies at any time. triggered starts false for
     * each newly parsed rule.
     */
    protected static class NotificationRule {
        public String name;
        public long[] startTimeInSec, endTimeInSec;
        public String areaName;
        public Pattern historyPattern;
        public float velocity;
        public float azimuth;
        public String trigger;
        public String message;

        public boolean triggered;
    }

    /**
     * Holds the rule with the smallest name chosen in endListNotificationRules. Only url is used
     * afterwards.
     */
    protected static class NotificationRuleUrl {
        public String rule;
        public String condition;
        public String url;
    }

    /**
     * Keeps known beacons in arrival order, evaluates at most once per interval, and returns the
     * map of the nearest beacon by estimated distance. firstDetection and detect share the queue
     * and prevEvaluationTimeInMillis, so switching between them keeps the same timing baseline.
     */
    protected static class MapDetector {
        // スロープ判定をするか否かの閾値
        private static final int SLOPE_THRESHOLD_MS = 1000 * 10;
        // ビーコンの評価期間
        private static final int EVALUATION_PERIOD_MS = 1000 * 30;
        // マップ検出とみなす距離の閾値
        private static final double DETECTION_DISTANCE_THRESHOLD = 40.0;
        // 移動速度、見える範囲を絞るための距離のずれ 単位(m/s)
        private static final double WALKING_SPEED = 1.0;
        // 初回判定時間
        private static final int FIRST_DETECTION_INTERVAL_MS = 1000 * 2;

        /**
         * Beacons are added with nondecreasing wall-clock times, so polling from the head removes
         * the oldest first.
         */
        private ConcurrentLinkedQueue<BeaconData> beaconList = new ConcurrentLinkedQueue<>();
        private long prevEvaluationTimeInMillis = 0;
        private int evaluationPeriodMs = EVALUATION_PERIOD_MS;
        private double detectionDistanceThreshold = DETECTION_DISTANCE_THRESHOLD;
        private double walkingSpeed = WALKING_SPEED;
        private int slopeThresholdMs = SLOPE_THRESHOLD_MS;
        private int firstDetectionIntervalMs = FIRST_DETECTION_INTERVAL_MS;

        private String mapIdList[] = new String[5];

        protected MapDetector() {
        }

        protected MapDetector(int slopeThresholdMs, int evaluationPeriodMs,
                              double detectionDistanceThreshold, double walkingSpeed) {
            this.slopeThresholdMs = slopeThresholdMs;
            this.evaluationPeriodMs = evaluationPeriodMs;
            this.detectionDistanceThreshold = detectionDistanceThreshold;
            this.walkingSpeed = walkingSpeed;
        }

        /**
         * Empties only the queued beacons. The evaluation timing is not reset.
         */
        protected void clear() {
            this.beaconList.clear();
        }

        protected String firstDetection(BeaconData beaconData, HashMap<String, String> beaconToMap) {
            BeaconData closestBeacon = null;
            String mapId = null;
            if (beaconData != null) {
                // A beacon missing from beaconToMap is neither stored nor used to trigger an
                // evaluation. Only known beacons and the periodic null calls lead to a decision.
                if (beaconToMap == null || !beaconToMap.containsKey(beaconData.key)) {
                    // beaconListに登録しない場合は何もしない
                    return null;
                }
                beaconList.add(beaconData);
            }
            final long now = Calendar.getInstance().getTimeInMillis();
            // The first call sets the baseline, so the first evaluation happens more than 2000 ms
            // later.
            if (this.prevEvaluationTimeInMillis == 0) {
                this.prevEvaluationTimeInMillis = now;

            }
            // firstDetectionIntervalMs以下の場合は検出を行わない
            if (now - this.prevEvaluationTimeInMillis <= this.firstDetectionIntervalMs) {
                return null;
            }
            this.prevEvaluationTimeInMillis = now;
            // firstDetectionIntervalの時間以前のbeaconを消す
            BeaconData oldestData;
            // Drops beacons older than 2000 ms, leaving only recent sightings for the decision.
            while ((oldestData = this.beaconList.peek()) != null &&
                    now - oldestData.timestampFromEpochInMillis > this.firstDetectionIntervalMs) {
                beaconList.poll();
            }
            // 一番近いビーコンを探す
            double closestDistance = this.detectionDistanceThreshold + 9999.0;
            for (BeaconData data : this.beaconList) {
                double distance = data.distance();
                if (distance < closestDistance) {
                    closestBeacon = data;
                    closestDistance = distance;
                }
            }
            if (closestBeacon == null) {
                Log.d(LOG, "map none:" + this.beaconList.size());
                return "";
            } else if (closestDistance > this.detectionDistanceThreshold) {
                Log.d(LOG, "map threshold:" + closestDistance);
                return "";
            } else {
                // 何かしらのマップを検出
                mapId = beaconToMap.get(closestBeacon.key);
            }
            return mapId;
        }

        /**
         * Like firstDetection, but with a 30-second window. Sightings older than slopeThresholdMs
         * are penalised by walkingSpeed for their age. With defaults, a beacon seen 20 s ago at 5
         * becomes 5 + 20 × 1.0 = 25. It then beats a fresh beacon at 30, and 25 is under the
         * threshold 40.
         */
        protected String detect(BeaconData beaconData, HashMap<String, String> beaconToMap) {
            BeaconData closestBeacon = null;
            String mapId = null;
            if (beaconData != null) {
                if (beaconToMap == null || !beaconToMap.containsKey(beaconData.key)) {
                    // beaconListに登録しない場合は何もしない
                    return null;
                }
                beaconList.add(beaconData);
            }
            // Same baseline rule as firstDetection, but evaluation happens only after more than
            // evaluationPeriodMs has passed.
            final long now = Calendar.getInstance().getTimeInMillis();
            if (this.prevEvaluationTimeInMillis == 0) {
                this.prevEvaluationTimeInMillis = now;

            }
            // evaluationPeriodMs以下の場合は検出を行わない
            if (now - this.prevEvaluationTimeInMillis <= this.evaluationPeriodMs) {
                return null;
            }
            this.prevEvaluationTimeInMillis = now;
            // evaluationPeriodの時間以前のbeaconを消す
            BeaconData oldestData;
            while ((oldestData = this.beaconList.peek()) != null &&
                    now - oldestData.timestampFromEpochInMillis > this.evaluationPeriodMs) {
                beaconList.poll();
            }
            // 一番近いビーコンを探す
            // slopeThresholdMsより古いものはwalkingSpeedで離れたものとして距離を加算する
            double closestDistance = this.detectionDistanceThreshold + 9999.0;
            for (BeaconData data : this.beaconList) {
                double distance = data.distance();
                long beaconTerm = now - data.timestampFromEpochInMillis;
                if (beaconTerm > this.slopeThresholdMs) {
                    final double beaconDiffDistance = (beaconTerm / 1000.0) * this.walkingSpeed;
                    distance += beaconDiffDistance;
                }
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestBeacon = data;
                }
            }
            if (closestBeacon == null) {
                Log.d(LOG, "map none:" + this.beaconList.size());
                return "";
            } else if (closestDistance > this.detectionDistanceThreshold) {
                Log.d(LOG, "map threshold:" + closestDistance);
                return "";
            } else {
                // 何かしらのマップを検出
                mapId = beaconToMap.get(closestBeacon.key);
            }
            return mapId;
        }
    }

    /**
     * Requires exactly 32 lowercase hex digits. Uppercase or shorter ids, and null, are rejected.
     */
    protected static boolean checkId(String id) {
        return id != null && idPattern.matcher(id).matches();
    }

    private static boolean checkToken(String token) {
        return token != null && tokenPattern.matcher(token).matches();
    }

    /**
     * Requires a non-empty, even-length string of lowercase hex digits, so "0a1" and "0A" fail.
     */
    private static boolean checkHex(String s) {
        return s != null && hexPattern.matcher(s).matches();
    }

    protected static String bytesToHex(byte[] data) {
        return bytesToHex(data,0, data.length);
    }
    /**
     * Formats each byte as two lowercase hex digits. A negative byte is printed as its unsigned
     * value, so -1 becomes "ff".
     */
    protected static String bytesToHex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x", data[offset + i]));
        }
        return sb.toString();
    }

    /**
     * Reads pairs of hex digits, so "0aff" gives {10, -1}. An odd last character is ignored, and
     * non-hex text throws NumberFormatException.
     */
    protected static byte[] hexToBytes(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * (i+1)), 16);
        }
        return bytes;
    }
}
