/*
 * One page of store events parsed under the store_events key, with the total page count inside
 * that wrapper.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class EventListEntity {

    @Key("store_events")
    public EventWrapper storeEvents;

    public static class EventWrapper {
        @Key("total_page")
        public int totalPage;
        @Key
        public List<EventEntity> items;
    }

    /**
     * One event with its store, contact data and coordinates.
     */
    public static class EventEntity {

        @Key("event_name")
        public String eventName;
        @Key("store_id")
        public long storeId;
        @Key("store_name")
        public String storeName;
        @Key("event_id")
        public long eventId;
        @Key
        public double latitude;
        /**
         * Distance arrives as an int, unlike the coordinates, which are doubles.
         */
        @Key
        public int distance;
        @Key("phone_number")
        public String phoneNumber;
        @Key
        public String address;
        @Key
        public double longitude;

    }

}
