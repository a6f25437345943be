/*
 * Static facade over a lazily created Preferences singleton that reads and writes app state
 * through the application context. Each put/get pair shares one key constant. Plain values go
 * through putString and putLong. Objects such as the top badge date are serialized to JSON with
 * Gson and stored as strings under their key.
 */
package dravivik.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dravivik.ShufooAspApp;
import dravivik.model.topbadge.SavedBadgeDate;

import viewer.chirashi.chirashiviewer.util.Preferences;

public class AspPreferences extends Preferences{

    private static AspPreferences sInstance;
    public static final String KEY_ADVERTISING_INFO = "key_advertising_info";
    private static final String KEY_LAST_PAUSE_DATE = "key_last_pause_date";

    // key
    private static final String KEY_RECOMMEND_VERSION_UP_DIALOG = "key_recommend_version_up_dialog";
    private static final String KEY_TOP_BADGE_DATE = "top_badge_date";

    /**
     * Created on first use and then reused by every accessor.
     */
    private static AspPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AspPreferences();
        }

        return sInstance;
    }

    private static Context getContext() {
        return ShufooAspApp.getInstance().getApplicationContext();
    }

    public static void putTopBadgeDate(SavedBadgeDate date) {
        setObject(KEY_TOP_BADGE_DATE, date);
    }

    public static SavedBadgeDate getTopBadgeDate() {
        return getObject(KEY_TOP_BADGE_DATE, SavedBadgeDate.class);
    }

    /**
     * 推奨版のアプリVer（Versionアップダイアログ表示済み）を記録する
     */
    public static void putLatestAppVersion(String appVer) {
        getInstance().putString(getContext(), KEY_RECOMMEND_VERSION_UP_DIALOG, appVer);
    }

    public static String getLatestAppVersion() {
        return getInstance().getString(getContext(), KEY_RECOMMEND_VERSION_UP_DIALOG, null);
    }

    public static void putLastPauseDate(long date) {
        getInstance().putLong(getContext(), KEY_LAST_PAUSE_DATE, date);
    }

    public static String getAdvertisingIdInfo() {
        return getInstance().getString(getContext(), KEY_ADVERTISING_INFO, null);
    }

    public static void putAdvertisingIdInfo(String adid){
        getInstance().putString(getContext(), KEY_ADVERTISING_INFO, adid);
    }

    public static long getLastPauseDate() {
        // Returns 0 when no pause has been recorded.
        return getInstance().getLong(getContext(), KEY_LAST_PAUSE_DATE, 0);
    }

    public static <T> void setObject(String key, T object) {
        Gson gson = new Gson();
        // The object must be non-null: its runtime class chooses the Gson adapter, so subclass
        // fields are written too.
        String json = gson.toJson(object, object.getClass());
        getInstance().putString(getContext(), key, json);
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getInstance().getString(getContext(), key, null);
        // A missing or empty entry yields null without a parse attempt.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Gson gson = new Gson();
        T obj;
        try {
            obj = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.error(e);
            obj = null;
        }
        return obj;
    }

    @Override
    protected String getSharedPreferencesName() {
        return null;
    }
}
