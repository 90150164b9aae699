/*
 * One page of parsed food entries with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class OtherDogFoodProductListEntity {

    @Key("current_page")
    public int currentPage;
    @Key("total_page")
    public int totalPage;
    @Key("items")
    public List<OtherDogFoodProductEntity> mDatas;

    /**
     * One entry: a count with the brand and food ids and names.
     */
    public static class OtherDogFoodProductEntity {

        @Key
        public int count;
        @Key("brand_id")
        public long brandId;
        @Key("food_id")
        public long foodId;
        @Key("brand_name")
        public String brandName;
        @Key("food_name")
        public String foodName;

    }

}
