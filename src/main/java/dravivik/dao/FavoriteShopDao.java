/*
 * Stores favourite shops in a SQLite table reached through ShufooDBAccessor, with static helpers
 * to count, list, insert, reorder and delete rows. Every query and write uses the table name
 * returned by LoginLogic instead of TABLE_NAME, which appears only in CREATE_TABLE. Each helper
 * opens the database, does one operation and calls close in a finally block. Display order lives
 * in the index column: a single-shop insert takes the current maximum plus one, and the ordered
 * reads sort that column descending, so the newest entry comes first.
 */
package dravivik.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import dravivik.bean.FavoriteTableBean;
import dravivik.dao.util.DaoUtil;
import dravivik.diff.LoginLogic;
import dravivik.util.Logger;
import dravivik.util.StringUtils;

public class FavoriteShopDao {

	public static final String TABLE_NAME = "FavoriteTable";
	public static final String ANDROID_ID = "_id";
	public static final String SHOP_ID = "shopId_";
	public static final String SHOP_NAME = "shopName_";
	public static final String INDEX = "index_";
	public static final String ADDRESS = "address_";
	/**
	 * Schema DDL. Because _id autoincrements, it also records registration order, which
	 * getFavoriteShopIDsOrderByAndroidId depends on.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ANDROID_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SHOP_ID + " TEXT,"
			+ SHOP_NAME + " TEXT,"
			+ INDEX + " INTEGER,"
			+ ADDRESS + " TEXT"
			+ ");";

	/**
	 * A null where clause counts every row, so this returns true when any favourite exists.
	 */
	public static boolean isRegistered() {
		return isRegistered(null, null);
	}

	public static boolean isRegistered(String shopId) {
		/* 店舗IDが登録されているかチェック */
		return isRegistered(SHOP_ID + "= ?", new String[] { shopId });
	}

	private static boolean isRegistered(String whereClause, String[] whereArgs) {
		boolean result = false;

		// count logs any query failure and returns 0, so an error reads as "not registered".
		if (count(whereClause, whereArgs) > 0) {
			/* 登録されている店舗が存在する */
			result = true;
		}

		return result;
	}

	public static int count() {
		return count(null, null);
	}

	/**
	 * Counts by fetching every matching row and reading cursor.getCount, not by running a COUNT
	 * query.
	 */
	private static int count(String whereClause, String[] whereArgs) {

		int result = 0;

		/* 読み込み開始 */
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();

		Cursor cursor = null;

		try {
			/* お気に入り店舗数を取得 */
			cursor = db.query(LoginLogic.getInstance().getFavoriteShopTableName(), null, whereClause, whereArgs, null,
					null,
					null);

			result = cursor.getCount();

		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ShufooDBAccessor.close();
		}

		return result;
	}

	public static List<FavoriteTableBean> getListOrderByIndexDesc() {
		return getList(null, null, INDEX + " desc");
	}

	public static List<FavoriteTableBean> getList(String shopId) {
		/* 店舗IDお気に入り一覧を取得 */
		return getList(SHOP_ID + "= ?", new String[] { shopId }, null);
	}

