/*
 * Sends analytics events through the Treasure Data SDK. initTreasureDataSettings sets the
 * endpoint, encryption key, write-only API key and default database from string resources, and
 * creates the shared instance that every send method fetches later, so it must run before any
 * event is added. Page, chirashi-log and campaign events are each built as a map with
 * resource-named keys and posted to a table whose name also comes from resources. The advertising
 * ID is fetched once on a background thread and cached in AspPreferences, and the event builders
 * read only that cached value.
 */
package dravivik.diff;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dravivik.Common;
import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.logic.LoginStatus;
import dravivik.util.AspPreferences;
import dravivik.util.Logger;

import viewer.chirashi.chirashiviewer.model.Chirashi;

public class DiffSendTreasureDataLogic {

    public static void initTreasureDataSettings() {

        Application app = ShufooAspApp.getInstance();

        TreasureData.initializeApiEndpoint(app.getString(R.string.endpoint));
        TreasureData.initializeEncryptionKey(app.getString(R.string.encrypt_key));

        // Every add, upload and send call below reaches the SDK through
        // TreasureData.sharedInstance(), which returns the instance created here.
        TreasureData td = TreasureData.initializeSharedInstance(app,
                app.getString(R.string.write_only_api_key));

        td.setDefaultDatabase(app.getString(R.string.td_db_name));
        // With these settings, each event also carries a unique ID plus device model, app and
        // locale details that the builders never add themselves.
        td.enableAutoAppendUniqId();
        td.enableAutoAppendModelInformation();
        td.enableAutoAppendAppInformation();
        td.enableAutoAppendLocaleInformation();
    }

    /**
     * Posts one event to the configured database, in the table named by the string resource
     * tableNameId. The callback only logs the outcome, so callers learn nothing of success or
     * failure.
     */
    private static void addSendTraffic(int tableNameId, Map<String, Object> value) {

        String tableName = ShufooAspApp.getInstance().getString(tableNameId);

        TreasureData.sharedInstance().addEventWithCallback(
                ShufooAspApp.getInstance().getString(R.string.td_db_name),
                tableName,
                value, new TDCallback() {
            @Override
            public void onSuccess() {

                Logger.debug("onSuccess: TreasureData send OK");
            }

            @Override
            public void onError(String errorCode, Exception e) {

                Logger.error(e);
                Logger.debug("onError:  TreasureData send NG " + errorCode);
            }
        });

    }

    /**
     * Base map for page and chirashi events: five fixed keys, all set to empty strings, which the
     * builders then extend. Campaign events do not start from this map.
     */
    private static Map<String, Object> createTdRealTime(final Context context) {
        Map<String, Object> ret = new HashMap<>();

        ret.put(context.getString(R.string.td_real_time_key_ip), "");
        ret.put(context.getString(R.string.td_real_time_key_client_id), "");
        ret.put(context.getString(R.string.td_real_time_key_host), "");
        ret.put(context.getString(R.string.td_real_time_key_path), "");
        ret.put(context.getString(R.string.td_real_time_key_user_agent), "");

        return ret;
    }

    public static void addSendPageTraffic(int pageEnum) {

        // pageEnum is a string resource ID that names the page. Resource IDs are never 0, so 0
        // means no page and nothing is sent, where getString would otherwise fail.
        if (pageEnum == 0) {
            return;
        }

        Map<String, Object> value = createTdPageEvent(pageEnum);
        addSendTraffic(R.string.td_page_table_key, value);
    }

    private static Map<String, Object> createTdPageEvent(int pageEnum) {
        Application app = ShufooAspApp.getInstance();
        String page = app.getString(pageEnum);
        Map<String, Object> value = createTdRealTime(app);

        value.put(app.getString(R.string.td_data_key_page), page);

        String coid = LoginStatus.getInstance().getCooperationId();
        value.put(app.getString(R.string.td_data_key_coid), coid);

        String suid = Common.getSUID(ShufooAspApp.getInstance());
        value.put(app.getString(R.string.td_data_key_suid), suid);

        // This holds whatever AspPreferences returns until initAdvertisingIdInfo has stored an ID.
        String uadv = DiffSendTreasureDataLogic.getAdvertisingIdInfo();
        value.put(app.getString(R.string.td_data_key_uadv), uadv);

        return value;
    }

    public static void addSendChirashiLogTraffic(Chirashi chirashi) {
        // A null chirashi sends nothing.
        if (chirashi == null) {
            return;
        }
        Map<String, Object> value = createTdChirashiLogEvent(chirashi);
        addSendTraffic(R.string.td_chirashi_log_table_key, value);
    }

