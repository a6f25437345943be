/*
 * Maps ChirashiTableBean objects to and from rows of one SQLite table, whose schema, column names
 * and insert statement are constants here. On the write path, getContentValues turns a bean into
 * ContentValues, deriving the display-period text and the chirashiType_ value as it goes.
 * bulkInsertChirashiTable binds those values by position into one compiled INSERT, while
 * updateChirashiTable and updateChirashiData issue UPDATEs. On the read path, selectChirashiList
 * turns query rows back into beans by column index, so the column order of the schema, the insert
 * list and that reader must stay aligned. Most methods open the database through
 * ShufooDBAccessor.init and getReadableDatabase; the list and update methods close it when done,
 * while the cursor-returning methods leave it open for the caller.
 */
package dravivik.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import dravivik.Common;
import dravivik.bean.ChirashiTableBean;
import dravivik.dao.ChirashiTableDao;
import dravivik.dao.ShufooDBAccessor;
import dravivik.dao.util.DaoUtil;
import dravivik.util.StringUtils;

/* ChirashiTableテーブルのデータ取得更新 */
public class ChirashiTableImpl implements ChirashiTableDao {
  //DB項目名
  public static final String TABLE_NAME = "ChirashiTable";
  /**
   * Defines an auto-increment _id followed by 43 data columns. Their order here is the order
   * selectChirashiList reads by index (1 to 43), so adding or moving a column means changing that
   * reader and the BULK_INSERT list too. Flag-like columns such as shopIndex_ or coupon_ are
   * INTEGER, while oshiraseCount_ is TEXT.
   */
  public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
      + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
      + "searchType_ TEXT,"
      + "shopId_ TEXT,"
      + "shopName_ TEXT,"
      + "shopIndex_ INTEGER,"
      + "groupId_ TEXT,"
      + "groupIdFirstShop_ INTEGER,"
      + "categoryId_ TEXT,"
      + "newShop_ INTEGER,"
      + "coupon_ INTEGER,"
      + "id_ TEXT,"
      + "title_ TEXT,"
      + "thumb_ TEXT,"
      + "contentURI_ TEXT,"
      + "chirashiIndex_ INTEGER,"
      + "contentId_ TEXT,"
      + "timeShowPermit_ INTEGER,"
      + "publishStartTime_ TEXT,"
      + "publishEndTime_ TEXT,"
      + "publishDisplayTime_ TEXT,"

      + "ticker_ TEXT,"
      + "miniId_ TEXT,"
      + "miniUrl_ TEXT,"
      + "miniCategory_ TEXT,"
      + "miniTitle_ TEXT,"
      + "miniPubDate_ TEXT,"
      + "minichiraImageSmallUrl_ TEXT,"
      + "minichiraImageLargeUrl_ TEXT,"
      + "description_ TEXT,"
      + "niceManager_ TEXT,"
      + "facebookUrl_ TEXT,"
      + "tweetUrl_ TEXT,"
      + "mixiUrl_ TEXT,"

      + "oshiraseCount_ TEXT,"
      + "oshiraseTitle_ TEXT,"
      + "oshiraseImage_ TEXT,"
      + "oshiraseLinkUrl_ TEXT,"
      + "oshiraseBody_ TEXT,"
      + "oshirasePushMsg_ TEXT,"
      + "oshiraseStartTime_ TEXT,"
      + "oshiraseEndTime_ TEXT,"
      + "oshiraseContentId_ TEXT,"

