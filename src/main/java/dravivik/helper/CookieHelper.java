/*
 * Clears every cookie in the WebView cookie store, then asks the legacy sync manager to flush that
 * change to storage.
 */
package dravivik.helper;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * クッキー関連のヘルパー
 *
 */
public class CookieHelper {

    /**
     * cookie初期化
     */
    public static final void initializeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        cookieSyncManager.sync();
    }

}
