/*
 * Serializable callback, invoked with a Context when connection processing finishes.
 */
package viewer.chirashi.chirashiviewer.listener;

import android.content.Context;

import java.io.Serializable;

/**
 * Activity処理と接続完了処理（finishActivity)をつなぐためのリスナー
 *
 */
@SuppressWarnings("serial")
public interface OnConnectListener extends Serializable {
    void onFinished(Context context);
}
