/*
 * Clears the stored today's-flyer status (delivery date, flyer count and notify flag) from the
 * app's default shared preferences.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TodayChirashiStatusDao {
	/**
	 * The delivery date is a long, so the stored value is numeric.
	 */
	private static final long DEFAULT_DELIVERY_DATE = 0;
	private static final int DEFAULT_NUMBER_OF_CHIRASHI = 0;
	private static final boolean DEFAULT_NOTIFY_FLAG = false;
	/**
	 * The keys share one prefix so they stay distinct from other keys in the default preferences
	 * file.
	 */
	private static final String KEY_DELIVERY_DATE = "TodayChirashiStatus_DeliveryDate";
	private static final String KEY_NUMBER_OF_CHIRASHI = "TodayChirashiStatus_NumberOfChirashi";
	private static final String KEY_NOTIFY_FLAG = "TodayChirashiStatus_NotifyFlag";
	
	/**
	 * 今日のチラシ情報をremoveする
	 * @param context
	 */
	public void removeTodayChirashiStatus(Context context) {
		// All three removals go into a single editor and are applied together by one synchronous
		// commit.
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove(KEY_DELIVERY_DATE);
		edit.remove(KEY_NUMBER_OF_CHIRASHI);
		edit.remove(KEY_NOTIFY_FLAG);
		edit.commit();
	}
}
