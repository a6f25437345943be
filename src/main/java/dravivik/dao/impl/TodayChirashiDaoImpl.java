/*
 * Stores and reads TodayChirashi entities as rows of TodayChirashiTable in SQLite.
 * getContentValues turns an entity into column values for writes, and load turns the current
 * cursor row back into an entity for reads. Each public method gets a database from
 * ShufooDBAccessor, does its work, and closes the accessor in a finally block, so no connection is
 * held between calls. The status methods first read matching rows, close that read, and then write
 * each row back through update. Reads and writes lock on the static locker, but the status and
 * checked/saved queries lock on the instance instead.
 */
package dravivik.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravivik.dao.ShufooDBAccessor;
import dravivik.dao.TodayChirashiDao;
import dravivik.dao.util.DaoUtil;
import dravivik.entities.TodayChirashi;

public class TodayChirashiDaoImpl implements TodayChirashiDao {
	/**
	 * One lock for every instance of this DAO: query, count, insert, bulkinsert, update and delete
	 * enter it, so these calls run one at a time across instances.
	 */
	private static Object locker = new Object();

	/**
	 * Matches one row by primary key; update and delete pass the id as the single bind argument.
	 */
	private static final String WHERE_PRIMARY = "todayChirashiId_=?";

	private static final String COUNT_ALL = 
			"SELECT count(*) FROM TodayChirashiTable;";

	private static final String SELECT_ALL = 
			"SELECT * FROM TodayChirashiTable ORDER BY todayChirashiId_;";

	private static final String SELECT_BY_TODAYCHIRASHI_ID = 
			"SELECT * FROM TodayChirashiTable WHERE todayChirashiId_ = ?;";

    private static final String SELECT_ALL_SAVED = 
            "SELECT * FROM TodayChirashiTable WHERE distinguishmentStatus_ = 2 ORDER BY displayOrder_ DESC ;" ;

    private static final String SELECT_ALL_CHECKED = 
            "SELECT * FROM TodayChirashiTable WHERE distinguishmentStatus_ = 3;" ;

	private static final String SELECT_ALL_UNCHECKED = 
			"SELECT * FROM TodayChirashiTable WHERE distinguishmentStatus_ = 0 ORDER BY todayChirashiId_;" ;

	private static final String BULK_INSERT = "INSERT INTO 'TodayChirashiTable' ( "
			+ "'contentId_', 'title_', 'publishStartTime_', 'publishEndTime_', 'puglishDisplayTimeText_', 'timeShowPermit_', 'thumbnailURI_', 'contentURI_', 'ticker_', 'currentChirashiShop_', 'distinguishmentStatus_', 'displayOrder_' "
			+ ")"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";


	/**
	 * Maps each entity field to its column name, including todayChirashiId_, so update rewrites
	 * the key with the same value it matched on. The shop is stored only as its id; a null shop
	 * writes null to currentChirashiShop_.
	 */
	private ContentValues getContentValues(TodayChirashi todayChirashi) {
		ContentValues values = new ContentValues();
		TodayChirashi.TodayChirashiShop currentChirashiShop = todayChirashi.getCurrentChirashiShop();
		DaoUtil.put(values, "todayChirashiId_", todayChirashi.getTodayChirashiId());
		DaoUtil.put(values, "contentId_", todayChirashi.getContentId());
		DaoUtil.put(values, "title_", todayChirashi.getTitle());
		DaoUtil.put(values, "publishStartTime_", todayChirashi.getPublishStartTime());
		DaoUtil.put(values, "publishEndTime_", todayChirashi.getPublishEndTime());
		DaoUtil.put(values, "puglishDisplayTimeText_", todayChirashi.getPublishDisplayTimeText());
		DaoUtil.put(values, "timeShowPermit_", todayChirashi.getTimeShowPermit());
		DaoUtil.put(values, "thumbnailURI_", todayChirashi.getThumbnailURI());
		DaoUtil.put(values, "contentURI_", todayChirashi.getContentURI());
		DaoUtil.put(values, "ticker_", todayChirashi.getTicker());
		DaoUtil.put(values, "currentChirashiShop_", currentChirashiShop == null ? null : currentChirashiShop.getTodayChirashiShopId());
		DaoUtil.put(values, "distinguishmentStatus_", todayChirashi.getDistinguishmentStatus());
		DaoUtil.put(values, "displayOrder_", todayChirashi.getDisplayOrder());
		return values;
	}

