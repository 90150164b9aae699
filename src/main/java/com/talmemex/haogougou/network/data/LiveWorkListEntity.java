/*
 * One page of parsed live works with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class LiveWorkListEntity {

    @Key("items")
    public List<LiveWorkEntity> mItems;
    @Key("current_page")
    public int currentPage;
    @Key("total_page")
    public int totalPage;

    /**
     * One work with its author uuid, picture, like and comment counts, like state, time, topic
     * name, dog and description.
     */
    public static class LiveWorkEntity {

        @Key
        public String uuid;
        @Key("work_pic_url")
        public String workPicUrl;
        @Key("work_id")
        public long workId;
        @Key("like_count")
        public int likeCount;
        @Key("comment_count")
        public int commentCount;
        @Key("is_like")
        public boolean isLike;
        /**
         * Filled from create_at, not created_at.
         */
        @Key("create_at")
        public String createdAt;
        @Key("topic_name")
        public String topicName;
        @Key("dog_name")
        public String dogName;
        @Key("dog_pic_url")
        public String dogPicUrl;
        @Key("work_description")
        public String workDescription;

        public String topicId;

    }

}
