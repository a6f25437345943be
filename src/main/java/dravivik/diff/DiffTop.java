/*
 * Hooks for the top screen's WebView. shouldOverrideUrlLoading intercepts two in-app URL prefixes.
 * One opens the barcode reader once the camera permission is held, finishing in
 * onRequestPermissionsResult when a grant has to be requested; the other opens the card-member
 * screen. Two builders produce the javascript: URL for the page's INIT call: the logged-out one
 * uses the stored barcode image or the device IDs, the logged-in one uses membership card data.
 */
package dravivik.diff;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import dravivik.CardMemberActivity;
import dravivik.CardMemberInfo;
import dravivik.Common;
import dravivik.LaunchActivity;
import dravivik.MembershipCardActivity;
import dravivik.ShufooAspApp;
import dravivik.constants.Constants;
import dravivik.logic.LoginStatus;
import dravivik.model.login.CustomerInfo;
import dravivik.model.topbadge.BadgeInfo;
import dravivik.util.AndroidUtil;
import dravivik.util.FileUtil;
import dravivik.util.HttpUtil;

public class DiffTop {

    /**
     * onStart, the badge hooks and startCameraActivity have empty bodies.
     */
    public static void onStart(Activity activity) {
    }

    public static void setBadgeJsIds(BadgeInfo badgeInfo, boolean isLogged, List<String> jsElementMap) {
    }

    public static void fetchTopCustomBadgeInfo(Activity activity) {
    }

    public static boolean shouldOverrideUrlLoading(final Activity activity, WebView view, String url) {

        // With a missing or finishing activity this returns false, so the WebView loads the URL
        // itself and nothing is started.
        if (activity == null || activity.isFinishing()) {

            return false;
        }

        if (url.startsWith("com.peldeza.peldeza.inner://janreader_pointcard/")) {

            // The request code must match the case in onRequestPermissionsResult. When this returns
            // false, the reader starts only after the grant arrives there.
            boolean isForceLaunch = AndroidUtil.showPermissionDialogIfNeeded(activity,
                    Manifest.permission.CAMERA, Constants.REQUEST_CODE_BARCODE_READER_PERMISSION);

            if(isForceLaunch) {
                startPeldezaCardBarcodeReaderActivity(activity);
            }

            // Returns true so the URL counts as consumed, whether or not the reader started yet.
            return true;
        }
        else if (url.startsWith("com.peldeza.peldeza.inner://member_pointcard/")) {

            // Opens the card-member screen with request code 65535 and consumes the URL.
            CardMemberActivity.startActivityForResult(activity, 65535);

            return true;
        }

        // Any other URL is left to the WebView.
        return false;
    }

    public static void startCameraActivity(Activity activity) {
    }

    private static void startPeldezaCardBarcodeReaderActivity(Activity activity) {

        // The check is repeated here because onRequestPermissionsResult also calls this method and
        // checks nothing itself.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        DiffBarcode.startPeldezaCardBarcodeReaderActivity(activity);
    }

    /**
     * Reads loading_card_barcode.png from local storage and returns it as Base64 PNG text, or null
     * when no bitmap is found.
     */
    private static String getBase64CardBarcode() {

        Context context = ShufooAspApp.getInstance().getApplicationContext();
        String base64Str = null;

        // barcodeの画像を取得 ローカルストレージから取得なのでnull対処
        Bitmap bitmap = FileUtil.getBitmapLocalStorage(context, "loading_card_barcode.png");

        if (bitmap != null) {

            // Base64に変換
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect. NO_WRAP keeps the output on one
            // line so it fits inside a JavaScript string literal.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] bytes = outputStream.toByteArray();
            base64Str = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        return base64Str;
    }

    public static void onRequestPermissionsResult(final Activity activity,
                                                  final int requestCode,
                                                  final String[] permissions,
                                                  final int[] grantResults) {

        switch (requestCode) {

            case Constants.REQUEST_CODE_BARCODE_READER_PERMISSION:

                // Only the first result is checked. An empty array, as from a cancelled request,
                // starts nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPeldezaCardBarcodeReaderActivity(activity);
                }

                break;

            default:
                break;
        }
    }

