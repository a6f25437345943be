/*
 * Schema constants for the Category SQLite table and a plain row holder whose fields match the
 * column names.
 */
package dravivik.entities;

import android.provider.BaseColumns;

public class Category {
	
	public static final String TABLE_NAME = "Category";
	public static final String ANDROID_ID = BaseColumns._ID;
	public static final String ID = "id_";
	public static final String NAME = "name_";
	public static final String HIT = "hit_";
	
	/**
	 * Builds the CREATE TABLE statement: an autoincrement integer _id key plus text id_ and name_
	 * columns and an integer hit_ column.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE " + TABLE_NAME + " (" +
			ANDROID_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			ID + " TEXT," +
			NAME + " TEXT," +
			HIT + " INTEGER" +
			");";
	
	public String id_;
	public String name_;
	public int hit_;
}