      + "chirashiType_ TEXT,"
      + "miniImageLinkUrl_ TEXT"
      + ");";
  /**
   * Column-name constants serve as ContentValues keys in getContentValues. Each string must match
   * its column in CREATE_TABLE exactly, or the put lands under a key that the insert and update
   * never write.
   */
  public static final String CONTENT_URI = "contentURI_";
  public static final String THUMB = "thumb_";
  /**
   * Lists the columns in CREATE_TABLE order without _id, so placeholder n matches bind index n in
   * bulkInsertChirashiTable, and SQLite assigns _id itself.
   */
  private static final String BULK_INSERT = "INSERT INTO '" + TABLE_NAME + "' ( "
      + "'searchType_', "
      + "'shopId_', "
      + "'shopName_', "
      + "'shopIndex_', "
      + "'groupId_', "
      + "'groupIdFirstShop_', "
      + "'categoryId_', "
      + "'newShop_', "
      + "'coupon_', "
      + "'id_', "
      + "'title_', "
      + "'thumb_', "
      + "'contentURI_', "
      + "'chirashiIndex_', "
      + "'contentId_', "
      + "'timeShowPermit_', "
      + "'publishStartTime_', "
      + "'publishEndTime_', "
      + "'publishDisplayTime_', "
      + "'ticker_', "
      + "'miniId_', "
      + "'miniUrl_', "
      + "'miniCategory_', "
      + "'miniTitle_', "
      + "'miniPubDate_', "
      + "'minichiraImageSmallUrl_', "
      + "'minichiraImageLargeUrl_', "
      + "'description_', "
      + "'niceManager_', "
      + "'facebookUrl_', "
      + "'tweetUrl_', "
      + "'mixiUrl_', "
      + "'oshiraseCount_', "
      + "'oshiraseTitle_', "
      + "'oshiraseImage_', "
      + "'oshiraseLinkUrl_', "
      + "'oshiraseBody_', "
      + "'oshirasePushMsg_', "
      + "'oshiraseStartTime_', "
      + "'oshiraseEndTime_', "
      + "'oshiraseContentId_', "
      + "'chirashiType_', "
      + "'miniImageLinkUrl_' "
      + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
  /**
   * Drops the whole table rather than deleting its rows, so CREATE_TABLE has to run again before
   * any insert or select against this table.
   */
  public static final String DELETE_ALL = "DROP TABLE " + TABLE_NAME;
  /**
   * Name of the primary-key column; WHERE_PRIMARY filters on the same column for single-row
   * updates.
   */
  public static final String ANDROID_ID = "_id";
  public static final String GROUP_ID = "groupId_";
  public static final String SHOP_ID = "shopId_";
  public static final String SHOP_INDEX = "shopIndex_";
  public static final String SHOPNAME = "shopName_";
  public static final String COUPON = "coupon_";
  public static final String CATEGORY_ID = "categoryId_";//categoryId
  public static final String CHIRASHI_INDEX = "chirashiIndex_";
  public static final String CONTENT_ID = "contentId_";
  public static final String PUBLISH_START_TIME = "publishStartTime_";
  public static final String PUBLISH_END_TIME = "publishEndTime_";
  public static final String PUBLISH_DISPLAY_TIME = "publishDisplayTime_";
  //miniのcursor
  public static final String TICKER = "ticker_";
  public static final String MINI_ID = "miniId_";
  public static final String MINI_URL = "miniUrl_";
  public static final String MINI_CATEGORY = "miniCategory_";
  public static final String MINI_TITLE = "miniTitle_";
  public static final String MINI_PUB_DATE = "miniPubDate_";
  public static final String MINI_MINICHIRA_IMAGE_SMALL_URL = "minichiraImageSmallUrl_";
  public static final String MINI_MINICHIRA_IMAGE_LARGE_URL = "minichiraImageLargeUrl_";
  public static final String MINI_DESCRIPTION = "description_";
  public static final String MINI_NICE_MANAGER = "niceManager_";
  public static final String MINI_FACEBOOK_URL = "facebookUrl_";
  public static final String MINI_TWEET_URL = "tweetUrl_";
  public static final String MINI_MIXI_URL = "mixiUrl_";
  public static final String MINI_IMAGE_LINK_URL = "miniImageLinkUrl_";

  //お知らせ
  public static final String OSHIRASE_COUNT = "oshiraseCount_";
  public static final String OSHIRASE_TITLE = "oshiraseTitle_";
  public static final String OSHIRASE_IMAGE = "oshiraseImage_";
  public static final String OSHIRASE_LINK_URL = "oshiraseLinkUrl_";
  public static final String OSHIRASE_BODY = "oshiraseBody_";
  public static final String OSHIRASE_PUSH_MSG = "oshirasePushMsg_";
  public static final String OSHIRASE_START_TIME = "oshiraseStartTime_";
  public static final String OSHIRASE_END_TIME = "oshiraseEndTime_";
  public static final String OSHIRASE_CONTENT_ID = "oshiraseContentId_";