    public static void onActivityResultDefaultRequest(final LaunchActivity activity, final int requestCode,
                                                      final  int resultCode, final Intent data) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only the barcode reader request code is handled; other codes are ignored.
        switch (requestCode) {

            case Constants.REQUEST_CODE_LAUNCH_BARCODE_READER:

                // The top display is shown again only on RESULT_OK for this request.
                if (resultCode == Activity.RESULT_OK) {

                    activity.showTopDisplay();
                }

                break;

            default:
                break;
        }
    }

    /**
     * All three notice hooks return false whatever the activity.
     */
    public static boolean onCheckNotice(final Activity activity) {
        return false;
    }

    public static boolean onClosedNotice(final Activity activity) {
        return false;
    }

    public static boolean onNoticeDidUpload(final Activity activity) {
        return false;
    }

    /**
     * With a stored barcode image, this sets the member_barcode element to a data URL and calls
     * INIT with the encrypted card number, five empty strings and the plain card number. Without
     * one, it calls INIT with the SUID and the advertising ID.
     */
    public static String getLoggedOutTopPageJavaScriptStr() {

        // param_setting[]
        String[] param = new String[] {
                Common.getSUID(ShufooAspApp.getInstance()),
                DiffSendTreasureDataLogic.getAdvertisingIdInfo()
        };

        // Built from the SUID array before the barcode check; only the no-barcode return uses it.
        final String javaScriptParams = HttpUtil.getJavaScriptParams(false, param);
        String barcodeBase64 = DiffTop.getBase64CardBarcode();
        String barcodeJs = "";

        // barcodeBase64取得
        if (!TextUtils.isEmpty(barcodeBase64)) {

            barcodeJs = TextUtils.concat("javascript:",
                    "document.getElementById('member_barcode').src='data:image/png;base64,", barcodeBase64, "';").toString();

            // param_setting[]
            param = new String[] {

                    CardMemberInfo.getEncryptedCardNo(),
                    "", "", "", "", "",
                    CardMemberInfo.getCardNo()
            };

            // The result holds two javascript: segments in one string: the image assignment, then
            // the INIT call.
            barcodeJs = TextUtils.concat(barcodeJs, "javascript:SHUFOOAPP_ASP.INIT(",
                    HttpUtil.getJavaScriptParams(false, param), ");").toString();

            return barcodeJs;
        }

        // barcodeJs is still empty here, so the result is the INIT call alone.
        return TextUtils.concat(barcodeJs, "javascript:SHUFOOAPP_ASP.INIT(",
                javaScriptParams, ");").toString();
    }

    /**
     * Returns an empty string when LoginLogic has no membership card, so no script is built.
     */
    public static String getLoggedInTopPageJavaScriptStr() {

        LoginLogic loginLogic = LoginLogic.getInstance();
        CustomerInfo customerInfo = loginLogic.getMembershipCard();

        if (customerInfo == null) {
            return "";
        }

        // Seven arguments in a fixed order: cooperation ID, point balance, the two name parts
        // joined by a space, expiring points, expiry date, barcode URL and card number.
        String param[] = {
                LoginStatus.getInstance().getCooperationId(), customerInfo.getPointBalance(),
                TextUtils.concat(customerInfo.getName(), " ", customerInfo.getName2()).toString(),
                customerInfo.getExpirePoint(), customerInfo.getExpireDt(), customerInfo.getBarcodeUrl(),
                customerInfo.getCardNo()
        };

        return TextUtils.concat("javascript:SHUFOOAPP_ASP.INIT(", HttpUtil.getJavaScriptParams(false, param), ")").toString();
    }

    /**
     * @param activity アクティビティ.
     * 　           ●●会員証画面へ遷移する
     */
    public static void startMembershipActivity(final Activity activity) {
        // Uses request code 65535, the same code used for the card-member screen.
        MembershipCardActivity.startActivityForResult(activity, 65535);
    }
}
