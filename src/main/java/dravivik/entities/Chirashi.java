/*
 * Maps one flyer row of ChirashiTable to public fields and back, and writes rows into SQLite. Each
 * column has a name constant next to its field, and CREATE_TABLE, ALL, BULK_INSERT and the cursor
 * indices in createChirashi all follow one column order, so a column added or moved must change
 * all four together. Rows enter by three paths: bulkInsert for ChirashiTableBean lists,
 * bulkInsertChirashis for Chirashi lists, and the instance method insert for a single row. Each
 * path takes a writable database from ShufooDBAccessor, works inside a transaction, and calls
 * ShufooDBAccessor.release in its finally block; createChirashi turns a cursor row back into an
 * object.
 */
package dravivik.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.util.ArrayList;

import dravivik.Common;
import dravivik.bean.ChirashiTableBean;
import dravivik.dao.impl.ChirashiTableImpl;
import dravivik.dao.ShufooDBAccessor;
import dravivik.dao.util.DaoUtil;

public class Chirashi implements Serializable {

    private static final long serialVersionUID = 1L;

    // IDのカラム名
    public static final String ANDROID_ID = "_id";
    /**
     * Holds the AUTOINCREMENT key; none of the insert paths writes it, so SQLite assigns the key
     * and a value set here only matters once createChirashi reads a row back.
     */
    public int androidId_ = 0;

    public static final String TABLE_NAME = "ChirashiTable";

    // カラム名
    public static final String SEARCH_TYPE = "searchType_";
    public int searchType_ = 0;

    public static final String SHOP_ID = "shopId_";
    public String shopId_;

    public static final String SHOPNAME = "shopName_";
    public String shopName_;

    public static final String NEWSHOP = "newShop_";
    public int newShop_ = 0;

    public static final String GROUP_ID = "groupId_";
    public String groupId_;

    public static final String GROUP_ID_FIRST_SHOP = "groupIdFirstShop_";
    public int groupIdFirstShop_ = 0;

    public static final String CATEGORY_ID = "categoryId_";
    public String categoryId_;

    public static final String SHOP_INDEX = "shopIndex_";
    public int shopIndex_ = 0;

    public static final String COUPON = "coupon_";
    public int coupon_ = 0;

    public static final String ID = "id_";
    public String id_;

    public static final String TITLE = "title_";
    public String title_;

    public static final String THUMB = "thumb_";
    public String thumb_;

    public static final String CONTENT_URI = "contentURI_";
    public String contentURI_;

    public static final String CHIRASHI_INDEX = "chirashiIndex_";
    public int chirashiIndex_ = 0;

    public static final String CONTENT_ID = "contentId_";
    public String contentId_;

    public static final String TIME_SHOW_PERMIT = "timeShowPermit_";
    public int timeShowPermit_ = 0;

    public static final String PUBLISH_START_TIME = "publishStartTime_";
    public String publishStartTime_;

    public static final String PUBLISH_END_TIME = "publishEndTime_";
    public String publishEndTime_;

    public static final String PUBLISH_DISPLAY_TIME = "publishDisplayTime_";
    public String publishDisplayTime_;

    public static final String TICKER = "ticker_";
    public int ticker_ = 0;

    // カラム一覧
    public static String[] ALL = { ANDROID_ID, SEARCH_TYPE, SHOP_ID, SHOPNAME, SHOP_INDEX, GROUP_ID,
            GROUP_ID_FIRST_SHOP, CATEGORY_ID, NEWSHOP, COUPON, ID, TITLE, THUMB, CONTENT_URI, CHIRASHI_INDEX,
            CONTENT_ID, TIME_SHOW_PERMIT, PUBLISH_START_TIME, PUBLISH_END_TIME, PUBLISH_DISPLAY_TIME, TICKER };

    /**
     * Column order here is the order createChirashi reads by index, from 0 for _id to 20 for
     * ticker_, and ALL lists the same order; searchType_ and ticker_ are declared TEXT although
     * their fields are int and are read back with getInt.
     */
    public static final String CREATE_TABLE = "CREATE TABLE ChirashiTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,searchType_ TEXT,shopId_ TEXT,shopName_ TEXT,shopIndex_ INTEGER,groupId_ TEXT,groupIdFirstShop_ INTEGER,categoryId_ TEXT,newShop_ INTEGER,coupon_ INTEGER,id_ TEXT,title_ TEXT,thumb_ TEXT,contentURI_ TEXT,chirashiIndex_ INTEGER,contentId_ TEXT,timeShowPermit_ INTEGER,publishStartTime_ TEXT,publishEndTime_ TEXT,publishDisplayTime_ TEXT,ticker_ TEXT);";

