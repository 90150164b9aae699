/*
 * One page of parsed discovery items with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class DiscoveryListEntity {
    @Key("items")
    public List<DiscoveryEntity> mItems;
    @Key
    public int total_page;
    @Key
    public int current_page;

    /**
     * One item: title, picture url with its width and height, like count, creation time as a
     * string and a detail url.
     */
    public static class DiscoveryEntity {
        @Key
        public long discover_id;
        @Key
        public String discover_title;
        @Key
        public String discover_pic_url;
        @Key
        public int pic_width;
        @Key
        public int pic_height;
        @Key
        public int like_count;
        @Key
        public String created_time;
        @Key
        public String detail_url;
    }
}
