/*
 * Launches the barcode scanner screen and handles its result in one of two modes, chosen by
 * whether the title extra equals the card-registration title string. In general mode a numeric
 * code of up to 13 digits opens a web page in an external viewer. In registration mode a 13-digit
 * code is rendered as an EAN-13 image with printed digits and cached in local storage, then sent
 * to a cipher API whose returned id is stored alongside the card number. Push registration then
 * goes out over HTTP on a worker thread and campaign traffic through DiffSendTreasureDataLogic.
 * The outcome is either a success alert that finishes the scanner with RESULT_OK, or a failure
 * alert that clears the stored card data. The static progress and alert references act as a busy
 * flag: while either is set, new registration attempts are ignored.
 */
package dravivik.diff;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.treasuredata.android.TDCallback;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import dravivik.BarcodeReaderActivity;
import dravivik.CardMemberInfo;
import dravivik.Common;
import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.api.ApiClientUtil;
import dravivik.constants.Constants;
import dravivik.constants.ExConstants;
import dravivik.dao.FavoriteShopDao;
import dravivik.dao.PushDeliveryDao;
import dravivik.logic.LoginStatus;
import dravivik.util.AndroidUtil;
import dravivik.util.Asp_DialogUtility;
import dravivik.util.FileUtil;
import dravivik.util.HttpUtil;
import dravivik.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * バーコード関係の処理
 */
public class DiffBarcode {
    // =====================================
    // 定数
    // =====================================

    // EANコードのバーコード幅(mm)
    private static final float BARCODE_MODULE_NUM = 95f;
    /**
     * EAN-13 layout in modules: a 3-module side guard at each end, a 5-module middle guard and 42
     * modules per 6-digit half, so 3 + 42 + 5 + 42 + 3 = 95.
     */
    private static final float BARCODE_SIDE_GUARD_MODULE_NUM = 3f;
    /**
     * The left and right values are blank margins in modules placed beside the bars, 11 on the
     * left and 8 on the right, so the whole image is 11 + 95 + 8 = 114 modules wide.
     */
    private static final float BARCODE_LEFT_MODULE_NUM = 11f;
    private static final float BARCODE_MIDDLE_GUARD_MODULE_NUM = 5f;
    private static final float BARCODE_RIGHT_MODULE_NUM = 8f;
    /**
     * Every millimetre width below is a module count times this value, e.g. the bars span 95 ×
     * 0.66 = 62.7 mm.
     */
    private static final float BARCODE_MODULE_WIDTH_MM = 0.66f;

    // バーコードの縦幅(mm)
    private static final float BARCODE_TRUNCATION_HEIGHT_MM = 22.0f;
    /**
     * 22.0 mm is where data bars end above the digits, 24.64 mm is the rendered bar bitmap height
     * that guard bars keep, and 27.54 mm is the full image height including the digit row.
     */
    private static final float BARCODE_TRUNCATION_GUARD_HEIGHT_MM = 24.64f;
    private static final float BARCODE_TRUNCATION_BACK_HEIGHT_MM = 27.54f;

    // バーコードの中心文字コード(mm)
    private static final float BARCODE_TEXT_LEFT_CENTER_MM = 2.40f;
    /**
     * A scale of 1.0 leaves the digit glyphs unstretched horizontally.
     */
    private static final float BARCODE_TEXT_SCALE_X = 1.00f;

    // バーコードマージンの縦幅
    private static final float BARCODE_TOP_BOTTOM_MARGIN = 0.33f;
    private static final float BARCODE_TEXT_LEFT_MARGIN = 0.21f;

    /**
     * Multiplies half the gap under the data bars to place the digit centres slightly lower than
     * the exact middle.
     */
    private static final float BARCODE_TEXT_TOP_MARGIN_CORRECTION_FACTOR = 1.10f;
    private static final float BARCODE_TEXT_HEIGHT_MM = 5.5f;

    private static final float BARCODE_SCALE = 2.0f;

    // 引数用のキー
    private static final String EXTRA_DATA_NAME_TITLE = "extra_data_name_title";
    /**
     * These keys are shared by startPeldezaCardBarcodeReaderActivity, onCreate and barcodeResult.
     * The title extra also selects the card-registration mode.
     */
    private static final String EXTRA_DATA_NAME_CAUTION = "extra_data_name_caution";

