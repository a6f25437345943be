/*
 * Persists one campaign record as three separate keys in the default shared preferences: the
 * publish start time and last-modified time as epoch milliseconds, and an info URL as a string.
 * getCampaign rebuilds a Campaign only when all three keys exist and otherwise returns null.
 * updateCampaign writes each non-null field and removes the key of each null one. A save with any
 * null field therefore makes the next read return null, and deleteCampaign clears all three keys
 * in one commit.
 */
package dravivik.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import dravivik.entities.Campaign;

public class CampaignDao {

	/**
	 * Fallbacks handed to the typed getters; every read below is preceded by a contains check, so
	 * they serve only as the required default argument.
	 */
	public static final long DEFAULT_PUBLISH_START_TIME = 0;
	public static final String DEFAULT_URL = "https://asp.flyers.example/contents/gadget/wallpaper/download_smp.html";
	public static final long DEFAULT_LAST_MODIFIED = 0;

	private static final String KEY_PUBLISH_START_TIME = "Campaign_PublishStartTime";
	private static final String KEY_URL = "Campaign_Url";
	private static final String KEY_LAST_MODIFIED = "Campaign_LastModified";

	public CampaignDao() {
	}

	public Campaign getCampaign(Context context) {

		Campaign campaign = new Campaign();
		// Cleared by any missing key; the other fields are still filled in, but the whole object
		// is then dropped and null is returned.
		boolean isAvailable = true;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp != null) {
			if (sp.contains(KEY_PUBLISH_START_TIME)) {
				long publishStartTime = sp.getLong(KEY_PUBLISH_START_TIME, CampaignDao.DEFAULT_PUBLISH_START_TIME);
				Date time = new Date();
				time.setTime(publishStartTime);
				campaign.setPublishStartTime(time);
			} else {
				campaign.setPublishStartTime(null);
				isAvailable = false;
			}

			if (sp.contains(KEY_URL)) {
				String url = sp.getString(KEY_URL, CampaignDao.DEFAULT_URL);
				campaign.setCampaignInfoUrl(url);

			} else {
				campaign.setCampaignInfoUrl(null);
				isAvailable = false;
			}

			if (sp.contains(KEY_LAST_MODIFIED)) {
				long lastModified = sp.getLong(KEY_LAST_MODIFIED, CampaignDao.DEFAULT_LAST_MODIFIED);
				Date time = new Date();
				time.setTime(lastModified);
				campaign.setLastModified(time);
			} else {
				campaign.setLastModified(null);
				isAvailable = false;
			}

		}

		if (!isAvailable) {
			campaign = null;
		}

		return campaign;
	}

	/**
	 * campaign must be non-null, and its Dates are stored through getTime. All edits go out in one
	 * commit; for example, a campaign whose URL is null and whose two dates are set keeps both
	 * longs and removes the URL key.
	 */
	public void updateCampaign(Context context, Campaign campaign) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		if (campaign.getPublishStartTime() == null) {
			editor.remove(KEY_PUBLISH_START_TIME);
		} else {
			editor.putLong(KEY_PUBLISH_START_TIME, campaign.getPublishStartTime().getTime());
		}

		if (campaign.getCampaignInfoUrl() == null) {
			editor.remove(KEY_URL);
		} else {
			editor.putString(KEY_URL, campaign.getCampaignInfoUrl());
		}

		if (campaign.getLastModified() == null) {
			editor.remove(KEY_LAST_MODIFIED);
		} else {
			editor.putLong(KEY_LAST_MODIFIED, campaign.getLastModified().getTime());
		}

		editor.commit();

	}

	public void deleteCampaign(Context context) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove(KEY_LAST_MODIFIED);
		editor.remove(KEY_PUBLISH_START_TIME);
		editor.remove(KEY_URL);
		editor.commit();

	}

}
