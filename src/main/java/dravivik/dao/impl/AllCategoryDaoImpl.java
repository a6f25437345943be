/*
 * Reads categories from the AllCategory table, sorted by order_, and builds that table from a
 * bundled SQL asset. query holds a static lock, opens the database through the accessor, turns
 * each cursor row into a Category, and then closes both cursor and accessor. createTable runs the
 * asset one line at a time and reports any failure as false.
 */
package dravivik.dao.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import dravivik.dao.AllCategoryDao;
import dravivik.dao.ShufooDBAccessor;
import dravivik.dao.util.DaoUtil;
import dravivik.entities.Category;

public class AllCategoryDaoImpl implements AllCategoryDao {

	/**
	 * Shared by every instance, so query calls run one at a time.
	 */
	private static Object locker = new Object();
	private static final String SELECT_ALL = "SELECT * FROM AllCategory ORDER BY order_ ASC;";

	private Category load(Cursor crs) {
		Category rec = new Category();
		rec.id_ = DaoUtil.getString(crs, "id_");
		rec.name_ = DaoUtil.getString(crs, "name_");
		return rec;
	}
	
	@Override
	public List<Category> query(Context androidContext) {
		synchronized (locker) {
			List<Category> ret = new LinkedList<Category>();
			SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
			Cursor crs = null;
			try {
				crs = db.rawQuery(SELECT_ALL, null);
				// An empty result makes moveToFirst false, so an empty list is returned.
				for (boolean ok = crs.moveToFirst();ok;ok=crs.moveToNext()) {
					Category rec = load(crs);
					ret.add(rec);
				}
			} finally {
				if (crs != null) {
					crs.close();
				}
				// Runs even when the query throws.
				ShufooDBAccessor.close();
			}
			return ret;
		}
	}
	
	@Override
	public boolean createTable(Context androidContext, SQLiteDatabase db) {
		BufferedReader reader = null;
		try {
			AssetManager mgr = androidContext.getAssets();
			InputStream is = mgr.open("CreateAllCategory.sql");
			reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			while (line != null) {
				// Each line runs as its own statement, so a statement split across lines fails and
				// returns false.
				db.execSQL(line);
				line = reader.readLine();
			}
		} catch (Exception e) {
			// Any failure, a missing asset included, gives false instead of an exception.
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// A failed close also gives false, even after every line ran.
					return false;
				}
			}
		}
		return true;
	}
}