    // 排他制御用オブジェクト
    private static final Object mLockObject = new Object();

    /** プログレスバー */
    private static WeakReference<ProgressDialog> mProgressBar;
    /** アラートダイアログ */
    private static WeakReference<AlertDialog> mAlertDialog;

    // =====================================
    // 静的メソッド
    // =====================================

    /**
     * バーコード画面の遷移
     *
     * @param activity インテント呼び出し元のActivity
     */
    public static void startPeldezaCardBarcodeReaderActivity(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Resources res = activity.getResources();
        final Intent intent = new Intent(activity, BarcodeReaderActivity.class);
        // The title extra doubles as the mode flag: onCreate and barcodeResult compare it with the
        // same string resource to enter card-registration mode.
        intent.putExtra(EXTRA_DATA_NAME_TITLE,
                        res.getString(R.string.peldeza_card_barcode_reader_title));
        intent.putExtra(EXTRA_DATA_NAME_CAUTION,
                        res.getString(R.string.peldeza_card_barcode_reader_caution));
        // A completed registration sets RESULT_OK before finishing, which reaches the caller under
        // this request code.
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_LAUNCH_BARCODE_READER);
    }

    /**
     * 初期化処理
     *
     * @param activity 自前
     */
    public static void onCreate(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Title and caution are applied only when present, so a scanner started without these
        // extras keeps its layout text.
        String title = activity.getIntent().getStringExtra(EXTRA_DATA_NAME_TITLE);
        if (!TextUtils.isEmpty(title)) {
            TextView textTitle = (TextView) activity.findViewById(R.id.barcode_title);
            if (textTitle != null) {
                textTitle.setText(title);
            }
        }

        // GA対応
        if (!TextUtils.isEmpty(title) && title.equals(activity.getString(R.string.peldeza_card_barcode_reader_title))) {
            // 「CAINZポイントカード登録画面」のスクリーン名を送信
            ShufooAspApp.getInstance().sendGAScreen(R.string.screen_pointcard_scanner);
            // TD 送客
            DiffSendTreasureDataLogic.addSendPageTraffic(R.string.td_page_barcode_reader_pointcard);
        } else {
            // Any other title, including none, is reported as the general scanner screen.
            ShufooAspApp.getInstance().sendGAScreen(R.string.screen_scanner);
            // TD 送客
            DiffSendTreasureDataLogic.addSendPageTraffic(R.string.td_page_barcode_reader);
        }

        String caution = activity.getIntent().getStringExtra(EXTRA_DATA_NAME_CAUTION);
        if (!TextUtils.isEmpty(caution)) {
            TextView textCaution = (TextView) activity.findViewById(R.id.barcode_caution);
            if (textCaution != null) {
                textCaution.setText(caution);
                textCaution.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * バーコード読み込み結果表示
     *
     * @param activity 自前
     * @param result バーコード読み取り結果
     */
    public static void barcodeResult(final Activity activity, final BarcodeResult result) {
        // 画面無効処理
        if (activity == null || activity.isFinishing() || result == null) {
            return;
        }

        // バーコード読取チェック
        String resultCode = result.getText();
        if (!TextUtils.isDigitsOnly(resultCode)) {
            // 数値以外を含む場合は失敗扱い
            return;
        }
        // Up to 13 digits is accepted here. In general-scanner mode any length up to 13 goes on to
        // startPeldezaOnlineShop.
        if (13 < resultCode.length()) {
            // 14桁以上の読取は失敗扱い
            return;
        }

        // Same mode test as in onCreate; a mismatch sends the digits straight to the web page,
        // with no length requirement beyond the 13-digit cap.
        String title =
            activity.getIntent().getStringExtra(EXTRA_DATA_NAME_TITLE);
        if (TextUtils.isEmpty(title) || !title.equals(activity.getString(R.string.peldeza_card_barcode_reader_title))) {
            startPeldezaOnlineShop(activity, resultCode);
            return;
        }

        // ■ カード登録処理
        if (resultCode.length() != 13) {
            // Registration needs exactly 13 digits; shorter codes that passed the checks above are
            // dropped silently here.
            return;
        }

        // 13桁のJANコード
        String janCode = resultCode;

        // JANコードの整合性チェックと読み取りしたJANコードを元にバーコードを読み取りベースで生成し、
        // 本人確認番号・CAAINZ会員コードの取得
        checkJanCodeAndCreateBarCode(activity, janCode);
    }

    private static void startPeldezaOnlineShop(final Activity activity, final String peldezaCardNo) {
        // Only digit strings reach this method, so the id is placed in the query without encoding.
        final String url = String.format("https://asp.shufoo.net/t/aspapp/v3/peldeza/logic/qr?id=%s", peldezaCardNo);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the viewer in its own task rather than on top of the scanner's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * JANコードの整合性チェックとバーコード作成・カーIN会員コードの取得
     *
     * @param activity  アクティビティ
     * @param janCode   JANコード
     */
    private static void checkJanCodeAndCreateBarCode(final Activity activity,
                                                     final String janCode) {
        // The shared lock serialises the busy check and the setting of mProgressBar; the API call
        // started at the end completes later, outside the lock.
        synchronized (mLockObject) {
            // 処理中チェック
            if ((mProgressBar != null) || (mAlertDialog != null)) {
                // A progress dialog or alert still on screen means an earlier attempt is
                // unfinished, so this scan is dropped without feedback.
                return;
            }

            // ネットワークチェック
            if (AndroidUtil.getNoServiceFlag(activity)) {
                // This failure happens before any progress dialog exists; hideProgressDialog then
                // simply returns.
                onReadBarcodeFailed(activity,
                        activity.getString(R.string.peldeza_card_barcode_reader_error_message));
                return;
            }

            // Setting this reference marks the attempt as busy until hideProgressDialog clears it
            // from showSuccessAlert or showFailAlert.
            mProgressBar = new WeakReference<>(dravivik.Common.showProgressDialog(activity));

            /*--------------------
             * バーコード作成
             --------------------*/
            boolean isSuccess = false;
            try {
                // Rendering runs synchronously on the calling thread before any network request;
                // only a WriterException from the encoder counts as failure.
                createAndSaveBarcode(activity.getApplicationContext(), janCode);
                isSuccess = true;
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // 失敗
            if (!isSuccess) {
                onReadBarcodeFailed(activity, activity.getString(R.string.peldeza_card_barcode_reader_error_message));
                return;
            }

            /*----------------------------
             * 本人確認番号・CAAINZ会員番号取得API呼び出し
             ----------------------------*/
                getEncryptedCardNoApi(activity, janCode);
        }
    }

    /**
     * GET cardNumberCipher.php relative to the base URL, with the card number as the cardNum query
     * parameter; Gson parses the body into CardMemberInfo.
     */
    private interface CardNoCipherService {
        @GET("cardNumberCipher.php")
        Call<CardMemberInfo> cardNoCipherService(@Query("cardNum") String cardNum);
    }

    private static void getEncryptedCardNoApi(final Activity activity, final String janCode) {
        // A new Retrofit instance is built for every call; the base URL ends in a slash so the
        // relative path is appended to it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://asp.shufoo.net/t/aspapp/v3/peldeza/logic/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CardNoCipherService service = retrofit.create(CardNoCipherService.class);
        Call<CardMemberInfo> call = service.cardNoCipherService(janCode);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so the dialogs they open need no thread switch.
        call.enqueue(new Callback<CardMemberInfo>() {
            @Override
            public void onResponse(Call<CardMemberInfo> call, Response<CardMemberInfo> response) {
                // Non-2xx HTTP statuses also arrive here, not in onFailure;
                // onResponseCardNoCipherApi checks the status.
                onResponseCardNoCipherApi(activity, janCode, response);
            }

            @Override
            public void onFailure(Call<CardMemberInfo> call, Throwable t) {
                // Network errors and body conversion errors end up here.
                onReadBarcodeFailed(activity,
                        activity.getString(R.string.peldeza_card_barcode_reader_error_message));
            }
        });
    }

    /**
     * Every error path of sendAPIWithCallback passes code "999" and a generic-message exception;
     * either method may be called from a worker thread.
     */
    private interface SendAPICallback {
        void onSuccess();
        void onError(String errorCode, Exception e);
    }

    private static void sendAPIWithCallback(final Activity context, final SendAPICallback callback) {
        try {
            // Offline devices fail fast with the same code, before Firebase is contacted.
            if (AndroidUtil.getNoServiceFlag(context)) {
                Exception error = new Exception(context.getString(R.string.peldeza_card_barcode_reader_error_message));
                callback.onError("999", error);
                return;
            }

            // プッシュID送信
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(final InstanceIdResult instanceIdResult) {
                    // An empty token ends with onError, so no registration is sent without a
                    // device token.
                    if (TextUtils.isEmpty(instanceIdResult.getToken())) {
                        Exception error = new Exception(context.getString(R.string.peldeza_card_barcode_reader_error_message));
                        callback.onError("999", error);
                        return;
                    }

                    // The request uses a blocking HTTP client, so it runs on a new thread;
                    // callbacks from here fire on that thread, which is why the caller wraps them
                    // in runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //　通知設定（お知らせ）
                            String notice_flag = PushDeliveryDao.getNoticeConfig(context);
                            // Each setting is read and written back through PushDeliveryDao before
                            // its value goes into the query; shop notice key 1 supplies
                            // all_oshirase_flag and key 2 supplies oshirase_flag.
                            PushDeliveryDao.setNoticeConfig(context, notice_flag);
                            // 通知設定(ミニチラシ)
                            String mini_favorite_flag = PushDeliveryDao.getMinichiraConfig(context);
                            PushDeliveryDao.setMinichiraConfig(context, mini_favorite_flag);
                            // 通知設定(店舗お知らせ)
                            String all_oshirase_flag = PushDeliveryDao.getShopOshiraseConfig(context, 1);
                            PushDeliveryDao.setShopOshiraseConfig(context, all_oshirase_flag, 1);
                            String oshirase_flag = PushDeliveryDao.getShopOshiraseConfig(context, 2);
                            PushDeliveryDao.setShopOshiraseConfig(context, oshirase_flag, 2);
                            // お気に入り店舗IDを取得
                            String favoriteShopIDs = FavoriteShopDao.isRegistered() ? StringUtils.concat(FavoriteShopDao.getFavoriteShopIDsOrderByIndexDesc(), ",") : "";
                            try {
                                // ToDO 送信形式　UTF-8でOK??
                                String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                                // The token, shop ids and cooperation id are URL-encoded as UTF-8;
                                // app version, OS release, flag values and suid are inserted as
                                // they are.
                                String deviceToken = URLEncoder.encode(instanceIdResult.getToken(), "UTF-8");
                                String deviceModel = "Android";
                                String deviceVersion = Build.VERSION.RELEASE;
                                // favoriteShopIDs is the comma-joined id list, or "" when no
                                // favourites are registered; each comma is encoded as %2C.
                                String shopId = URLEncoder.encode(favoriteShopIDs, "UTF-8");
                                String noticeFlag = notice_flag;
                                String miniFavoriteFlag = mini_favorite_flag;
                                String oshiraseFlag = oshirase_flag;
                                String allOshiraseFlag = all_oshirase_flag;
                                String suid = Common.getSUID(context);
                                String coid = URLEncoder.encode(LoginStatus.getInstance().getCooperationId(), "UTF-8");
                                // The eleven %s placeholders are filled in argument order, from
                                // appversion through coid, so the two lists must stay aligned.
                                String URL = String.format("https://asp.shufoo.net/t/aspapp/push/regist_push_user_android_v3.php?appid=android_peldeza&appversion=%s&devicetoken=%s&devicemodel=%s&deviceversion=%s&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s&suid=%s&coid=%s", appVersion, deviceToken, deviceModel, deviceVersion, shopId, noticeFlag, miniFavoriteFlag, oshiraseFlag, allOshiraseFlag, suid, coid);

                                // The full URL, including the device token, is logged only when
                                // ExConstants.isDebug is set.
                                if (ExConstants.isDebug) {
                                    Log.d("ShufooASP", URL);
                                }

                                DefaultHttpClient httpClient = ApiClientUtil.getDefaultHttpClient();
                                // The custom user agent is set on the shared client parameters
                                // before the request executes.
                                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, HttpUtil.getCustomUserAgent());
                                HttpGet request = new HttpGet(URL);
                                HttpResponse response = httpClient.execute(request);
                                // Only status 200 counts as registered; the response body is not
                                // read.
                                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                                    Exception error = new Exception(context.getString(R.string.peldeza_card_barcode_reader_error_message));
                                    callback.onError("999", error);
                                    return;
                                }
                                callback.onSuccess();
                            } catch (PackageManager.NameNotFoundException e) {
                                Exception error = new Exception(context.getString(R.string.peldeza_card_barcode_reader_error_message));
                                callback.onError("999", error);
                            } catch (Exception e) {
                                Exception error = new Exception(context.getString(R.string.peldeza_card_barcode_reader_error_message));
                                callback.onError("999", error);
                            }
                        }
                    });
                    thread.start();
                }
            });
        } catch (Exception e) {
            // This outer catch covers exceptions thrown synchronously while starting the Firebase
            // lookup; errors inside the listener or thread are handled there.
            callback.onError("999",
                    new Exception(context.getString(R.string.peldeza_card_barcode_reader_error_message)));
        }
    }

    /**
     * 本人確認番号・CAAINZ会員コードの取得API呼び出し（コールバック）
     *
     * @param activity アクティビティ
     * @param janCode   JANコード
     * @param response   APIレスポンス
     */
    private static void onResponseCardNoCipherApi(final Activity activity,
                                                  final String janCode,
                                                  final Response<CardMemberInfo> response) {
        // Fails on a non-200 status, a missing body, or a result that is present and not "OK"; a
        // null result passes, e.g. a body carrying a coid and no result field is accepted.
        if (HttpStatus.SC_OK != response.code() || response.body() == null
                || (response.body().getResult() != null && !response.body().getResult().equals("OK"))) {
            onReadBarcodeFailed(activity,
                    activity.getString(R.string.peldeza_card_barcode_reader_error_message));
            return;
        }

        // カード番号を保存する
        CardMemberInfo.putCardNo(janCode);

        // 登録したカードに紐づく、本人確認番号・CAAINZ会員コードから得られた情報を保存する
        CardMemberInfo.putEncryptedCardNo(response.body().getCoid());

        // プッシュ通知ユーザー登録後、送客データを送信する
        sendAPIWithCallback(activity, new SendAPICallback() {
            @Override
            public void onSuccess() {
                // sendAPIWithCallback calls back on its worker thread; runOnUiThread moves the
                // campaign send and any dialog onto the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the encrypted number just stored above; its TDCallback outcome
                        // decides between the success alert and the failure path.
                        DiffSendTreasureDataLogic.addSendCampaignTraffic(CardMemberInfo.getEncryptedCardNo(), new TDCallback() {

                            @Override
                            public void onSuccess() {
                                // 正常に登録されましたメッセージ表示後、画面を閉じる
                                showSuccessAlert(activity);
                            }

                            @Override
                            public void onError(String s, Exception e) {
                                // 送客失敗
                                onReadBarcodeFailed(activity,
                                        activity.getString(R.string.peldeza_card_barcode_reader_error_message));
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String s, Exception e) {
                // Push registration failure takes the same path as a send failure: stored card
                // data is cleared and the failure alert shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 送客失敗
                        onReadBarcodeFailed(activity,
                                activity.getString(R.string.peldeza_card_barcode_reader_error_message));
                    }
                });

            }
        });
    }

    /**
     * 正常に登録されましたメッセージ表示
     *
     * @param activity アクティビティ
     */
    private static void showSuccessAlert(final Activity activity) {
        // Assigning mAlertDialog keeps the busy flag set after the progress dialog goes, so no new
        // registration starts until OK is tapped.
        mAlertDialog = new WeakReference<>(Asp_DialogUtility.showAlert(activity,
                R.string.peldeza_card_barcode_reader_success_title,
                R.string.peldeza_card_barcode_reader_success_message,
                R.string.ok,
                (dialog, which) -> {
                    // The fields are static and outlive the activity, so they are cleared before
                    // finishing to free the busy check for the next attempt.
                    mAlertDialog.clear();
                    mAlertDialog = null;

                    // 正常に登録したフラグを返す
                    activity.setResult(Activity.RESULT_OK);
                    // Closes the scanner so its caller receives the RESULT_OK set just above.
                    activity.finish();
                }));
        // The progress dialog is removed only after the alert exists, so the busy state never
        // lapses between them.
        hideProgressDialog();
    }

    /**
     * 本人確認番号などの取得に失敗した場合の処理
     *
     * @param activity アクティビティ
     * @param errorMessage エラーメッセージ
     */
    private static void onReadBarcodeFailed(final Activity activity,
                                            final String errorMessage) {
        // 登録したカードの番号を保存した場合は削除する
        CardMemberInfo.removeAll();

        // 失敗の旨のアラートを表示する
        showFailAlert(activity, errorMessage);
    }

    /**
     * 失敗アラートの表示
     *
     * @param activity アクティビティ
     * @param errorMessage エラーメッセージ
     */
    private static void showFailAlert(final Activity activity,
                                      final String errorMessage) {
        // An empty errorMessage falls back to the generic error text.
        mAlertDialog = new WeakReference<>(Asp_DialogUtility.showAlert(activity,
                activity.getString(R.string.peldeza_card_barcode_reader_error_title),
                (!TextUtils.isEmpty(errorMessage))
                        ? errorMessage
                        : activity.getString(R.string.peldeza_card_barcode_reader_error_message),
                R.string.ok,
                (dialog, which) -> {
                    // Tapping OK re-enables scanning; the activity stays open for another attempt.
                    mAlertDialog.clear();
                    mAlertDialog = null;
                }
        ));
        hideProgressDialog();
    }

    /**
     * 処理中除去
     */
    private static void hideProgressDialog() {
        // Null means no dialog is showing, e.g. when onReadBarcodeFailed runs from the offline
        // check before one was created.
        if (mProgressBar == null) {
            return;
        }

        dravivik.Common.endProgressDialog(mProgressBar.get());
        mProgressBar.clear();
        // The busy check tests for null, so the reference is nulled and not just cleared.
        mProgressBar = null;
    }

    /**
     * バーコード作成・保存
     *
     * @param context コンテキスト
     * @param janCode JANコード
     * @throws WriterException
     */
    private static void createAndSaveBarcode(final Context context, final String janCode)
            throws WriterException {
        // バーコードのキャッシュが残っていれば削除
        ShufooAspApp appContext = ShufooAspApp.getInstance();
        // Deleting first means that when rendering yields no bitmap, no earlier card image stays
        // under this name.
        appContext.getApplicationContext().deleteFile("loading_card_barcode.png");

        // 画像読み込み
        Bitmap bitmap = createBarcode(context, janCode);
        // Each rendering stage returns null on missing input, which stops the chain without an
        // exception.
        if (bitmap != null) {
            bitmap = createBarcodeBitmapWithVisualString(context, bitmap, janCode);
        }

        // バーコード画像をキャッシュに保存
        if (bitmap != null) {
            // Saved under the same file name that was deleted above.
            FileUtil.saveBitmapLocalStrage(context,
                    bitmap,
                    "loading_card_barcode.png",
                    Bitmap.CompressFormat.PNG);
        }
    }

    /**
     * バーコード作成
     *
     * @param context コンテキスト
     * @param janCode JANコード
     * @return バーコード画像
     * @throws WriterException
     */
    private static Bitmap createBarcode(final Context context, final String janCode)
            throws WriterException {
        // バーコード作成
        if (context == null || TextUtils.isEmpty(janCode)) {
            // Missing input yields null, which createAndSaveBarcode passes over without saving
            // anything.
            return null;
        }
        // バーコードヘッダーの高さ
        int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                                                    BARCODE_TRUNCATION_GUARD_HEIGHT_MM,
                                                                    context.getResources().getDisplayMetrics());

        Map<EncodeHintType, Object> hints = new HashMap<>();

        // バーコードの前後の空白を消す
        hints.put(EncodeHintType.MARGIN, 0);

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        // Encodes at 95 × 10 = 950 px wide, ten pixels per module, and 24.64 mm converted to
        // pixels tall; any WriterException propagates to checkJanCodeAndCreateBarCode.
        Bitmap bitmap = barcodeEncoder.encodeBitmap(
                janCode,
                BarcodeFormat.EAN_13,
                (int) BARCODE_MODULE_NUM * 10,
                imageHeight,
                hints);

        return bitmap;
    }

    /**
     * バーコードの読み取り文字列入り画像取得
     *
     * @param context コンテキスト
     * @param barcodeBitmap バーコード画像
     * @param janCode JANコード
     * @return 読み取り文字列入りバーコード画像
     */
    private static Bitmap createBarcodeBitmapWithVisualString(
            final Context context, final Bitmap barcodeBitmap, final String janCode) {
        // A null input image makes the whole result null.
        if (context == null || barcodeBitmap == null) {
            return null;
        }

        Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        // バーコード全体の横幅(左右の余白を含む)
        final float barcodeTextWidthPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            (BARCODE_LEFT_MODULE_NUM + BARCODE_MODULE_NUM + BARCODE_RIGHT_MODULE_NUM)
                                            * BARCODE_MODULE_WIDTH_MM,
                                            res.getDisplayMetrics());

        // 文字を含めたバーコード縦幅
        final float barcodeTextHeightPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_TRUNCATION_BACK_HEIGHT_MM,
                                            res.getDisplayMetrics());

        // バーコードの書き込み座標(上余白分ずらす)
        final float barcodeStartYPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_TOP_BOTTOM_MARGIN * BARCODE_MODULE_WIDTH_MM,
                                            res.getDisplayMetrics());

        // バーコードの書き込み座標(左余白分ずらす）
        final float barcodeStartXPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_MODULE_WIDTH_MM * BARCODE_LEFT_MODULE_NUM,
                                            res.getDisplayMetrics());

        // 右余白の横幅
        final float barcodeRightMarginPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_MODULE_WIDTH_MM * BARCODE_RIGHT_MODULE_NUM,
                                            res.getDisplayMetrics());

        // 左右それぞれ6桁分の文字領域の横幅
        final float barcodeTextAreaWidthPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_MODULE_WIDTH_MM
                                            * ((BARCODE_MODULE_NUM - BARCODE_SIDE_GUARD_MODULE_NUM * 2f
                                                - BARCODE_MIDDLE_GUARD_MODULE_NUM) / 2f),
                                            res.getDisplayMetrics());

        // サイドガードの横幅
        final float barcodeSideGuardWidthPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_MODULE_WIDTH_MM * BARCODE_SIDE_GUARD_MODULE_NUM,
                                            res.getDisplayMetrics());

        // バーの高さ
        final float barcodeHeightPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_TRUNCATION_HEIGHT_MM,
                                            res.getDisplayMetrics());

        // Worked sizes at 0.66 mm per module: image 114 modules = 75.24 mm by 27.54 mm; bars start
        // 11 modules = 7.26 mm from the left and 0.33 module = 0.2178 mm from the top; each digit
        // area is (95 − 6 − 5) / 2 = 42 modules = 27.72 mm; digits are 5.5 mm tall.
        final float barcodeTextHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                                    BARCODE_TEXT_HEIGHT_MM,
                                                    res.getDisplayMetrics());

        // 先頭文字の中心X座標
        final float barcodeTextLeftCenter =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                                    BARCODE_TEXT_LEFT_CENTER_MM,
                                                    res.getDisplayMetrics());

        // Both dimensions are truncated to whole pixels; every later position stays a float.
        Bitmap bitmap = Bitmap.createBitmap((int)barcodeTextWidthPix,
                (int)barcodeTextHeightPix,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so the white fill provides the margins and
        // digit background.
        canvas.drawColor(Color.WHITE);

        // バーコード部分の横幅
        final float barcodeWidthPix =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                            BARCODE_MODULE_WIDTH_MM * BARCODE_MODULE_NUM,
                                            context.getResources().getDisplayMetrics());

        // The 950 px source is scaled to 62.7 mm across, while its height keeps its own pixel
        // count, so the bars run from 0.2178 mm to about 24.86 mm.
        canvas.drawBitmap(barcodeBitmap,
                new Rect(0, 0, barcodeBitmap.getWidth(), barcodeBitmap.getHeight()),
                new RectF(barcodeStartXPix,
                        barcodeStartYPix,
                        barcodeWidthPix + barcodeStartXPix,
                        barcodeBitmap.getHeight() + barcodeStartYPix), null);

        // ペイントの設定
        Paint presenterWhite = new Paint();
        Paint presenterBlack = new Paint();

        presenterWhite.setColor(Color.WHITE);

        presenterBlack.setColor(Color.BLACK);
        presenterBlack.setStrokeWidth(1);
        presenterBlack.setTextScaleX(BARCODE_TEXT_SCALE_X);
        presenterBlack.setTextSize(barcodeTextHeight);

        // top is where data bars should end, 0.2178 + 22.0 = 22.2178 mm; bottom, 27.7578 mm, lies
        // past the image edge, so the white rectangles reach the bottom.
        float top = barcodeStartYPix + barcodeHeightPix;
        float bottom = barcodeStartYPix + barcodeTextHeightPix;
        float left;
        float right;
        // Digit centre offset: (27.54 − (2 × 0.2178 + 22.0)) / 2 × 1.10 = 2.5522 × 1.10 ≈ 2.81 mm
        // below top, i.e. about 25.03 mm from the image top.
        float textOnLineHeightPix = (barcodeTextHeightPix - (barcodeStartYPix * 2f + barcodeHeightPix)) / 2f
                * BARCODE_TEXT_TOP_MARGIN_CORRECTION_FACTOR;
        // EAN-13 encodes the first digit only through the left half's parity pattern, so it is
        // printed in the left margin, centred 2.40 mm from the edge.
        drawTextCenter(canvas,
                       presenterBlack,
                       janCode.substring(0, 1),
                       barcodeTextLeftCenter,
                       top + textOnLineHeightPix);

        // The left area spans 7.26 + 1.98 = 9.24 mm to 36.96 mm; whitening it below top shortens
        // only the data bars there, so the guard bars on each side stay full length.
        left = barcodeStartXPix + barcodeSideGuardWidthPix;
        right = left + barcodeTextAreaWidthPix;
        canvas.drawRect(new RectF(left, top, right, bottom), presenterWhite);

        // 1桁分の文字幅
        final float barcodeTextWidth = barcodeTextAreaWidthPix / 6f;
        // Each of the six slots is 27.72 / 6 = 4.62 mm wide, with the digit at its centre; string
        // indices 1–6 go here.
        for (int i = 0; i < 6; i++) {
            drawTextCenter(canvas,
                           presenterBlack,
                           janCode.substring(i + 1, i + 2),
                           left + barcodeTextWidth * i + barcodeTextWidth / 2f,
                           top + textOnLineHeightPix);
        }
        // The right area is measured back from the image's right edge: 75.24 − (5.28 + 1.98 +
        // 27.72) = 40.26 mm, so 36.96–40.26 mm, the 5-module middle guard, stays unwhitened.
        left = barcodeTextWidthPix - (barcodeRightMarginPix + barcodeSideGuardWidthPix + barcodeTextAreaWidthPix);
        right = barcodeTextAreaWidthPix + left;
        canvas.drawRect(new RectF(left, top, right, bottom), presenterWhite);
        // Indices 7–12 fill the right area, so janCode needs 13 characters or substring throws;
        // barcodeResult allows only that length into this path.
        for (int i = 0; i < 6; i++) {
            drawTextCenter(canvas,
                           presenterBlack,
                           janCode.substring(i + 7, i + 8),
                           left + barcodeTextWidth * i + barcodeTextWidth / 2f,
                           top + textOnLineHeightPix);
        }
        return bitmap;
    }

    /**
     * Canvas, Paintを参照しボーコードの特定位置に文字列を書き込む
     * ※座標は文字の端ではなく、中央
     *
     * @param canvas バーコードの読み取り文字列の書き込み先
     * @param paint バーコードの読み取り文字列の書き込み情報
     * @param message 読み取り文字列
     * @param x バーコードの読み取り文字列の書き込み先X軸座標
     * @param y バーコードの読み取り文字列の書き込み先Y軸座標
     */
    private static void drawTextCenter(Canvas canvas, Paint paint, String message, float x, float y) {
        // x moves left by half the measured width; ascent is negative and descent positive, so
        // subtracting their mean puts the glyph's vertical middle at y instead of the baseline.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(message,
                x - (paint.measureText(message) / 2f),
                y - (metrics.ascent + metrics.descent) / 2f,
                paint);
    }
}
