package viewer.chirashi.chirashiviewer.util;

import android.util.Log;

/**
 * ログ出力。debugはisDebugのときだけ出力する。
 */
public class ViewerLogger {

    private static final String TAG = "ChirashiViewer";

    public static boolean isDebug = false;

    public static void debug(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
