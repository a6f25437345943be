package dravivik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import dravivik.bean.ShopTableBean;

/**
 * 端末内DB操作インタフェース （ShopTable）
 * 
 * 
 */
public interface ShopTableDao {

	/**
	 * Interface fields are implicitly public static final, so this one lock object is shared by
	 * every implementation.
	 */
	Object locker_ = new Object();

	/**
	 * ShufooDBAccessor.clearShop deletes from this name, so changing it changes which table is
	 * cleared.
	 */
	static final String TABLE_NAME = "ShopTable";
	/**
	 * DB Column Name
	 */
	static final String ANDROID_ID = "_id";
	/**
	 * 店舗ID
	 */
	static final String SHOP_ID = "id_";
	/**
	 * 店舗名
	 */
	static final String SHOP_NAME = "name_";
	/**
	 * 郵便番号
	 */
	static final String SHOP_ZIP_CODE = "zipCode_";
	/**
	 * 住所
	 */
	static final String SHOP_ADDRESS = "address_";
	/**
	 * 緯度
	 */
	static final String SHOP_LAT = "lat_";
	/**
	 * 経度
	 */
	static final String SHOP_LNG = "lng_";
	/**
	 * 電話番号
	 */
	static final String SHOP_TEL = "tel_";
	/**
	 * チラシコントのURL
	 */
	static final String SHOP_RELATED_URL1 = "relatedUrl1_";
	/**
	 * 店舗案内URL
	 */
	static final String SHOP_RELATED_URL2 = "relatedUrl2_";
	/**
	 * 店舗情報URL
	 */
	static final String SHOP_RELATED_URL3 = "relatedUrl3_";
	static final String SHOP_INDEX = "shopIndex_";
	/**
	 * 新着店舗フラグ
	 */
	static final String NEWSHOP = "newShop_";
	/**
	 * ミニチラシフラグ
	 */
	static final String SHOP_MINICHIRA_FLAG = "minichira_";
	/**
	 * 店舗お知らせ
	 */
	static final String SHOP_SHOP_OSHIRASE_FLAG = "shopOshirase_";
	/**
	 * 店舗URL
	 */
	static final String SHOP_URL = "url_";

	/**
	 * 店舗DBを一括登録する
	 * 
	 * @param shopList
	 */
	public void bulkInsertShopTable(ArrayList<ShopTableBean> shopList,
			SQLiteDatabase db);

	/**
	 * 店舗IDより、属するグループIDを取得する
	 * 
	 * @param inA
	 * @return
	 */
	public String getGroupId(Context inA, String shopId);

	/**
	 * 条件に一致する店舗情報を取得する
	 * 
	 * @param context
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public Cursor select(Context context, String where, String[] whereArgs);
}
