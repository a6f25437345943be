/*
 * Receiver that unregisters itself from LocalBroadcastManager and, unless the held Activity is
 * finishing, records app status false through AppStatusDao.
 */
package dravivik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import dravivik.ShufooAspApp;
import dravivik.dao.AppStatusDao;

/**
 * 受信時、Activityが終了中でなければアプリ状態を更新するBroadcastReceiver
 */
public class HomeBroadcastReceiver extends BroadcastReceiver {
    public Activity activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final LocalBroadcastManager mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mBroadcastManager.unregisterReceiver(this);

        // The activity field must be assigned before a broadcast arrives, since it is dereferenced
        // here with no null check.
        if (!activity.isFinishing()) {
            AppStatusDao.setAppStatus(ShufooAspApp.getInstance(), false);
        }
    }
}