  //新規項目
  public static final String SEARCH_TYPE = "searchType_";//検索種別
  public static final String NEWSHOP = "newShop_";//新規出店かどうか？
  public static final String GROUP_ID_FIRST_SHOP = "groupIdFirstShop_";//自身が比較グループのベース店かどうか
  public static final String ID = "id_";//チラシ固有ID
  public static final String TITLE = "title_";//チラシ名称title
  public static final String CHIRASHI_TYPE = "chirashiType_";//チラシtype
  /**
   * Only the value 1 turns on the display-period text in getContentValues; any other value clears
   * it.
   */
  public static final String TIME_SHOW_PERMIT = "timeShowPermit_";//チラシ表示期間フラグ

  public static Object locker_ = new Object();
  private static final String WHERE_PRIMARY = "_id=?";
  /**
   * Because it is static, every call to getContentValues overwrites it, so it holds the
   * display-period text of the most recently converted bean, shared by all instances and threads.
   */
  public static String mPublishDisplayTime;
  private String mOshiraseCount;
  private String mOshiraseTitle;
  private String mOshiraseImage;
  private String mOshiraseLinkUrl;
  private String mOshiraseBody;
  private String mOshirasePushMsg;
  private String mOshiraseStartTime;
  private String mOshiraseEndTime;
  private String mOshiraseContentId;
  public int mAndroidId;
  public String mShopId;
  public int mShopIndex;
  public String mShopName;
  public String mGroupId;
  public int mCoupon;
  public String mCategoryId;//categoryId
  public int mChirashiIndex;
  public String mContentId;
  public String mPublishStartTime;
  public String mPublishEndTime;
  public String mContentURI;
  public String mTitle;
  public String mThumb;
  public int mTicker;
  public String mMiniId;
  public String mMiniUrl;
  public String mMiniCategory;
  public String mMiniTitle;
  public String mMinichiraImageSmallUrl;
  public String mMinichiraImageLargeUrl;
  public String mDescription;
  public String mNiceManager;
  public String mFacebookUrl;
  public String mTwitterUrl;
  public String mMixiUrl;
  public String mChirashiType;
  public String mMiniImageLinkUrl;
  //新規項目
  public int mSearchType;//検索種別
  public int mNewShop;//新規出店かどうか？
  public int mGroupIdFirstShop;//自身が比較グループのベース店かどうか
  public String mId;//チラシ固有ID
  public int mTimeShowPermit;//表示期間フラグ

  /**
   * The context argument is not kept; each data method takes its own Context and passes it to
   * ShufooDBAccessor.init.
   */
  public ChirashiTableImpl(Context context) {

  }

