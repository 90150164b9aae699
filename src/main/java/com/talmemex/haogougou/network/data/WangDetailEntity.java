/*
 * Maps a detail response: description, comment count, creation time string and a picture.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class WangDetailEntity {
	@Key
	public String description;
	@Key
	public int comment_count;
	@Key
	public String created_time;
	@Key
	public String pic;
}
