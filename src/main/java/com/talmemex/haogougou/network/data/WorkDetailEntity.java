/*
 * Maps a work-detail response: picture, description, comment and like counts, topic name, uuid,
 * the dog's name and picture, and a creation time.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class WorkDetailEntity {
	@Key("work_pic_url")
	public String workPicUrl;
	@Key("work_description")
	public String workDescription;
	@Key("comment_count")
	public int commentCount;
	@Key
	public String uuid;
	@Key("like_count")
	public int likeCount;
	@Key("topic_name")
	public String topicName;
	/**
	 * The JSON key read here is create_at, not created_at.
	 */
	@Key("create_at")
	public String createdAt;
	@Key("dog_pic_url")
	public String dogPicUrl;
	/**
	 * Read from the key is_Like, spelled with a capital L.
	 */
	@Key("is_Like")
	public boolean isLike;
	@Key("dog_name")
	public String dogName;
}
