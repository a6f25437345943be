/*
 * Declares the GET endpoints that AspRetrofitApi calls. Each method puts its path argument into
 * the {apiKind} segment relative to the base URL and sends the map entries as query parameters;
 * the methods differ only in the model the body is converted to. Only getTopBadgeInfoData marks
 * its query map as encoded, so its values are sent as given, while the other methods let Retrofit
 * percent-encode theirs.
 */
package dravivik.api.retrofit;

import java.util.HashMap;

import dravivik.model.login.LoginData;
import dravivik.model.minichira.MinichiraData;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.settings.SettingsData;
import dravivik.model.shop.ShopDetailData;
import dravivik.model.topbadge.TopBadgeInfoData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface RetroFitApiInterface {

    /**
     * @DESC top画面のバッジ情報取得
     * @METHOD GET
     */
    @GET("{apiKind}")
    Call<TopBadgeInfoData> getTopBadgeInfoData(@Path("apiKind") String path,  @QueryMap(encoded = true) HashMap<String, String> queryMap);

    /**
     * @DESC 店舗詳細
     * @METHOD GET
     */
    @GET("{apiKind}")
    Call<ShopDetailData> getShopDetailData(@Path("apiKind") String path, @QueryMap HashMap<String, String> queryMap);

    /**
     * @DESC お知らせ
     * @METHOD GET
     */
    @GET("{apiKind}")
    Call<OshiraseData> getOshiraseData(@Path("apiKind") String path, @QueryMap HashMap<String, String> queryMap);

    /**
     * @DESC お知らせ(ミニチラシ)
     * @METHOD GET
     */
    @GET("{apiKind}")
    Call<MinichiraData> getMinichiraData(@Path("apiKind") String path, @QueryMap HashMap<String, String> queryMap);


    /**
     * @DESC 設定情報
     * @METHOD GET
     */
    @GET("{apiKind}")
    Call<SettingsData> getSettingData(@Path("apiKind") String path, @QueryMap HashMap<String, String> queryMap);


    /**
     * @DESC ユーザ認証
     * @METHOD GET
     */
    @GET("{apiKind}")
    Call<LoginData> getLoginData(@Path("apiKind") String path,  @QueryMap HashMap<String, String> queryMap);

    /**
     * Chosen for Object.class, which leaves the response body without a typed model class.
     */
    @GET("{apiKind}")
    Call<Object> getObject(@Path("apiKind") String path, @QueryMap HashMap<String, String> queryMap);



}
