/*
 * Shares one SQLiteDatabase across the whole app, with a count of open users kept under a single
 * lock. init must run first to create the helper. Each getWritableDatabase or getReadableDatabase
 * call adds a user and opens the database if needed; each release removes one and closes the
 * database once none are left. So every get must be paired with exactly one release, as the clear
 * methods do.
 */
package dravivik.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dravivik.Common;
import dravivik.dao.impl.ShufooDB;

/**
 * データアクセスクラスのシングルトン
 */
public class ShufooDBAccessor {

	private static ShufooDB shufooDB_ = null;
	private static SQLiteDatabase db_ = null;
	private static Object variableLocker_ = new Object();
	private static Context context_ = null;

	/**
	 * Counts get calls that have not yet been released, for reads and writes alike. Each get adds
	 * one and each release subtracts one, never going below 0.
	 */
	private static int readingCount_ = 0;
	private static boolean writing_ = false;

	private ShufooDBAccessor() {
	}

	/**
	 * Stores the application context, not the passed one. The helper is only created again if the
	 * context or helper is missing.
	 */
	public static void init(Context context) {
		synchronized (variableLocker_) {
			if (context_ == null || shufooDB_ == null) {
				context_ = context.getApplicationContext();
				shufooDB_ = new ShufooDB(context_);
			}
		}
	}
	private static synchronized void removeReader(){
		synchronized (variableLocker_) {
			// Clamped so that extra release calls leave the count at 0 rather than making it
			// negative.
			readingCount_ = Math.max(--readingCount_,0);
		}
	}
	public static SQLiteDatabase getWritableDatabase() {
		synchronized (variableLocker_) {
			readingCount_++;
			if (db_ == null || !db_.isOpen()) {
				try {
					db_ = shufooDB_.getWritableDatabase();
				} catch (NullPointerException e) {
					if (shufooDB_ != null) {
						shufooDB_.close();
					}
					if (context_ != null && context_.getApplicationContext() != null) {
						shufooDB_ = new ShufooDB(context_.getApplicationContext());
						db_ = shufooDB_.getWritableDatabase();
					}
				}
			}
		}
		return db_;
	}

	public static SQLiteDatabase getReadableDatabase() {

		synchronized (variableLocker_) {
			readingCount_++;
			// Reads and writes share db_: an already open database is returned as it is, even if
			// it was opened for writing.
			if (db_ == null || !db_.isOpen()) {
				try {
					db_ = shufooDB_.getReadableDatabase();
				} catch (NullPointerException e) {
					if (shufooDB_ != null) {
						shufooDB_.close();
					}
					if (context_ != null && context_.getApplicationContext() != null) {
						shufooDB_ = new ShufooDB(context_.getApplicationContext());
						db_ = shufooDB_.getReadableDatabase();
					}
				}
			}
		}
		return db_;
	}
	public static void reInitialize(){
		int readingCount = 0;
		synchronized (variableLocker_) {
			readingCount = readingCount_;
		}
		// The count is read once under the lock and then released that many times. Example: a
		// count of 3 goes 2, 1, 0, and the database closes on the last call.
		for(int i=0;i<readingCount;i++){
			release();
		}
	}

	public static void release() {
		// 何かのクエリが発行されているときはDBを閉じない
		synchronized (variableLocker_) {
		// When writing_ is set, this release only clears that flag and leaves the count unchanged.
		if(writing_){
			writing_ = false;
		}else{
			removeReader();
		}
			// Closing only at a count of 0 keeps the database open for other holders that have not
			// released yet.
			if (readingCount_ == 0) {
				if (db_ != null && db_.isOpen()) {
					db_.close();
					db_ = null;
					Log.i("shufooDB", "  db closed");
				}
			}
		}
	}

	public static void close() {
		ShufooDBAccessor.release();
	}

	/**
	 * DB内のチラシを全削除する
	 * 
	 */
	public static void clearChirashis() {
		SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
		// Each clear method runs one DELETE in a transaction and then releases. Because the
		// release call is after the finally block, a throwing statement skips it.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM ChirashiTable");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ShufooDBAccessor.release();
	}

	/**
	 * DB内の店舗情報を削除する
	 * 
	 */
	public static void clearShop() {
		SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + ShopTableDao.TABLE_NAME);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ShufooDBAccessor.release();
	}

	/**
	 * 指定した検索種別のチラシを削除する
	 * 
	 * @param conditionId
	 */
	public static void clearChirashis(int conditionId) {
		SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
		db.beginTransaction();
		try {
			// Example: DELETE FROM ChirashiTable WHERE searchType_ = x, where x is the value
			// Common.changeSearchType returns for conditionId, placed directly into the SQL.
			db.execSQL("DELETE FROM ChirashiTable" +
					" WHERE searchType_ = " + Common.changeSearchType(conditionId));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ShufooDBAccessor.release();
	}

	/**
	 * DB内のお気に入りを全削除する
	 */
	public static void clearFavorite() {
		SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM FavoriteTable");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ShufooDBAccessor.release();
	}
}
