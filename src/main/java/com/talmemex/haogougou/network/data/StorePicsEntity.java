/*
 * Maps a store-pictures response: images holds a total_count and a list of picture URL strings.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class StorePicsEntity {
	@Key
	public StorePicsListEntity images;

	public static class StorePicsListEntity {
		@Key
		public int total_count;

		@Key
		public List<String> url;
	}
}
