/*
 * One page of parsed topics with current and total page numbers.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

import java.util.List;

public class FasionThemeListEntity {

    @Key("items")
    public List<FasionThemeEntity> mFasionThemeList;
    @Key("current_page")
    public int currentPage;
    @Key("total_page")
    public int totalPage;

    /**
     * One topic: number, id, release time as a string, name, picture url and description.
     */
    public static class FasionThemeEntity {
        @Key
        public int number;
        @Key("topic_id")
        public long topicId;
        @Key("release_at")
        public String releaseAt;
        @Key("topic_name")
        public String topicName;
        @Key("pic_url")
        public String picUrl;
        @Key
        public String description;
    }

}
