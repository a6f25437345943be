/*
 * Gives a WebViewClient a sixty-second load timeout. timerStart stamps the start time, builds a
 * Handler on the calling thread and launches a background thread that polls the clock until the
 * load is marked done. If more than 60000 ms pass first, the thread posts a message whose handler
 * stops the WebView and shows a dialog that finishes the activity. clear ends the wait on success,
 * and onDestroy ends it on teardown.
 */
package dravivik.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dravivik.R;
import dravivik.util.Asp_DialogUtility;

/**
 * <p>
 * CustomWebViewクラス
 * </p>
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Volatile because the polling thread reads it while clear and the thread itself write it;
     * true ends the loop.
     */
    protected volatile Boolean isLoaded = false;
    private Time mStartTime = new Time();
    private Time mCurrentTime = new Time();

    private Handler mHandler = null;
    private TimeOutThread mTimeOutThread = null;
    private Activity mActivity;

    private WebView mWebView;

    /**
     * コンストラクタ.
     * @param act アクティビティ
     * @param webview WebView
     */
    public CustomWebViewClient(Activity act, WebView webview) {
        this.mActivity = act;
        this.mWebView = webview;
    }

    /**
     * タイムアウト判定をスタートします.
     */
    protected void timerStart() {
        mStartTime.setToNow();
        mCurrentTime.setToNow();
        // タイムアウト判定
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Skips stopping the load and showing the dialog once the activity is already
                // finishing.
                if (mActivity.isFinishing()) {
                    return;
                }
                if (mWebView != null) {
                    mWebView.stopLoading();
                }
                showTimeOut();
            }
        };
        isLoaded = false;
        // タイムアウト判定スレッド
        mTimeOutThread = new TimeOutThread();
        mTimeOutThread.start();
    }

    /**
     * タイムアウトダイアログを表示します.
     */
    private void showTimeOut() {
        Asp_DialogUtility.showAlert(mActivity, "", R.string.message_time_out,
                R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        mActivity.finish();
                    }
                });
    }

    /**
     * タイムアウト判定を停止します.
     */
    public void onDestroy() {
        mHandler = null;
        if (mTimeOutThread != null) {
            this.mTimeOutThread.interrupt();
        }
    }
    
    /**
     * 読み込み完了としてタイムアウト判定を終了します.
     */
    protected void clear() {
        // The polling thread sees this at its next loop test and exits without sending a timeout.
        this.isLoaded = true;
        this.mTimeOutThread = null;
    }
    
    /**
     * TimeOutThread
     */
    private class TimeOutThread extends Thread {
        @Override
        public void run() {
            while (!isLoaded) {
                if (mHandler == null) {
                    break;
                }
                // Elapsed time is the freshly refreshed current time minus the start stamp; for
                // example, 60001 ms passes the check below, while exactly 60000 ms does not.
                long cur = mCurrentTime.toMillis(true);
                long sta = mStartTime.toMillis(true);
                if (cur < 0 || sta < 0) {
                    continue;
                }
                long time = cur - sta;
                // 60秒経過でタイムアウト
                if (time > 60000L) {
                    // Copied to a local so that onDestroy nulling the field between the check and
                    // the send cannot break the call.
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, 1));
                    }
                    isLoaded = true;
                }
                if (isLoaded) {
                    mTimeOutThread = null;
                }
                mCurrentTime.setToNow();
            }
        }
    }

}
