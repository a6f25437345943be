/*
 * Handles sign-in and the stored membership card for this app variant, on top of the shared login
 * base class. A login arrives as an app-scheme URL carrying URL-encoded JSON; it is decoded and
 * parsed, and on success the cooperation id, card data and advertising id are saved. Later,
 * fetchMembershipApi refreshes the card from the server, guarded by mIsFetchingMembership so only
 * one request runs at a time. It then updates the WebView and caches the barcode image. Server
 * rejections or unusable replies force a logout, and the alert is shown only after the
 * delivery-time update completes.
 */
package dravivik.diff;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import lib.shufoo.net.api.RetrofitBasicListener;

import dravivik.CardMemberInfo;
import dravivik.LaunchActivity;
import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.api.retrofit.AspRetrofitApi;
import dravivik.constants.CommonExConstants;
import dravivik.constants.ExConstants;
import dravivik.dao.PushDeliveryDao;
import dravivik.logic.BaseLoginLogic;
import dravivik.logic.LoginStatus;
import dravivik.model.login.CustomerInfo;
import dravivik.model.login.LoginData;
import dravivik.util.AspPreferences;
import dravivik.util.Asp_DialogUtility;
import dravivik.util.FileUtil;
import dravivik.util.Logger;

/**
 * CAINZ用のログイン ロジック
 */
public class LoginLogic extends BaseLoginLogic {

    /**
     * Private so that instances come only from getInstance.
     */
    private LoginLogic() {
    }

    /**
     * sLoginLogic is declared in the base class.
     */
    public static LoginLogic getInstance() {
        // The instance is created on the first call and reused after that, so fields such as
        // mIsFetchingMembership live as long as the shared instance.
        if (sLoginLogic == null) {
            sLoginLogic = new LoginLogic();
        }
        return sLoginLogic;
    }

    private static final String KEY_MEMBERSHIP_CARD = "key_asp_membership_card_peldeza";

    /**
     * Preference keys cleared or initialised through LoginStatus in initLoginPreferenceData; the
     * card key is the one that getMembershipCard and setMembershipCard use.
     */
    public static final String[] INIT_LOGIN_DATA_KEYS = new String[] {
            "key_asp_coid_peldeza",
            KEY_MEMBERSHIP_CARD,
            "key_advertising_info" };

    @Override
    public String getTopLoadUrl() {
        // A full login takes priority. A card-only login gets the point-card page, and with
        // neither, the base URL is used.
        LoginStatus status = LoginStatus.getInstance();
        if (status.isLoggedIn()) {
            return super.getTopLoadUrl();
        }
        if (DiffLoginStatus.isCardLoggedIn()) {
            // カード登録済みならポイントカードページ
            return sContext.getString(R.string.top_pointcard_page_url, "asp.shufoo.net", "peldeza");
        }
        return super.getTopLoadUrl();
    }

