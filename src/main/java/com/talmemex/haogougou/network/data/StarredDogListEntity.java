/*
 * One page of parsed starred dogs with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class StarredDogListEntity {

    @Key
    public List<StarredDogEntity> items;
    @Key("total_page")
    public int totalPage;
    @Key("current_page")
    public int currentPage;

    /**
     * One dog: uuid, name, breed, birthday as a string and picture url.
     */
    public static class StarredDogEntity {
        @Key("dog_uuid")
        public String dogUUID;
        @Key("dog_name")
        public String dogName;
        @Key("dog_breed")
        public String dogBreed;
        @Key("dog_birthday")
        public String dogBirthday;
        @Key("pic_url")
        public String picUrl;
    }

}
