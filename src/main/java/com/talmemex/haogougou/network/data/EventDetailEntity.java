/*
 * Detail of one store event parsed from the store_event key: store and contact data, coordinates,
 * description, note, website, and start and end dates.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class EventDetailEntity {

    @Key("store_event")
    public EventDetail mEventDetail;

    public static class EventDetail {

        @Key("event_id")
        public long eventId;
        @Key("store_id")
        public long storeId;
        @Key("event_name")
        public String eventName;
        @Key("store_name")
        public String storeName;
        @Key("phone_number")
        public String phoneNumber;
        @Key
        public String address;
        @Key
        public String description;
        /**
         * Coordinates are doubles read straight from the JSON; the dates stay strings and are not
         * parsed here.
         */
        @Key
        public double longitude;
        @Key
        public double latitude;
        @Key("start_date")
        public String startDate;
        @Key
        public String note;
        @Key
        public String website;
        @Key("end_date")
        public String endDate;

    }

}
