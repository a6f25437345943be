/*
 * Base class that lazily opens one SharedPreferences file and exposes typed get and put helpers
 * over it. The subclass names the file, and an empty name selects the default file. Each put opens
 * an editor, writes a single key and calls apply(), so the in-memory value changes at once and the
 * disk write happens in the background.
 */
package viewer.chirashi.chirashiviewer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferenceの管理を一手に請け負うBaseクラス<br>
 * 各種KeyValue型へのアクセスはこのクラス経由で行う
 */
public abstract class Preferences {

    /**
     * The cached instance is static, so all subclasses share it and whichever calls first decides
     * which file is opened; the context is used only on that first call.
     */
    private SharedPreferences getInstance(Context context) {
        if (sSharedPreferences == null) {
            String spName = getSharedPreferencesName();
            if (TextUtils.isEmpty(spName)) {
                sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                sSharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            }
        }
        return sSharedPreferences;
    }

    /**
     * An editor for writing several keys before a single apply or commit by the caller.
     */
    protected SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }
    protected boolean contains(Context context, String key) {
        return getInstance(context).contains(key);
    }
    /**
     * Returns every stored key with its value; the returned map must not be modified.
     */
    protected Map<String,?> getAll(Context context) {
        return getInstance(context).getAll();
    }

    protected void putBoolean(Context context, String key, boolean value) {
        getInstance(context).edit().putBoolean(key, value).apply();
    }
    protected boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getInstance(context).getBoolean(key, defaultValue);
    }

    protected void putString(Context context, String key, String value) {
        getInstance(context).edit().putString(key, value).apply();
    }
    protected String getString(Context context, String key, String defaultValue) {
        return getInstance(context).getString(key, defaultValue);
    }

    protected void putStringSet(Context context, String key, Set<String> value) {
        getInstance(context).edit().putStringSet(key, value).apply();
    }
    protected Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return getInstance(context).getStringSet(key, defaultValue);
    }

    protected void putInt(Context context, String key, int value) {
        getInstance(context).edit().putInt(key, value).apply();
    }
    protected int getInt(Context context, String key, int defaultValue) {
        return getInstance(context).getInt(key, defaultValue);
    }

    protected void putFloat(Context context, String key, float value) {
        getInstance(context).edit().putFloat(key, value).apply();
    }
    protected float getFloat(Context context, String key, float defaultValue) {
        return getInstance(context).getFloat(key, defaultValue);
    }

    protected void putLong(Context context, String key, long value) {
        getInstance(context).edit().putLong(key, value).apply();
    }
    protected long getLong(Context context, String key, long defaultValue) {
        // defaultValue is returned when the key is absent; a key stored under another type makes
        // the SharedPreferences getter throw ClassCastException.
        return getInstance(context).getLong(key, defaultValue);
    }

    /** SharedPreferenceの保存ファイル名 */
    protected abstract String getSharedPreferencesName();


    private static SharedPreferences sSharedPreferences;
}
