/*
 * Opens Shufoo.db at schema version 1 and, on first creation, builds ChirashiTable, FavoriteTable
 * and ShopTable; ShopTable's definition comes from ShopTableImpl.CREATE_TABLE.
 */
package dravivik.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShufooDB  extends SQLiteOpenHelper{

    public static final String DATABASE_NAME = "Shufoo.db";
    public static final int DATABASE_VERSION_1 = 1;
    Context context;

    public ShufooDB(Context context) {

		// A null CursorFactory makes queries return default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION_1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so these
        // statements run once per install.
        db.execSQL("CREATE TABLE ChirashiTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,searchType_ TEXT,shopId_ TEXT,shopName_ TEXT,shopIndex_ INTEGER,groupId_ TEXT,groupIdFirstShop_ INTEGER,categoryId_ TEXT,newShop_ INTEGER,coupon_ INTEGER,id_ TEXT,title_ TEXT,thumb_ TEXT,contentURI_ TEXT,chirashiIndex_ INTEGER,contentId_ TEXT,timeShowPermit_ INTEGER,publishStartTime_ TEXT,publishEndTime_ TEXT,publishDisplayTime_ TEXT,ticker_ TEXT,miniId_ TEXT,miniUrl_ TEXT,miniCategory_ TEXT,miniTitle_ TEXT,miniPubDate_ TEXT,minichiraImageSmallUrl_ TEXT,minichiraImageLargeUrl_ TEXT,description_ TEXT,niceManager_ TEXT,facebookUrl_ TEXT,tweetUrl_ TEXT,mixiUrl_ TEXT,oshiraseCount_ TEXT,oshiraseTitle_ TEXT,oshiraseImage_ TEXT,oshiraseLinkUrl_ TEXT,oshiraseBody_ TEXT,oshirasePushMsg_ TEXT,oshiraseStartTime_ TEXT,oshiraseEndTime_ TEXT,oshiraseContentId_ TEXT,chirashiType_ TEXT,miniImageLinkUrl_ TEXT);");
        db.execSQL("CREATE TABLE FavoriteTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,shopId_ TEXT,shopName_ TEXT,index_ INTEGER,address_ TEXT);");
        // Reusing ShopTableImpl's statement keeps these columns identical to the ones its insert
        // and queries name.
        db.execSQL(ShopTableImpl.CREATE_TABLE);
	}

	/**
	 * SQLiteOpenHelper calls this only when the stored version is lower than the one passed in;
	 * the constructor always passes 1, so a database made here does not reach it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
