/*
 * Parsed list of entries without page numbers, each with a name, dog age as a float, breed, snack
 * count and picture url.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class SnackReportListEntity {

    @Key("items")
    public List<SnackReportEntity> mEntities;

    public static class SnackReportEntity {
        @Key
        public String name;
        @Key("dog_age")
        public float dogAge;
        @Key("breed")
        public String breed;
        @Key("snack_count")
        public int snackCount;
        @Key("pic_url")
        public String picUrl;
    }

}
