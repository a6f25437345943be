package viewer.chirashi.chirashiviewer.util;

import android.content.Context;

/**
 * SharedPreferenceの管理を一手に請け負う
 */
public class ChirashiViewerPreferences extends Preferences {
    /** SP Key Name */
    private static final String SP_NAME = "shufoo_library_chirashi_viewer";
    /** KEY: 最終ポーズ日時(ミリ秒) */
    private static final String KEY_LAST_PAUSE_DATE = "key_last_pause_date";
    /** KEY: UserAgent */
    private static final String KEY_USER_AGENT  = "key_user_agent";


    /** Singleton Instance */
    private static ChirashiViewerPreferences sInstance = null;

    /**
     * Get Singleton Instance
     * @return Instance of ChirashiViewerPreferences
     */
    private static ChirashiViewerPreferences getInstance() {
        // The instance is created on first use and then reused.
        if (sInstance == null) {
            sInstance = new ChirashiViewerPreferences();
        }
        return sInstance;
    }

    /**
     * 最終ポーズ日時をセットする
     * @param context
     * @param time
     */
    public static void putLastPauseDate(Context context, long time){
        getInstance().putLong(context, KEY_LAST_PAUSE_DATE, time);
    }

    /**
     * 最終ポーズ日時を取得する
     * @param context
     * @return 最終ポーズ日時(ミリ秒)
     */
    public static long getLastPauseDate(Context context){
        // The default of 0 is the same as the cleared value, so a date that was never stored reads
        // as already reset.
        return getInstance().getLong(context, KEY_LAST_PAUSE_DATE, 0L);
    }

    /**
     * UserAgentをセットする
     * @param context
     * @param data UserAgent
     */
    public static void putUserAgent(Context context, String data){
        getInstance().putString(context, KEY_USER_AGENT, data);
    }
    /**
     * UserAgentを取得する
     * @param context
     * @return UserAgent
     */
    public static String getUserAgent(Context context){
        // Returns null until a user agent has been stored.
        return getInstance().getString(context, KEY_USER_AGENT, null);
    }

    /**
     * 保存ファイル名
     * @return 保存ファイル名
     */
    @Override
    protected String getSharedPreferencesName() {
        // This name is not empty, so Preferences opens this private file instead of the default
        // preferences.
        return SP_NAME;
    }
}
