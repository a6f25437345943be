package dravivik;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dravivik.bean.FavoriteTableBean;
import dravivik.bean.ShopDetailsInfoDispBean;

/**
 * 表示用の店舗情報を作成する
 */
public class CreateShopInfo {

    /**
     * お気に入り店舗から表示用の店舗情報を作成する
     */
    public static ArrayList<ShopDetailsInfoDispBean> createFavoriteInfoData(Context context, List<FavoriteTableBean> favoriteList) {
        ArrayList<ShopDetailsInfoDispBean> list = new ArrayList<>();
        for (FavoriteTableBean favorite : favoriteList) {
            ShopDetailsInfoDispBean shop = new ShopDetailsInfoDispBean();
            shop.setShopId(favorite.getShopId());
            shop.setShopName(favorite.getShopName());
            shop.setAddress(favorite.getAddress());
            list.add(shop);
        }
        return list;
    }
}
