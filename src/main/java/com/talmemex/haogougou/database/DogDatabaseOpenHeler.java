/*
 * Opens the local SQLite database "haogougou.db" at schema version 2, with table names taken from
 * Tables. A fresh install runs onCreate, which builds all five tables. An existing database at a
 * lower version runs onUpgrade instead, and that step only adds dog_search_history, so the other
 * four tables must already exist.
 */
package com.talmemex.haogougou.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DogDatabaseOpenHeler extends SQLiteOpenHelper{
	
	static final String DATABASE_NAME = "haogougou.db";
	/**
	 * Raising this value makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	static final int DATABASE_VERSION = 2;
	Context mContext;
	
	public DogDatabaseOpenHeler(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	void createTables(SQLiteDatabase db) {
		// Every table gets an autoincrement _id, matching BaseColumns._ID; the separate "id"
		// column holds the category's own id field.
		db.execSQL("CREATE TABLE "+Tables.STORE_CATEGORY
				+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"name TEXT, "
				+"code TEXT, "
				+"id INTEGER, "
				+"created_at TEXT, "
				+"updated_at TEXT)");
		
		db.execSQL("CREATE TABLE "+Tables.SEARCH_HISTORY
				+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"history_word TEXT)");
		
		db.execSQL("CREATE TABLE "+Tables.EVENT_FAVORITE
				+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"event_id INTEGER, "
				+"store_name TEXT, "
				+"store_phone TEXT, "
				+"store_address TEXT, "
				+"event_name TEXT)");
		
		db.execSQL("CREATE TABLE "+Tables.STORE_FAVORITE
				+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"store_id INTEGER, "
				+"store_name TEXT, "
				+"store_phone TEXT, "
				+"store_address TEXT)");
		db.execSQL("CREATE TABLE "+Tables.DOG_SEARCH_HISTORY
				+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"history_word TEXT)");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs whatever oldVersion is. The plain CREATE TABLE needs dog_search_history to be
		// absent, otherwise execSQL throws an SQLException and the upgrade fails.
		db.execSQL("CREATE TABLE "+Tables.DOG_SEARCH_HISTORY
				+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"history_word TEXT)");
	}
}
