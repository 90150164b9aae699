/*
 * Holds a parsed store-category list response: the store_categories object wraps a total and an
 * items array, and each item carries an id, a code, a name and two timestamp strings.
 * getStoreCategoryList reaches through the wrapper to that item list. All three classes are
 * Serializable with fixed serialVersionUID values.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class StoreCategoryListEntity implements Serializable {
	private static final long serialVersionUID = -6028306506420848504L;
	@Key("store_categories")
	public StoreCategories mStoreCategories;
	public static class StoreCategories implements Serializable {
		private static final long serialVersionUID = -6999387231938160076L;
		@Key
		public int total;
		@Key("items")
		public List<StoreCategoryEntity> mStoreCategories;
	}
	
	public static class StoreCategoryEntity implements Serializable {
		private static final long serialVersionUID = 8066813231761039147L;
		@Key
		public int id;
		@Key("store_category_code")
		public String code;
		@Key("store_category_name")
		public String name;
		@Key("created_at")
		public String createdAt;
		@Key("updated_at")
		public String updatedAt;
	}
	/**
	 * Returns the inner list itself; throws NullPointerException if the response had no
	 * store_categories object, and returns null if that object had no items key.
	 */
	public List<StoreCategoryEntity> getStoreCategoryList() {
		return mStoreCategories.mStoreCategories;
	}
}
