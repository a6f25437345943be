/*
 * Turns Firebase data messages into local notifications. onMessageReceived reads the payload into
 * fields and checks the message type against favourite shops in the local database or, for
 * idoshirase and alloshirase, against a content id; createNotifiCation then builds a type-specific
 * PendingIntent to PushBaseActivity and posts the notification. Most of these fields are static,
 * so they are shared across service instances and each message overwrites the values of the
 * previous one. When the stored push posting mode is "1", a PostingDialogActivity is also started
 * with the same extras.
 */
package dravivik.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dravivik.CreateShopInfo;
import dravivik.PostingDialogActivity;
import dravivik.PushBaseActivity;
import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.bean.FavoriteTableBean;
import dravivik.bean.ShopDetailsInfoDispBean;
import dravivik.constants.CommonExConstants;
import dravivik.dao.FavoriteShopDao;
import dravivik.dao.PushDeliveryDao;
import dravivik.dao.ShufooDBAccessor;
import dravivik.util.AndroidUtil;
import dravivik.util.CollectionUtil;
import dravivik.util.Logger;
import dravivik.util.StringUtils;

public class FcmMessagingService extends FirebaseMessagingService {

    private String mType;
    private String mMessage;
    private static String mUpdates;
    private static String mShopid;
    private static String mMinicat;
    private static String mContentId;
    /**
     * Set only when the favourite check runs; idoshirase and alloshirase neither set it nor send
     * it as an extra.
     */
    private static ArrayList<ShopDetailsInfoDispBean> mShopDetailsInfoList;

