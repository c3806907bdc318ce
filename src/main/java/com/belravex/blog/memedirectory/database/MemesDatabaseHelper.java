package com.belravex.blog.memedirectory.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MemesDatabaseHelper extends SQLiteOpenHelper {
	
	// Database Version
	public static final int DATABASE_VERSION = 1;
	// Database Name
	public static final String DATABASE_NAME = "MemesDatabase";
	// Memes table name
	private static final String TABLE_MEMES = "memes";
	// Memes Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_IMGURL = "img_url";
	private static final String KEY_PARSEURL = "url";
	
	private static MemesDatabaseHelper mInstance = null;
	
	/**
	 * Returns the one shared helper and creates it on the first call. After that the ctx argument
	 * is ignored.
	 */
	public static MemesDatabaseHelper getInstance(Context ctx) {
	    if (mInstance == null) {
	        mInstance = new MemesDatabaseHelper(ctx.getApplicationContext());
	    }
	    return mInstance;
	}
	/**
	 * Created through getInstance(), which passes the application context
	 * so that no Activity context is kept by the singleton.
	 */
	private MemesDatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, so SQLite assigns it on insert when no id is given, as in
		// addMeme.
		String CREATE_MEMES_TABLE = "CREATE TABLE " + TABLE_MEMES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_IMGURL + " TEXT," + KEY_PARSEURL + " TEXT"+")";
		db.execSQL(CREATE_MEMES_TABLE);
	}
	 
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMES);
	 
		// Create tables again
		onCreate(db);
	}
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */
	// Adding new meme, unless one with the same name already exists
	public void addMeme(Meme meme) {
		// The duplicate check reads every row and compares names ignoring case, so "Doge" blocks
		// "doge". A null name on the new meme throws here.
		List<Meme> lm = getAllMemes();
		for(Meme p: lm){
			if(meme.getName().equalsIgnoreCase(p.getName())){
				return;
			}
		}
		SQLiteDatabase db = this.getWritableDatabase();
	 
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, meme.getName()); // Meme Name
		values.put(KEY_IMGURL, meme.getImageUrl()); // Image Url
		values.put(KEY_PARSEURL, meme.getParsingUrl()); // Parsing Url
	 
		// Inserting Row
		db.insert(TABLE_MEMES, null, values);
		db.close(); // Closing database connection
	}
	 
	// Getting single meme
	public Meme getMeme(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
	 
		// Columns are listed explicitly, so indexes 0 to 3 below are id, name, img_url and url.
		Cursor cursor = db.query(TABLE_MEMES, new String[] { KEY_ID,
				KEY_NAME, KEY_IMGURL, KEY_PARSEURL }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
	 
		// Expects a row with this id. With no match, the cursor has no current row and reading it
		// throws.
		Meme meme = new Meme(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3));
		cursor.close();
		// return meme
		return meme;
	}
	 
	// Getting all memes
	public List<Meme> getAllMemes() {
		List<Meme> memeList = new ArrayList<Meme>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_MEMES;
	 
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
	 
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Meme meme = new Meme();
				// SELECT * relies on the column order from onCreate: 0 id, 1 name, 2 img_url, 3
				// url.
				meme.setId(Integer.parseInt(cursor.getString(0)));
				meme.setName(cursor.getString(1));
				meme.setImageUrl(cursor.getString(2));
				meme.setParsingUrl(cursor.getString(3));
				// Adding meme to list
				memeList.add(meme);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return meme list
		return memeList;
	}
	 
	// Getting memes count
	public int getMemesCount() {
		// Counts by fetching every row and reading the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_MEMES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
	 
		// return count
		return count;
	}
	 
	// Updating single Meme
	public int updateMeme(Meme meme) {
		SQLiteDatabase db = this.getWritableDatabase();
	 
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, meme.getName()); // Meme Name
		values.put(KEY_IMGURL, meme.getImageUrl()); // Image Url
		values.put(KEY_PARSEURL, meme.getParsingUrl()); // Parsing Url
	 
		// updating row
		// Rows changed: 1 when a row has this id, 0 otherwise, since id is the primary key.
		return db.update(TABLE_MEMES, values, KEY_ID + " = ?",
				new String[] { String.valueOf(meme.getId()) });
	}
	 
	// Deleting single meme
	public void deleteMeme(Meme meme) {
		// Matches by id only. The name and URLs of meme are not used.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_MEMES, KEY_ID + " = ?",
				new String[] { String.valueOf(meme.getId()) });
		db.close();
	}
}
