/*
 * Issues and stores a device identifier in the default shared preferences. A random UUID string is
 * generated and committed the first time the ID is read, or whenever an empty value is set. A
 * non-empty value passed to setDeviceId overwrites the stored ID.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIDDao {

	private static final String KEY_VALUE = "DeviceId_VALUE";

	public DeviceIDDao() {
	}

	public String getDeviceId(Context context) {

		String deviceId = null;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp != null) {
			if (sp.contains(KEY_VALUE)) {
				// A contains check guards this read, so the null default stands in only as the
				// required argument.
				deviceId = sp.getString(KEY_VALUE, null);
			} else {
				/* id不在時發行 */
				deviceId = createDeviceId(context);
			}
		}

		return deviceId;
	}

	public void setDeviceId(Context context, String deviceId) {
		// Null and empty strings both trigger a fresh UUID instead of being stored; the new ID is
		// not handed back to the caller here.
		if (TextUtils.isEmpty(deviceId)) {
			/* 新ID發行 */
			createDeviceId(context);
		} else {
			/* 指定ID登録 */
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putString(KEY_VALUE, deviceId).commit();
		}
	}

	public String createDeviceId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		/* ID生成 */
		String newId = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_VALUE, newId);
		editor.commit();
		return newId;
	}
}
