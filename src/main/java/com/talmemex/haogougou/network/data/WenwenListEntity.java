/*
 * Maps a paged list of question-and-answer entries; each entry has a consultat_id, a boolean tag,
 * a picture, a time string, the question and the answer.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class WenwenListEntity {
	@Key("items")
	public List<WenwenEntity> mDiaryEntities;
	
	public static class WenwenEntity {
		@Key
		public long consultat_id;
		@Key
		public boolean tag;
		@Key
		public String pic;
		@Key
		public String created_time;
		@Key
		public String question;
		@Key
		public String answer;
	}
	
	@Key
	public int current_page;
	@Key
	public int total_page;
	@Key
	public int per_page;
}
