/*
 * Maps a style-detail response as flat fields named exactly as their JSON keys: pictures, prices,
 * designer info, phone, store id, and the is_collect and is_like flags.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class StyleDetailEntity {
	@Key
	public String picture_urls;
	@Key
	public double original_price;
	@Key
	public String uuid;
	@Key
	public String phone;
	@Key
	public long store_id;
	@Key
	public double current_price;
	@Key
	public String designer_info;
	@Key
	public String picture_top_url;
	@Key
	public boolean is_collect;
	@Key
	public boolean is_like;
	@Key
	public String description;
}
