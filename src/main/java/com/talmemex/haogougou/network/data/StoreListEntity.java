/*
 * Maps one page of a store-list response: stores wraps total_page and an items array of store
 * summaries, each with id, name, image, brief intro, tag, distance, score, event name and VIP
 * flag. Unlike the comment list wrapper, no current_page is read here.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class StoreListEntity {
	@Key("stores")
	public StoreWrapper mStoreList;

	public static class StoreWrapper {
		@Key("total_page")
		public int totalPage;

		@Key("items")
		public List<StoreEntity> mStores;
	}

	public static class StoreEntity {
		@Key
		public String tag;

		@Key
		public int distance;

		@Key
		public int score;

		@Key("store_id")
		public long storeId;

		@Key("store_name")
		public String storeName;

		@Key("store_image")
		public String storeImage;

		@Key("store_brief_intro")
		public String briefIntro;

		@Key("event_name")
		public String eventName;

		@Key("is_vip")
		public boolean isVip;
	}
}
