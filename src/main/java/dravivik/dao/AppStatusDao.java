/*
 * Keeps one boolean flag under a single key in the default shared preferences, with static read,
 * write and remove operations that each commit at once.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppStatusDao {

	private static final String KEY_VALUE = "app_status";

	/**
	 * Returns false both when the preferences are null and when the key was never written, so an
	 * absent flag reads the same as a stored false.
	 */
	public static boolean getAppStatus(Context context) {

		boolean result = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp != null) {
			if (sp.contains(KEY_VALUE)) {
				result = sp.getBoolean(KEY_VALUE, false);
			}
		}

		return result;
	}

	public static void setAppStatus(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(KEY_VALUE, value);
		editor.commit();
	}

	public static void removeAppStatus(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp != null) {
			sp.edit().remove(KEY_VALUE).commit();
		}
	}
}
