/*
 * Stores and reads shop records in the ShopTable SQLite table: the constants name its columns and
 * build its CREATE, DROP and 17-placeholder INSERT statements. bulkInsertShopTable turns each
 * ShopTableBean into ContentValues through getContentValues, then binds those values into one
 * compiled statement that is reused for every row, on a database the caller passes in. select and
 * getGroupId instead open a readable database themselves through ShufooDBAccessor, calling
 * init(context) before getReadableDatabase each time.
 */
package dravivik.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import dravivik.bean.ShopTableBean;
import dravivik.dao.ShopTableDao;
import dravivik.dao.ShufooDBAccessor;
import dravivik.dao.util.DaoUtil;
import dravivik.util.StringUtils;

/**
 * 店舗情報テーブル(ShopTable)に対するアクセスの総体。
 *
 */
public class ShopTableImpl implements ShopTableDao {

	/** Primary key */
	public static final String ANDROID_ID = "_id";

	/** 店舗ID */
    public static final String SHOP_ID = "id_";
    /** 店舗名 */
    public static final String SHOP_NAME = "name_";
    /** 店舗インデックス */
    public static final String SHOP_INDEX = "shopIndex_";
    /** フラグ(新店) */
    public static final String NEWSHOP = "newShop_";
    /** 郵便番号 */
    public static final String SHOP_ZIP_CODE = "zipCode_";
    /** 所在地 */
    public static final String SHOP_ADDRESS = "address_";
    /** 連絡先 */
    public static final String SHOP_TEL = "tel_";
    /** ホームページURL */
    public static final String SHOP_URL = "url_";
    /** 緯度 */
    public static final String SHOP_LAT = "lat_";
    /** 経度 */
    public static final String SHOP_LNG = "lng_";
    /** 店舗関連リンク1 */
    public static final String SHOP_RELATED_URL1 = "relatedUrl1_";
    /** 店舗関連リンク2 */
    public static final String SHOP_RELATED_URL2 = "relatedUrl2_";
    /** 店舗関連リンク3 */
    public static final String SHOP_RELATED_URL3 = "relatedUrl3_";
    /** j.s.o内ミニチラシ有無 */
    public static final String SHOP_MINICHIRA_FLAG = "minichira_";
    /** お知らせ有無 */
    public static final String SHOP_OSHIRASE_FLAG = "shopOshirase_";
    /** グループID */
    public static final String SHOP_GROUP_ID = "shopGroupId_";
    /** 企業ID */
    public static final String SHOP_COMPANY_ID = "shopCompanyId_";

    /** テーブル名 */
    public static final String TABLE_NAME = "ShopTable";
    /**
     * テーブルの存在確認／生成用
     */
    public static final String CREATE_TABLE =
    		"CREATE TABLE " + TABLE_NAME
            + " (" + ANDROID_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SHOP_ID + " TEXT,"
            + SHOP_NAME + " TEXT,"
            + SHOP_INDEX + " INTEGER,"
            + NEWSHOP + " INTEGER,"
            + SHOP_ADDRESS + " TEXT,"
            + SHOP_ZIP_CODE + " TEXT,"
            + SHOP_TEL + " TEXT,"
            + SHOP_URL + " TEXT,"
            + SHOP_LAT + " TEXT,"
            + SHOP_LNG + " TEXT,"
           + SHOP_RELATED_URL1 + " TEXT,"
           + SHOP_RELATED_URL2 + " TEXT,"
           + SHOP_RELATED_URL3 + " TEXT,"
           + SHOP_MINICHIRA_FLAG + " TEXT,"
           + SHOP_OSHIRASE_FLAG + " TEXT,"
           + SHOP_GROUP_ID + " TEXT,"
            + SHOP_COMPANY_ID + " INTEGER" + ");"
            ;

    /**
     * テーブルの削除用
     */
    public static final String DELETE_ALL =
        "DROP TABLE " + TABLE_NAME;

	/**
	 * 一括挿入用SQL
	 */
	private static final String BULK_INSERT =
			"INSERT INTO '" + TABLE_NAME + "' ("
			+ " '" + SHOP_ID + "',"
 			+ " '" + SHOP_NAME + "',"
 			+ " '" + SHOP_INDEX + "',"
 			+ " '" + NEWSHOP + "',"
            + " '" + SHOP_ZIP_CODE + "',"
            + " '" + SHOP_ADDRESS + "',"
            + " '" + SHOP_TEL + "',"
            + " '" + SHOP_URL + "',"
            + " '" + SHOP_LAT + "',"
            + " '" + SHOP_LNG + "',"
             + " '" + SHOP_RELATED_URL1 + "',"
             + " '" + SHOP_RELATED_URL2 + "',"
             + " '" + SHOP_RELATED_URL3 + "',"
             + " '" + SHOP_MINICHIRA_FLAG + "',"
             + " '" + SHOP_OSHIRASE_FLAG + "',"
             + " '" + SHOP_GROUP_ID + "',"
            + " '" + SHOP_COMPANY_ID + "'" + " )"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ");";

