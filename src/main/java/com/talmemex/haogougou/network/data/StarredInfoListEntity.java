/*
 * One page of parsed starred discovery items with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class StarredInfoListEntity {

    @Key
    public List<StarredInfoEntity> items;
    @Key
    public int total_page;
    @Key
    public int current_page;

    /**
     * One item: id, title, like count and detail url.
     */
    public static class StarredInfoEntity {

        @Key
        public long discover_id;
        @Key
        public String discover_title;
        @Key
        public int like_count;
        @Key
        public String detail_url;
    }
}
