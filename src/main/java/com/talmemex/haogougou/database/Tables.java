/*
 * Holds the table and column name strings shared by DogDatabaseOpenHeler's CREATE TABLE statements
 * and the code that queries them, so the two must stay identical. Each columns class inherits _ID
 * and _COUNT from BaseColumns, and _ID maps onto the _id key every table declares.
 * dog_search_history has the same single history_word column as search_history, so
 * SearchHistoryColumns names fit both.
 */
package com.talmemex.haogougou.database;

import android.provider.BaseColumns;

public class Tables {
	public static final String STORE_CATEGORY = "store_category";
	public static final String SEARCH_HISTORY = "search_history";
	public static final String EVENT_FAVORITE = "event_favorite";
	public static final String STORE_FAVORITE = "store_favorite";
	public static final String DOG_SEARCH_HISTORY = "dog_search_history";
	
	/**
	 * Declared without static, unlike its siblings. Its fields are compile-time constants, so
	 * Tables.StoreCategoryColumns.NAME can still be read without an instance.
	 */
	public class StoreCategoryColumns implements BaseColumns {
		public static final String NAME = "name";
		public static final String CODE = "code";
		/**
		 * "id" is a separate column from the inherited _ID ("_id") autoincrement key.
		 */
		public static final String ID = "id";
		public static final String CREATED_AT = "created_at";
		public static final String UPDATED_AT = "updated_at";
	}
	
	public static class SearchHistoryColumns implements BaseColumns {
		public static final String HISTORY_WORD = "history_word";
	}
	
	public static class EventFavoriteColumns implements BaseColumns {
		public static final String EVENT_ID = "event_id";
		public static final String STORE_NAME = "store_name";
		public static final String STORE_PHONE = "store_phone";
		public static final String STORE_ADDRESS = "store_address";
		public static final String EVENT_NAME = "event_name";
	}
	
	public static class StoreFavoriteColumns implements BaseColumns {
		public static final String STORE_ID = "store_id";
		public static final String STORE_NAME = "store_name";
		public static final String STORE_PHONE = "store_phone";
		public static final String STORE_ADDRESS = "store_address";
	}
}
