/*
 * When the chirashi viewer reports that its connection has finished, cancels the favorite push
 * notification and passes the update string given at construction to the top badge manager.
 */
package dravivik.listener;

import android.app.NotificationManager;
import android.content.Context;

import dravivik.constants.CommonExConstants;
import dravivik.manager.TopBadgeManager;

import viewer.chirashi.chirashiviewer.listener.OnConnectListener;

public class ChirashiConnectFinishedListener implements OnConnectListener {

    private String mUpdates;

    public ChirashiConnectFinishedListener(String updates) {
        mUpdates = updates;
    }

    @Override
    public void onFinished(Context context) {
        // 通知を消す
        NotificationManager noMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        noMgr.cancel(CommonExConstants.ID_FAVORITE);

        // mUpdates is passed on unchanged, exactly as the creator supplied it.
        TopBadgeManager.saveFavDateOnOpenPushChirashi(mUpdates);
    }

}