    @Override
    public void onNewToken(String token) {
        // Called by Firebase when a registration token is created or rotated; the token goes to
        // AndroidUtil.sendPushApi with this service as context.
        AndroidUtil.sendPushApi(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        setNotification(remoteMessage);
    }

    private void setNotification(final RemoteMessage remoteMessage) {
        Logger.debug("call FcmMessagingService#onMessage()");

        // Every key is read before the type check, so even a message that is dropped later
        // overwrites the static fields.
        final Map<String, String> data = remoteMessage.getData();
        mMessage = data.get("message");
        mType = data.get("type");
        mUpdates = data.get("updates");
        mShopid = data.get("shopid");
        mMinicat = data.get("minicat");
        mContentId = data.get("contentid");

        // Messages without a type produce no notification.
        if(TextUtils.isEmpty(mType)) return;

        List<FavoriteTableBean> favoriteList = null;
        // idoshirase・alloshirase はお気に入り店舗を参照せず、コンテンツIDの有無で判断する
        boolean canSkipFavoriteCheck = false;
        // The database accessor is initialised with this service before any FavoriteShopDao query
        // below.
        ShufooDBAccessor.init(this);

        if("chirashi".equals(mType)) {
            // chirashi matches every favourite shop in descending index order, so the joined ID
            // list follows that order.
            favoriteList = FavoriteShopDao.getListOrderByIndexDesc();
        } else if("minifav".equals(mType)) {
            // minifav and oshirase need a shopid and go on only if that shop is among the
            // favourites.
            if(StringUtils.isEmpty(mShopid)) return;
            favoriteList = FavoriteShopDao.getList(mShopid);
        } else if("oshirase".equals(mType)) {
            if(StringUtils.isEmpty(mShopid)) return;
            favoriteList = FavoriteShopDao.getList(mShopid);
        } else if("idoshirase".equals(mType)
                || "alloshirase".equals(mType)){
            canSkipFavoriteCheck = true;
        }
        if(!canSkipFavoriteCheck) {
            // A type not handled above leaves favoriteList null and returns here, as does a
            // favourite lookup with no match.
            if (CollectionUtil.isNullOrEmpty(favoriteList)) return;
            StringBuilder sb = new StringBuilder();
            for (FavoriteTableBean bean : favoriteList) {
                sb.append(bean.getShopId());
                // A comma follows every entry but the last: favourites with IDs 10, 20, 30 give
                // "10,20,30".
                if (favoriteList.indexOf(bean) != favoriteList.size()-1) sb.append(",");
            }

            // The joined list replaces the single pushed shop ID for minifav and oshirase.
            mShopid = sb.toString();

            mShopDetailsInfoList = new ArrayList<ShopDetailsInfoDispBean>();
            // Detail beans come from the same favourites list and feed the shopDetailsInfo extra.
            mShopDetailsInfoList = CreateShopInfo.createFavoriteInfoData(this, favoriteList);
        } else {
            // Content-based types need a contentid; without one nothing is shown.
            if(TextUtils.isEmpty(mContentId)) return;
        }

        createNotifiCation(this, mMessage, mType);

        // In posting mode "1" the application's mClass field is set to this class after the
        // notification is posted.
        if("1".equals(PushDeliveryDao.getPushPostingMode(ShufooAspApp.getInstance().getApplicationContext()))){
            ShufooAspApp.getInstance().mClass = FcmMessagingService.class;
        }

    }

    /**
     * Picks the tap intent, notification id and channel from type, then posts. The defaults are
     * the all-notices id and channel, so a branch that does not reassign them keeps them.
     */
    private void createNotifiCation(Context context, String message, String type) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 遷移先のIntent
        PendingIntent pendingIntent = null;
        int id = CommonExConstants.ID_ALL_OSHIRASE;
        int channelRes = R.string.channel_id_all_oshirase;
        Intent intentPostingDialog = null;
        // Each branch uses its notification id as the PendingIntent request code, so there is one
        // tap intent per type and FLAG_CANCEL_CURRENT drops the previous intent of that type.
        if(type.equals("chirashi")) {
            final Intent pushIntent = new Intent(context, PushBaseActivity.class);
            pushIntent.putExtra("shopDetailsInfo", mShopDetailsInfoList);
            pushIntent.putExtra("shopId", mShopid);
            pushIntent.putExtra("updates", mUpdates);
            pushIntent.putExtra("message", message);
            // key_push_decision is true only for chirashi; every other type sends false.
            pushIntent.putExtra("key_push_decision", true);
            pushIntent.putExtra("type", type);
            pushIntent.putExtra("type_log", "chirashi");
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP clears
            // activities above an existing PushBaseActivity in the task.
            pushIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            id = CommonExConstants.ID_FAVORITE;
            // FLAG_IMMUTABLE fixes the wrapped intent; newer Android versions require an explicit
            // mutability flag on every PendingIntent.
            pendingIntent = PendingIntent.getActivity(context, id, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            channelRes = R.string.channel_id_chirashi;
            intentPostingDialog = pushIntent;

        } else if (type.equals("minifav")) {
            final Intent pushIntent = new Intent(context, PushBaseActivity.class);
            pushIntent.putExtra("shopDetailsInfo", mShopDetailsInfoList);
            pushIntent.putExtra("shopId", mShopid);
            pushIntent.putExtra("minicat", mMinicat);
            pushIntent.putExtra("message", message);
            pushIntent.putExtra("key_push_decision", false);
            pushIntent.putExtra("type", type);
            pushIntent.putExtra("type_log", "minifav");
            pushIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            id = CommonExConstants.ID_MINI;
            pendingIntent = PendingIntent.getActivity(context, id, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            channelRes = R.string.channel_id_minichira;
            intentPostingDialog = pushIntent;

        } else if(type.equals("oshirase")) {
            final Intent pushIntent = new Intent(context, PushBaseActivity.class);
            pushIntent.putExtra("shopDetailsInfo", mShopDetailsInfoList);
            pushIntent.putExtra("shopId", mShopid);
            // minicat is fixed to "4" for shop notices rather than taken from the payload, and
            // type_log is "shoposhirase" rather than the type name.
            pushIntent.putExtra("minicat", "4");
            pushIntent.putExtra("contentid", mContentId);
            pushIntent.putExtra("message", message);
            pushIntent.putExtra("key_push_decision", false);
            pushIntent.putExtra("type", type);
            pushIntent.putExtra("type_log", "shoposhirase");
            pushIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            id = CommonExConstants.ID_SHOP_OSHIRASE;
            pendingIntent = PendingIntent.getActivity(context, id, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            channelRes = R.string.channel_id_shop_oshirase;
            intentPostingDialog = pushIntent;

        } else if(type.equals("idoshirase")) {
            final Intent pushIntent = new Intent(context, PushBaseActivity.class);
            pushIntent.putExtra("contentid", mContentId);
            pushIntent.putExtra("message", message);
            pushIntent.putExtra("key_push_decision", false);
            pushIntent.putExtra("type", type);
            pushIntent.putExtra("type_log", "idoshirase");
            pushIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // idoshirase gets its own notification id but keeps the default all-notices channel,
            // since channelRes is not reassigned here.
            id = CommonExConstants.ID_COOP_OSHIRASE;
            pendingIntent = PendingIntent.getActivity(context, id, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            intentPostingDialog = pushIntent;

        } else if(type.equals("alloshirase")) {
            final Intent pushIntent = new Intent(context, PushBaseActivity.class);
            pushIntent.putExtra("contentid", mContentId);
            pushIntent.putExtra("message", message);
            pushIntent.putExtra("key_push_decision", false);
            pushIntent.putExtra("type", type);
            pushIntent.putExtra("type_log", "alloshirase");
            pushIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            id = CommonExConstants.ID_ALL_OSHIRASE;
            pendingIntent = PendingIntent.getActivity(context, id, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            intentPostingDialog = pushIntent;

        } else {
            pendingIntent = null;
            id = 0;
            channelRes = 0;
        }

        // The title is always the app name; the payload message is both the collapsed text and the
        // expanded BigTextStyle body.
        String title = context.getResources().getString(R.string.app_name);

        // Notificationの生成
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(channelRes));
        // setAutoCancel(false) keeps the notification after a tap; the vibration pattern waits 0
        // ms, then vibrates 200 ms three times with 100 ms pauses. On Android 8 and later the
        // channel's settings decide sound and vibration.
        builder.setSmallIcon(R.drawable.push_icon)
               .setColor(ContextCompat.getColor(context, R.color.push_icon_color))
               .setContentTitle(title)
               .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
               .setWhen(System.currentTimeMillis())
               .setContentText(message)
               .setAutoCancel(false)
               .setVibrate(new long[]{0, 200, 100, 200, 100, 200})
               .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setContentIntent(pendingIntent);

        // Posting under the per-type id replaces any notification of the same type still showing.
        notificationManager.notify(id, builder.build());

        // The posting mode is read from storage on each message; in mode "1" a
        // PostingDialogActivity also starts.
        if("1".equals(PushDeliveryDao.getPushPostingMode(context))){
            Intent intent = new Intent(context, PostingDialogActivity.class);
            // putExtras copies only the extras of the chosen type's intent, not its target class
            // or flags.
            intent.putExtras(intentPostingDialog);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            context.startActivity(intent);
        }
    }
}