    // ロッカーオブジェクト
    public static Object locker_ = new Object();

    /**
     * INSERT用 プレースフォルダー
     */
    private static final String BULK_INSERT = "INSERT INTO 'ChirashiTable' ( 'searchType_', 'shopId_', 'shopName_', 'shopIndex_', 'groupId_', 'groupIdFirstShop_', 'categoryId_', 'newShop_', 'coupon_', 'id_', 'title_', 'thumb_', 'contentURI_', 'chirashiIndex_', 'contentId_', 'timeShowPermit_', 'publishStartTime_', 'publishEndTime_', 'publishDisplayTime_', 'ticker_' )VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * 一括でArrayListをInsert(ベクター、バルクの技術を利用
     *
     * @param chirashis
     *            チラシリスト
     */
    public static synchronized void bulkInsert(ArrayList<ChirashiTableBean> chirashis) {

        // The method is static synchronized, so it holds the Chirashi.class monitor while it runs;
        // the beans are turned into ContentValues by ChirashiTableImpl first, and the binding loop
        // then reads them back by this class's column name constants.
        SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
        ContentValues[] values = new ContentValues[chirashis.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ChirashiTableImpl.getContentValues(chirashis.get(i));
        }
        // One transaction around the whole list: either every row is committed together or, after
        // any exception, none is; an empty list skips the loop and commits an empty transaction.
        db.beginTransaction();
        int size = values.length;
        try {
            // Compiled once and reused for each row; parameter numbers 1 to 20 follow the column
            // list in BULK_INSERT, which leaves out _id.
            SQLiteStatement sqlstmt = db.compileStatement(BULK_INSERT);
            // ベクター・バルクによるデータ取り込み
            for (int i = 0; i < size; i++) {
                // bindString rejects null, so each of the 20 keys must be present with a non-null
                // value; getAsString turns a stored Integer into its decimal text, and SQLite's
                // INTEGER affinity turns text such as "3" back into an integer for INTEGER
                // columns.
                sqlstmt.bindString(1, values[i].getAsString(SEARCH_TYPE));
                sqlstmt.bindString(2, values[i].getAsString(SHOP_ID));
                sqlstmt.bindString(3, values[i].getAsString(SHOPNAME));
                sqlstmt.bindString(4, values[i].getAsString(SHOP_INDEX));
                sqlstmt.bindString(5, values[i].getAsString(GROUP_ID));
                sqlstmt.bindString(6, values[i].getAsString(GROUP_ID_FIRST_SHOP));
                sqlstmt.bindString(7, values[i].getAsString(CATEGORY_ID));
                sqlstmt.bindString(8, values[i].getAsString(NEWSHOP));
                sqlstmt.bindString(9, values[i].getAsString(COUPON));
                sqlstmt.bindString(10, values[i].getAsString(ID));
                sqlstmt.bindString(11, values[i].getAsString(TITLE));
                sqlstmt.bindString(12, values[i].getAsString(THUMB));
                sqlstmt.bindString(13, values[i].getAsString(CONTENT_URI));
                sqlstmt.bindString(14, values[i].getAsString(CHIRASHI_INDEX));
                sqlstmt.bindString(15, values[i].getAsString(CONTENT_ID));
                sqlstmt.bindString(16, values[i].getAsString(TIME_SHOW_PERMIT));
                sqlstmt.bindString(17, values[i].getAsString(PUBLISH_START_TIME));
                sqlstmt.bindString(18, values[i].getAsString(PUBLISH_END_TIME));
                sqlstmt.bindString(19, values[i].getAsString(PUBLISH_DISPLAY_TIME));
                sqlstmt.bindString(20, values[i].getAsString(TICKER));
                // executeInsert returns the new row id, which is not kept here.
                sqlstmt.executeInsert();
                // Clearing after each row stops a row from inheriting a binding from the one
                // before if a parameter is ever left unbound.
                sqlstmt.clearBindings();
            }
            // Reached only when every row was inserted; without this call endTransaction rolls the
            // whole batch back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the caller returns normally and cannot
            // tell that the batch was rolled back.
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, committing or rolling back, and then hands the
            // database back to ShufooDBAccessor.
            db.endTransaction();
            ShufooDBAccessor.release();
        }

    }

