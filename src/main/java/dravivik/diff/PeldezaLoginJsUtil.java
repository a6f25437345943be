/*
 * Drives the login WebView's page script by loading javascript: URLs: one starts its loading
 * indicator, the other shows the maintenance status only when the login meta status is "TE009" or
 * "20005".
 */
package dravivik.diff;

import android.webkit.WebView;

import dravivik.model.login.LoginData;

/**
 * メニューをJsを送るユーティリティクラス
 */
class PeldezaLoginJsUtil {
    private static final String JS_SHOW_MAINE_STATUS = "javascript:SHUFOOAPP_ASP.showMainteStatus()";
    private static final String JS_START_LOADING = "javascript:SHUFOOAPP_ASP.startLoading()";

    /**
     * ローディングさせる
     * @param webView not null
     */
    static void JsStartLoading(WebView webView) {
        webView.loadUrl(JS_START_LOADING);
    }

    /**
     * アプリが停止中であれば、メインテナンス画面を表示させる
     */
    static void JsShowMainteStatusIfNeeded(LoginData loginData, WebView webView) {
        if (PeldezaLoginDataUtil.isApiAbnormality(loginData)
                || PeldezaLoginDataUtil.isStopPointServer(loginData)) {
            webView.loadUrl(JS_SHOW_MAINE_STATUS);
        }
    }
}