	public String mId;
	public String mName;
	public int shopIndex_;
	public int newShop_;
    public int address_;
    public String zipCode_;
    public String tel_;
    public String url_;
    public String lat_;
    public String lng_;
    public String relatedUrl1_;
    public String relatedUrl2_;
    public String relatedUrl3_;
    public int minichira_;
    public int shopOshirase_;
	public static Object locker_ = new Object();
	/**
	 * The context argument is not stored; select and getGroupId take a Context on each call, and
	 * bulkInsertShopTable takes the database directly.
	 */
	public ShopTableImpl (Context context) {
	}

	/**
	 * オブジェクトからcontentValueクラスに詰め替えます。
	 * @param shopBean 登録する店舗情報
	 */
	private static ContentValues getContentValues(ShopTableBean shopBean) {

		// String getters pass through StringUtils.convFromNullString before being stored, while
		// index, new-shop, flag and company values go into DaoUtil.put as returned.
		ContentValues cv = new ContentValues();

			 // The order of these puts does not matter, because ContentValues is keyed by column
			 // name; only the bind indexes in bulkInsertShopTable must follow BULK_INSERT's column
			 // order.
			 DaoUtil.put(cv, SHOP_ID, StringUtils.convFromNullString(shopBean.getId()));
			 DaoUtil.put(cv, SHOP_NAME, StringUtils.convFromNullString(shopBean.getName()));
			 DaoUtil.put(cv, SHOP_INDEX, shopBean.getShopIndex());
			 DaoUtil.put(cv, NEWSHOP, shopBean.getNewShop());
			 DaoUtil.put(cv, SHOP_ZIP_CODE, StringUtils.convFromNullString(shopBean.getZipCode()));
			 DaoUtil.put(cv, SHOP_ADDRESS, StringUtils.convFromNullString(shopBean.getAddress()));
			 DaoUtil.put(cv, SHOP_TEL, StringUtils.convFromNullString(shopBean.getTel()));
			 DaoUtil.put(cv, SHOP_URL, StringUtils.convFromNullString(shopBean.getUrl()));
			 DaoUtil.put(cv, SHOP_LAT, StringUtils.convFromNullString(shopBean.getLat()));
			 DaoUtil.put(cv, SHOP_LNG, StringUtils.convFromNullString(shopBean.getLng()));
			  DaoUtil.put(cv, SHOP_RELATED_URL1, StringUtils.convFromNullString(shopBean.getRelatedUrl1()));
			  DaoUtil.put(cv, SHOP_RELATED_URL2, StringUtils.convFromNullString(shopBean.getRelatedUrl2()));
			  DaoUtil.put(cv, SHOP_RELATED_URL3, StringUtils.convFromNullString(shopBean.getRelatedUrl3()));
			  DaoUtil.put(cv, SHOP_MINICHIRA_FLAG, shopBean.getMinichiraFlag());
			  DaoUtil.put(cv, SHOP_OSHIRASE_FLAG, shopBean.getShopOshiraseFlag());
			  DaoUtil.put(cv, SHOP_GROUP_ID, StringUtils.convFromNullString(shopBean.getGroupId()));
			DaoUtil.put(cv, SHOP_COMPANY_ID, shopBean.getCompanyId());

		return cv;

	}

