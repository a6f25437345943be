/*
 * Contract for the Chirashi table store: a bulk insert into a database handed in by the caller, an
 * update keyed by a named column, and several selects that return either a raw Cursor, a list of
 * beans, or a count of changed rows.
 */
package dravivik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import dravivik.bean.ChirashiTableBean;

public interface ChirashiTableDao {

	/**
	 * Both write methods declare Exception, so callers must handle failure; the bulk insert uses
	 * the caller's database instead of opening its own.
	 */
	public abstract void bulkInsertChirashiTable(ArrayList<ChirashiTableBean> chirashiInfoList, SQLiteDatabase db)
			throws Exception;

	public abstract void updateChirashiTable(Context activity, String updateColumn, ChirashiTableBean parameter) throws Exception;

	public abstract Cursor select(Context activity, String shopId);
	public abstract Cursor selectShopInfo(Context activity, String column, String[] selectionArgs);
	public abstract Cursor selectChirashiIndexMaxValue(Context activity, String column, String[] selectionArgs);
    public abstract ArrayList<ChirashiTableBean> selectChirashiList(Context activity, String column, String[] selectionArgs);
    public abstract long updateChirashiData(Context activity, ContentValues values, String column, String[] selectionArgs);
}
