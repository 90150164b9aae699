/*
 * Maps a store-detail response whose store object holds one store's ratings, contact and location
 * data, descriptive text, VIP flag and its list of events. The events reuse
 * EventDetailEntity.EventDetail, so their fields follow that class's key mapping.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class StoreDetailEntity {
	@Key
	public StoreDetail store;

	public static class StoreDetail {
		@Key("comment_count")
		public int commentCount;

		@Key("comment_score")
		public int commentScore;

		@Key
		public int score;

		@Key("score_service")
		public int scoreService;

		@Key("score_environment")
		public int scoreEnvironment;

		@Key("score_price")
		public int scorePrice;

		@Key
		public String comment;
		
		@Key("phone_number")
		public String phoneNumber;

		@Key
		public String address;

		/**
		 * Latitude and longitude are read as doubles; a missing key leaves the field at 0.0.
		 */
		@Key
		public double latitude;

		@Key
		public double longitude;

		@Key("is_vip")
		public boolean isVip;

		@Key("store_id")
		public long storeId;

		@Key("store_image")
		public String storeImage;

		@Key("store_brief_intro")
		public String briefIntro;
		
		@Key("store_name")
		public String storeName;

		@Key("user_name")
		public String userName;
		
		@Key
		public String description;
		
		@Key
		public String website;
		
		@Key("distance")
		public int distance;
		
		@Key
		public List<EventDetailEntity.EventDetail> events;
	}
}
