/*
 * Static helpers for an Android app covering permission checks and requests, network and location
 * state, bitmap downscaling, view teardown, task and memory diagnostics, device classification,
 * and registering push settings with a remote server. Most methods take a Context, and a few reach
 * the application through the app's singleton. The single-argument checkPermission instead reads
 * mApp, which init must set first; the location-update helpers depend on it. sendPushApi gathers
 * stored notification flags, favorite shop IDs and login data, then sends them in one blocking GET
 * request.
 */
package dravivik.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import dravivik.Common;
import dravivik.ShufooAspApp;
import dravivik.api.ApiClientUtil;
import dravivik.constants.ExConstants;
import dravivik.dao.FavoriteShopDao;
import dravivik.dao.PushDeliveryDao;
import dravivik.logic.LoginStatus;

public class AndroidUtil {

    /**
     * Set by init and read only by checkPermission(String), so init must run before the
     * location-update helpers are used.
     */
    private static Application mApp;

    public static void init(Application application) {
        mApp = application;
    }

    /**
     * True when the permission is granted; the single-argument overload further down returns the
     * opposite sense.
     */
    public static boolean checkPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean showPermissionDialogIfNeeded(Activity activity, String permission, int requestCode) {
        // Returns whether the permission was already granted. When it was not, the request is only
        // started here: the answer arrives later in the activity's onRequestPermissionsResult with
        // the same requestCode, so false does not mean denied.
        boolean granted = checkPermission(activity, permission);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        }
        return granted;
    }

    public static boolean getNoServiceFlag(Context context) {
        ConnectivityManager connMan =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        // Only whether an active network exists is tested, not whether it is actually connected.
        if (connMan.getActiveNetworkInfo() == null) {
            flag = true;
        }
        return flag;
    }

    public static boolean checkGpsSettings(Context context) {
        // Reads the comma-separated list of allowed location providers and matches by substring,
        // so either satellite or network location being on is enough for true.
        String allowGpsSettings = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return allowGpsSettings.indexOf("gps", 0) >= 0
                || allowGpsSettings.indexOf("network", 0) >= 0;
    }

    /**
     * Downscales by width through a lossless PNG round trip: encode, read bounds, then decode
     * again with a sample size. Returns null without touching the input when bounds cannot be
     * read; on success the input is recycled, so callers must drop their reference to it.
     */
    public static Bitmap resizedBitmap(Bitmap bitmap, int maxWidth) {
        // 画像サイズを取得
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        imageOptions.inJustDecodeBounds = true;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        byte[] byte_arr = out.toByteArray();
        BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length, imageOptions);

        Bitmap image = null;
        int imageHeight = imageOptions.outHeight;
        int imageWidth = imageOptions.outWidth;

        if (imageHeight > 0 && imageWidth > 0) {
            imageOptions.inJustDecodeBounds = false;
            imageOptions.inSampleSize = 2;
            // Finds the first divisor at which the width fits, then backs off one step. Width 1000
            // and maxWidth 300 give 500, 333 and 250 for divisors 2, 3 and 4; the loop stops at 4
            // and the decrement leaves 3. With width 500 the loop never runs and the divisor drops
            // to 1, a full-size decode.
            while (imageWidth / imageOptions.inSampleSize > maxWidth) {
                imageOptions.inSampleSize++;
            }
            imageOptions.inSampleSize--;

            // メモリにしか置かない設定
            imageOptions.inPurgeable = true;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha, so transparency
            // is lost.
            imageOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            image = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length, imageOptions);
            // Recycling only after a successful decode leaves the caller a usable original when
            // decoding fails.
            if (image != null) {
                // 縮小が完了したため元画像を削除
                bitmap.recycle();
            }
        }
        return image;
    }

    /**
     * Same algorithm as resizedBitmap, with the loop driven by height against maxHeight; the same
     * null and recycle rules apply.
     */
    public static Bitmap heightResizedBitmap(Bitmap bitmap, int maxHeight) {
        // 画像サイズを取得
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.inJustDecodeBounds = true;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        byte[] byte_arr = out.toByteArray();
        BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length, imageOptions);

        Bitmap image = null;
        int imageHeight = imageOptions.outHeight;
        int imageWidth = imageOptions.outWidth;

        if (imageHeight > 0 && imageWidth > 0) {
            imageOptions.inJustDecodeBounds = false;
            imageOptions.inSampleSize = 2;
            while (imageHeight / imageOptions.inSampleSize > maxHeight) {
                imageOptions.inSampleSize++;
            }
            imageOptions.inSampleSize--;

            // メモリにしか置かない設定
            imageOptions.inPurgeable = true;
            imageOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            image = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length, imageOptions);
            if (image != null) {
                // 縮小が完了したため元画像を削除
                bitmap.recycle();
            }
        }
        return image;
    }

    /**
     * Recursively detaches images, text and backgrounds so the view tree stops holding bitmap
     * drawables; view must be non-null.
     */
    @SuppressWarnings("deprecation")
    public static void cleanupView(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
                // Clearing the callback breaks the drawable's reference back to the view.
                bd.setCallback(null);
            }
            imageView.setImageDrawable(null);
        } else if (view instanceof TextView) {
            ((TextView)view).setText("");
        }
        // Runs for every view type; this deprecated call is why the warning is suppressed on the
        // method.
        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            int count = vg.getChildCount();
            // Children are cleaned before removal, since removeAllViews would drop the references
            // needed to reach them.
            for (int n=0; n<count; n++) {
                cleanupView(vg.getChildAt(n));
            }
            // AdapterView throws on removeAllViews, so its children stay attached.
            if (!(view instanceof AdapterView<?>)) {
                vg.removeAllViews();
            }
        }
    }

    public static void cleanupTile(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childrens = viewGroup.getChildCount();
            for (int n = 0; n < childrens; n++) {
                cleanupTile(viewGroup.getChildAt(n));
            }
        }
    }


    /**
     * Logs availMem and threshold from ActivityManager, then native heap size and allocation, and
     * finally asks for a garbage collection, which the runtime may ignore.
     */
    public static void meminfoOutput(Context context) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        ActivityManager actMan =  (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        actMan.getMemoryInfo(memInfo);

        Log.d("Flyer", "native 空きメモリ:" + memInfo.availMem + ",残有効メモリ" + memInfo.threshold);

        Log.d("Flyer", "dalvic size:" + Debug.getNativeHeapSize() + ",allocated:" + Debug.getNativeHeapAllocatedSize());

        System.gc();

    }


    public static List<ActivityManager.RunningTaskInfo> getRunningTaskList(Context context) {
        ActivityManager actMan =  (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // 取得するタスク件数を設定
        int maxNum = 20;
        // At most 20 tasks, most recent first; recent platforms restrict the list to the caller's
        // own tasks.
        List<ActivityManager.RunningTaskInfo> list = actMan.getRunningTasks(maxNum);
        return list;
    }


    public static ActivityManager.RunningTaskInfo getRunningTask(List<ActivityManager.RunningTaskInfo> list, String name) {
        for (ActivityManager.RunningTaskInfo info : list) {
            // Substring match on the base activity's class name, so "Main" matches a class ending
            // in MainActivity. The first match in list order wins; null when none match.
            if (info.baseActivity.getClassName().indexOf(name) != -1) {
                return info;
            }
        }
        return null;
    }

    /**
     * Sets nothing; returns true for an extra-large screen layout on API level 8 or later, or for
     * the one model isMiniTab recognizes.
     */
    public static boolean setScreenOrientation(Context con) {
        if (isHoneycomb()
                && (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        } else if (isMiniTab()) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isHoneycomb() {
        // True for API level 8 and above.
        if (Build.VERSION.SDK_INT >= 8) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMiniTab() {
        final String MODEL_NEXUS_7 = "Nexus 7";
        // Exact, case-sensitive comparison with Build.MODEL; any other model returns false.
        if (MODEL_NEXUS_7.equals(Build.MODEL)) {
            return true;
        } else {
            return false;
        }
    }

    public static float[] getGps(Context context) {
        return null;
    }

    /**
     * Registers the push token and current notification settings with the server in one blocking
     * GET. Each setting is read from PushDeliveryDao and written straight back unchanged before
     * use. Every failure, including a non-200 status, is caught and printed, so callers get no
     * signal; call it off the main thread.
     */
    public static void sendPushApi(Context context, String tokenId) {
        String noticeFlg = PushDeliveryDao.getNoticeConfig(context);
        PushDeliveryDao.setNoticeConfig(context, noticeFlg);

        String miniFootFlg = PushDeliveryDao.getMinichiraConfig(context);
        PushDeliveryDao.setMinichiraConfig(context, miniFootFlg);

        // The int selects the shop notice setting: 1 feeds all_oshirase_flag and 2 feeds
        // oshirase_flag in the request.
        String allShopNoticeFlg = PushDeliveryDao.getShopOshiraseConfig(context, 1);
        PushDeliveryDao.setShopOshiraseConfig(context, allShopNoticeFlg, 1);

        String shopNoticeFlg = PushDeliveryDao.getShopOshiraseConfig(context, 2);
        PushDeliveryDao.setShopOshiraseConfig(context, shopNoticeFlg, 2);

        String shopIds = "";
        // With no registered favorites shopid is sent empty; otherwise IDs are comma-joined in
        // descending index order, for example "12,7,3".
        if (FavoriteShopDao.isRegistered()) {
            shopIds = StringUtils.concat(FavoriteShopDao.getFavoriteShopIDsOrderByIndexDesc(), ",");
        }

        try {
            String appId = "YOUR_APP_ID";
            String packageName = context.getPackageName();
            String appVer = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
            String deviceToken = tokenId;
            String deviceModel = "Android";
            String deviceVer = Build.VERSION.RELEASE;
            String coId = LoginStatus.getInstance().getCooperationId();
            String suid = Common.getSUID(context);

            // Only the token, shop IDs and cooperation ID are URL-encoded; the other values go in
            // as they are and must already be query-safe.
            String url = String.format("https://asp.flyer-service.example/t/aspapp/push/regist_push_user_android_v3.php?" +
                    "appid=%s&appversion=%s&devicetoken=%s&devicemodel=%s&deviceversion=%s" +
                    "&shopid=%s&notice_flag=%s&mini_favorite_flag=%s&oshirase_flag=%s&all_oshirase_flag=%s&suid=%s&coid=%s"
                    , appId
                    , appVer
                    , URLEncoder.encode(deviceToken, "UTF-8")
                    , deviceModel
                    , deviceVer
                    , URLEncoder.encode(shopIds, "UTF-8")
                    , noticeFlg
                    , miniFootFlg
                    , shopNoticeFlg
                    , allShopNoticeFlg
                    , suid
                    , URLEncoder.encode(coId, "UTF-8")
            );
            // The full URL, token included, is logged only in debug builds.
            if (ExConstants.isDebug) {
                Log.d("FlyerASP", url);
            }

            DefaultHttpClient client = ApiClientUtil.getDefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, HttpUtil.getCustomUserAgent());
            HttpGet request = new HttpGet(url);

            HttpResponse response;
            response = client.execute(request);
            // Any status other than 200 becomes an exception that the catch below swallows, the
            // same outcome as a network failure.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {

            } else {
                throw new Exception("通信に失敗しました");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ハードウェアアクセラレーションのON/OFF切り替え(Android3.0以上のみ)
     *
     * @param activity
     * @param flag
     */
    public static void hardwareAccelerationSwitch(final Activity activity, final boolean flag) {
        /** ＡＳＰではAndroid2.3.3より上のバージョン可 **/
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Enabling sets the window flag and disabling clears it; API level 10 and below is
            // left untouched by the guard.
            if (flag) {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            } else {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            }
        }
    }

    /**
     * Returns true when the permission is NOT granted, the reverse of checkPermission(Context,
     * String). It uses mApp, so init must have been called.
     */
    public static boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(mApp, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static void removeUpdatesIfAccessFineLocationIsOk(Activity activity, LocationListener locationListener, LocationManager locManager) {
        // CheckApSelfPermission
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    0);
        }
        // Interval
        locManager.removeUpdates(locationListener);
    }

    /**
     * requestPermissions returns at once, so without a location permission only the request is
     * started and no updates are registered. A zero time and a zero distance ask for every update
     * the provider delivers.
     */
    public static void requestLocationUpdatesIfAccessFineLocationIsOk(Activity activity, LocationListener locationListener, LocationManager locManager) {
        // checkApSelfPermission
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    0);
            return;
        }
        // Interval
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
    }

    // GPSが利用可能な場合のみ
    public static boolean isGpsEnabled() {
        // GPSチェック
        LocationManager locationManager = (LocationManager)ShufooAspApp.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here, unlike checkGpsSettings, which also accepts network
        // location.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public static String getVersionName() {
        //版本名
        PackageInfo packageInfo;
        String versionName = "";
        try {
            // Looks up a fixed package name rather than getPackageName(); if that package is not
            // installed the error is logged and an empty string is returned.
            packageInfo = ShufooAspApp.getInstance().getPackageManager().getPackageInfo(
                    "com.peldeza.peldeza", PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }

        // 版本番号
        return versionName;
    }

    public static boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA means a back-facing camera, so a device with only a front camera reports
        // false.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }

}
