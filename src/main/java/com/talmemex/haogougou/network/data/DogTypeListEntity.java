/*
 * Parsed dog breeds, nested under a breeds wrapper, each with an id, name and code and sortable by
 * the first character of Utils.getPinyin of its name.
 */
package com.talmemex.haogougou.network.data;

import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Key;

import java.util.List;

public class DogTypeListEntity {

    @Key
    public DogTypeWrapper breeds;

    public static class DogTypeWrapper {
        @Key("items")
        public List<DogTypeEntity> mItems;
    }

    public static class DogTypeEntity implements Comparable<DogTypeEntity> {
        @Key
        public long id;
        @Key
        public String name;
        @Key
        public String code;

        public String getTitle() {
            return Utils.getPinyin(name).substring(0, 1).toUpperCase();
        }

        /**
         * Breeds sharing that first character compare equal. An empty pinyin string makes both
         * this and getTitle throw.
         */
        @Override
        public int compareTo(DogTypeEntity another) {
            return Utils.getPinyin(name).charAt(0) - Utils.getPinyin(another.name).charAt(0);
        }
    }

}
