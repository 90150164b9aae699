/*
 * Maps one page of comments: current_page and total_page sit beside the items array, and each
 * comment carries its id, the dog name and picture URL, a uuid, the text and a time string. Only
 * the item class is Serializable.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class WangCommentListEntity {
	@Key
	public int current_page;
	@Key
	public int total_page;
	
	@Key("items")
	public List<WangCommentEntity> items;
	
	public static class WangCommentEntity implements Serializable {
		@Key
		public long comment_id;
		@Key
		public String dog_name;
		@Key
		public String dog_pic_url;
		@Key 
		public String uuid;
		@Key
		public String comment;
		@Key
		public String comment_time;
	}
}
