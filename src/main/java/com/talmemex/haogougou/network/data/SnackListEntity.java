/*
 * One page of parsed snack entries with total page and total item counts.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class SnackListEntity {

    @Key("items")
    public List<SnackEntity> mSnacks;
    @Key("total_page")
    public int totalPage;
    @Key("total_count")
    public int totalCount;

    /**
     * One entry tying a dog, with its age as a float, ids, name, breed, picture, birthday and
     * status, to a snack and its ratings.
     */
    public static class SnackEntity {
        @Key("dog_age")
        public float dogAge;
        @Key("dog_id")
        public long dogId;
        @Key
        public String name;
        @Key
        public String breed;
        @Key("pic_url")
        public String picUrl;
        @Key("snack_id")
        public long snackId;
        @Key("snack_name")
        public String snackName;
        @Key
        public String birthday;
        /**
         * Five boolean flags; each stays false when its key is absent.
         */
        @Key("is_good_skin")
        public boolean isGoodSkin;
        @Key("is_good_stomach")
        public boolean isGoodStomach;
        @Key("is_good_mouth")
        public boolean isGoodMouth;
        @Key("is_good_calcium")
        public boolean isGoodCalcium;
        @Key("is_have_other")
        public boolean isHaveOther;
        /**
         * Up and down rate counts are separate ints, with no total computed here.
         */
        @Key("up_rate_count")
        public int upRateCount;
        @Key("down_rate_count")
        public int downRateCount;
        @Key("dog_status")
        public String dogStatus;

    }

}
