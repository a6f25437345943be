/*
 * Contract for a SQLite-backed category store: table and column names as constants, one method
 * that creates the table on a database the caller supplies, and one that reads categories back as
 * a list.
 */
package dravivik.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import dravivik.entities.Category;

public interface AllCategoryDao {

	public static final String TABLE_NAME = "AllCategory";
	public static final String ANDROID_ID = "_id";
	public static final String ID = "id_";
	public static final String NAME = "name_";
	public static final String ORDER = "order_";

	public abstract boolean createTable(Context context, SQLiteDatabase dataBase);

	public abstract List<Category> query(Context context);

}
