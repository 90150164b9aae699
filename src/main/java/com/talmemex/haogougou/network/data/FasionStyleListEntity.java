/*
 * One page of parsed style entries with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class FasionStyleListEntity {


    @Key
    public List<FasionStyleEntity> items;
    @Key
    public int total_page;
    @Key
    public int current_page;

    /**
     * One entry: model id and name, city, breed, top picture url, and collect and like counts.
     */
    public final static class FasionStyleEntity {
        @Key
        public long model_id;
        @Key
        public String city_name;
        @Key
        public String model_name;
        @Key
        public String model_breed;
        @Key
        public String picture_top_url;
        @Key
        public int collect_count;
        @Key
        public int like_count;
    }

}
