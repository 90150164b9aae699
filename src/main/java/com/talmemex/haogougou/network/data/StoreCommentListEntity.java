/*
 * Maps a paged store-comment response: the stores object wraps one page of comments plus
 * total_page and current_page, and each comment carries the commenter's uuid, name and image, the
 * text, a created_date string and a numeric comment_id.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class StoreCommentListEntity {
	@Key
	public Wrapper stores;
	
	public static class Wrapper {
		@Key
		public List<StoreCommentEntity> items;
		
		@Key("total_page")
		public int totalPage;
		
		@Key("current_page")
		public int currentPage;
	}
	
	public static class StoreCommentEntity {
		@Key("user_uuid")
		public String userUUID;

		@Key
		public String comment;

		@Key("user_image")
		public String userImage;

		@Key("user_name")
		public String userName;
		
		@Key("created_date")
		public String time;
		
		@Key("comment_id")
		public long commentId;
	}
}
