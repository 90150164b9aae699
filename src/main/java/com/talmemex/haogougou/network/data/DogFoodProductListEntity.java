/*
 * Parsed list of dog food products, each an id and a name.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class DogFoodProductListEntity {

    @Key("items")
    public List<DogFoodProductEntity> mDogFoodProductEntityList;

    public static class DogFoodProductEntity {
        @Key
        public long id;
        @Key
        public String name;

        /**
         * Kept because declaring the two-argument constructor removes the implicit no-argument
         * one, which reflective parsing needs.
         */
        public DogFoodProductEntity(){

        }

        public DogFoodProductEntity(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

}
