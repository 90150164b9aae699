/*
 * One page of parsed comment notices, each sortable by its comment time.
 */
package com.talmemex.haogougou.network.data;

import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Key;

import java.util.List;

public class NewListEntity {

    @Key
    public List<NewEntity> items;
    @Key
    public int current_page;
    @Key
    public int total_page;

    public static class NewEntity implements Comparable<NewEntity> {

        @Key
        public String dog_pic_url;
        @Key
        public long work_id;
        @Key
        public String work_pic_url;
        @Key
        public String comment_uuid;
        @Key
        public String content;
        @Key
        public String comment_time;
        @Key
        public String dog_name;
        @Key
        public boolean is_like;

        // newest first
        @Override
        public int compareTo(NewEntity entity) {
            // Subtracts the values Utils.getTime gives and negates the sign. Times 2000 and 1000
            // give a delay of 1000 and a result of -1, so the later one sorts first. Long.signum
            // avoids casting a long difference to int.
            long delay = Utils.getTime(comment_time) - Utils.getTime(entity.comment_time);
            return -Long.signum(delay);
        }
    }

}
