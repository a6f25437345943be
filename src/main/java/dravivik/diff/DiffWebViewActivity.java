/*
 * Reports whether each WebView toolbar button is enabled. All four methods return true for any
 * view and URL, so the action, back, forward and reload buttons always stay enabled.
 */
package dravivik.diff;

import android.webkit.WebView;

public class DiffWebViewActivity {

    public static boolean isEnabledActionButton(WebView webSiteView, String mUrl) {
        return true;
    }

    public static boolean isEnabledBackButton(WebView webSiteView, String mUrl) {
        return true;
    }

    public static boolean isEnabledForwardButton(WebView webSiteView, String mUrl) {
        return true;
    }

    public static boolean isEnabledReloadButton(WebView webSiteView, String mUrl) {
        return true;
    }
}
