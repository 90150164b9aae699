/*
 * Parsed profile of one dog: pictures, name, birthday, breed, whether it is collected, and a list
 * of guests, each with a uuid and dog picture.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class DogProfileEntity {

    @Key("pic_url")
    public String picUrl;
    @Key("pic_background_url")
    public String picBackgroundUrl;
    @Key("dog_name")
    public String dogName;
    @Key("dog_birthday")
    public String dogBirthday;
    @Key("dog_breed")
    public String dogBreed;
    @Key("is_collected")
    public boolean isCollected;

    @Key
    public List<GuestEntity> items;

    public static class GuestEntity {

        /**
         * This key starts with a capital U, unlike the others.
         */
        @Key("Uuid")
        public String uuid;
        @Key("dog_pic_url")
        public String dogPicUrl;
    }

}