  /**
   * ChirashiTableBeanに保持しているデータをContentValuesに保持し直す
   *
   * @param _bean チラシデータ
   * @return ContentValues
   */
  public static ContentValues getContentValues(ChirashiTableBean _bean) {

    // Every column in the insert list gets a key here, because bulkInsertChirashiTable reads each
    // one back with getAsString and binds it. A key left out would come back as null, which
    // bindString rejects.
    ContentValues values = new ContentValues();
    //新規項目
    DaoUtil.put(values, SEARCH_TYPE, _bean.getSearchType());
    DaoUtil.put(values, GROUP_ID_FIRST_SHOP, _bean.getGroupIdFirstShop());
    DaoUtil.put(values, SHOP_ID, StringUtils.convFromNullString(_bean.getShopId()));
    DaoUtil.put(values, SHOPNAME, StringUtils.convFromNullString(_bean.getShopName()));
    DaoUtil.put(values, SHOP_INDEX, _bean.getShopIndex());
    DaoUtil.put(values, GROUP_ID, StringUtils.convFromNullString(_bean.getGroupId()));
    DaoUtil.put(values, CATEGORY_ID, StringUtils.convFromNullString(_bean.getCategoryId()));
    DaoUtil.put(values, NEWSHOP, _bean.getNewShop());
    DaoUtil.put(values, COUPON, _bean.getCoupon());
    DaoUtil.put(values, ID, StringUtils.convFromNullString(_bean.getId()));
    DaoUtil.put(values, TITLE, StringUtils.convFromNullString(_bean.getTitle()));
    DaoUtil.put(values, THUMB, StringUtils.convFromNullString(_bean.getThumb()));
    DaoUtil.put(values, CONTENT_URI, StringUtils.convFromNullString(_bean.getContentURI()));
    DaoUtil.put(values, CHIRASHI_INDEX, _bean.getChirashiIndex());
    DaoUtil.put(values, CONTENT_ID, StringUtils.convFromNullString(_bean.getContentId()));
    DaoUtil.put(values, TIME_SHOW_PERMIT, _bean.getTimeShowPermit());
    DaoUtil.put(values, PUBLISH_START_TIME, StringUtils.convFromNullString(_bean.getPublishStartTime()));
    DaoUtil.put(values, PUBLISH_END_TIME, StringUtils.convFromNullString(_bean.getPublishEndTime()));
    // Decides publishDisplayTime_. A flag other than 1 gives an empty string, for example
    // timeShowPermit 0 stores "" whatever the bean holds. A flag of 1 keeps a non-empty bean
    // value, or else builds one from the start and end times. On that path the display-time getter
    // must not return null, since its length is read.
    if ((1 != _bean.getTimeShowPermit())) {
      //TIME_SHOW_PERMITが1以外なら表示期間をクリア
      mPublishDisplayTime = "";
    } else {
      // 表示期間が空なら掲載開始日・終了日から作成
      if (_bean.getPublishDisplayTime().length() <= 0) {
        // Takes characters 5 to 9 of each time string, the MM-dd part of a value laid out as
        // yyyy-MM-dd, and joins the two parts with the text from Common.kara() between spaces.
        // Both time strings must be at least 10 characters long, or substring throws and the bean
        // is not converted.
        mPublishDisplayTime = _bean.getPublishStartTime().substring(5, 10) + " " + Common.kara() + " " + _bean.getPublishEndTime().substring(5, 10);
      } else {
        mPublishDisplayTime = _bean.getPublishDisplayTime();
      }
    }
    DaoUtil.put(values, PUBLISH_DISPLAY_TIME, mPublishDisplayTime);

    //miniは該当するものがない場合でも呼ばれるのに注意
    DaoUtil.put(values, TICKER, _bean.getTicker());
    DaoUtil.put(values, MINI_ID, StringUtils.convFromNullString(_bean.getMiniId()));
    DaoUtil.put(values, MINI_URL, StringUtils.convFromNullString(_bean.getMiniUrl()));
    DaoUtil.put(values, MINI_CATEGORY, StringUtils.convFromNullString(_bean.getMiniCategory()));
    DaoUtil.put(values, MINI_TITLE, StringUtils.convFromNullString(_bean.getMiniTitle()));
    DaoUtil.put(values, MINI_PUB_DATE, StringUtils.convFromNullString(_bean.getMiniPubDate()));
    DaoUtil.put(values, MINI_MINICHIRA_IMAGE_SMALL_URL, StringUtils.convFromNullString(_bean.getMinichiraImageSmallUrl()));
    DaoUtil.put(values, MINI_MINICHIRA_IMAGE_LARGE_URL, StringUtils.convFromNullString(_bean.getMinichiraImageLargeUrl()));
    DaoUtil.put(values, MINI_DESCRIPTION, StringUtils.convFromNullString(_bean.getDescription()));
    DaoUtil.put(values, MINI_NICE_MANAGER, StringUtils.convFromNullString(_bean.getNiceManager()));
    DaoUtil.put(values, MINI_FACEBOOK_URL, StringUtils.convFromNullString(_bean.getFacebookUrl()));
    DaoUtil.put(values, MINI_TWEET_URL, StringUtils.convFromNullString(_bean.getTweetUrl()));
    DaoUtil.put(values, MINI_MIXI_URL, StringUtils.convFromNullString(_bean.getMixiUrl()));

    //お知らせ
    DaoUtil.put(values, OSHIRASE_COUNT, StringUtils.convFromNullString(_bean.getOshiraseCount()));
    DaoUtil.put(values, OSHIRASE_TITLE, StringUtils.convFromNullString(_bean.getOshiraseTitle()));
    DaoUtil.put(values, OSHIRASE_IMAGE, StringUtils.convFromNullString(_bean.getOshiraseImage()));
    DaoUtil.put(values, OSHIRASE_LINK_URL, StringUtils.convFromNullString(_bean.getOshiraseLinkUrl()));
    DaoUtil.put(values, OSHIRASE_BODY, StringUtils.convFromNullString(_bean.getOshiraseBody()));
    DaoUtil.put(values, OSHIRASE_PUSH_MSG, StringUtils.convFromNullString(_bean.getOshirasePushMsg()));
    DaoUtil.put(values, OSHIRASE_START_TIME, StringUtils.convFromNullString(_bean.getOshiraseStartTime()));
    DaoUtil.put(values, OSHIRASE_END_TIME, StringUtils.convFromNullString(_bean.getOshiraseEndTime()));
    DaoUtil.put(values, OSHIRASE_CONTENT_ID, StringUtils.convFromNullString(_bean.getOshiraseContentId()));

    // chirashiType_ is not copied from the bean but derived from the mini category through
    // checkChirashiType, so a chirashiType set on the bean is ignored on write.
    DaoUtil.put(values, CHIRASHI_TYPE, StringUtils.convFromNullString(checkChirashiType(_bean.getMiniCategory())));
    // The bean's imageLinkUrl goes into miniImageLinkUrl_, the column selectChirashiList reads
    // back into setImageLinkUrl.
    DaoUtil.put(values, MINI_IMAGE_LINK_URL, StringUtils.convFromNullString(_bean.getImageLinkUrl()));

    // ここから上のデータをputしている
    return values;
  }

