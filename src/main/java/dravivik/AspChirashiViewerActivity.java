package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import dravivik.bean.ShopTableBean;
import dravivik.dao.ShufooDBAccessor;
import dravivik.dao.impl.ShopTableImpl;
import dravivik.diff.DiffSendTreasureDataLogic;
import viewer.chirashi.chirashiviewer.activity.ChirashiViewerActivity;
import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.model.ChirashiTableBean;
import viewer.chirashi.chirashiviewer.model.ChirashiViewerItem;

/**
 * アプリのチラシビューア。表示ページを計測し、ビューアが取得した店舗をShopTableに保存する
 * （お気に入り追加で店舗情報を参照するため）。
 */
public class AspChirashiViewerActivity extends ChirashiViewerActivity {

    private static final String EXTRA_TD_PAGE_ID = "extra_td_page_id";

    public static void startActivityForResult(Activity from, int requestCode, ChirashiViewerItem item, int tdPageId) {
        Intent intent = new Intent(from, AspChirashiViewerActivity.class);
        intent.putExtra(EXTRA_CHIRASHI_VIEWER_ITEM, item);
        intent.putExtra(EXTRA_TD_PAGE_ID, tdPageId);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiffSendTreasureDataLogic.addSendPageTraffic(getIntent().getIntExtra(EXTRA_TD_PAGE_ID, 0));
    }

    @Override
    public void endListDetailXmlAPI(List<Chirashi> chirashis, ArrayList<ChirashiTableBean> chirashiExList,
                                    ArrayList<viewer.chirashi.chirashiviewer.model.ShopTableBean> shopTableBeans, Exception e) {
        if (e == null && shopTableBeans != null) {
            ArrayList<ShopTableBean> shops = new ArrayList<>();
            for (viewer.chirashi.chirashiviewer.model.ShopTableBean shop : shopTableBeans) {
                ShopTableBean bean = new ShopTableBean();
                bean.setId(shop.getId());
                bean.setName(shop.getName());
                bean.setShopIndex(shop.getShopIndex());
                bean.setNewShop(shop.getNewShop());
                bean.setZipCode(shop.getZipCode());
                bean.setAddress(shop.getAddress());
                bean.setTel(shop.getTel());
                bean.setUrl(shop.getUrl());
                bean.setLat(shop.getLat());
                bean.setLng(shop.getLng());
                bean.setRelatedUrl1(shop.getRelatedUrl1());
                bean.setRelatedUrl2(shop.getRelatedUrl2());
                bean.setRelatedUrl3(shop.getRelatedUrl3());
                bean.setMinichiraFlag(shop.getMinichiraFlag());
                bean.setGroupId(shop.getGroupId());
                bean.setCompanyId(shop.getCompanyId());
                bean.setShopOshiraseFlag(shop.getShopOshiraseFlag());
                shops.add(bean);
            }
            SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
            new ShopTableImpl(this).bulkInsertShopTable(shops, db);
            ShufooDBAccessor.release();
        }
        super.endListDetailXmlAPI(chirashis, chirashiExList, shopTableBeans, e);
    }
}