	/**
	 * Returns an empty list, not null, when nothing matches or the query throws. A failure partway
	 * through keeps the rows already added.
	 */
	private static List<FavoriteTableBean> getList(String whereClause, String[] whereArgs, String orderBy) {

		List<FavoriteTableBean> bean = new ArrayList<FavoriteTableBean>();

		/*
		 * 読み込み開始
		 */
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();

		Cursor cursor = null;
		try {
			/* お気にいり一覧を取得 */
			cursor = db.query(LoginLogic.getInstance().getFavoriteShopTableName(), null, whereClause, whereArgs, null,
					null,
					orderBy);

			while (cursor.moveToNext()) {
				FavoriteTableBean data = new FavoriteTableBean();

				data.setAndroidId(cursor.getString(cursor.getColumnIndex(ANDROID_ID)));
				data.setShopId(cursor.getString(cursor.getColumnIndex(SHOP_ID)));
				// Shop names pass through StringUtils.getSplitShopName before they reach the bean,
				// and the index is read as a string.
				data.setShopName(StringUtils.getSplitShopName(cursor.getString(cursor.getColumnIndex(SHOP_NAME))));
				data.setIndex(cursor.getString(cursor.getColumnIndex(INDEX)));
				data.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));

				bean.add(data);
			}

		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ShufooDBAccessor.close();
		}

		return bean;
	}

	/**
	 * shopInfo must hold at least three entries: id, name and address, in that order. getMaxIndex
	 * opens and closes the database on its own before this write. insertOrThrow lets SQL errors
	 * reach the caller, unlike the read helpers.
	 */
	public static void insert(String[] shopInfo) {

		/* お気に入りにインデックスが最後に追加される */
		int index = getMaxIndex() + 1;

		/* 店舗IDを登録 */
		ContentValues values = new ContentValues();
		values.put(FavoriteShopDao.SHOP_ID, shopInfo[0]);
		values.put(FavoriteShopDao.SHOP_NAME, shopInfo[1]);
		values.put(FavoriteShopDao.INDEX, index);
		values.put(FavoriteShopDao.ADDRESS, shopInfo[2]);

		/*
		 * 登録開始
		 */
		try {
			SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
			db.insertOrThrow(LoginLogic.getInstance().getFavoriteShopTableName(), null, values);
		} finally {
			ShufooDBAccessor.close();
		}
	}

	/**
	 * Inserts comma-separated shop IDs as rows that carry only the ID, all in one transaction. For
	 * example, "12,34" gives two rows whose name, index and address are null. If an SQLException
	 * hits any row, it is logged; setTransactionSuccessful is then never reached, so
	 * endTransaction rolls back the whole batch.
	 */
	public static void insert(String shopIds) {

		if (TextUtils.isEmpty(shopIds)) {
			return;
		}

		// Opened before the try so that the finally block has a handle on which to end the
		// transaction.
		SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
		try {
			/* トランザクション開始 */
			db.beginTransaction();

			/* カンマでばらけさせて */
			for (String shopId : shopIds.split(",")) {
				ContentValues values = new ContentValues();
				/* 店舗IDを登録 */
				values.put(FavoriteShopDao.SHOP_ID, shopId);

				/* 登録開始 */
				db.insertOrThrow(LoginLogic.getInstance().getFavoriteShopTableName(), null, values);
			}

			/* トランザクション成功状態にする */
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			Logger.error(e);
		} finally {
			/* トランザクション終了 */
			db.endTransaction();
			ShufooDBAccessor.close();
		}

	}

	/**
	 * On an empty table, max returns one row holding NULL, which getInt reads as 0, so the first
	 * favourite gets index 1. A query error also yields 0.
	 */
	private static int getMaxIndex() {
		String column = "max(" + INDEX + ")";

		int result = 0;
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(LoginLogic.getInstance().getFavoriteShopTableName(), new String[] { column }, null,
					null, null, null, null);

			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ShufooDBAccessor.close();
		}

		return result;
	}

	public static void deleteAll() {
		delete(null, null);
	}

	public static void delete(String shopId) {
		/* 店舗IDに一致するものだけを削除 */
		delete(SHOP_ID + "= ?", new String[] { shopId });
	}

	/**
	 * Null arguments delete every row. Errors are not caught here and reach the caller, while the
	 * database is closed either way.
	 */
	private static void delete(String whereClause, String[] whereArgs) {
		try {
			ShufooDBAccessor.getWritableDatabase().delete(
					LoginLogic.getInstance().getFavoriteShopTableName(), whereClause, whereArgs);
		} finally {
			ShufooDBAccessor.close();
		}
	}

	/**
	 * Sets the display index of the row whose _id equals androidId. The new index is passed in as
	 * a string.
	 */
	public static void update(String newIndex, String androidId) {

		ContentValues values = new ContentValues();
		values.put(INDEX, newIndex);

		/* 表示順番更新 */
		String whereClause = ANDROID_ID + "=?";
		String[] whereArgs = new String[] { androidId };

		update(values, whereClause, whereArgs);
	}

	private static void update(ContentValues values, String whereClause, String[] whereArgs) {
		try {
			ShufooDBAccessor.getWritableDatabase().update(LoginLogic.getInstance()
					.getFavoriteShopTableName(), values,
					whereClause, whereArgs);
		} finally {
			ShufooDBAccessor.close();
		}
	}

	public static ArrayList<String> getFavoriteShopIDsOrderByAndroidId() {
		/* 登録順 */
		return getFavoriteShopIDs(ANDROID_ID);
	}

	public static ArrayList<String> getFavoriteShopIDsOrderByIndexDesc() {
		/* 並び替え順 */
		return getFavoriteShopIDs(INDEX + " desc");
	}

	/**
	 * Unlike the other readers, this one catches nothing, so a query failure reaches the caller
	 * after the cursor and database are closed.
	 */
	private static ArrayList<String> getFavoriteShopIDs(String orderBy) {
		ArrayList<String> shopIdList = new ArrayList<String>();
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		Cursor cursor = null;
		try {
			/* お気にいり店舗IDを取得 */
			cursor = db.query(LoginLogic.getInstance().getFavoriteShopTableName(), null, null, null, null, null,
					orderBy);
			boolean isAbleToFetch = cursor.moveToFirst();
			while (isAbleToFetch) {
				String shopId = DaoUtil.getString(cursor, SHOP_ID);
				shopIdList.add(shopId);
				isAbleToFetch = cursor.moveToNext();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ShufooDBAccessor.close();
		}

		return shopIdList;
	}

	/**
	 * Returns the stored IDs in registration order with shopId appended, without writing to the
	 * database. A shopId that is already present appears twice.
	 */
	public static ArrayList<String> getFavoriteShopIDsInsert(String shopId) {
		ArrayList<String> shopIdList = getFavoriteShopIDsOrderByAndroidId();
		shopIdList.add(shopId);

		return shopIdList;
	}

	/**
	 * Removes only the first occurrence of shopId from the registration-order list; the database
	 * is not changed.
	 */
	public static ArrayList<String> getFavoriteShopIDsDelete(String shopId) {
		ArrayList<String> shopIdList = getFavoriteShopIDsOrderByAndroidId();
		shopIdList.remove(shopId);

		return shopIdList;
	}

}
