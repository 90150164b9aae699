/*
 * Parsed list of dog food brands, each sortable and grouped by the first character of
 * Utils.getPinyin of its name.
 */
package com.talmemex.haogougou.network.data;

import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Key;

import java.util.List;

public class DogFoodBrandListEntity {

    @Key("items")
    public List<DogFoodBrandEntity> mDogFoodBrandEntityList;

    public static class DogFoodBrandEntity implements Comparable<DogFoodBrandEntity> {
        @Key
        public long id;
        @Key
        public String name;

        /**
         * Orders by that one character's code only, so brands sharing it compare equal; getTitle
         * uppercases the same character.
         */
        @Override
        public int compareTo(DogFoodBrandEntity another) {
            return Utils.getPinyin(name).charAt(0) - Utils.getPinyin(another.name).charAt(0);
        }

        public String getTitle() {
            return Utils.getPinyin(name).substring(0, 1).toUpperCase();
        }
    }

}