	/**
	 * Reads columns by name, so column order in the table does not matter. The shop comes back
	 * only as an id through setCurrentChirashiShopId, not as a shop object.
	 */
	private TodayChirashi load(Cursor cursor) {
		TodayChirashi entity = new TodayChirashi();
		entity.setTodayChirashiId(DaoUtil.getInteger(cursor, "todayChirashiId_"));
		entity.setContentId(DaoUtil.getString(cursor, "contentId_"));
		entity.setTitle(DaoUtil.getString(cursor, "title_"));
		entity.setPublishStartTime(DaoUtil.getDate(cursor, "publishStartTime_"));
		entity.setPublishEndTime(DaoUtil.getDate(cursor, "publishEndTime_"));
		entity.setPublishDisplayTimeText(DaoUtil.getString(cursor, "puglishDisplayTimeText_"));
		entity.setTimeShowPermit(DaoUtil.getBoolean(cursor, "timeShowPermit_"));
		entity.setThumbnailURI(DaoUtil.getString(cursor, "thumbnailURI_"));
		entity.setContentURI(DaoUtil.getString(cursor, "contentURI_"));
		entity.setTicker(DaoUtil.getString(cursor, "ticker_"));
		entity.setDistinguishmentStatus(DaoUtil.getInteger(cursor, "distinguishmentStatus_"));
		entity.setDisplayOrder(DaoUtil.getInteger(cursor, "displayOrder_"));
		entity.setCurrentChirashiShopId(DaoUtil.getInteger(cursor, "currentChirashiShop_"));
		return entity;
	}

	/**
	 * The cursor must already be on a row; the entity is built from that row alone by load.
	 */
	@Override
	public TodayChirashi createTodayChirashi(Cursor cursor, Context context) {
		TodayChirashi todayChirashi = load(cursor);
		DaoUtil.getInteger(cursor, "currentChirashiShop_");
		return todayChirashi;
	}

	/**
	 * Gives the id as a one-element bind array, e.g. id 5 gives {"5"}.
	 */
	private String[] getPrimaryKeys(TodayChirashi entity) {
		return new String[]{entity.getTodayChirashiId()+""};
	}

	@Override
	public List<TodayChirashi> query(Context context) {
		synchronized (locker) {
			List<TodayChirashi> entities = new LinkedList<TodayChirashi>();
			String q = SELECT_ALL;
			String[] args = new String[]{
			};
			SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(q, args);
				// moveToFirst returns false on an empty result, so an empty table gives an empty
				// list instead of an error.
				for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
					entities.add(createTodayChirashi(cursor, context));
				}
			} finally {
				if (cursor != null)
					cursor.close();
				// Closing the accessor here means the next call must open the database again.
				ShufooDBAccessor.close();
			}

