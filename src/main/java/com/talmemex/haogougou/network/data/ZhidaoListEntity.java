/*
 * Maps one page of article entries with per_page, total_page and current_page; each entry is
 * Serializable and holds a title, a summary and the content.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class ZhidaoListEntity {
	@Key
	public int per_page;
	@Key
	public int total_page;
	@Key
	public int current_page;
	@Key("items")
	public List<ZhidaoEntity> mEntities;
	
	public static class ZhidaoEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		@Key
		public String summary;
		@Key
		public String content;
		@Key
		public String title;
	}
}
