/*
 * Base login logic. It parses custom-scheme callback URLs from the login WebView, stores the
 * cooperation ID in the LoginStatus singleton, reports the login to the server, and notifies an
 * OnLoginListener. It also supplies default user agent, URL and footer resource values that
 * subclasses can override. init must run before any method that reads sContext, because the
 * failure paths and getTopLoadUrl load strings through it. Login state lives in LoginStatus, not
 * in this object.
 */
package dravivik.logic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravivik.LaunchActivity;
import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.constants.CommonExConstants;
import dravivik.dao.PushDeliveryDao;
import dravivik.diff.LoginLogic;
import dravivik.listener.ChirashiFavoriteButtonClickListener;
import dravivik.util.Logger;

/**
 * Shufooログイン処理の大元クラス
 * Prototypeの時点でShufooとアプリ構造が異なるため、それ用処理にオーバライドする
 *
 */
public class BaseLoginLogic {

    /**
     * Protected, so instances come only from subclasses or this package.
     */
    protected BaseLoginLogic() {

    }

    /**
     * Set by init; until then every sContext.getString call here throws NullPointerException.
     */
    protected static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Status segment of the callback URL that means success.
     */
    protected static final String STATUS_CODE_OK = "00";

    protected static final int UNKNOWN = LoginStatus.UNKNOWN;
    protected static final int SUCCESS = LoginStatus.SUCCESS;
    protected static final int ERROR = LoginStatus.ERROR;

    /**
     * Preference keys blanked whenever login data is reset; it holds only the cooperation ID key.
     */
    public static final String[] INIT_LOGIN_DATA_KEYS = {
            LoginStatus.KEY_POINT_COID
    };

    protected static LoginLogic sLoginLogic;

    /**
     * ログイン結果の通知
     */
    public static interface OnLoginListener {
        /**
         *
         * @param status ログイン結果
         */
        public void onLoggedInResult(int status);
    }

    /**
     * TopWebActivityでshouldOverrideUrlLoadingの中処理が多いので分離
     * ログイン画面から呼ばれる
     * TopPageに関する処理はTopHtmlClientで取り扱う
     *
     * @param activity
     * @param view
     * @param url
     */
    public void doLoginFromLoginWebActivity(Activity activity, WebView view, String url,
            OnLoginListener listener) {
        doLoginFromLoginWebActivity(url, listener);
    }

    /**
     * お試しのでshouldOverrideUrlLoadingの中処理が多いので分離
     * ログイン画面から呼ばれる
     * TopPageに関する処理はTopHtmlClientで取り扱う
     *
     * @param url
     */
    public void doLoginFromLoginWebActivity(String url, OnLoginListener listener) {
        //先に成功パターンを確認
        //例：examplestoreshufootop://00_{連携ID}_
        Matcher matcherSuccess = Pattern.compile(
                "examplestoreshufootop://([0-9]+)_/?([a-zA-Z0-9-/:-@\\[\\W_]+$*)/?").matcher(url);
        if (matcherSuccess.find()) {
            String statusCode = matcherSuccess.group(1);
            if (STATUS_CODE_OK.equals(statusCode)) {
                String cooperationId = matcherSuccess.group(2);
                //連携ID
                Logger.debug("連携ID:" + cooperationId);
                // Stores the ID and marks SUCCESS before the server is told; if the server update
                // then fails, logout blanks the ID and failed overwrites the status with ERROR.
                updateLoginStatus(cooperationId);
                updateServerDeliveryTime(statusCode, listener);
            } else {
                //メッセージはAPIから
                String message = matcherSuccess.group(2);
                failed(statusCode, TextUtils.isEmpty(message) ? sContext
                        .getString(R.string.message_login_error) : message);
                // Every listener call in this class passes -1, success included; the outcome
                // itself is kept in LoginStatus, see popStatus.
                listener.onLoggedInResult(-1);
            }
        } else {
            //レスポンスステータスコード以外の動きはここで処理する
            //statusのところが例外の場合は 例：examplestoreshufootop://XX_もしくはそれ以外
            Matcher matcherFailed = Pattern.compile("examplestoreshufootop://([0-9]+)_/?").matcher(url);
            if (matcherFailed.find()) {
                failed(matcherFailed.group(1), sContext
                        .getString(R.string.message_login_error));
                listener.onLoggedInResult(-1);
            }
            //statusのところが例外の場合は
            Matcher matcherException = Pattern.compile("examplestoreshufootop://(XX+)_.*").matcher(url);
            if (matcherException.find()) {
                failed(matcherException.group(1), sContext
                        .getString(R.string.message_login_error));
                listener.onLoggedInResult(-1);
            }
        }
    }