	/**
	 * 一括INSERT処理
	 * @param shopBeans 挿入対象の店舗情報
	 * @param db SQLiteDatabase
	 */
	@Override
	public synchronized void bulkInsertShopTable(
			ArrayList<ShopTableBean> shopBeans, SQLiteDatabase db) {

		// The method is synchronized on this instance. Every bean is converted before the
		// statement is compiled. An empty list gives a zero-length array, so the statement is
		// compiled and closed without inserting anything.
		int arraylength = shopBeans.size();
		ContentValues allvalue[] = new ContentValues[arraylength];

		for (int i = 0 ; i <  arraylength ; i++) {
			allvalue[i] = getContentValues(shopBeans.get(i));
		}

		try {
			// The statement is compiled once and re-executed per row. Its placeholders follow
			// BULK_INSERT, where zip code comes before address, unlike CREATE_TABLE, so indexes
			// must be matched to BULK_INSERT.
			SQLiteStatement bulkExeStmt = db.compileStatement(BULK_INSERT);
			for (int i = 0; i < arraylength; i++) {

				 // If getAsString returns null for any column, Android's bindString throws
				 // IllegalArgumentException, which ends the loop in the catch below.
				 bulkExeStmt.bindString(1, allvalue[i].getAsString(SHOP_ID));
				 bulkExeStmt.bindString(2, allvalue[i].getAsString(SHOP_NAME));
				 // Numeric values are read back as strings, so a shop index of 3 is bound as "3";
				 // SQLite's INTEGER column affinity stores it as the integer 3.
				 bulkExeStmt.bindString(3, allvalue[i].getAsString(SHOP_INDEX));
				 bulkExeStmt.bindString(4, allvalue[i].getAsString(NEWSHOP));
				 bulkExeStmt.bindString(5, allvalue[i].getAsString(SHOP_ZIP_CODE));
	             bulkExeStmt.bindString(6, allvalue[i].getAsString(SHOP_ADDRESS));
	             bulkExeStmt.bindString(7, allvalue[i].getAsString(SHOP_TEL));
	             bulkExeStmt.bindString(8, allvalue[i].getAsString(SHOP_URL));
	             bulkExeStmt.bindString(9, allvalue[i].getAsString(SHOP_LAT));
	             bulkExeStmt.bindString(10, allvalue[i].getAsString(SHOP_LNG));
	             bulkExeStmt.bindString(11, allvalue[i].getAsString(SHOP_RELATED_URL1));
	             bulkExeStmt.bindString(12, allvalue[i].getAsString(SHOP_RELATED_URL2));
	             bulkExeStmt.bindString(13, allvalue[i].getAsString(SHOP_RELATED_URL3));
	             bulkExeStmt.bindString(14, allvalue[i].getAsString(SHOP_MINICHIRA_FLAG));
	             bulkExeStmt.bindString(15, allvalue[i].getAsString(SHOP_OSHIRASE_FLAG));
	             bulkExeStmt.bindString(16, allvalue[i].getAsString(SHOP_GROUP_ID));
	             bulkExeStmt.bindString(17, allvalue[i].getAsString(SHOP_COMPANY_ID));

				 // Each row is executed on its own. Clearing the bindings resets all 17 parameters
				 // before the next row binds its values.
				 bulkExeStmt.executeInsert();
				 bulkExeStmt.clearBindings();
			}
			bulkExeStmt.close();
		} catch (Exception e) {
			// Any failure, whether from binding or from SQL, is printed and not rethrown, so the
			// caller is not told. Rows inserted before the failure stay in the table unless the
			// caller has wrapped the call in a transaction.
			e.printStackTrace();
		}
	}



	@Override
	public Cursor select(Context context, String sql, String[] selectionArgs) {
		// init must run before getReadableDatabase. The returned cursor belongs to the caller, who
		// must close it.
		ShufooDBAccessor.init(context);
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();

		// The SQL text and selectionArgs are passed to rawQuery unchanged, so the caller decides
		// which table and columns are read.
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		return cursor;
	}

	/**
	 * Reads the group ID column of the rows whose shop ID equals the single bound argument.
	 */
	private static final String SELECT_GROUPID = "SELECT " + SHOP_GROUP_ID + " FROM " + TABLE_NAME + " WHERE " + SHOP_ID + "=?";

	/**
	 * 店舗ID引数から所属グループIDを返す 
	 * @param context
	 * @param shopId
	 * @return groupId
	 */
	@Override
	public String getGroupId(Context context,String shopId) {
		ShufooDBAccessor.init(context);
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		// Binding shopId as a selection argument keeps its value out of the SQL text.
		Cursor cursor = db.rawQuery(SELECT_GROUPID, new String[] { shopId });
		String groupId = null;
		// Every matching row is visited and each one overwrites groupId, so the last row wins; for
		// rows "G1" then "G2" the result is "G2". With no match the result stays null.
		for(boolean flag = cursor.moveToFirst();flag;flag = cursor.moveToNext()) {
				groupId = cursor.getString(0);
		}
		// The cursor is closed here, unlike in select, because only the extracted string is
		// returned.
		cursor.close();
		return groupId;
	}

}
