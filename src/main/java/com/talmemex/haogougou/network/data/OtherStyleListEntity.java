/*
 * Parsed list of style entries, without page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class OtherStyleListEntity {

    @Key
    public List<OtherStyleEntity> items;

    /**
     * One entry with city, model name and id, original and current price as doubles, breed and top
     * picture url.
     */
    public static class OtherStyleEntity {

        @Key
        public String city_name;
        @Key
        public String model_name;
        @Key
        public long model_id;
        @Key
        public double original_price;
        @Key
        public double current_price;
        @Key
        public String breed_name;
        @Key
        public String picture_top_url;

    }

}
