/*
 * Holds a parsed city list, a count plus items, whose cities group and sort by the first character
 * of Utils.getPinyin applied to their names.
 */
package com.talmemex.haogougou.network.data;

import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Key;

import java.util.List;

public class CityListEntity {

    @Key("cities")
    public CityWrapper mCityList;

    public static class CityWrapper {
        @Key
        public int total;
        @Key("items")
        public List<CityEntity> mCities;
    }

    public static class CityEntity implements Comparable<CityEntity> {
        @Key("city_code")
        public String cityCode;
        @Key("city_name")
        public String cityName;

        public String getTitle() {
            return Utils.getPinyin(cityName).substring(0, 1).toUpperCase();
        }


        /**
         * Compares only that first character by its code, so two cities sharing it compare equal.
         * An empty string from Utils.getPinyin makes charAt and substring throw.
         */
        @Override
        public int compareTo(CityEntity another) {
            return Utils.getPinyin(cityName).charAt(0) - Utils.getPinyin(another.cityName).charAt(0);
        }
    }

}