    /**
     * Reports the login to the server; on failure the freshly saved ID is cleared through logout
     * and ERROR is recorded with the given status code.
     */
    protected void updateServerDeliveryTime(String statusCode, final OnLoginListener listener) {

        //ログイン成功時にFKの更新をする
        new PushDeliveryDao() {
            @Override
            protected void endRead(Exception e) throws Exception {
                if (e == null) {
                    //FK更新成功
                    listener.onLoggedInResult(-1);
                } else {
                    //FKエラーのため、ログイン失敗
                    logout();
                    failed(statusCode, sContext.getString(R.string.message_login_error));
                    listener.onLoggedInResult(-1);
                }
            }
        }.updateServerDeliveryTime(sContext);
    }

    /**
     * ログイン必須ページのURL取得
     * （認証、未認証でURLが異なる場合など）
     *
     * @return
     */
    public String getTopLoadUrl() {
        // TODO 仮
        if (LoginStatus.getInstance().isLoggedIn()) {
            // Picks the member or visitor page format by whether a cooperation ID is stored,
            // filling the same host and store name into either.
            return sContext.getString(R.string.top_member_page_url, "asp.shufoo.net", "examplestore");
        } else {
            return sContext.getString(R.string.top_visitor_page_url, "asp.shufoo.net", "examplestore");
        }
    }

    /**
     * 連携IDを保存する
     *
     * @param values 先頭に連携ID
     * @return ログインステータス
     */
    public LoginStatus updateLoginStatus(Object... values) {
        // The order matters. init resets the in-memory status, then the stored ID key is blanked,
        // and only then is the new ID written, so the new value survives. values[0] must be a
        // String. An empty ID is ignored by setCooperationId and leaves the key blank.
        LoginStatus loginStatus = LoginStatus.getInstance();
        loginStatus.init();
        initLoginPreferenceData();
        loginStatus.setCooperationId((String) values[0]);
        loginStatus.setStatusCode("");
        loginStatus.setMessage("");
        loginStatus.setStatus(SUCCESS);

        return loginStatus;
    }

    /**
     * ログインに失敗した場合に失敗内容を設定する
     *
     * @param statusCode ステータスコード
     * @param message メッセージ文言
     */
    public void failed(String statusCode, String message) {
        // Also blanks the stored cooperation ID, so a failed attempt leaves the user logged out;
        // the code and message are kept for display.
        LoginStatus loginStatus = LoginStatus.getInstance();

        initLoginPreferenceData();
        loginStatus.setStatusCode(statusCode);
        loginStatus.setMessage(message);
        loginStatus.setStatus(ERROR);
    }

    /**
     * ログアウト処理
     */
    public void logout() {
        // プッシュ通知をキャンセル
        NotificationManager noMgr = (NotificationManager) ShufooAspApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification under the cooperation-notice ID is cancelled.
        noMgr.cancel(CommonExConstants.ID_COOP_OSHIRASE);

        // Blanks the stored ID and returns the in-memory fields to the values a new LoginStatus
        // starts with.
        LoginStatus loginStatus = LoginStatus.getInstance();
        initLoginPreferenceData();

        loginStatus.setStatusCode("");
        loginStatus.setMessage("");
        loginStatus.setStatus(UNKNOWN);
    }

    /**
     * 復元処理用データ取得
     *
     * @return
     */
    public Object[] getBackupData() {
        // Slot 1 is left null; only the cooperation ID, already converted by getCooperationId, is
        // backed up.
        Object[] backup = new Object[2];
        LoginStatus loginStatus = LoginStatus.getInstance();
        backup[0] = loginStatus.getCooperationId();

        return backup;
    }

    /**
     * アプリ固有のログイン情報をリセット
     */
    protected void initLoginPreferenceData() {
        // Delegates the key list to LoginStatus; it is protected, so a subclass can widen what a
        // reset clears.
        LoginStatus loginStatus = LoginStatus.getInstance();
        loginStatus.initLoginPreferenceData(INIT_LOGIN_DATA_KEYS);
    }

    /**
     * お試しの場合はINDEXにUserAgent
     *
     * @param userAgent INDEXに渡すデータ
     */
    public String convertUserAgentStrOnLoginPage(String userAgent) {
        return convertUserAgentStr(userAgent);
    }

    /**
     * TODO USERAGENTの書式と値はアプリ固有
     *
     * @param userAgent
     * @return
     */
    public String convertUserAgentStr(String userAgent) {
        // Appends a fixed app identifier after one space; a null userAgent throws from the
        // StringBuilder constructor.
        StringBuilder sb = new StringBuilder(userAgent);
        sb.append(" com.examplestore.examplestore2.2.1");
        return sb.toString();
    }

