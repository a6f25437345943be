/*
 * Persists one notice as three keys in the default shared preferences: the publish start time and
 * last-modified time as epoch milliseconds, and a URL string. getNotice rebuilds a Notice only
 * when all three keys exist and otherwise returns null. updateNotice writes each non-null field
 * and removes the key of each null one, so saving a notice with any null field makes the next read
 * return null. deleteNotice removes all three keys.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import dravivik.entities.Notice;

public class NoticeDao {

	/**
	 * Fallbacks for the typed getters; each read is preceded by contains, so they stand in only as
	 * required arguments.
	 */
	public static final long DEFAULT_PUBLISH_START_TIME = 0;
	public static final String DEFAULT_URL = "https://asp.flyers.example/contents/gadget/wallpaper/download_smp.html";
	public static final long DEFAULT_LAST_MODIFIED = 0;

	private static final String KEY_PUBLISH_START_TIME = "Notice_PublishStartTime";
	private static final String KEY_URL = "Notice_Url";
	private static final String KEY_LAST_MODIFIED = "Notice_LastModified";

	public Notice getNotice(Context context) {

		Notice notice = new Notice();
		// Set to false by any missing key; the fields are still filled, then the whole object is
		// dropped.
		boolean isAvailable = true;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp != null) {
			if (sp.contains(KEY_PUBLISH_START_TIME)) {
				long publishStartTime = sp.getLong(KEY_PUBLISH_START_TIME, NoticeDao.DEFAULT_PUBLISH_START_TIME);
				Date time = new Date();
				time.setTime(publishStartTime);
				notice.setPublishStartTime(time);
			} else {
				notice.setPublishStartTime(null);
				isAvailable = false;
			}

			if (sp.contains(KEY_URL)) {
				String url = sp.getString(KEY_URL, NoticeDao.DEFAULT_URL);
				notice.setUrl(url);
			} else {
				notice.setUrl(null);
				isAvailable = false;
			}

			if (sp.contains(KEY_LAST_MODIFIED)) {
				long lastModified = sp.getLong(KEY_LAST_MODIFIED, NoticeDao.DEFAULT_LAST_MODIFIED);
				Date time = new Date();
				time.setTime(lastModified);
				notice.setLastModified(time);
			} else {
				notice.setLastModified(null);
				isAvailable = false;
			}
		}

		if (!isAvailable) {
			notice = null;
		}

		return notice;
	}

	/**
	 * parameter must be non-null, and all changes go out in one commit. For example, a notice
	 * whose URL alone is null keeps both times and has its URL key removed.
	 */
	public void updateNotice(Context context, Notice parameter) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		if (parameter.getPublishStartTime() == null) {
			editor.remove(KEY_PUBLISH_START_TIME);
		} else {
			editor.putLong(KEY_PUBLISH_START_TIME, parameter.getPublishStartTime().getTime());
		}

		if (parameter.getUrl() == null) {
			editor.remove(KEY_URL);
		} else {
			editor.putString(KEY_URL, parameter.getUrl());
		}

		if (parameter.getLastModified() == null) {
			editor.remove(KEY_LAST_MODIFIED);
		} else {
			editor.putLong(KEY_LAST_MODIFIED, parameter.getLastModified().getTime());
		}

		editor.commit();
	}

	public void deleteNotice(Context context) {

		// The contains checks only skip edits for keys that are absent. The commit still runs even
		// when none of the three keys is stored.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		if (sp.contains(KEY_PUBLISH_START_TIME)) {
			editor.remove(KEY_PUBLISH_START_TIME);
		}
		if (sp.contains(KEY_URL)) {
			editor.remove(KEY_URL);
		}
		if (sp.contains(KEY_LAST_MODIFIED)) {
			editor.remove(KEY_LAST_MODIFIED);
		}
		editor.commit();

	}

}
