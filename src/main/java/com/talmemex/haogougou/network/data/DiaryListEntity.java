/*
 * One page of parsed diary entries with the current page, page size and total page count; each
 * entry keeps its creation time as a string.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class DiaryListEntity {

    @Key("items")
    public List<DiaryEntity> mDiaryEntities;
    @Key
    public int total_page;
    @Key
    public int per_page;
    @Key
    public int current_page;

    public static class DiaryEntity {
        @Key
        public long healthlogId;
        @Key
        public String description;
        @Key
        public String created_time;
    }

}