    /**
     * Same transaction, binding order and failure handling as bulkInsert, but for Chirashi objects
     * converted by getContentValues; both methods share the Chirashi.class monitor, so they never
     * run at the same time.
     */
    public static synchronized void bulkInsertChirashis(ArrayList<Chirashi> chirashis) {

        SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
        ContentValues[] values = new ContentValues[chirashis.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getContentValues(chirashis.get(i));
        }
        db.beginTransaction();
        int size = values.length;
        try {
            SQLiteStatement sqlstmt = db.compileStatement(BULK_INSERT);
            // ベクター・バルクによるデータ取り込み
            for (int i = 0; i < size; i++) {
                // searchType_ is bound as the text of the raw int, whereas insert stores the value
                // returned by Common.changeSearchType.
                sqlstmt.bindString(1, values[i].getAsString(SEARCH_TYPE));
                sqlstmt.bindString(2, values[i].getAsString(SHOP_ID));
                sqlstmt.bindString(3, values[i].getAsString(SHOPNAME));
                sqlstmt.bindString(4, values[i].getAsString(SHOP_INDEX));
                sqlstmt.bindString(5, values[i].getAsString(GROUP_ID));
                sqlstmt.bindString(6, values[i].getAsString(GROUP_ID_FIRST_SHOP));
                sqlstmt.bindString(7, values[i].getAsString(CATEGORY_ID));
                sqlstmt.bindString(8, values[i].getAsString(NEWSHOP));
                sqlstmt.bindString(9, values[i].getAsString(COUPON));
                sqlstmt.bindString(10, values[i].getAsString(ID));
                sqlstmt.bindString(11, values[i].getAsString(TITLE));
                sqlstmt.bindString(12, values[i].getAsString(THUMB));
                sqlstmt.bindString(13, values[i].getAsString(CONTENT_URI));
                sqlstmt.bindString(14, values[i].getAsString(CHIRASHI_INDEX));
                sqlstmt.bindString(15, values[i].getAsString(CONTENT_ID));
                sqlstmt.bindString(16, values[i].getAsString(TIME_SHOW_PERMIT));
                sqlstmt.bindString(17, values[i].getAsString(PUBLISH_START_TIME));
                sqlstmt.bindString(18, values[i].getAsString(PUBLISH_END_TIME));
                sqlstmt.bindString(19, values[i].getAsString(PUBLISH_DISPLAY_TIME));
                sqlstmt.bindString(20, values[i].getAsString(TICKER));
                sqlstmt.executeInsert();
                sqlstmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            ShufooDBAccessor.release();
        }

    }

    /**
     * Passes all 21 column values to DaoUtil.put, _id included, boxing the int fields as Integer;
     * the binding loop in bulkInsertChirashis reads only the other 20 keys.
     */
    private static ContentValues getContentValues(Chirashi chirashi) {
        ContentValues values = new ContentValues();

        DaoUtil.put(values, TITLE, chirashi.title_);
        DaoUtil.put(values, SHOPNAME, chirashi.shopName_);
        DaoUtil.put(values, NEWSHOP, Integer.valueOf(chirashi.newShop_));
        DaoUtil.put(values, ANDROID_ID, Integer.valueOf(chirashi.androidId_));
        DaoUtil.put(values, CATEGORY_ID, chirashi.categoryId_);
        DaoUtil.put(values, CHIRASHI_INDEX, Integer.valueOf(chirashi.chirashiIndex_));
        DaoUtil.put(values, CONTENT_ID, chirashi.contentId_);
        DaoUtil.put(values, CONTENT_URI, chirashi.contentURI_);
        DaoUtil.put(values, COUPON, Integer.valueOf(chirashi.coupon_));
        DaoUtil.put(values, GROUP_ID, chirashi.groupId_);
        DaoUtil.put(values, GROUP_ID_FIRST_SHOP, Integer.valueOf(chirashi.groupIdFirstShop_));
        DaoUtil.put(values, ID, chirashi.id_);
        DaoUtil.put(values, PUBLISH_DISPLAY_TIME, chirashi.publishDisplayTime_);
        DaoUtil.put(values, PUBLISH_END_TIME, chirashi.publishEndTime_);
        DaoUtil.put(values, PUBLISH_START_TIME, chirashi.publishStartTime_);
        DaoUtil.put(values, SEARCH_TYPE, Integer.valueOf(chirashi.searchType_));
        DaoUtil.put(values, SHOP_ID, chirashi.shopId_);
        DaoUtil.put(values, SHOP_INDEX, Integer.valueOf(chirashi.shopIndex_));
        DaoUtil.put(values, THUMB, chirashi.thumb_);
        DaoUtil.put(values, TICKER, Integer.valueOf(chirashi.ticker_));
        DaoUtil.put(values, TIME_SHOW_PERMIT, Integer.valueOf(chirashi.timeShowPermit_));

        return values;
    }

    /**
     * カーソルからChirashiオブジェクトの作成
     *
     * @param c
     * @return Chirashi
     */
    public static Chirashi createChirashi(Cursor c) {
        // Reads by position, so the cursor must have been queried with the columns in CREATE_TABLE
        // order, as ALL lists them, and must already sit on a row; it is neither moved nor closed
        // here.
        Chirashi chirashi = new Chirashi();
        chirashi.androidId_ = c.getInt(0);
        chirashi.searchType_ = c.getInt(1);
        chirashi.shopId_ = c.getString(2);
        chirashi.shopName_ = c.getString(3);
        chirashi.shopIndex_ = c.getInt(4);
        chirashi.groupId_ = c.getString(5);
        chirashi.groupIdFirstShop_ = c.getInt(6);
        chirashi.categoryId_ = c.getString(7);
        chirashi.newShop_ = c.getInt(8);
        chirashi.coupon_ = c.getInt(9);
        chirashi.id_ = c.getString(10);
        chirashi.title_ = c.getString(11);
        chirashi.thumb_ = c.getString(12);
        chirashi.contentURI_ = c.getString(13);
        chirashi.chirashiIndex_ = c.getInt(14);
        chirashi.contentId_ = c.getString(15);
        chirashi.timeShowPermit_ = c.getInt(16);
        chirashi.publishStartTime_ = c.getString(17);
        chirashi.publishEndTime_ = c.getString(18);
        chirashi.publishDisplayTime_ = c.getString(19);
        chirashi.ticker_ = c.getInt(20);
        return chirashi;
    }

    public void insert() {
        // Only a timeShowPermit_ of exactly 1 keeps display text; any other value, such as 0 or 2,
        // stores an empty string.
        if (1 != timeShowPermit_) {

            this.publishDisplayTime_ = "";

        } else {
            // With permission given and no text, the text is built from the first 10 characters of
            // the start and end strings, joined by Common.kara() with a space on each side, so a
            // 19-character start keeps only its first 10; publishDisplayTime_ must be non-null
            // here and both times at least 10 characters long, or the call throws before anything
            // is written.
            if (publishDisplayTime_.length() <= 0) {
                this.publishDisplayTime_ = this.publishStartTime_.substring(0, 10) + " " + Common.kara() + " "
                        + this.publishEndTime_.substring(0, 10);
            }
        }

        // Unlike the bulk paths, these values keep the int fields as integers and leave out _id,
        // so SQLite assigns the key.
        ContentValues cv = new ContentValues();
        cv.put(TITLE, title_);
        cv.put(SHOPNAME, shopName_);
        cv.put(NEWSHOP, newShop_);
        cv.put(CATEGORY_ID, categoryId_);
        cv.put(TICKER, ticker_);
        cv.put(THUMB, thumb_);
        cv.put(CHIRASHI_INDEX, chirashiIndex_);
        cv.put(SHOP_INDEX, shopIndex_);
        cv.put(PUBLISH_START_TIME, publishStartTime_);
        cv.put(GROUP_ID_FIRST_SHOP, groupIdFirstShop_);
        cv.put(TIME_SHOW_PERMIT, timeShowPermit_);
        cv.put(CONTENT_ID, contentId_);
        cv.put(PUBLISH_DISPLAY_TIME, publishDisplayTime_);
        cv.put(SHOP_ID, shopId_);
        cv.put(ID, id_);
        cv.put(PUBLISH_END_TIME, publishEndTime_);
        cv.put(GROUP_ID, groupId_);
        // The stored search type is whatever Common.changeSearchType returns for the int, not the
        // int itself.
        cv.put(SEARCH_TYPE, Common.changeSearchType(searchType_));
        cv.put(CONTENT_URI, contentURI_);
        cv.put(COUPON, coupon_);
        // Excludes other code that synchronizes on locker_; this is a separate monitor from the
        // Chirashi.class lock held by the static bulk methods.
        synchronized (locker_) {
            SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
            try {
                db.beginTransaction();
                // insertOrThrow reports a failed insert as an SQLException; the finally block then
                // rolls back and releases, and the exception goes on to the caller instead of
                // being printed and dropped.
                db.insertOrThrow(TABLE_NAME, null, cv);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                ShufooDBAccessor.release();
            }
        }

    }

}