    /**
     * お試しの場合は POST でログインページを表示する
     *
     * @param webView
     */
    public void postUrlOnLoginPage(WebView webView, String baseUrl) {
        webView.postUrl(baseUrl, null);
    }

    /**
     * URL文字列からクエリを除いたURLを取得する
     *
     * @param url URL文字列
     * @return クエリを除いたURL文字列
     */
    public String getRemoveParamUrl(String url) {

        try {
            // URLパラメータまで区切る
            URL ue = new URL(url);
            return TextUtils.concat(ue.getProtocol(), "://", ue.getHost(), ue.getPath()).toString();
        } catch (MalformedURLException e) {
            Logger.error(e);
        }

        return "";
    }

    /**
     * WEBVIEWの[shouldHandleUrl()]メソッドの処理の一部に移動
     *
     * @param url 判定対象のURL
     * @return true, ログインスキーム
     */
    public boolean isLoginScheme(String url) {
        // Case-sensitive prefix test; a null url throws NullPointerException.
        return url.startsWith("examplestoreshufootop://");
    }

    /**
     * WEBVIEWの[shouldHandleUrl()]メソッドの処理の一部に移動
     *
     * @param activity
     * @param view
     * @param url
     * @return false, 呼び出し元で[shouldHandleUrl()]の後続処理を呼び出す
     */
    public boolean shouldHandleUrl(Activity activity, WebView view, String url) {
        return false;
    }

    /**
     * WEBVIEWの[onReceivedHttpAuthRequest()]で呼ばれる処理のダミー
     *
     * @param view
     * @param handler
     * @param host
     * @param realm
     */
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
    }

    /**
     * TODO お気に入りボタン処理
     */
    public ChirashiFavoriteButtonClickListener getChirashiFavoriteButtonClickListener() {
        // Returns a new listener on each call, so each one keeps its own dialog state.
        return new ChirashiFavoriteButtonClickListener();
    }

    /**
     * チラシViewerとLoginWebActivityで、GAにmap渡してる処理があるのでとりあえず分離（当面必要になりそう？）
     *
     * @return
     */
    // TODO 後で消すかも
    public Map<String, String> getGAParam() {
        // TODO 送りたいパラメータがあれば調整
        return new HitBuilders.ScreenViewBuilder().build();
    }

    /**
     * 連携IDの文字型変換
     */
    public String convertCooperationId(String cooperationId) {
        // Identity here. LoginStatus.getCooperationId sends each value it returns through
        // LoginLogic's version of this method, so an override changes the ID format everywhere it
        // is read.
        return cooperationId;
    }

    /**
     * TODO このクラス内で別メソッドと重複してる処理もあるためメソッドを整理する可能性あり
     */
    public String getJudgeLoginUrl(String url) {
        return url;
    }

    /**
     * TODO LaunchActivityからオーバライドの為据え置き
     *
     * @param activity
     * @param webView
     */
    public void fetchMembershipApi(final LaunchActivity activity, WebView webView) {

    }

    /**
     * TODO TinyFragmentからオーバライドしているのでとりあえず残す
     *
     * @param loadingIcon
     */
    public void setVisibility(View loadingIcon) {

    }

    /**
     * お気に入りフッターのdrawable ID
     */
    public int getFavoriteFooterDrawableId() {
        // Default footer and table values for this base variant; subclasses can return others.
        return R.drawable.ft_button_selecter_1;
    }

    /**
     * ログインURL起動時のレスポンス処理
     *
     * @param launchActivity
     */
    public void onActivityResultLoginSuccess(LaunchActivity launchActivity) {

    }

    /**
     * 設定画面のアイコン移動
     *
     * @return
     */
    public int getSettingFooterDrawableId() {
        return R.drawable.ft_button_selecter_4;
    }

    /**
     * 設定画面の文言差し替え
     *
     * @return
     */
    public int getSettingFooterImageId() {
        return R.drawable.asp_nav_other_on;
    }

    /**
     * お気に入りページのオフイメージ
     *
     * @return
     */
    public int getFavoriteFooterOffImageId() {
        return R.drawable.asp_nav_favo_off;
    }

    /**
     * お気に入りページのオンイメージ
     *
     * @return
     */
    public int getFavoriteFooterOnImageId() {
        return R.drawable.asp_nav_favo_on;
    }

    /**
     * お気に入りページのテーブル
     *
     * @return
     */
    public String getFavoriteShopTableName() {
        return "FavoriteTable";
    }
}
