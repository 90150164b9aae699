/*
 * Parsed detail of one topic: a page of works with page numbers, the like state and count, status,
 * number, topic name and pictures, and a list of top uuids.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class FasionThemeDetailEntity {

    @Key("items")
    public List<WorkEntity> workEntities;
    @Key("current_page")
    public int currentPage;
    @Key("total_page")
    public int totalPage;
    @Key("is_like")
    public boolean isLike;
    @Key
    public int number;
    @Key("like_count")
    public int likeCount;
    @Key
    public int status;

    @Key("topic_pic_url")
    public String topicPicUrl;
    @Key("topic_name")
    public String topicName;
    @Key
    public String topic_result_pic_url;
    @Key
    public List<String> top_uuids;

    /**
     * One work: its picture url, like count and id.
     */
    public static class WorkEntity {
        @Key("pic_url")
        public String picUrl;
        @Key("work_likes_count")
        public int likeCount;
        @Key("work_id")
        public long workId;
    }

}
