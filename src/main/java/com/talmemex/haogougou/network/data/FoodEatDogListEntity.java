/*
 * One page of parsed dogs with current and total page numbers, plus counts read at the same level
 * as the items.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class FoodEatDogListEntity {

    @Key("items")
    public List<FoodEatDogEntity> mItems;
    @Key("total_page")
    public int totalPage;
    @Key("current_page")
    public int currentPage;

    /**
     * These six counts are plain ints beside the list and stay 0 when their keys are absent.
     */
    @Key("love_count")
    public int loveCount;
    @Key("hate_count")
    public int hateCount;

    @Key("feces_dilute_count")
    public int fecesDiluteCount;
    @Key("feces_stink_count")
    public int fecesStinkCount;

    @Key("hair_count")
    public int hairCount;
    @Key("bad_breath_count")
    public int badBreathCount;

    public static class FoodEatDogEntity {

        @Key
        public String name;
        /**
         * Reads the key spelled birthay, which must match the response for the field to be filled.
         */
        @Key
        public String birthay;
        @Key
        public String breed;
        @Key("dog_status")
        public String dogStatus;
        @Key("dog_weight")
        public double dogWeight;
        @Key("pic_url")
        public String picUrl;
        @Key("dog_id")
        public long dogId;

    }

}
