/*
 * Robolectric tests of the app's push handling. Messages go straight to
 * FcmMessagingService.onMessageReceived, and the tests read the posted notification, its tap
 * intent, the dialog path, the landing activity and the viewer it opens. A local push server
 * records the requests the app sends; it is started once and kept in a static field for the class.
 * Before each test the favourites are reset to shops 100 then 200 and posting mode is "0", so the
 * ids, shop lists and extras below follow from that state. Background work is awaited by polling
 * while idling the main looper.
 */
package dravivik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.peldeza.peldeza.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dravivik.AspChirashiViewerActivity;
import dravivik.PostingDialogActivity;
import dravivik.PushBaseActivity;
import dravivik.R;
import dravivik.dao.AppStatusDao;
import dravivik.dao.FavoriteShopDao;
import dravivik.dao.PushDeliveryDao;
import dravivik.receivers.AppFinishBroadcastReceiver;
import dravivik.receivers.HomeBroadcastReceiver;
import pushserver.PushServer;
import viewer.chirashi.chirashiviewer.activity.FlyerHost;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    /**
     * Every test in the class shares this server, so its request list grows across tests; checks
     * look for a matching request rather than counting them.
     */
    private static PushServer pushServer;

    private Application app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        // The class lock and null check start the server for the first test only.
        synchronized (FcmMessagingServiceTest.class) {
            if (pushServer == null) {
                pushServer = new PushServer();
                pushServer.start();
            }
        }
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        FavoriteShopDao.deleteAll();
        // Shop 100 is inserted before 200; the tap intents list them newest first, as 200,100.
        FavoriteShopDao.insert(new String[] {"100", "ピアモール南店", "渋谷区1-1"});
        FavoriteShopDao.insert(new String[] {"200", "ピアモール北店", "渋谷区2-2"});
        // Mode "0" posts only the notification; the dialog test switches it to "1".
        PushDeliveryDao.setPushPostingMode(app, "0");
    }

    /**
     * The arguments are read as key, value pairs; an odd count throws on the last key.
     */
    private static void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service instance, created by Robolectric, handles each message.
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("peldeza@fcm.example").setData(data).build());
    }

    /** The notification's tap intent; targeting Android 12 and later, its PendingIntent must be immutable. */
    private static Intent tapIntent(Notification notification) {
        // The test fails before the saved intent is returned if the PendingIntent is mutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis, running tasks posted with delays inside
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The same 20-second wall-clock poll as PositioningHost.await, but each round also moves
     * looper time 20 ms so delayed posts come due.
     */
    private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle(20);
        }
    }

    private boolean pushServerGot(String part) {
        // A substring match over every request the server has recorded so far, from any test.
        return pushServer.getRequests().stream().anyMatch(request -> request.contains(part));
    }

    @Test
    public void aChirashiPushIsPostedForAllFavouriteShops() {
        receive("type", "chirashi", "message", "お気に入り店舗の新しいチラシ", "updates", "20261217");

        // Chirashi pushes use notification id 300020, and getNotification finds the notification
        // by that id.
        Notification notification = shadowOf(notifications).getNotification(300020);
        assertEquals(app.getString(R.string.channel_id_chirashi), notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("お気に入り店舗の新しいチラシ", shadowOf(notification).getContentText().toString());

        Intent tap = tapIntent(notification);
        assertEquals(PushBaseActivity.class.getName(), tap.getComponent().getClassName());
        // The shop list is every favourite, newest first, joined by commas.
        assertEquals("200,100", tap.getStringExtra("shopId"));
        assertEquals("20261217", tap.getStringExtra("updates"));
        assertEquals("chirashi", tap.getStringExtra("type"));
        assertEquals("chirashi", tap.getStringExtra("type_log"));
        assertTrue(tap.getBooleanExtra("key_push_decision", false));
        // There is one details entry per favourite shop.
        assertEquals(2, ((List<?>) tap.getSerializableExtra("shopDetailsInfo")).size());
    }

    @Test
    public void eachOtherTypeHasItsIdChannelAndTapExtras() {
        // A minifav push carries one shop, which must be a favourite (100 is); it posts under id
        // 300021 on the mini channel.
        receive("type", "minifav", "message", "ミニチラ", "shopid", "100", "minicat", "2");
        Intent minifav = tapIntent(shadowOf(notifications).getNotification(300021));
        assertEquals(app.getString(R.string.channel_id_minichira), shadowOf(notifications).getNotification(300021).getChannelId());
        assertEquals("100", minifav.getStringExtra("shopId"));
        assertEquals("2", minifav.getStringExtra("minicat"));
        assertEquals("minifav", minifav.getStringExtra("type_log"));

        receive("type", "oshirase", "message", "お知らせ", "shopid", "200", "contentid", "N-7");
        Notification oshirase = shadowOf(notifications).getNotification(400020);
        assertEquals(app.getString(R.string.channel_id_shop_oshirase), oshirase.getChannelId());
        // The minicat "4" comes from the service for shop notices; the message itself had none.
        assertEquals("4", tapIntent(oshirase).getStringExtra("minicat"));
        assertEquals("N-7", tapIntent(oshirase).getStringExtra("contentid"));
        assertEquals("shoposhirase", tapIntent(oshirase).getStringExtra("type_log"));

        receive("type", "idoshirase", "message", "あなたへのお知らせ", "contentid", "ID-1");
        // Notices addressed by content id use id 400021; the all-shop notice below uses 400022.
        Notification idoshirase = shadowOf(notifications).getNotification(400021);
        assertEquals(app.getString(R.string.channel_id_all_oshirase), idoshirase.getChannelId());
        assertEquals("ID-1", tapIntent(idoshirase).getStringExtra("contentid"));
        assertEquals("idoshirase", tapIntent(idoshirase).getStringExtra("type_log"));

        receive("type", "alloshirase", "message", "全店舗のお知らせ", "contentid", "ALL-1");
        Notification all = shadowOf(notifications).getNotification(400022);
        assertEquals("alloshirase", tapIntent(all).getStringExtra("type_log"));
        assertEquals(PushBaseActivity.class.getName(), tapIntent(all).getComponent().getClassName());
    }

    @Test
    public void messagesWithoutWhatTheyNeedAreDropped() {
        // Each message lacks what its type needs. The five are: no type at all, a shop that is not
        // a favourite, a shop notice without shopid, a personal notice without contentid, and a
        // chirashi after the favourites are cleared.
        receive("message", "種類なし");
        receive("type", "minifav", "message", "お気に入りでない店舗", "shopid", "999");
        receive("type", "oshirase", "message", "店舗なし");
        receive("type", "idoshirase", "message", "コンテンツなし");
        FavoriteShopDao.deleteAll();
        receive("type", "chirashi", "message", "お気に入りなし");
        // None of the five messages posted anything.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void postingModeOneAlsoOpensThePushAsADialog() {
        PushDeliveryDao.setPushPostingMode(app, "1");
        receive("type", "alloshirase", "message", "全店舗のお知らせ", "contentid", "ALL-2");
        // In mode "1" the service starts the dialog activity itself, passing the message as an
        // extra.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PostingDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("全店舗のお知らせ", dialog.getStringExtra("message"));

        // the dialog shows the message and leads to the same landing
        PostingDialogActivity activity = Robolectric.buildActivity(PostingDialogActivity.class, dialog).setup().get();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button, then idling 100 ms for posted work, starts the same
        // landing the notification tap would and finishes the dialog.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushBaseActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("ALL-2", landing.getStringExtra("contentid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewTokenRegistersTheDeviceWithThePushServer() throws Exception {
        // The registration request goes out off the main thread, so the test waits for it with
        // await.
        Robolectric.setupService(FcmMessagingService.class).onNewToken("token-0001");
        await("registration", () -> pushServerGot("devicetoken=token-0001"));
        String registration = pushServer.getRequests().stream().filter(r -> r.contains("devicetoken=token-0001")).findFirst().get();
        assertTrue(registration, registration.startsWith("asp.flyer-service.example/t/aspapp/push/regist_push_user_android_v3.php?"));
        // shopid=200%2C100 is the URL-encoded "200,100", and each of the four flags is "1". The
        // suid is the one Common builds for this app.
        assertTrue(registration, registration.contains("&shopid=200%2C100&notice_flag=1&mini_favorite_flag=1&oshirase_flag=1&all_oshirase_flag=1&suid="
                + dravivik.Common.getSUID(app) + "&coid="));
    }

    /** Opens the landing with a notification's tap intent, and the viewer it starts, on the flyer stand-in. */
    private static AspChirashiViewerActivity openFromTheLanding(Intent tap) throws Exception {
        FlyerHost.server();
        PushBaseActivity landing = Robolectric.buildActivity(PushBaseActivity.class, tap).setup().get();
        // The landing finishes itself once it has started the viewer.
        assertTrue(landing.isFinishing());
        Intent viewer = shadowOf(landing).getNextStartedActivity();
        assertEquals(AspChirashiViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built from the intent the landing started, so the extras it carries are
        // those of the tap.
        AspChirashiViewerActivity aspViewer = Robolectric.buildActivity(AspChirashiViewerActivity.class, viewer).setup().get();
        android.widget.TextView title = aspViewer.findViewById(R.id.lib_v_title_bar_textview);
        // shop 200 is listed first, and its first flyer is the one shown
        await("flyer", () -> title.getText().toString().endsWith("クーポン付きチラシ"));
        return aspViewer;
    }

    @Test
    public void theLandingOpensTheViewerForAChirashiPushAndTheTopOtherwise() throws Exception {
        receive("type", "chirashi", "message", "新しいチラシ", "updates", "20261217");
        AspChirashiViewerActivity aspViewer = openFromTheLanding(tapIntent(shadowOf(notifications).getNotification(300020)));
        // The title bar's right button stays hidden while shop 200 is still a favourite.
        assertEquals(android.view.View.INVISIBLE, aspViewer.findViewById(R.id.lib_v_title_bar_rightbutton).getVisibility());
        // The launch log is sent in the background, so the test waits for it before checking its
        // push kind.
        await("launch log", () -> pushServerGot("act.vendor.example/log/asp_push.gif?"));
        assertTrue(pushServerGot("pushKind=chirashi"));
        // once the viewer has connected, the chirashi notification goes
        assertNull(shadowOf(notifications).getNotification(300020));

        receive("type", "idoshirase", "message", "お知らせ", "contentid", "ID-9");
        PushBaseActivity other = Robolectric.buildActivity(PushBaseActivity.class,
                tapIntent(shadowOf(notifications).getNotification(400021))).setup().get();
        // A push that is not a chirashi sends the landing to MainActivity instead of the viewer.
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFavouriteAddedFromTheViewerIsStoredAndRegistered() throws Exception {
        receive("type", "chirashi", "message", "チラシ");
        AspChirashiViewerActivity aspViewer = openFromTheLanding(tapIntent(shadowOf(notifications).getNotification(300020)));
        // Deleting shop 200 after the viewer opened makes the add below a real insert.
        FavoriteShopDao.delete("200");

        aspViewer.findViewById(R.id.lib_v_title_bar_rightbutton).performClick();
        // The right button asks for confirmation before adding the shop.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("お気に入りに追加しますか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work run before the await.
        idle(100);

        await("favourite stored", () -> FavoriteShopDao.isRegistered("200"));
        // The token is read here only to build the URL-encoded devicetoken the request must
        // contain.
        String token = FirebaseInstanceId.getInstance().getToken(app.getString(R.string.gcm_defaultSenderId), "FCM");
        assertTrue(pushServerGot("asp.push.example/t/aspapp/push/regist_push_user_android_v3.php?appid=android_example"));
        assertTrue(pushServerGot("devicetoken=" + java.net.URLEncoder.encode(token, "UTF-8")));
        // Here the ids come as 100 then 200, with the re-added shop last, unlike the 200,100 order
        // of the tap intents and the token registration.
        assertTrue(pushServerGot("&shopid=100%2C200&"));
        assertEquals("ピアモール北店", FavoriteShopDao.getList("200").get(0).getShopName());
    }

    @Test
    public void theReceiversFinishOrClearAsTheirActivityStands() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppFinishBroadcastReceiver finish = new AppFinishBroadcastReceiver();
        // The receiver acts on whatever activity its field holds, so the field is set before the
        // broadcast.
        finish.activity = activity;
        activity.registerReceiver(finish, new IntentFilter(AppFinishBroadcastReceiver.ACTION_NAME_FINISH));
        AppFinishBroadcastReceiver.sendBroadcast(activity);
        // Idling delivers the broadcast.
        idle(10);
        assertTrue(activity.isFinishing());

        Activity running = Robolectric.buildActivity(Activity.class).setup().get();
        HomeBroadcastReceiver home = new HomeBroadcastReceiver();
        home.activity = running;
        // The status is set to true first, so a change to false proves the receiver ran.
        AppStatusDao.setAppStatus(app, true);
        running.registerReceiver(home, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(10);
        assertFalse(AppStatusDao.getAppStatus(app));
        // The receiver is unregistered so the next broadcast reaches only the receiver whose
        // activity is finishing.
        running.unregisterReceiver(home);

        // an activity already finishing leaves the status as it is
        AppStatusDao.setAppStatus(app, true);
        HomeBroadcastReceiver finishing = new HomeBroadcastReceiver();
        // This is the activity finished above, so this receiver sees an activity that is
        // finishing.
        finishing.activity = activity;
        running.registerReceiver(finishing, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(10);
        assertTrue(AppStatusDao.getAppStatus(app));
    }
}