    @Override
    public void doLoginFromLoginWebActivity(String url, OnLoginListener listener) {
        // The rest of the URL after the app scheme is the URL-encoded JSON payload; a URL without
        // this prefix would be cut at the wrong place.
        String appSchemeFollowingString = url.substring("cainzshufootop://".length());
        String jsonString = "";
        try {
            jsonString = URLDecoder.decode(appSchemeFollowingString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            failed("", sContext.getString(R.string.message_login_error));
            listener.onLoggedInResult(-1);
            return;
        }

        // Underscore naming maps JSON keys such as customer_info to camel-case fields such as
        // customerInfo.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        LoginData data = null;

        try {
            data = gson.fromJson(jsonString, LoginData.class);
        } catch (JsonSyntaxException e) {
            Logger.error(e);
            failed("", sContext.getString(R.string.message_login_error));
            listener.onLoggedInResult(-1);
            return;
        }

        // Each failure path reports through failed() and then calls the listener with -1, so the
        // caller always gets a result.
        if (data == null || data.getMeta() == null || TextUtils.isEmpty(data.getMeta().getResult())) {
            failed("", sContext.getString(R.string.message_login_error));
            listener.onLoggedInResult(-1);
            return;
        }

        // A non-OK result passes the server's own status and message to failed() instead of the
        // generic error text.
        if (!data.getMeta().getResult().equals("OK")) {
            failed(data.getMeta().getStatus(), data.getMeta().getMsg());
            listener.onLoggedInResult(-1);
            return;
        }
        if (data.getCustomerInfo() == null) {
            failed("", sContext.getString(R.string.message_login_error));
            listener.onLoggedInResult(-1);
            return;
        }

        // This fixed area code is passed to the delivery-time update below.
        String area = "00";

        // The argument order (cooperation id, card, advertising id) must match the casts in
        // updateLoginStatus and the array built by getBackupData. The status is saved before the
        // delivery-time update reports back to the listener.
        updateLoginStatus(data.getCustomerInfo().getCooperationId(), data.getCustomerInfo(),
                AspPreferences.getAdvertisingIdInfo());

        updateServerDeliveryTime(area, listener);
    }

    @Override
    public LoginStatus updateLoginStatus(Object... args) {
        // cainz用の情報を追加保存する
        LoginStatus status = super.updateLoginStatus(args);
        // args[1] must be a CustomerInfo and args[2] a String, or the casts throw. A null card
        // leaves the stored card unchanged.
        setMembershipCard((CustomerInfo)args[1]);
        AspPreferences.putAdvertisingIdInfo((String)args[2]);
        return status;
    }

    @Override
    public void logout() {
        // The base logout runs first, then the cached barcode image, card member data and
        // advertising-id data specific to this variant are removed.
        super.logout();
        // cainz用の情報の削除
        ShufooAspApp.getInstance().getApplicationContext()
                .deleteFile(CommonExConstants.MEMBERSHIP_BARCODE_FILE_NAME);
        CardMemberInfo.removeAll();

        // 広告ＩＤ系
        DiffSendTreasureDataLogic.initAdvertisingIdInfo();
    }

    @Override
    protected void initLoginPreferenceData() {
        LoginStatus status = LoginStatus.getInstance();
        status.initLoginPreferenceData(INIT_LOGIN_DATA_KEYS);
    }

    @Override
    public Object[] getBackupData() {
        // Same order as the arguments updateLoginStatus expects, so the backup can be passed back
        // to it.
        Object[] params = new Object[] {
                LoginStatus.getInstance().getCooperationId(),
                getMembershipCard(),
                AspPreferences.getAdvertisingIdInfo() };
        return params;
    }

    @Override
    public String convertUserAgentStrOnLoginPage(String userAgentStr) {
        // The app marker goes in front of the existing agent, giving "SpPeldezaApp WebView
        // MobileAppli " followed by the original string.
        return TextUtils.concat(
                "SpPeldezaApp WebView MobileAppli ", userAgentStr).toString();
    }

    // ///////////////////////////////////////////////////////
    // others...
    private boolean mIsFetchingMembership;

    /**
     * Values of the meta result field in a getMemberInformation reply.
     */
    private static final String RESULT_FETCH_MEMBERSHIP_OK = "OK";
    private static final String RESULT_FETCH_MEMBERSHIP_NG = "NG";
    // サーバーエラーコード
    // パスワードが変更された（他端末でログインされた？）、または退会されたユーザ
    private static final String ERROR_CHANGED_PASSWORD_OR_RESIGN = "20007";
    // ログインしたカードが使用停止中　もしくは有効期限切れ
    private static final String ERROR_EXPIRED_CARD_NO = "20011";
    // ログインコードが不正
    private static final String ERROR_INCORRECT_PROTOCOL = "TP000";
    // ログイン状態について不確実な状態（ログインID/パスワードが一致しないか端末識別情報が一致しないか）
    private static final String ERROR_UNCONFIRMED_LOGIN_STATUS = "TE900";

    /**
     * Read from preferences on each call, so it reflects the latest setMembershipCard.
     */
    public CustomerInfo getMembershipCard() {
        return AspPreferences.getObject(KEY_MEMBERSHIP_CARD, CustomerInfo.class);
    }

    /**
     * 会員証のバーコード、および店舗情報等を取得します
     */
    @Override
    public void fetchMembershipApi(final LaunchActivity launchActivity, final WebView webView) {
        // No request is sent while one is in flight or when no card is stored. The api key of the
        // stored card authenticates the request.
        if (mIsFetchingMembership) return;
        if (getMembershipCard() == null) return;
        PeldezaLoginJsUtil.JsStartLoading(webView);
        // Set before the request is queued. It is cleared in onFailure, on the success path, or in
        // forceLogout's endRead callback, after logout and the delivery-time update.
        mIsFetchingMembership = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("api_key", getMembershipCard().getApiKey());
        params.put("device_name", Build.MODEL);
        params.put("os_ver", "android");

        AspRetrofitApi.newInstance()
                .baseUrl("https://asp.shufoo.net/t/aspapp/v3/peldeza/logic/")
                .apiKind("getMemberInformation.php")
                .classType(LoginData.class)
                .params(params)
                .debugEnabled(ExConstants.isDebug)
                .gson(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create())
                .build()
                .enqueue(new RetrofitBasicListener<LoginData>() {

                    // A missing meta, or an NG with one of the four listed codes, logs the user
                    // out. Any other result keeps going.
                    @Override
                    public void onSuccess(LoginData data) {
                        // No meta counts as a communication failure and forces a logout.
                        if (data.getMeta() == null // サーバー通信Exception
                                || shouldDisplayServerErrorMsg(data) // サーバーエラーコードが返却された
                                ) {
                            forceLogout(data);
                            return;
                        }
                        // 通信成功
                        mIsFetchingMembership = false;
                        // OK takes the server's card data. Any other result, such as NG with an
                        // unlisted status, keeps the stored card so only the barcode is refreshed.
                        CustomerInfo customerInfo = data.getMeta().getResult().equals(RESULT_FETCH_MEMBERSHIP_OK) ?
                                data.getCustomerInfo() : // 会員証IDに紐づく会員証データを取得
                                getMembershipCard(); // 会員証バーコードのみ更新
                        // A card without an api key cannot be used for the next fetch, so it is
                        // treated like a failed reply.
                        if (customerInfo == null || TextUtils.isEmpty(customerInfo.getApiKey())) {
                            // getMemberInformationのレスポンスがNGでも、会員証バーコード更新のためにgetMembershipCard()を取得しているため、
                            // NullPointerExceptionが発生する可能性がある
                            forceLogout(data);
                            return;
                        }
                        setMembershipCard(customerInfo);
                        LoginStatus.getInstance().setCooperationId(customerInfo.getCooperationId());
                        // Card member data is cleared after the new card and cooperation id are
                        // saved.
                        CardMemberInfo.removeAll();

                        // 画面表示
                        if (launchActivity.isFinishing()) {
                            return;
                        }
                        if (webView != null) {
                            webView.loadUrl(DiffTop.getLoggedInTopPageJavaScriptStr());
                            PeldezaLoginJsUtil.JsShowMainteStatusIfNeeded(data, webView);
                        }

                        saveMembershipBarcodeImage();
                    }

                    // A transport error keeps the login and the stored card. The top page is still
                    // shown and the barcode cached.
                    @Override
                    public void onFailure(Throwable t) {
                        Logger.error(t);

                        // 通信エラー時はforceLogoutを呼ばず、画面だけ表示する
                        mIsFetchingMembership = false;

                        // 画面表示
                        if (launchActivity.isFinishing()) {
                            return;
                        }
                        if (webView != null) {
                            webView.loadUrl(DiffTop.getLoggedInTopPageJavaScriptStr());
                        }
                        saveMembershipBarcodeImage();
                    }

                    // True only for result NG with one of the four codes. For example, NG with
                    // "20011" gives true, NG with any other status gives false, and OK gives
                    // false.
                    private boolean shouldDisplayServerErrorMsg(LoginData data) {
                        if (data.getMeta() == null) return false;
                        if (!data.getMeta().getResult().equals(RESULT_FETCH_MEMBERSHIP_NG)) return false;
                        switch (data.getMeta().getStatus()) {
                            case ERROR_CHANGED_PASSWORD_OR_RESIGN:
                            case ERROR_EXPIRED_CARD_NO:
                            case ERROR_INCORRECT_PROTOCOL:
                            case ERROR_UNCONFIRMED_LOGIN_STATUS:
                                Logger.debug("force logout status:" + data.getMeta().getStatus());
                                return true;
                            default:
                                return false;
                        }
                    }

                    /**
                     * ログアウトさせてからアラートを表示する
                     */
                    private void forceLogout(final LoginData data) {
                        // logoutさせる
                        LoginLogic.getInstance().logout();
                        // The alert is shown in endRead, after the delivery-time update started
                        // here completes, not straight after logout.
                        new PushDeliveryDao() {
                            @Override
                            protected void endRead(Exception e) throws Exception {
                                mIsFetchingMembership = false;

                                // 画面表示
                                if (launchActivity.isFinishing()) {
                                    // Nothing is shown on a finishing activity. The flag was
                                    // already cleared above.
                                    return;
                                }

                                // Only the member page is sent back to the top, matched with the
                                // same host and "peldeza" arguments used to build it.
                                if (webView != null && webView.getUrl() != null
                                        && webView.getUrl().contains(launchActivity.getString(
                                        R.string.top_member_page_url,
                                        "asp.shufoo.net",
                                        "peldeza"))) {
                                    // マイページ画面ならトップへ遷移
                                    launchActivity.showTopDisplay();
                                }
                                // アラート表示
                                if (shouldDisplayServerErrorMsg(data)) {
                                    // サーバーエラーの理由をアラートで表示
                                    Asp_DialogUtility.showAlert(launchActivity,
                                            null,
                                            data.getMeta().getMsg(),
                                            // close
                                            launchActivity.getString(R.string.dialog_button_close),
                                            null,
                                            null);
                                } else {
                                    // json等解析エラー
                                    Asp_DialogUtility.showAlert(launchActivity,
                                            null,
                                            launchActivity.getString(R.string.json_parse_error),
                                            // close
                                            launchActivity.getString(R.string.dialog_button_close),
                                            null,
                                            null);
                                }
                            }
                        }.updateServerDeliveryTime(launchActivity);
                    }
                });
    }

    /**
     * Loaded through the application context so the download does not depend on the activity's
     * lifecycle.
     */
    private void saveMembershipBarcodeImage() {
        final Context context = ShufooAspApp.getInstance().getApplicationContext();
        // 既に保存してあるなら取得しにいく必要はない
        Bitmap barcodeBitmap = FileUtil.getBitmapLocalStorage(context, CommonExConstants.MEMBERSHIP_BARCODE_FILE_NAME);
        // An existing file is reused. A missing file (for example after logout deletes it)
        // triggers a new download.
        if (barcodeBitmap != null) return;

        if (getMembershipCard() == null) return;
        // Glide loads the card's barcode URL as a bitmap, and the callback writes it as a PNG
        // under the shared file name.
        Glide.with(context)
                .load(getMembershipCard().getBarcodeUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        FileUtil.saveBitmapLocalStrage(context, bitmap, CommonExConstants.MEMBERSHIP_BARCODE_FILE_NAME,
                                Bitmap.CompressFormat.PNG);
                    }
                });
    }

    /**
     * A null card is ignored, so an earlier stored card is never overwritten with null.
     */
    private void setMembershipCard(CustomerInfo customer) {
        if (customer == null) return;
        AspPreferences.setObject(KEY_MEMBERSHIP_CARD, customer);
    }

}