			return entities;
		}
	}
	/**
	 * Holds locker like the other plain reads, so it cannot run during a locker-held write.
	 */
	public int count(Context context) {
		synchronized (locker) {
			int count = 0;
			String q = COUNT_ALL;
			String[] args = new String[]{
			};
			SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(q, args);
				for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
					// With no alias in COUNT_ALL, the result column is named by its expression
					// text, "count(*)". The query returns one row, so the loop body runs once;
					// count stays 0 only if no row comes back.
					count = DaoUtil.getInteger(cursor, "count(*)");
				}
			} finally {
				if (cursor != null)
					cursor.close();
				ShufooDBAccessor.close();
			}

			return count;
		}
	}

	@Override
	public synchronized List<TodayChirashi> queryForChecked(Context context) {
		List<TodayChirashi> entities = new LinkedList<TodayChirashi>();
		String q = SELECT_ALL_CHECKED;
		String[] args = new String[]{
		};
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(q, args);
			for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				entities.add(createTodayChirashi(cursor, context));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			ShufooDBAccessor.close();
		}

		return entities;
	}

	@Override
	public synchronized ArrayList<TodayChirashi> queryForSaved(Context context) {
		ArrayList<TodayChirashi> entities = new ArrayList<TodayChirashi>();
		String q = SELECT_ALL_SAVED;
		String[] args = new String[]{
		};
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(q, args);
			for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				entities.add(createTodayChirashi(cursor, context));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			ShufooDBAccessor.close();
		}

        return entities;
        }

	@Override
	public void insert(Context context, TodayChirashi entity) {
		synchronized (locker) {
			SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
			ContentValues values = getContentValues(entity);
			// If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
			// The row id from insert is not returned to the caller.
			db.beginTransaction();
			try {
				db.insert("TodayChirashiTable", null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				ShufooDBAccessor.close();
			}
		}
	}

	@Override
	public void bulkinsert(Context context, List<TodayChirashi> entities) {
		synchronized (locker) {
			SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
			int size = entities.size();
			ContentValues[] values = new ContentValues[size];
			for (int i=0; i<size; i++) values[i] = getContentValues(entities.get(i));
			SQLiteStatement statement = null;
			db.beginTransaction();
			try {
				// Placeholders 1 to 12 follow the column order in BULK_INSERT, which leaves out
				// todayChirashiId_, so the id in each entity is never written here.
				statement = db.compileStatement(BULK_INSERT);
				for (int i=0; i<size; i++) {
					// A null field is bound as NULL, as the single insert stores it.
					DatabaseUtils.bindObjectToProgram(statement, 1, values[i].getAsString("contentId_"));
					// getAsString turns numbers and booleans into text before binding, so SQLite
					// stores them as text unless the column's type affinity converts them.
					DatabaseUtils.bindObjectToProgram(statement, 2, values[i].getAsString("title_"));
					DatabaseUtils.bindObjectToProgram(statement, 3, values[i].getAsString("publishStartTime_"));
					DatabaseUtils.bindObjectToProgram(statement, 4, values[i].getAsString("publishEndTime_"));
					DatabaseUtils.bindObjectToProgram(statement, 5, values[i].getAsString("puglishDisplayTimeText_"));
					DatabaseUtils.bindObjectToProgram(statement, 6, values[i].getAsString("timeShowPermit_"));
					DatabaseUtils.bindObjectToProgram(statement, 7, values[i].getAsString("thumbnailURI_"));
					DatabaseUtils.bindObjectToProgram(statement, 8, values[i].getAsString("contentURI_"));
					DatabaseUtils.bindObjectToProgram(statement, 9, values[i].getAsString("ticker_"));
					DatabaseUtils.bindObjectToProgram(statement, 10, values[i].getAsString("currentChirashiShop_"));
                    DatabaseUtils.bindObjectToProgram(statement, 11, values[i].getAsString("distinguishmentStatus_"));
                    DatabaseUtils.bindObjectToProgram(statement, 12, values[i].getAsString("displayOrder_"));
					statement.executeInsert();
					// Resets all twelve parameters so the reused statement starts empty for the
					// next row.
					statement.clearBindings();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				ShufooDBAccessor.close();
			}
		}
	}

	@Override
	public void update(Context context, TodayChirashi entity) {
		synchronized (locker) {
			SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
			String[] primaryKeyValue = getPrimaryKeys(entity);
			ContentValues values = getContentValues(entity);
			db.beginTransaction();
			try {
				// If no row has this id, nothing changes and no error is raised. Every column is
				// overwritten, not only changed fields.
				db.update("TodayChirashiTable", values, WHERE_PRIMARY, primaryKeyValue);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				ShufooDBAccessor.close();
			}
		}
	}

	// mode == true: unchecked (0) entries become checked (3); otherwise saved (2) entries are reset to 0
	private synchronized void checkOrUncheckAll(Context context, boolean mode) {
		// Reads all target rows into memory first and closes the read, because update opens the
		// writable database and closes the accessor itself. Each row is then written in its own
		// transaction, so a failure midway leaves earlier rows already changed.
		ArrayList<TodayChirashi> chirashiArrayList ;
		
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		Cursor cursor = null;
		try {
			// true gives 3, false gives 0; each loaded entity gets this status before it is
			// written back.
			int status = mode?3:0;
			cursor = db.rawQuery(mode?SELECT_ALL_UNCHECKED:SELECT_ALL_SAVED, new String[]{});
			// Sized from the row count so the list does not grow while rows are added.
			chirashiArrayList = new ArrayList<TodayChirashi>(cursor.getCount());
			for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				TodayChirashi entity = createTodayChirashi(cursor, context);
				entity.setDistinguishmentStatus(status);
				chirashiArrayList.add(entity);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			ShufooDBAccessor.close();
		}
		for (int i = 0, length = chirashiArrayList.size(); i < length; i++) {
			update(context, chirashiArrayList.get(i));
		}
	}
	/**
	 * Moves every row with status 0 to status 3; other statuses stay as they are.
	 */
	public synchronized void checkAllUncheck(Context context) {
		checkOrUncheckAll(context, true);
	}
	/**
	 * Resets only rows with status 2 to 0; rows with status 3 are not touched.
	 */
	public synchronized void uncheckAll(Context context) {
		checkOrUncheckAll(context, false);
	}
	/**
	 * Loads the row for targetId, sets its status to 0 and writes it back. If no row has that id,
	 * nothing is written.
	 */
	public synchronized void uncheck(Context context, Integer targetId) {
		TodayChirashi entity = null;
		SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
		String[] whereArgs = new String[]{targetId + ""};
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(SELECT_BY_TODAYCHIRASHI_ID, whereArgs);
			if (cursor.moveToFirst()) {
				entity = createTodayChirashi(cursor, context);
				entity.setDistinguishmentStatus(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			ShufooDBAccessor.close();
		}
		if (entity != null) update(context, entity);
	}

	@Override
	public void delete(Context context, Integer id) {
		synchronized (locker) {
			SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
			// id must be non-null, since toString on null throws before the transaction starts. An
			// id with no row deletes nothing.
			String[] whereArgs = new String[]{id.toString()};
			db.beginTransaction();
			try {
				db.delete("TodayChirashiTable", WHERE_PRIMARY, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				ShufooDBAccessor.close();
			}
		}
	}
}