    private static Map<String, Object> createTdChirashiLogEvent(Chirashi chirashi) {
        Application app = ShufooAspApp.getInstance();
        String uid = chirashi.id_;
        String suid = Common.getSUID(app);
        String shopId = chirashi.shopId_;
        String cid = chirashi.contentId_;
        // widgetid is the package name, an underscore and the version name: com.example.app with
        // version 2.1.0 gives com.example.app_2.1.0. If the package lookup fails it stays
        // com.example.app_ and the event is still sent.
        String widgetid = app.getPackageName() + "_";
        PackageManager pm = app.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
            widgetid += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        String coid = LoginStatus.getInstance().getCooperationId();
        Map<String, Object> value = createTdRealTime(app);

        value.put(app.getString(R.string.td_chirashi_data_key_uid), uid);
        // Device and site ID are fixed values. Every other field comes from the chirashi, the
        // SUID, the widget ID or the login state.
        value.put(app.getString(R.string.td_chirashi_data_key_device), "Android");
        value.put(app.getString(R.string.td_chirashi_data_key_suid), suid);
        value.put(app.getString(R.string.td_chirashi_data_key_site_id), "106");
        value.put(app.getString(R.string.td_chirashi_data_key_shopid), shopId);
        value.put(app.getString(R.string.td_chirashi_data_key_cid), cid);
        value.put(app.getString(R.string.td_chirashi_data_key_widgetid), widgetid);
        value.put(app.getString(R.string.td_chirashi_data_key_coid), coid);

        return value;
    }

    public static void addSendCampaignTraffic(String cardMemberCode, final TDCallback callback) {

        // A null or empty member code returns before anything is sent, so the caller's callback is
        // never invoked in that case.
        if (TextUtils.isEmpty(cardMemberCode)) {
            return;
        }

        Map<String, Object> value = createTdCampaignEvent(cardMemberCode);
        addSendTrafficWithCallback(R.string.td_campaign_table_key, value, callback);
    }

    private static Map<String, Object> createTdCampaignEvent(String cardMemberCode) {
        Application app = ShufooAspApp.getInstance();
        // Starts from an empty map instead of createTdRealTime, so campaign events carry only the
        // member code and the advertising ID.
        Map<String, Object> value = new HashMap<>();

        value.put(app.getString(R.string.td_campaign_key_coid), cardMemberCode);

        String uadv = DiffSendTreasureDataLogic.getAdvertisingIdInfo();
        value.put(app.getString(R.string.td_campaign_key_uadv), uadv);

        return value;
    }

    /**
     * Uses the same posting path as addSendTraffic, but here the caller's callback receives the
     * success or error result.
     */
    private static void addSendTrafficWithCallback(int tableNameId, Map<String, Object> value, final TDCallback callback) {

        String tableName = ShufooAspApp.getInstance().getString(tableNameId);

        TreasureData.sharedInstance().addEventWithCallback(
                ShufooAspApp.getInstance().getString(R.string.td_db_name),
                tableName,
                value, callback);
    }

    public static void startSession() {
        TreasureData.startSession(ShufooAspApp.getInstance());
    }

    public static void endSession() {
        TreasureData.endSession(ShufooAspApp.getInstance());
    }

    /**
     * Asks the shared instance to upload the events added so far.
     */
    public static void uploadEvents() {
        TreasureData.sharedInstance().uploadEvents();
    }

    public static void initAdvertisingIdInfo() {

        // A non-empty cached ID skips the lookup, so the ID is fetched only while the cache is
        // empty.
        if (!TextUtils.isEmpty(AspPreferences.getAdvertisingIdInfo())) {
            return;
        }

        // The Play services lookup runs on an AsyncTask thread. This method returns at once, and
        // the ID reaches preferences later.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Each of the three failures is only logged and nothing is stored, so the next
                // call to initAdvertisingIdInfo tries again.
                try {
                    AspPreferences.putAdvertisingIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(ShufooAspApp.getInstance()).getId());
                } catch (IOException e) {
                    Logger.error(e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger.error(e);
                } catch (GooglePlayServicesRepairableException e) {
                    Logger.error(e);
                }
                return null;
            }
        }.execute();

        return;
    }

    /**
     * Returns only the cached value and never starts a lookup.
     */
    public static String getAdvertisingIdInfo() {
        return AspPreferences.getAdvertisingIdInfo();
    }

}
