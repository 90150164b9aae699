/*
 * One page of parsed event entries with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class MyWangEventListEntity {

    @Key("items")
    public List<MyWangEventEntity> items;
    @Key("current_page")
    public int currentPage;
    @Key("total_page")
    public int totalPage;

    /**
     * One entry: description, new flag, creation time, count, wang_id and status as an int.
     */
    public static class MyWangEventEntity {

        @Key
        public String description;
        @Key
        public boolean is_new;
        @Key
        public String created_time;
        @Key
        public int count;
        @Key
        public long wang_id;
        @Key
        public int status;

    }
}
