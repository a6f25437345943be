/*
 * Static entry points for the app's HTTP calls. Each one builds a parameter map, configures a
 * builder from ApiClientUtil with a base URL, endpoint name and result class, and enqueues the
 * call with a listener. Most calls pass the caller's listener straight through. fetchShopDetail
 * wraps it so it can read the response Date header. fetchOshirase wraps it so it can rewrite image
 * paths before the caller sees the data. Calls that parse JSON register
 * ObjectConvertArrayAdapterFactory with Gson; the settings and badge calls also switch to
 * snake_case field naming.
 */
package dravivik.api.controller;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lib.shufoo.net.api.RetrofitBasicListener;
import lib.shufoo.net.api.RetrofitFullResponseListener;

import dravivik.Common;
import dravivik.ShufooAspApp;
import dravivik.api.ApiClientUtil;
import dravivik.api.deserializer.ObjectConvertArrayAdapterFactory;
import dravivik.constants.Constants;
import dravivik.constants.ExConstants;
import dravivik.dao.FavoriteShopDao;
import dravivik.logic.LoginStatus;
import dravivik.manager.TopBadgeManager;
import dravivik.model.minichira.MinichiraData;
import dravivik.model.oshirase.Data;
import dravivik.model.oshirase.Oshirase;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.oshirase.Oshirases;
import dravivik.model.oshirase.Shop;
import dravivik.model.settings.SettingsData;
import dravivik.model.shop.ShopDetailData;
import dravivik.model.topbadge.TopBadgeInfoData;
import dravivik.util.CollectionUtil;
import dravivik.util.Logger;
import dravivik.util.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ApiController {

    /**
     * アプリ設定を取得する
     */
    public static void fetchAppSettings(final RetrofitBasicListener<SettingsData> listener) {
        // Fixed query values are protocol version 4, a hard-coded app version string, the OS name,
        // and the device SDK level written as a number.
        HashMap<String,String> param = new HashMap<String, String>();
        param.put("appkey", "YOUR_ASP_APP_KEY");
        param.put("v", String.valueOf(4));
        param.put("appversion", "2.2.1");
        param.put("os", "android");
        param.put("osversion", String.valueOf(Build.VERSION.SDK_INT));

        String baseUrl = "https://asp.vendor.example/t/aspapp/setting_api/";
        String apiKind = "getAppASPSetting.php";
        // The snake_case naming policy makes Gson map a JSON key such as shop_id to a field named
        // shopId; the shop, notice and minichira calls leave Gson's default naming.
        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(SettingsData.class)
                .gson(new GsonBuilder().registerTypeAdapterFactory(new ObjectConvertArrayAdapterFactory()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create())
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(listener);
    }

    /**
     * プッシュ通知からの起動時にGIF送信を行う
     */
    public static void sendLaunchFromPush(Intent intent, RetrofitFullResponseListener<Object> listener) {

        // With no intent or no extras, nothing is sent and the listener is never called, so
        // callers get no callback in that case.
        if (intent == null || intent.getExtras() == null){
            return;
        }
        String baseUrl = "https://act.vendor.example/log/";
        String apiKind = "asp_push.gif";
        HashMap<String,String> param = new HashMap<String, String>();
        param.put("aspappKey", "YOUR_ASP_APP_KEY");
        param.put("suid", Common.getSUID(ShufooAspApp.getInstance().getApplicationContext()));
        // Missing extras are sent as empty strings, and the extra keys contentid and type_log go
        // out under the names coid and pushKind.
        param.put("shopId", intent.getExtras().getString("shopId", ""));
        param.put("coid", intent.getExtras().getString("contentid", ""));
        param.put("pushKind", intent.getExtras().getString("type_log", ""));

        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(Object.class)
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(listener);

    }


    /**
     * 店舗詳細を取得する。
     *
     * @param shopId 店舗ID。複数指定時はカンマ (,) 区切りで指定する
     */
    public static void fetchShopDetail(String shopId,  RetrofitBasicListener<ShopDetailData> listener) {
        // Delegates with no updates value, which the three-argument overload then passes on with
        // shouldUpdate false.
        fetchShopDetail(shopId, null, listener);
    }

    /**
     * 店舗詳細を取得する。
     *
     * @param shopId 店舗ID。複数指定時はカンマ (,) 区切りで指定する
     * @param updates 更新日（空の場合は送信しない）
     */
    public static void fetchShopDetail(String shopId, String updates, RetrofitBasicListener<ShopDetailData> listener) {
        // Leaves shouldUpdate false, so no favorite date is saved.
        fetchShopDetail(shopId, updates, false, listener);
    }

    /**
     * 店舗詳細を取得する。
     *
     * @param shopId 店舗ID。複数指定時はカンマ (,) 区切りで指定する
     * @param updates 更新日（空の場合は送信しない）
     * @param shouldUpdate true: レスポンスヘッダの日付をお気に入り更新日として保存する
     */
    public static void fetchShopDetail(String shopId, String updates, final boolean shouldUpdate, final RetrofitBasicListener<ShopDetailData> listener) {


        String baseUrl = "https://asp.vendor.example/api/smartphone/";
        String apiKind = "shopDetailXML.php";
        HashMap<String,String> param = new HashMap<String, String>();
        param.put("shopId", shopId);
        // The site value is always sent as "1".
        param.put("site","1");

        // A null or empty updates omits the parameter entirely instead of sending an empty value.
        if(!TextUtils.isEmpty(updates)){
            param.put("updates",updates);
        }

        // A full-response listener is used here instead of the caller's, so the response headers
        // can be read before only the body is forwarded.
        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(ShopDetailData.class)
                .gson(new GsonBuilder().registerTypeAdapterFactory(new ObjectConvertArrayAdapterFactory()).create())
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(new RetrofitFullResponseListener<ShopDetailData>() {
            @Override
            public void onSuccess(Call<ShopDetailData> call, Response<ShopDetailData> response) {
                if(shouldUpdate) {
                    // The raw Date header string goes to TopBadgeManager only when the caller
                    // asked for it; the body is forwarded either way.
                    TopBadgeManager.saveFavDateOnApiDate(response.headers().get(Constants.API_RES_HEADER_DATE));
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ShopDetailData> call, Throwable t) {
                listener.onFailure(t);
            }
        });
    }

    /**
     * お知らせ取得
     *
     * @param shopId 店舗ID。複数指定はカンマ（,）区切り
     */
    public static void fetchOshirase(String shopId, final RetrofitBasicListener<OshiraseData> listener) {

        String baseUrl = "https://asp.vendor.example/t/aspapp/api/";
        String apiKind = "shopOshirase.php";

        HashMap<String,String> param =  new HashMap<String, String>();
        param.put("shopId",shopId);
        param.put("aspappKey", "YOUR_ASP_APP_KEY");
        param.put("suid", Common.getSUID(ShufooAspApp.getInstance().getApplicationContext()));

        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(OshiraseData.class)
                .gson(new GsonBuilder().registerTypeAdapterFactory(new ObjectConvertArrayAdapterFactory()).create())
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(new RetrofitBasicListener<OshiraseData>() {
            @Override
            public void onSuccess(OshiraseData data) {
                // Image paths are rewritten in place before the listener sees the data. Only the
                // first Data entry is used, and its baseUrl is prepended to each non-empty image:
                // for example, base B and path p/1.jpg become Bp/1.jpg.
                List<Data> dataList = data.getData();
                if (CollectionUtil.isExist(dataList)) {
                    String baseUrl = dataList.get(0).getBaseUrl();
                    for (Shop shop: dataList.get(0).getShop()) {
                        Oshirases oshirases = shop.getOshirases();
                        // Shops with no oshirases wrapper, or with an empty list, are skipped.
                        if (oshirases != null && !CollectionUtil.isNullOrEmpty(oshirases.getOshirase())) {
                            for (Oshirase oshirase : CollectionUtil.getSafeList(oshirases.getOshirase())) {
                                if (!TextUtils.isEmpty(oshirase.getImage())) {
                                    oshirase.setImage(baseUrl + oshirase.getImage());
                                }
                            }
                        }
                    }
                }

                listener.onSuccess(data);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(t);
            }
        });
    }

    /**
     * ミニチラデータを取得する。
     *
     * @param shopId 店舗ID
     * @param pageNumber ページ番号
     */
    public static void fetchMinichira(String shopId, int pageNumber,final RetrofitBasicListener<MinichiraData> listener) {

        // The HH pattern gives hours 00 to 23. The time uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);

        String baseUrl = "https://mini.vendor.example/api/";
        String apiKind = "getMinichiraData";

        HashMap<String,String> param =  new HashMap<String, String>();
        param.put("shopId", shopId);
        // pubDateStart is the current moment as fourteen digits from year to second. pageSize is
        // fixed at 10, while pageNumber comes from the caller unchanged.
        param.put("pubDateStart",sdf.format(new Date()));
        param.put("pageNumber",String.valueOf(pageNumber));
        param.put("pageSize",String.valueOf(10));

        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(MinichiraData.class)
                .gson(new GsonBuilder().registerTypeAdapterFactory(new ObjectConvertArrayAdapterFactory()).create())
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(listener);
    }

    /**
     * お知らせ既読処理
     *
     * @param shopId 既読処理をするお知らせの店舗ID
     * @param contentId 既読処理をするお知らせのID
     */
    public static void setKeshikomi(final String shopId, final String contentId, final RetrofitBasicListener<Object> listener) {

        String baseUrl = "https://asp.vendor.example/t/aspapp/api/";
        String apiKind = "setKeshikomi.php";

        HashMap<String,String> param =  new HashMap<String, String>();
        param.put("shopId",shopId);
        param.put("aspappKey", "YOUR_ASP_APP_KEY");
        param.put("suid", Common.getSUID(ShufooAspApp.getInstance().getApplicationContext()));
        param.put("contentId",contentId);
        // oshiraseType is always sent as "0"; the notice to mark as read is identified by shopId
        // together with contentId.
        param.put("oshiraseType","0");

        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(Object.class)
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(listener);
    }

    /**
     * お知らせ更新情報取得
     *
     */
    public static void fetchTopBadgeInfo(RetrofitBasicListener<TopBadgeInfoData> listener) {

        String baseUrl = "https://asp.vendor.example/t/aspapp/api/";
        String apiKind = "topBadgeInfo.php";

        HashMap<String,String> param =  new HashMap<String, String>();
        param.put("aspappKey", "YOUR_ASP_APP_KEY");
        // Favorite shop IDs from FavoriteShopDao are joined with commas in the order that method
        // returns them. The joined string is then encoded as one value, so each comma is sent as
        // %2C.
        String shopIds = StringUtils.concat(FavoriteShopDao.getFavoriteShopIDsOrderByAndroidId(), ",");
        try {
            // Every Java platform must support UTF-8, so the catch is a formality. If it did fire,
            // whichever of the two parameters had not yet been put would be missing, and the
            // request would still be sent.
            param.put("shopId", URLEncoder.encode(shopIds, "UTF-8"));
            param.put("cooperationId", URLEncoder.encode(LoginStatus.getInstance().getCooperationId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        }

        // Uses the same snake_case naming policy as fetchAppSettings.
        ApiClientUtil.getRetrofitBuilder()
                .baseUrl(baseUrl)
                .apiKind(apiKind)
                .classType(TopBadgeInfoData.class)
                .gson(new GsonBuilder().registerTypeAdapterFactory(new ObjectConvertArrayAdapterFactory()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create())
                .params(param)
                .debugEnabled(ExConstants.isDebug)
                .build()
                .enqueue(listener);
    }



}
