/*
 * Maps one page of work comments with total_page and current_page; each comment holds a uuid, the
 * content, the dog's name and picture URL, a time string and a long comment_id.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class WorkCommentListEntity {
	@Key
	public List<WorkCommentEntity> items;
	@Key("total_page")
	public int totalPage;
	@Key("current_page")
	public int currentPage;

	public static final class WorkCommentEntity {
		@Key
		public String uuid;
		@Key
		public String content;
		@Key("dog_pic_url")
		public String dogPicUrl;
		@Key("dog_name")
		public String dogName;
		@Key("comment_time")
		public String commentTime;
		@Key("comment_id")
		public long commentId;
	}
}
