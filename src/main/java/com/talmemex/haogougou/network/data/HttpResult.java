/*
 * Defines the common response envelope: a message, a ret status code and a typed data payload,
 * plus one concrete subclass per payload type. Each subclass fixes T so that the JSON parser,
 * which fills @Key fields by reflection, can build data as the right entity class instead of an
 * untyped value. A few subclasses also read extra keys from the top level of the response, beside
 * data.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

/**
 * Generic envelope; T is only resolvable for parsing when a subclass names it.
 */
public class HttpResult<T> {

    @Key("msg")
    public String message;
    /**
     * Its runtime type comes from the T bound by the subclass that is being parsed.
     */
    @Key("data")
    public T data;
    /**
     * The status code; isFailed treats any value other than 0 as failure, and an absent key leaves
     * it at 0, which counts as success.
     */
    @Key
    public int ret;

    /**
     * Also returns true for a null result, so a caller can pass whatever parsing produced without
     * a separate null check. For example, ret 0 gives false, while ret 1 or -1 gives true.
     */
    public static <T> boolean isFailed(HttpResult<T> result) {
        return result == null || result.ret != 0;
    }

    /**
     * Every subclass below exists to bind T. After erasure, a plain HttpResult<X> keeps no trace
     * of X, while a named subclass carries X in its superclass signature for the parser to read.
     */
    public final static class FoodEatDogListResult extends HttpResult<FoodEatDogListEntity> {
    }

    public static class FasionStyleListResult extends HttpResult<FasionStyleListEntity> {
    }

    public final static class FasionThemeListResult extends HttpResult<FasionThemeListEntity> {
    }

    public final static class FasionThemeDetailResult extends HttpResult<FasionThemeDetailEntity> {
    }

    public final static class SnackListResult extends HttpResult<SnackListEntity> {
    }

    public final static class LiveWorkListResult extends HttpResult<LiveWorkListEntity> {
    }

    /**
     * StringResult and TestResult bind data to String, for responses whose data is read as text.
     */
    public final static class StringResult extends HttpResult<String> {
    }

    public final static class AccountCreateResult extends HttpResult<AccountCreateEntity> {
    }

    public final static class SnackReportListResult extends HttpResult<SnackReportListEntity> {
    }

    public final static class WorkCommentListResult extends HttpResult<WorkCommentListEntity> {
    }

    public final static class WorkDetailResult extends HttpResult<WorkDetailEntity> {
    }

    public final static class CityListResult extends HttpResult<CityListEntity> {
    }

    public final static class DogTypeListResult extends HttpResult<DogTypeListEntity> {
    }

    public final static class EventListResult extends HttpResult<EventListEntity> {
    }

    public final static class EventDetailResult extends HttpResult<EventDetailEntity> {
    }

    public final static class TestResult extends HttpResult<String> {
    }

    public static class GetZhoubianDogListResult extends HttpResult<ZhoubianDogListEntity> {
    }

    public static class DiaryListEntityResult extends HttpResult<DiaryListEntity> {
    }

    public static class DiscoveryListEntityResult extends HttpResult<DiscoveryListEntity> {
    }

    public static class NewNotiListResult extends HttpResult<NewListEntity> {
    }

    public static class GetMyWangEventListResult extends HttpResult<MyWangEventListEntity> {
    }

    public static class WangCommentListEntityResult extends HttpResult<WangCommentListEntity> {
    }


    /**
     * Adds a count read from the top level of the response, next to msg, data and ret, rather than
     * from inside data.
     */
    public final static class NotiCountResult extends HttpResult<String> {
        @Key
        public int count;
    }

    /**
     * Reads the like count, content, like and collection flags and detail url from the top level
     * of the response, while data is typed as String.
     */
    public final static class DiscoveryDetailResult extends HttpResult<String> {
        @Key("like_count")
        public int likeCount;
        @Key
        public String content;
        @Key
        public boolean is_like;
        @Key
        public boolean is_collection;
        @Key
        public String detail_url;
    }

    public final static class DogProfileResult extends HttpResult<DogProfileEntity> {
    }

    public static class StorePicsResult extends HttpResult<StorePicsEntity> {
    }

    public static class StarredInfoEntityListResult extends HttpResult<StarredInfoListEntity> {
    }

    public static class StarredDogListEntityResult extends HttpResult<StarredDogListEntity> {
    }

    public static class WangDetailEntityResult extends HttpResult<WangDetailEntity> {
    }

    public static class ZhidaoListEntityResult extends HttpResult<ZhidaoListEntity> {
    }

    public static class WenwenListEntityResult extends HttpResult<WenwenListEntity> {
    }

    public static class OtherStyleListResult extends HttpResult<OtherStyleListEntity> {
    }

    public static class LastestDataEntityResult extends HttpResult<AppLastestDataEntity> {
    }

    public static class StoreCommentResult extends HttpResult<StoreCommentListEntity> {
    }

    public static class StyleDetailResult extends HttpResult<StyleDetailEntity> {
    }

    public final static class DogFoodBrandListResult extends HttpResult<DogFoodBrandListEntity> {
    }

    public final static class DogFoodProductListResult extends HttpResult<DogFoodProductListEntity> {
    }

    public static class RuleEntityResult extends HttpResult<RuleEntity> {
    }

    public static class WangEventResult extends HttpResult<WangEventEntity> {
    }

    public final static class OtherDogFoodProductListResult extends HttpResult<OtherDogFoodProductListEntity> {
    }

    public final static class StoreDetailResult extends HttpResult<StoreDetailEntity> {
    }

    public final static class StoreListResult extends HttpResult<StoreListEntity> {
    }

    public final static class StoreCategoryListResult extends HttpResult<StoreCategoryListEntity> {
    }


}
