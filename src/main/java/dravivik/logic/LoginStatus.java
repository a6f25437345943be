/*
 * A process-wide singleton. It holds the outcome of the last login attempt in memory (status, code
 * and message) and keeps the cooperation ID in the default SharedPreferences. Every preference
 * method reads sContext, so init(Context) must have been called once first, or
 * getDefaultSharedPreferences receives null. popStatus hands out the status once and then resets
 * it.
 */
package dravivik.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import dravivik.diff.DiffLoginStatus;
import dravivik.diff.LoginLogic;
import dravivik.util.StringUtils;

/**
 * ログインステータスを扱う
 *
 */
public class LoginStatus {

    // 未ログイン
    public static final int UNKNOWN = 0;
    // ログイン成功
    public static final int SUCCESS = 1;
    // ログイン失敗
    public static final int ERROR = 2;

    /**
     * A non-empty value under this key is what isLoggedIn counts as logged in.
     */
    public static final String KEY_POINT_COID = "key_asp_coid_peldeza";
    private static Context sContext;
    private static LoginStatus sInstance;
    private int mStatus;
    private String mMessage;
    private String mStatusCode;

    private LoginStatus() {
        mStatusCode = "";
        mMessage = "";
        mStatus = UNKNOWN;
    }

    public static LoginStatus getInstance() {
        if (sInstance == null) {
            sInstance = new LoginStatus();
        }

        return sInstance;
    }

    public void init(Context context) {
        // Keeps only the first context given; later calls just reset the status.
        if (sContext == null) {
            sContext = context;
        }

        init();
    }

    public void init() {
        mStatus = UNKNOWN;
    }

    /**
     * 登録しているかどうかの判定は連携ID取得のみ
     */
    public boolean isLoggedIn() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        return !TextUtils.isEmpty(prefs.getString(KEY_POINT_COID, ""));
    }

    public void initLoginPreferenceData(String... prefKeys) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        for (String key : prefKeys) {
            // Existing keys are set to an empty string rather than removed, which isLoggedIn reads
            // as logged out; missing keys stay absent.
            if (prefs.contains(key)) {
                prefs.edit().putString(key, "").apply();
            }
        }
    }

    public String getCooperationId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        String cooperationId = prefs.getString(KEY_POINT_COID, "");

        if (!TextUtils.isEmpty(cooperationId)) {

            return LoginLogic.getInstance().convertCooperationId(cooperationId);
        }

        // Falls back to DiffLoginStatus only when nothing is stored; otherwise the empty string
        // itself is converted and returned.
        if (DiffLoginStatus.isCardLoggedIn()) {

            return LoginLogic.getInstance().convertCooperationId(DiffLoginStatus.getCooperationId());
        }

        return LoginLogic.getInstance().convertCooperationId(cooperationId);
    }

    public void setCooperationId(String cooperationId) {

        // Empty or null IDs are ignored, so this cannot clear the key; initLoginPreferenceData
        // does that.
        if (StringUtils.isEmpty(cooperationId)) {

            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        prefs.edit().putString(KEY_POINT_COID, cooperationId).apply();
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Returns the status and resets it to UNKNOWN, so a second call returns 0 until a new result
     * is set.
     */
    public int popStatus() {
        int tmp = mStatus;
        mStatus = UNKNOWN;
        return tmp;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(String code) {
        mStatusCode = code;
    }

}
