/*
 * Receiver that finishes a held Activity when the APP_FINISH action arrives; the owner assigns the
 * public activity field, and sendBroadcast sends that action with no extras through the given
 * context.
 */
package dravivik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * アプリ停止用の定義です
 */
public class AppFinishBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_NAME_FINISH = "APP_FINISH";
    public Activity activity;

    public static void sendBroadcast(final Context context) {
        final Intent intent = new Intent();
        intent.setAction(AppFinishBroadcastReceiver.ACTION_NAME_FINISH);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final LocalBroadcastManager mBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Unregisters itself from LocalBroadcastManager before acting; a null activity is skipped.
        mBroadcastManager.unregisterReceiver(this);

        if (activity != null)
            activity.finish();
    }
}