  // miniCategoryからチラシ種別を決める
  public static String checkChirashiType(String _miniCategory) {
    // Calling equals on the literal makes this null-safe. "0" maps to "1" and "4" maps to "3";
    // anything else, including null or "", maps to "2".
    if ("0".equals(_miniCategory)) {
      return "1";
    } else if ("4".equals(_miniCategory)) {
      return "3";
    } else {
      return "2";
    }
  }

  /**
   * Returns the cursor with the database still open, since ShufooDBAccessor.close is not called
   * here as it is in selectChirashiList; the caller must close the cursor.
   */
  public Cursor selectShopInfo(Context con, final String SQL, String[] args) {
    ShufooDBAccessor.init(con);
    SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
    return db.rawQuery(SQL, args);
  }

  /**
   * チラシデータ一覧をArrayListにいれたものを返す。
   *
   * @param _context コンテキスト
   * @param _sql     対象SQL
   * @param _args    引数
   * @return チラシデータ一覧
   */

  public ArrayList<ChirashiTableBean> selectChirashiList(Context _context, final String _sql, final String[] _args) {
    // The database opened here is closed again in the finally block after the cursor, even when
    // the query throws.
    ShufooDBAccessor.init(_context);
    final SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
    Cursor c = null;
    ArrayList<ChirashiTableBean> beans;
    try {
      c = db.rawQuery(_sql, _args);
      // The list is sized to the row count, so an empty result gives an empty list rather than
      // null.
      beans = new ArrayList<ChirashiTableBean>(c.getCount());
      // moveToFirst returns false on an empty cursor, so the loop body never runs in that case.
      for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
        ChirashiTableBean bean = new ChirashiTableBean();
        // Reads purely by position: the query must return _id at index 0 and then the columns in
        // CREATE_TABLE order, for example a SELECT * on this table. A narrower or reordered column
        // list shifts every field or throws.
        bean.setAndroidId(c.getString(0));
        //新規項目
        bean.setSearchType(c.getShort(1));
        bean.setShopId(c.getString(2));
        bean.setShopName(c.getString(3));
        bean.setShopIndex(c.getInt(4));
        bean.setGroupId(c.getString(5));
        bean.setGroupIdFirstShop(c.getInt(6));
        bean.setCategoryId(c.getString(7));
        bean.setNewShop(c.getInt(8));
        bean.setCoupon(c.getInt(9));
        bean.setId(c.getString(10));
        bean.setTitle(c.getString(11));
        bean.setThumb(c.getString(12));
        bean.setContentURI(c.getString(13));
        bean.setChirashiIndex(c.getInt(14));
        bean.setContentId(c.getString(15));
        bean.setTimeShowPermit(c.getInt(16));
        bean.setPublishStartTime(c.getString(17));
        bean.setPublishEndTime(c.getString(18));
        bean.setPublishDisplayTime(c.getString(19));
        //mini
        bean.setTicker(c.getInt(20));
        bean.setMiniId(c.getString(21));
        bean.setMiniUrl(c.getString(22));
        bean.setMiniCategory(c.getString(23));
        bean.setMiniTitle(c.getString(24));
        bean.setMiniPubDate(c.getString(25));
        bean.setMinichiraImageSmallUrl(c.getString(26));
        bean.setMinichiraImageLargeUrl(c.getString(27));
        bean.setDescription(c.getString(28));
        bean.setNiceManager(c.getString(29));
        bean.setFacebookUrl(c.getString(30));
        bean.setTweetUrl(c.getString(31));
        bean.setMixiUrl(c.getString(32));
        //おしらせ情報
        bean.setOshiraseCount(c.getString(33));
        bean.setOshiraseTitle(c.getString(34));
        bean.setOshiraseImage(c.getString(35));
        bean.setOshiraseLinkUrl(c.getString(36));
        bean.setOshiraseBody(c.getString(37));
        bean.setOshirasePushMsg(c.getString(38));
        bean.setOshiraseStartTime(c.getString(39));
        bean.setOshiraseEndTime(c.getString(40));
        bean.setOshiraseContentId(c.getString(41));

        // chirashiType_ comes back as stored, which is the value checkChirashiType derived at
        // write time, not one taken from a bean.
        bean.setChirashiType(c.getString(42));
        bean.setImageLinkUrl(c.getString(43));

        beans.add(bean);
      }
    } finally {
      if (c != null) {
        c.close();
      }
      // Closes the shared accessor after the cursor, once every bean is built and the database is
      // no longer needed.
      ShufooDBAccessor.close();
    }
    return beans;
  }

  /**
   * チラシデータ一括挿入
   *
   * @param _beans チラシデータ
   * @param _db    挿入先DB
   */
  @Override
  public synchronized void bulkInsertChirashiTable(ArrayList<ChirashiTableBean> _beans, SQLiteDatabase _db) throws Exception {
    //一括挿入
    int size = _beans.size();
    // All beans are converted before any insert, so a conversion failure, such as the display-time
    // substring throwing, stops the call before anything is written.
    ContentValues[] cvs = new ContentValues[size];
    for (int i = 0; i < size; i++) {
      //DBに格納
      ContentValues item = getContentValues(_beans.get(i));
      cvs[i] = item;
    }

    try {
      // The statement is compiled once and reused for every row; only the bindings change on each
      // pass of the loop.
      SQLiteStatement rawValues = _db.compileStatement(BULK_INSERT);
      for (int i = 0; i < cvs.length; i++) {
        // bindString needs a non-null String at each index. Integer columns are bound as text
        // here, and SQLite's INTEGER affinity stores numeric text as an integer.
        rawValues.bindString(1, cvs[i].getAsString("searchType_"));
        rawValues.bindString(2, cvs[i].getAsString("shopId_"));
        rawValues.bindString(3, cvs[i].getAsString("shopName_"));
        rawValues.bindString(4, cvs[i].getAsString("shopIndex_"));
        rawValues.bindString(5, cvs[i].getAsString("groupId_"));
        rawValues.bindString(6, cvs[i].getAsString("groupIdFirstShop_"));
        rawValues.bindString(7, cvs[i].getAsString("categoryId_"));
        rawValues.bindString(8, cvs[i].getAsString("newShop_"));
        rawValues.bindString(9, cvs[i].getAsString("coupon_"));
        rawValues.bindString(10, cvs[i].getAsString("id_"));
        rawValues.bindString(11, cvs[i].getAsString("title_"));
        rawValues.bindString(12, cvs[i].getAsString("thumb_"));
        rawValues.bindString(13, cvs[i].getAsString("contentURI_"));
        rawValues.bindString(14, cvs[i].getAsString("chirashiIndex_"));
        rawValues.bindString(15, cvs[i].getAsString("contentId_"));
        rawValues.bindString(16, cvs[i].getAsString("timeShowPermit_"));
        rawValues.bindString(17, cvs[i].getAsString("publishStartTime_"));
        rawValues.bindString(18, cvs[i].getAsString("publishEndTime_"));
        rawValues.bindString(19, cvs[i].getAsString("publishDisplayTime_"));

        rawValues.bindString(20, cvs[i].getAsString("ticker_"));
        rawValues.bindString(21, cvs[i].getAsString("miniId_"));
        rawValues.bindString(22, cvs[i].getAsString("miniUrl_"));
        rawValues.bindString(23, cvs[i].getAsString("miniCategory_"));
        rawValues.bindString(24, cvs[i].getAsString("miniTitle_"));
        rawValues.bindString(25, cvs[i].getAsString("miniPubDate_"));
        rawValues.bindString(26, cvs[i].getAsString("minichiraImageSmallUrl_"));
        rawValues.bindString(27, cvs[i].getAsString("minichiraImageLargeUrl_"));
        rawValues.bindString(28, cvs[i].getAsString("description_"));
        rawValues.bindString(29, cvs[i].getAsString("niceManager_"));
        rawValues.bindString(30, cvs[i].getAsString("facebookUrl_"));
        rawValues.bindString(31, cvs[i].getAsString("tweetUrl_"));
        rawValues.bindString(32, cvs[i].getAsString("mixiUrl_"));

        rawValues.bindString(33, cvs[i].getAsString("oshiraseCount_"));
        rawValues.bindString(34, cvs[i].getAsString("oshiraseTitle_"));
        rawValues.bindString(35, cvs[i].getAsString("oshiraseImage_"));
        rawValues.bindString(36, cvs[i].getAsString("oshiraseLinkUrl_"));
        rawValues.bindString(37, cvs[i].getAsString("oshiraseBody_"));
        rawValues.bindString(38, cvs[i].getAsString("oshirasePushMsg_"));
        rawValues.bindString(39, cvs[i].getAsString("oshiraseStartTime_"));
        rawValues.bindString(40, cvs[i].getAsString("oshiraseEndTime_"));
        rawValues.bindString(41, cvs[i].getAsString("oshiraseContentId_"));

        rawValues.bindString(42, cvs[i].getAsString("chirashiType_"));
        rawValues.bindString(43, cvs[i].getAsString("miniImageLinkUrl_"));
        // Inserts one row per bean. No transaction is started here, so the caller's handling of
        // _db decides whether the rows commit together or one by one.
        rawValues.executeInsert();
        // Clears the bindings so no value from this row can carry over to the next one.
        rawValues.clearBindings();
      }

    } catch (Exception e) {
      // Prints the stack trace and rethrows the same exception, so the caller still sees the
      // failure; rows inserted before it are not removed here.
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Runs whatever SQL the caller passes and returns the cursor with the database left open; the
   * caller must close the cursor.
   */
  @Override
  public Cursor selectChirashiIndexMaxValue(Context con, final String SQL, String[] strArgs) {
    ShufooDBAccessor.init(con);
    SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
    return db.rawQuery(SQL, strArgs);
  }

  /**
   * チラシ更新
   *
   * @param _context   コンテキスト
   * @param _values    更新値
   * @param _where     条件
   * @param _whereArgs 条件の引数
   * @return 更新件数
   */
  public long updateChirashiData(Context _context, ContentValues _values, String _where, String[] _whereArgs) {
    // Updates through a database handle from getReadableDatabase; the accessor is closed in the
    // finally block even if update throws.
    ShufooDBAccessor.init(_context);
    SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
    // update overwrites this with the number of rows it changed, which is 0 when nothing matches
    // _where; if update throws, the exception propagates and no value is returned.
    long ret = -1;
    try {
      ret = db.update(TABLE_NAME, _values, _where, _whereArgs);
    } finally {
      ShufooDBAccessor.close();
    }
    return ret;
  }

  /**
   * チラシテーブルカラム更新
   *
   * @param _context コンテキスト
   * @param _id      更新対象の_id
   * @param _bean    チラシデータ
   * @throws Exception
   */
  @Override
  public void updateChirashiTable(Context _context, String _id, ChirashiTableBean _bean) throws Exception {
    ShufooDBAccessor.init(_context);
    SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();

    //DBに格納
    ContentValues values = getContentValues(_bean);
    // getContentValues was called just before, so the update rewrites every data column of the
    // row, not only changed ones, and also overwrites the static mPublishDisplayTime.
    // setTransactionSuccessful must run before endTransaction, or the change is rolled back.
    db.beginTransaction();
    try {
      // _id is bound to WHERE_PRIMARY, so at most one row changes; an id that matches no row
      // changes nothing and raises no error.
      db.update(ChirashiTableImpl.TABLE_NAME, values, WHERE_PRIMARY, new String[]{_id});
      db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before ShufooDBAccessor.close, so the transaction is committed or
      // rolled back before the connection closes.
      db.endTransaction();
      ShufooDBAccessor.close();
    }
  }

  /**
   * 指定SQLでカーソル読み取り
   *
   * @param _context コンテキスト
   * @param _sql     対象SQL
   * @return　カーソル
   */
  public Cursor select(Context _context, String _sql) {
    // Runs raw SQL with no bound arguments, so any values must already be inside _sql; the cursor
    // is returned open and the caller must close it.
    Cursor c = null;
    ShufooDBAccessor.init(_context);
    SQLiteDatabase db = ShufooDBAccessor.getReadableDatabase();
    c = db.rawQuery(_sql, null);
    return c;
  }

}
