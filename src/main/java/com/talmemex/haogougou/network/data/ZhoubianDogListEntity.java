/*
 * Maps one page of dogs: total_page, current_page and items, where each dog has a uuid, status
 * code, name, birthday, picture URL, breed, an integer distance, and latitude and longitude.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class ZhoubianDogListEntity {
	@Key("total_page")
	public int totalPage;

	@Key("current_page")
	public int currentPage;

	@Key
	public List<ZhoubianDogEntity> items;

	public static class ZhoubianDogEntity {
		@Key
		public String uuid;

		@Key("status_code")
		public String status_code;
		
		@Key
		public String name;
		
		@Key
		public String birthday;
		
		@Key("pic_url")
		public String pic_url;
		
		@Key
		public String breed;
		
		@Key
		public int distance;
		
		@Key
		public double latitude;
		
		@Key
		public double longitude;
	}
}
