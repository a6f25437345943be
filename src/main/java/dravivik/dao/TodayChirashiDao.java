/*
 * Declares the ContentValues column names, the create statement and the CRUD operations for the
 * table holding pushed "today's flyer" entries; implementations supply the queries. CREATE_TABLE
 * builds the table from the same column constants that callers use for reads and writes, so a
 * renamed constant changes both the schema and every query together.
 */
package dravivik.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import dravivik.entities.TodayChirashi;

/**
 * 端末内DB操作インタフェース （TodayChirashi）
 * 
 */
public interface TodayChirashiDao {

	/**
	 * Used inside CREATE_TABLE, so a change here renames the table created on a fresh database.
	 */
	static final String TABLE_NAME = "TodayChirashiTable";

	/**
	 * DB Column Name
	 */
	/**
	 * ページID
	 */
	static final String TODAY_CHIRASHI_ID = "todayChirashiId_";

	/**
	 * A TEXT column, and part of the ALL projection.
	 */
	static final String CONTENT_ID = "contentId_";

	/**
	 * タイトル
	 */
	static final String TITLE = "title_";

	/**
	 * 公開開始時間
	 */
	static final String PUBLISH_START_TIME = "publishStartTime_";

	/**
	 * 公開終了時間
	 */
	static final String PUBLISH_END_TIME = "publishEndTime_";

	/**
	 * The name is used as spelled in both the schema and ALL, so any query must match this exact
	 * spelling.
	 */
	static final String PUGLISH_DISPLAY_TIME_TEXT = "puglishDisplayTimeText_";

	/**
	 * タイム表示
	 */
	static final String TIME_SHOW_PERMIT = "timeShowPermit_";

	/**
	 * サムネイルURI
	 */
	static final String THUMBNAIL_URI = "thumbnailURI_";

	/**
	 * コンテンツURI
	 */
	static final String CONTENT_URI = "contentURI_";

	/**
	 * Ticker
	 */
	static final String TICKER = "ticker_";

	/**
	 * 対応店舗
	 */
	static final String CURRENT_CHIRASHI_SHOP = "currentChirashiShop_";

	/**
	 * 種別
	 */
	static final String DISTINGUISHMENT_STATUS = "distinguishmentStatus_";


	/**
	 * An INTEGER column. Like DISTINGUISHMENT_STATUS, it is not in ALL, so a query that uses ALL
	 * as its projection does not return it.
	 */
	static final String DISPLAY_ORDER = "displayOrder_";

	/**
	 * 取得対象のカラム名
	 */
	static final String[] ALL = new String[] {
			TODAY_CHIRASHI_ID,
			CONTENT_ID,
			TITLE,
			PUBLISH_START_TIME,
			PUBLISH_END_TIME,
			PUGLISH_DISPLAY_TIME_TEXT,
			TIME_SHOW_PERMIT,
			THUMBNAIL_URI,
			CONTENT_URI,
			TICKER,
			CURRENT_CHIRASHI_SHOP
	};

	/**
	 * IF NOT EXISTS makes the statement safe to run when the table exists, but an existing table
	 * keeps its old columns. The ID is an autoincrementing integer key, so inserts may leave it
	 * unset.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ TODAY_CHIRASHI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ CONTENT_ID + " TEXT,"
			+ TITLE + " TEXT,"
			+ PUBLISH_START_TIME + " TEXT,"
			+ PUBLISH_END_TIME + " TEXT,"
			+ PUGLISH_DISPLAY_TIME_TEXT + " TEXT,"
			+ TIME_SHOW_PERMIT + " TEXT,"
			+ THUMBNAIL_URI + " TEXT,"
			+ CONTENT_URI + " TEXT,"
			+ TICKER + " TEXT,"
			+ CURRENT_CHIRASHI_SHOP + " INTEGER,"
			+ DISTINGUISHMENT_STATUS + " INTEGER,"
			+ DISPLAY_ORDER + " INTEGER);";

	/**
	 * Createメソッド
	 * 
	 * @param context
	 * @param todayChirashi
	 */
	public void insert(Context context, TodayChirashi todayChirashi);

	/**
	 * PUSH配信チラシ一括登録メソッド
	 * 
	 * @param context
	 * @param todayChirashiList
	 */
	public void bulkinsert(Context context, List<TodayChirashi> todayChirashiList);

	/**
	 * Readメソッド
	 * 
	 * @param context
	 * @return todayChirashiList
	 */
	public List<TodayChirashi> query(Context context);

	/**
	 * TodayChirasiオブジェクト生成メソッド
	 * 
	 * @param cursor
	 * @param context
	 * @return TodayChirasi
	 */
	public TodayChirashi createTodayChirashi(Cursor cursor, Context context);

	/**
	 * 参加店舗の今日のチラシ取得メソッド
	 * 
	 * @param context
	 * @return todayChirashiList
	 */
	public List<TodayChirashi> queryForChecked(Context context);

	/**
	 * 保存エリアのチラシ取得
	 * 
	 * @param context
	 */
	public ArrayList<TodayChirashi> queryForSaved(Context context);

	/**
	 * チラシ更新処理
	 * 
	 * @param _context
	 * @param _todayChirashi
	 */
	public void update(Context _context, TodayChirashi _todayChirashi);

	/**
	 * チラシ削除処理
	 * 
	 * @param _context
	 * @param _todayChirashi
	 */
	public void delete(Context _context, Integer _todayChirashi);

}
