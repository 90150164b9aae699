/*
 * Maps one event entry with its wang_id, comment count, picture, description, dog name and uuid.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class WangEventEntity {
	@Key
	public long wang_id;
	@Key
	public int comment_count;
	@Key
	public String pic;
	@Key
	public String description;
	@Key
	public String dog_name;
	@Key
	public String uuid;
}
