/*
 * Binds the Retrofit service interface to BaseRetrofitApi and picks the interface method that
 * builds a request, based on the response model class. newInstance returns a builder that already
 * carries a custom User-Agent header. selectCaller passes the path and the query map unchanged to
 * the matching method.
 */
package dravivik.api.retrofit;

import java.util.HashMap;

import lib.shufoo.net.api.BaseRetrofitApi;

import dravivik.model.login.LoginData;
import dravivik.model.minichira.MinichiraData;
import dravivik.model.oshirase.OshiraseData;
import dravivik.model.settings.SettingsData;
import dravivik.model.shop.ShopDetailData;
import dravivik.model.topbadge.TopBadgeInfoData;
import dravivik.util.HttpUtil;

import retrofit2.Call;

public class AspRetrofitApi extends BaseRetrofitApi<RetroFitApiInterface> {

    private static final String KEY_HEADER_USER_AGENT = "User-Agent";

    public static Builder newInstance(){
        // Builder is an inner class, so it needs an enclosing AspRetrofitApi instance, which is
        // created here only for that purpose.
        Builder builder = new AspRetrofitApi().new Builder();
        builder.header(KEY_HEADER_USER_AGENT, HttpUtil.getCustomUserAgent());
        return builder;
    }

    @Override
    public Class<RetroFitApiInterface> getRetrofitInterface() {
        return RetroFitApiInterface.class;
    }

    @Override
    public Call selectCaller(RetroFitApiInterface RFAI, String apiKind, Class clazz, HashMap<String, String> map) {
        // Classes are compared by identity, so a subclass of a listed model does not match, and
        // any class not listed falls through to null.
        if (clazz == ShopDetailData.class) {
            return RFAI.getShopDetailData(apiKind, map);
        } else if (clazz == OshiraseData.class) {
            return RFAI.getOshiraseData(apiKind, map);
        } else if (clazz == MinichiraData.class) {
            return RFAI.getMinichiraData(apiKind, map);
        } else if (clazz == TopBadgeInfoData.class) {
            return RFAI.getTopBadgeInfoData(apiKind, map);
        } else if (clazz == SettingsData.class) {
            return RFAI.getSettingData(apiKind, map);
        } else if (clazz == LoginData.class) {
            return  RFAI.getLoginData(apiKind, map);
        } else if (clazz == Object.class) {
            return RFAI.getObject(apiKind, map);
        }
        return null;
    }


}
