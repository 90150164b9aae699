/*
 * Builds the query-string URLs for the app's backend calls. Each nested class extends BaseUrl,
 * which extends the google-http-client GenericUrl and always carries the caller's uuid. Each
 * constructor passes SERVER_ADDRESS plus a fixed endpoint path to BaseUrl, then fills its @Key
 * fields. GenericUrl writes those fields as query parameters, keyed by the annotation's name or,
 * when none is given, by the Java field name. Some classes also fix parameters the caller cannot
 * choose, such as an app code, a day window or a page size, and a few derive a value from their
 * arguments. Instances share no state apart from the constant address.
 */
package com.talmemex.haogougou.network;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

public class UrlCollections {

    /**
     * Every constructor below concatenates this prefix with its own path, so changing it here
     * retargets every request at once.
     */
    public static final String SERVER_ADDRESS = "https://api.petnearby.example:8080";

    /**
     * Common parent of every URL class in this file. It hands the full encoded URL to GenericUrl
     * for parsing and adds the uuid query parameter that each request carries.
     */
    public static class BaseUrl extends GenericUrl {
        @Key public String uuid;

        public BaseUrl(String encodedUrl, String uuid) {
            super(encodedUrl);
            // Java requires super to run first, so uuid is set after parsing. It still appears in
            // the output because @Key fields are read when the URL string is built.
            this.uuid = uuid;
        }
    }

    /**
     * Account creation request. Only uuid and email come from the caller; the app code and
     * platform type are fixed here, so every account is created with the same two values.
     */
    public static class AccountCreateUrl extends BaseUrl {
        @Key public String email;//邮件地址
        @Key public String appcode;//平台号
        @Key("os_type") public String osType;//平台类型

        public AccountCreateUrl(String uuid, String email) {
            // Each class hard-codes its API version in its path. This one is on v2 while UpdateUrl
            // stays on v1, so a version change has to be made class by class.
            super(SERVER_ADDRESS + "/api/v2/users/create", uuid);
            this.email = email;
            // The same app code literal also appears in UpdateUrl and UpdateProfileUrl; changing
            // it means editing all three places.
            this.appcode = "HGG_NEARBY_ANDROID";
            this.osType = "ANDROID";
        }
    }

    public static class UpdateUrl extends BaseUrl {
        /**
         * The field initializer runs after the BaseUrl constructor returns and before this
         * constructor's body. The value is therefore in place before the URL can be built, even
         * though the constructor never sets it.
         */
        @Key public String appcode = "HGG_NEARBY_ANDROID";

        public UpdateUrl(String uuid) {
            super(SERVER_ADDRESS + "/api/v1/apps/latest", uuid);
        }
    }

    /**
     * Lists store categories filtered by a numeric type from the caller. The int is sent as
     * store_category_type with no range check.
     */
    public static class StoreCategoriesUrl extends BaseUrl {
        @Key("store_category_type")
        public int storeCategoryType;

        public StoreCategoriesUrl(String uuid, int type) {
            super(SERVER_ADDRESS + "/api/v1/store_categories/list", uuid);
            this.storeCategoryType = type;
        }
    }

    /**
     * Paged, location-aware store listing. page and size are passed through unchecked. sort_type
     * is sent as an int here, while OtherDogFoodProductUrl sends a string under the same key.
     */
    public static class StoreListUrl extends BaseUrl {
        @Key("sort_type")
        public int sortType;
        @Key("store_category_code")
        public String categoryCode;
        @Key("city_code")
        public String cityCode;
        @Key
        public int page;
        @Key
        public int size;
        /**
         * One annotation covers both declarators on this line, so latitude and longitude go out as
         * two separate query parameters named after the fields.
         */
        @Key
        public double latitude, longitude;

        public StoreListUrl(String uuid,
                            int sortType,
                            String categoryCode,
                            String cityCode,
                            int page,
                            int size,
                            double latitude,
                            double longitude) {
            // The constructor takes sortType, categoryCode, cityCode, page, size and then the
            // coordinates. SearchUrl and EventUrl order their arguments differently, so each call
            // site must follow its own signature.
            super(SERVER_ADDRESS + "/api/v1/stores/list", uuid);
            this.sortType = sortType;
            this.categoryCode = categoryCode;
            this.cityCode = cityCode;
            this.page = page;
            this.size = size;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Fetches one store by store_id, along with the caller's coordinates as plain query
     * parameters.
     */
    public static class StoreDetailUrl extends BaseUrl {
        @Key("store_id")
        public long storeId;
        @Key
        public double latitude, longitude;

        public StoreDetailUrl(String uuid, long storeId, double latitude, double longitude) {
            super(SERVER_ADDRESS + "/api/v1/stores/detail", uuid);
            this.storeId = storeId;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Creates a store comment from three sub-scores. The overall score is not a constructor
     * argument; the constructor derives it from the three.
     */
    public static class CommentUrl extends BaseUrl {
        @Key("store_id")
        public long storeId;
        @Key("score_service")
        public int scoreService;
        @Key("score_environment")
        public int scoreEnvironment;
        @Key("score_price")
        public int scorePrice;
        @Key("comment")
        public String comment;
        @Key("score")
        public int score;

        public CommentUrl(String uuid,
                          long storeId,
                          int scoreService,
                          int scoreEnvironment,
                          int scorePrice,
                          String comment) {
            super(SERVER_ADDRESS + "/api/v1/store_comments/create", uuid);
            this.storeId = storeId;
            this.scoreService = scoreService;
            this.scoreEnvironment = scoreEnvironment;
            this.scorePrice = scorePrice;
            this.comment = comment;
            // Integer division truncates. Scores 5, 4 and 4 give 13 / 3 = 4, and 5, 5 and 4 give
            // 14 / 3 = 4, so the sent score is the average rounded down.
            this.score = (scoreService + scoreEnvironment + scorePrice) / 3;
        }
    }

    /**
     * Keyword store search. Its constructor takes latitude and longitude before page and size, the
     * reverse of StoreListUrl.
     */
    public static class SearchUrl extends BaseUrl {
        @Key
        public String keyword;
        @Key("city_code")
        public String cityCode;
        @Key
        public int page;
        @Key
        public int size;
        @Key
        public double latitude, longitude;

        public SearchUrl(String uuid,
                         String keyword,
                         String cityCode,
                         double latitude,
                         double longitude,
                         int page,
                         int size) {
            super(SERVER_ADDRESS + "/api/v1/stores/search", uuid);
            this.keyword = keyword;
            this.cityCode = cityCode;
            this.page = page;
            this.size = size;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Declares no fields of its own, so the request carries only uuid.
     */
    public static class CityListUrl extends BaseUrl {
        public CityListUrl(String uuid) {
            super(SERVER_ADDRESS + "/api/v1/cities/list", uuid);
        }
    }

    /**
     * Profile update. sex and breed are ints and birthday is a string the caller formats, all sent
     * unchanged. The app code is fixed, as in AccountCreateUrl.
     */
    public static class UpdateProfileUrl extends BaseUrl {
        @Key
        public String name;
        @Key
        public int sex;
        @Key
        public String birthday;
        @Key
        public int breed;
        @Key
        public String appcode;

        public UpdateProfileUrl(String uuid, String name, int sex, String birthday, int breed) {
            super(SERVER_ADDRESS + "/api/v1/dogs/update", uuid);
            this.name = name;
            this.sex = sex;
            this.birthday = birthday;
            this.breed = breed;
            this.appcode = "HGG_NEARBY_ANDROID";
        }
    }

    /**
     * Paged diary list. HealthCardUrl further down targets this same path with the same keys.
     */
    public static class DiaryUrl extends BaseUrl {
        @Key
        public int page;
        @Key
        public int size;

        public DiaryUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/diaries/list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Paged list on the v2 questions path, sending only page and size besides uuid.
     */
    public static class WenwenUrl extends BaseUrl {
        @Key
        public int page;
        @Key
        public int size;

        public WenwenUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/questions/list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    public static class FeedbackUrl extends BaseUrl {
        @Key
        String content;

        public FeedbackUrl(String uuid, String content) {
            super(SERVER_ADDRESS + "/api/v1/feed_backs/create", uuid);
            this.content = content;
        }
    }

    /**
     * Breed list request that sends only uuid.
     */
    public static class DogTypeUrl extends BaseUrl {
        public DogTypeUrl(String uuid) {
            super(SERVER_ADDRESS + "/api/v1/dogs/breeds", uuid);
        }
    }

    public static class StorePicUrl extends BaseUrl {
        @Key
        public long store_id;

        public StorePicUrl(String uuid, long storeId) {
            super(SERVER_ADDRESS + "/api/v1/stores/images", uuid);
            this.store_id = storeId;
        }
    }

    /**
     * Paged comments for one store, keyed by store_id.
     */
    public static class StoreCommentListUrl extends BaseUrl {
        @Key("store_id")
        public long storeId;
        @Key
        public int page;
        @Key
        public int size;

        public StoreCommentListUrl(String uuid, long storeId, int page, int size) {
            super(SERVER_ADDRESS + "/api/v1/store_comments/list", uuid);
            this.storeId = storeId;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Removes a comment by comment_id. The class only holds the URL; the HTTP method is chosen by
     * the code that sends it.
     */
    public static class RemoveCommentUrl extends BaseUrl {
        @Key("comment_id")
        public long commentId;

        public RemoveCommentUrl(String uuid, long commentId) {
            super(SERVER_ADDRESS + "/api/v1/store_comments/del", uuid);
            this.commentId = commentId;
        }
    }

    public static class AddStoreUrl extends BaseUrl {
        @Key("store_name")
        public String storeName;
        @Key("address")
        public String address;
        @Key("phone_number")
        public String phoneNumber;
        @Key("description")
        public String description;
        @Key("store_category_code")
        public String categoryCode;

        public AddStoreUrl(String uuid,
                           String storeName,
                           String address,
                           String phoneNumber,
                           String description,
                           String categoryCode) {
            super(SERVER_ADDRESS + "/api/v1/stores/create", uuid);
            this.storeName = storeName;
            this.address = address;
            this.phoneNumber = phoneNumber;
            this.description = description;
            this.categoryCode = categoryCode;
        }
    }

    /**
     * Reports the caller's coordinates; only uuid and the two coordinates are sent.
     */
    public static class UploadPositionUrl extends BaseUrl {
        @Key
        public double latitude, longitude;

        public UploadPositionUrl(String uuid, double latitude, double longitude) {
            super(SERVER_ADDRESS + "/api/v2/dogs/position", uuid);
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Nearby dog list with paging. days is not a constructor argument.
     */
    public static class ZhoubianDogListUrl extends BaseUrl {
        @Key
        public double latitude, longitude;
        @Key
        public int days;
        @Key
        public int page, size;

        public ZhoubianDogListUrl(String uuid, double latitude, double longitude, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/dogs/list", uuid);
            this.latitude = latitude;
            this.longitude = longitude;
            // Fixed 30-day window: every request sends days=30, so changing the lookback means
            // editing this line.
            this.days = 30;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * The constructor names its paging arguments pageIndex and pageSize, but they fill the page
     * and size keys like every other paged class.
     */
    public static class SearchDogUrl extends BaseUrl {
        @Key
        public String keyword;
        @Key
        public int page;

        @Key
        public int size;

        @Key
        public double latitude, longitude;

        public SearchDogUrl(String uuid, String keyword, double latitude, double longitude, int pageIndex, int pageSize) {
            super(SERVER_ADDRESS + "/api/v2/dogs/search", uuid);
            this.keyword = keyword;
            this.page = pageIndex;
            this.size = pageSize;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Sets the collect flag on a style. The int goes out as is_collect unchanged, with no check
     * that it is 0 or 1.
     */
    public static class StyleFavoriteUrl extends BaseUrl {
        @Key
        public long model_id;

        @Key
        public int is_collect;

        public StyleFavoriteUrl(String uuid, long modelId ,int collect) {
            super(SERVER_ADDRESS + "/api/v2/model/collect", uuid);
            this.model_id = modelId;

            this.is_collect = collect;
        }
    }

    /**
     * Same shape as StyleFavoriteUrl on the like path: a model_id plus a caller-supplied flag sent
     * as is_like.
     */
    public static class StyleLikeUrl extends BaseUrl {
        /**
         * 款式主键
         */
        @Key
        public long model_id;

        /**
         * 是否喜欢
         */
        @Key
        public int is_like;

        public StyleLikeUrl(String uuid, long modelId, int isLike) {
            super(SERVER_ADDRESS + "/api/v2/model/like", uuid);
            this.model_id = modelId;
            this.is_like = isLike;
        }
    }

    /**
     * Fetches one style by model_id; the key comes from the field name.
     */
    public static class StyleDetailUrl extends BaseUrl {
        /**
         * 款式主键
         */
        @Key
        public long model_id;

        public StyleDetailUrl(String uuid, long modelId) {
            super(SERVER_ADDRESS + "/api/v2/model/detail", uuid);
            this.model_id = modelId;
        }
    }

    /**
     * Paged, location-aware style list. The constructor takes the coordinates before page and
     * size.
     */
    public static class FasionStyleListUrl extends BaseUrl {
        @Key
        public int page, size;
        @Key
        public double latitude, longitude;

        public FasionStyleListUrl(String uuid, double latitude, double longitude, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/model/list", uuid);
            this.latitude = latitude;
            this.longitude = longitude;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Requests a profile for another uuid. That uuid goes out as visited_uuid next to the caller's
     * own uuid.
     */
    public static class DogProfileUrl extends BaseUrl {
        @Key("visited_uuid")
        public String dogUUID;

        @Key
        public int size;

        public DogProfileUrl(String uuid, String dogUUID) {
            super(SERVER_ADDRESS + "/api/v2/profile/detail", uuid);
            this.dogUUID = dogUUID;
            // Constant size of 20 with no page key, so every request asks for the same single
            // batch size.
            this.size = 20;
        }
    }

    /**
     * Lists styles for one store. The key store_id comes from the field name.
     */
    public static class OtherStyleListUrl extends BaseUrl {
        @Key
        public long store_id;

        public OtherStyleListUrl(String uuid, long storeId) {
            super(SERVER_ADDRESS + "/api/v2/model/other_list", uuid);
            this.store_id = storeId;
        }
    }

    /**
     * Sends the caller's time string as comment_time on the comment count path. No format or null
     * check is done here.
     */
    public static class NotiUrl extends BaseUrl {
        @Key
        public String comment_time;

        public NotiUrl(String uuid, String time) {
            super(SERVER_ADDRESS + "/api/v2/comment/count", uuid);
            this.comment_time = time;
        }
    }

    /**
     * Paged request on the new_list path, taking the same comment_time string as NotiUrl plus page
     * and size.
     */
    public static class NewListUrl extends BaseUrl {
        @Key
        public String comment_time;
        @Key
        public int page;
        @Key
        public int size;

        public NewListUrl(String uuid, String time, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/comment/new_list", uuid);
            this.comment_time = time;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * The fields are assigned without this., which works because the parameters are named id and
     * isFav and do not shadow them.
     */
    public static class DiscoveryCollectUrl extends BaseUrl {
        @Key
        public long discover_id;
        @Key
        public int is_collect;

        public DiscoveryCollectUrl(String uuid, long id, int isFav) {
            super(SERVER_ADDRESS + "/api/v2/discover/collect", uuid);
            discover_id = id;
            is_collect = isFav;
        }
    }

    /**
     * Paged discover list, sending page and size only.
     */
    public static class DiscoveryUrl extends BaseUrl {
        @Key
        public int page, size;

        public DiscoveryUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/discover/list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Fetches one discover item by discover_id.
     */
    public static class DiscoveryDetailUrl extends BaseUrl {
        @Key
        public long discover_id;

        public DiscoveryDetailUrl(String uuid, long discoveryId) {
            super(SERVER_ADDRESS + "/api/v2/discover/detail", uuid);
            this.discover_id = discoveryId;
        }
    }

    /**
     * The like flag is not a parameter here: is_like is always 1, so this class cannot send any
     * other value. StyleLikeUrl and ThemeLikeUrl take the flag from the caller instead.
     */
    public static class DiscoveryLikeUrl extends BaseUrl {
        @Key
        public long discover_id;
        @Key
        public int is_like;

        public DiscoveryLikeUrl(String uuid, long id) {
            super(SERVER_ADDRESS + "/api/v2/discover/like", uuid);
            discover_id = id;
            is_like = 1;
        }
    }

    /**
     * Paged request on the discover collect_list path.
     */
    public static class CollectStarListUrl extends BaseUrl {

        @Key
        public int page, size;

        public CollectStarListUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/discover/collect_list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Same page and size shape as CollectStarListUrl, but on the profile collect_list path.
     */
    public static class DogStarredListUrl extends BaseUrl {

        @Key
        public int page, size;

        public DogStarredListUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/profile/collect_list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Paged works list and the parent of DogWorkListUrl, which reuses this path and these keys.
     * The constructor takes page before size even though the fields are declared size first.
     */
    public static class LiveWorkUrl extends BaseUrl {
        @Key
        public int size;

        @Key
        public int page;

        public LiveWorkUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/works/list", uuid);
            this.size = size;
            this.page = page;
        }
    }

    public static class FasionThemeUrl extends BaseUrl {

        @Key
        int page;
        @Key
        int size;


        /**
         * Topic list on v2. FasionThemeDetailUrl uses the v3 topics path.
         */
        public FasionThemeUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/topics/list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Topic detail on the v3 path. It adds paging and a free-form type string, passed through
     * unchanged.
     */
    public static class FasionThemeDetailUrl extends BaseUrl {

        @Key("topic_id")
        public long topicId;
        @Key
        public int page;
        @Key
        public int size;
        @Key
        public String type;

        public FasionThemeDetailUrl(String uuid, long topicId, int page, int size, String type) {
            super(SERVER_ADDRESS + "/api/v3/topics/detail", uuid);
            this.topicId = topicId;
            this.page = page;
            this.size = size;
            this.type = type;
        }
    }

    /**
     * Takes only uuid. size 10 and category 1 come from field initializers, so each request sends
     * exactly those values.
     */
    public static class SnackReportUrl extends BaseUrl {
        @Key
        int size = 10;

        @Key
        int category = 1;

        public SnackReportUrl(String uuid) {
            super(SERVER_ADDRESS + "/api/v1/snack/report", uuid);
        }
    }

    /**
     * Sends targetUUID as visited_uuid to the guest create path, the same key DogProfileUrl uses.
     */
    public static class CreateGuestUrl extends BaseUrl {
        @Key("visited_uuid")
        public String targetUUID;

        public CreateGuestUrl(String uuid, String targetUUID) {
            super(SERVER_ADDRESS + "/api/v2/guest/create", uuid);
            this.targetUUID = targetUUID;
        }
    }

    public static class CreateWangCommentUrl extends BaseUrl {
        @Key
        public long wang_id;

        @Key
        public String comment;

        public CreateWangCommentUrl(String uuid, long wangId, String comment) {
            super(SERVER_ADDRESS + "/api/v2/wang_comments/create", uuid);
            this.wang_id = wangId;
            this.comment = comment;
        }
    }

    /**
     * Paged comments for one wang_id.
     */
    public static class WangCommentListUrl extends BaseUrl {
        @Key
        public long wang_id;

        @Key
        public int page;

        @Key
        public int size;

        public WangCommentListUrl(String uuid, long wangId, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/wang_comments/list", uuid);

            this.wang_id = wangId;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * The only parameter besides uuid is previous_uuid, passed through unchanged.
     */
    public static class GetWangEventUrl extends BaseUrl {
        @Key
        public String previous_uuid;

        public GetWangEventUrl(String uuid, String previous_uuid) {
            super(SERVER_ADDRESS + "/api/v2/wang/get", uuid);

            // The constructor parameter has the same name as the field, so the this. qualifier is
            // what makes this assignment reach the field.
            this.previous_uuid = previous_uuid;
        }
    }

    /**
     * Paged list on the wang list path, using the same comment_time string parameter as
     * NewListUrl.
     */
    public static class GetMyWangEventUrl extends BaseUrl {
        @Key
        public String comment_time;

        @Key
        public int page;

        @Key
        public int size;

        public GetMyWangEventUrl(String uuid, String time, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/wang/list", uuid);
            this.comment_time = time;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Single-parameter request on the wang delete path, keyed by the field name wang_id.
     */
    public static class DeleteWangUrl extends BaseUrl {
        @Key
        public long wang_id;

        public DeleteWangUrl(String uuid, long wangId) {
            super(SERVER_ADDRESS + "/api/v2/wang/delete", uuid);
            this.wang_id = wangId;
        }
    }

    /**
     * Same single wang_id shape as DeleteWangUrl, but on the return path.
     */
    public static class ReleaseWangUrl extends BaseUrl {
        @Key
        public long wang_id;

        public ReleaseWangUrl(String uuid, long wangId) {
            super(SERVER_ADDRESS + "/api/v2/wang/return", uuid);
            this.wang_id = wangId;
        }
    }

    /**
     * Same single wang_id shape, on the detail path.
     */
    public static class MyWangEventDetailUrl extends BaseUrl {
        @Key
        public long wang_id;

        public MyWangEventDetailUrl(String uuid, long wangId) {
            super(SERVER_ADDRESS + "/api/v2/wang/detail", uuid);

            this.wang_id = wangId;
        }
    }

    /**
     * The target dog goes out as collected_uuid, separate from the caller's uuid. The collected
     * int is sent as is_collect with no range check.
     */
    public static class CollectDogUrl extends BaseUrl {

        @Key("collected_uuid")
        public String collectedUUID;

        @Key("is_collect")
        public int isCollected;

        public CollectDogUrl(String uuid, String collectedUUID, int collected) {
            super(SERVER_ADDRESS + "/api/v2/profile/collect", uuid);

            this.collectedUUID = collectedUUID;
            this.isCollected = collected;
        }
    }

    /**
     * Fetches one work by work_id.
     */
    public static class WorkDetailUrl extends BaseUrl {
        @Key("work_id")
        public long workId;

        public WorkDetailUrl(String uuid, long workId) {
            super(SERVER_ADDRESS + "/api/v2/works/detail", uuid);

            this.workId = workId;
        }
    }

    /**
     * Paged comments for one work_id.
     */
    public static class WorkCommentListUrl extends BaseUrl {
        @Key("work_id")
        public long workId;

        @Key
        public int page;

        @Key
        public int size;

        public WorkCommentListUrl(String uuid, long workId, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/work_comments/list", uuid);

            this.workId = workId;
            this.page = page;
            this.size = size;
        }
    }

    public static class WorkCommentCreateUrl extends BaseUrl {
        @Key("work_id")
        public long workId;

        @Key("content")
        public String content;

        public WorkCommentCreateUrl(String uuid, long workId, String content) {
            super(SERVER_ADDRESS + "/api/v2/work_comments/create", uuid);

            this.workId = workId;
            this.content = content;
        }
    }

    /**
     * Sends the caller's flag as is_like for one work, with no check that it is 0 or 1.
     */
    public static class WorkLikeUrl extends BaseUrl {
        @Key("work_id")
        public long workId;

        @Key("is_like")
        public int isLike;

        public WorkLikeUrl(String uuid, long workId, int islike) {
            super(SERVER_ADDRESS + "/api/v2/works/like", uuid);

            this.workId = workId;
            this.isLike = islike;
        }
    }

    public static class WorkDeleteUrl extends BaseUrl {
        @Key
        public long work_id;

        public WorkDeleteUrl(String uuid, long workId) {
            super(SERVER_ADDRESS + "/api/v2/works/delete", uuid);
            this.work_id = workId;
        }
    }

    /**
     * Reuses LiveWorkUrl's path and paging through super(uuid, page, size), then adds
     * visited_uuid. The subclass field goes into the query next to the inherited page, size and
     * uuid.
     */
    public static class DogWorkListUrl extends LiveWorkUrl {
        @Key("visited_uuid")
        public String dogUUID;

        public DogWorkListUrl(String uuid, String dogUUID, int page, int size) {
            super(uuid, page, size);
            this.dogUUID = dogUUID;
        }
    }

    /**
     * Brand list request that sends only uuid.
     */
    public static class DogFoodBrandUrl extends BaseUrl {
        public DogFoodBrandUrl(String uuid) {
            super(SERVER_ADDRESS + "/api/v1/brand/list", uuid);
        }
    }

    /**
     * Lists foods for one brand_id.
     */
    public static class DogFoodProductUrl extends BaseUrl {

        @Key("brand_id")
        public long brandId;

        public DogFoodProductUrl(String uuid, long brandId) {
            super(SERVER_ADDRESS + "/api/v1/food/list", uuid);
            this.brandId = brandId;
        }
    }

    /**
     * Fetches a count for one food_id on the fed count path.
     */
    public static class GetDogFoodEatCountUrl extends BaseUrl {

        @Key("food_id")
        public long foodId;

        public GetDogFoodEatCountUrl(String uuid, long foodId) {
            super(SERVER_ADDRESS + "/api/v1/fed/count", uuid);

            this.foodId = foodId;
        }
    }

    /**
     * Paged dog list for one food_id.
     */
    public static class FoodEatDogListUrl extends BaseUrl {

        @Key("food_id")
        public long foodId;

        @Key
        public int page;

        @Key
        public int size;

        public FoodEatDogListUrl(String uuid, long foodId, int page, int size) {
            super(SERVER_ADDRESS + "/api/v1/fed/dogs", uuid);

            this.foodId = foodId;
            this.page = page;
            this.size = size;
        }
    }

    /**
     * Creates a brand from a name string sent as brand_name.
     */
    public static class CreateBrandUrl extends BaseUrl {
        @Key("brand_name")
        public String brandName;

        public CreateBrandUrl(String uuid, String brandName) {
            super(SERVER_ADDRESS + "/api/v1/brand/create", uuid);

            this.brandName = brandName;
        }
    }

    /**
     * Creates a food under brand_id, with its name sent as food_name.
     */
    public static class CreateDogFoodUrl extends BaseUrl {
        @Key("brand_id")
        public long brandId;

        @Key("food_name")
        public String dogFoodName;

        public CreateDogFoodUrl(String uuid, long brandId, String dogFoodName) {
            super(SERVER_ADDRESS + "/api/v1/food/create", uuid);

            this.brandId = brandId;
            this.dogFoodName = dogFoodName;
        }
    }

    /**
     * Food report with nine values. Parameters are matched by position, and three are named
     * differently from their fields (breath to badBreath, feces_dilute to fecesDilute, feces_stink
     * to fecesStink), so a call must follow the signature order exactly.
     */
    public static class UploadDogFoodUrl extends BaseUrl {

        @Key("food_id")
        public long dogFoodId;

        @Key("is_love")
        public int isLove;

        @Key
        public int hair;

        @Key("bad_breath")
        public int badBreath;

        @Key("feces_dilute")
        public int fecesDilute;

        @Key("feces_stink")
        public int fecesStink;

        @Key("dog_status")
        public String dogStatus;

        @Key("dog_weight")
        public int dogWeight;

        @Key("dog_age")
        public int dogAge;

        public UploadDogFoodUrl(
                String uuid,
                long foodId,
                int isLove,
                int hair,
                int breath,
                int feces_dilute,
                int feces_stink,
                String dogStatus,
                int dogWeight,
                int dogAge) {
            super(SERVER_ADDRESS + "/api/v1/fed/create", uuid);

            this.dogFoodId = foodId;
            this.isLove = isLove;
            this.hair = hair;
            this.badBreath = breath;
            this.fecesDilute = feces_dilute;
            this.fecesStink = feces_stink;
            this.dogStatus = dogStatus;
            this.dogWeight = dogWeight;
            this.dogAge = dogAge;
        }
    }

    /**
     * Paged snack list; both fields are package-private but still sent.
     */
    public static class SnackListUrl extends BaseUrl {

        @Key
        int page;

        @Key
        int size;

        /**
         * @param size 页大小
         */
        public SnackListUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v1/snack/list", uuid);

            this.page = page;
            this.size = size;
        }
    }

    public static class CreateSnackUrl extends BaseUrl {
        @Key("snack_name")
        public String snackName;

        @Key("is_love")
        public int isLove;

        @Key("is_good_skin")
        int isGoodSkin;

        @Key("is_good_stomach")
        int isGoodStomach;

        @Key("is_good_calcium")
        int isGoodCalcium;

        @Key("is_good_mouth")
        int isGoodMouth;

        @Key("is_have_other")
        int isHaveOther;

        @Key("dog_status")
        String dogStatus;

        @Key("dog_weight")
        int dogWeight;

        @Key("dog_age")
        int dogAge;

        public CreateSnackUrl(String uuid, String snackName,
                              int isLove,
                              int isGoodSkin,
                              int isGoodStomach,
                              int isGoodCalcium,
                              int isGoodMouth,
                              int isHaveOther,
                              String dogStatus,
                              int dogWeight,
                              int dogAge) {
            super(SERVER_ADDRESS + "/api/v1/snack/create", uuid);

            this.snackName = snackName;
            this.isLove = isLove;
            this.isGoodSkin = isGoodSkin;
            this.isGoodStomach = isGoodStomach;
            this.isGoodCalcium = isGoodCalcium;
            this.isGoodMouth = isGoodMouth;
            this.isHaveOther = isHaveOther;
            this.dogStatus = dogStatus;
            this.dogWeight = dogWeight;
            this.dogAge = dogAge;
        }
    }

    /**
     * Takes one upRate and derives both keys. 1 gives up_rate=1 and down_rate=0; any other value,
     * such as 0 or 2, gives up_rate=0 and down_rate=1, so some value is always sent as a vote.
     */
    public static class SnackRateUrl extends BaseUrl {
        //1和0不能同时为1
        @Key("snack_id")
        public long snackId;

        @Key("up_rate")
        public int upRate;

        @Key("down_rate")
        public int downRate;

        public SnackRateUrl(String uuid, long snackId, int upRate) {
            super(SERVER_ADDRESS + "/api/v1/snack/rate", uuid);
            this.snackId = snackId;

            if (upRate == 1) {
                this.upRate = 1;
                this.downRate = 0;
            } else {
                this.upRate = 0;
                this.downRate = 1;
            }
        }
    }

    /**
     * Maps the int sort argument to a string: 0 sends sort_type=DATE, while 1, 2 or -1 all send
     * COUNT. It shares its path with SameDogFoodProductUrl, which only adds breed_id.
     */
    public static class OtherDogFoodProductUrl extends BaseUrl {
        @Key
        public int page;

        @Key
        public int size;

        @Key
        public String sort_type;

        /**
         * @param sortType 排序类型，0按时间，其他按数量
         */
        public OtherDogFoodProductUrl(String uuid, int page, int size, int sortType) {
            super(SERVER_ADDRESS + "/api/v2/fed/report", uuid);

            this.page = page;
            this.size = size;

            if (sortType == 0) {
                this.sort_type = "DATE";
            } else {
                this.sort_type = "COUNT";
            }
        }
    }

    /**
     * Same path and sort mapping as OtherDogFoodProductUrl, plus breed_id. That key is a long
     * here, while UpdateProfileUrl sends breed as an int.
     */
    public static class SameDogFoodProductUrl extends BaseUrl {
        @Key("breed_id")
        public long breedId;

        @Key
        public int page;

        @Key
        public int size;

        @Key
        public String sort_type;

        /**
         * @param breedId  品种id
         * @param sortType 排序类型，0按时间，其他按数量
         */
        public SameDogFoodProductUrl(String uuid, long breedId, int page, int size, int sortType) {
            super(SERVER_ADDRESS + "/api/v2/fed/report", uuid);

            this.breedId = breedId;

            this.page = page;
            this.size = size;

            if (sortType == 0) {
                this.sort_type = "DATE";
            } else {
                this.sort_type = "COUNT";
            }
        }
    }

    /**
     * Identical path and keys to DiaryUrl, so both produce the same URL for the same arguments.
     */
    public static class HealthCardUrl extends BaseUrl {
        @Key
        public int page;

        @Key
        public int size;

        public HealthCardUrl(String uuid, int page, int size) {
            super(SERVER_ADDRESS + "/api/v2/diaries/list", uuid);
            this.page = page;
            this.size = size;
        }
    }

    /**
     * topic_id is an int here, while FasionThemeDetailUrl and ThemeLikeUrl carry it as a long. Ids
     * above Integer.MAX_VALUE cannot be passed through this class.
     */
    public static final class EventRuleUrl extends BaseUrl {
        @Key("topic_id")
        public int topicId;

        public EventRuleUrl(String uuid, int id) {
            super(SERVER_ADDRESS + "/api/v3/topics/rule", uuid);
            this.topicId = id;
        }
    }

    /**
     * type is a free string passed through unchanged. The pageIndex and pageSize arguments fill
     * page and size.
     */
    public static final class ZhidaoUrl extends BaseUrl {

        @Key
        public String type;

        @Key
        public int page;

        @Key
        public int size;

        public ZhidaoUrl(String uuid, String type, int pageIndex, int pageSize) {
            super(SERVER_ADDRESS + "/api/v2/repositories/list", uuid);

            this.page = pageIndex;
            this.size = pageSize;
            this.type = type;
        }
    }

    /**
     * Events by city, type and location. The constructor takes cityCode, eventType, page and size
     * before the coordinates, unlike StoreListUrl and SearchUrl.
     */
    public static class EventUrl extends BaseUrl {
        @Key("city_code")
        public String cityCode;

        @Key("event_type")
        public int eventType;

        @Key
        public double latitude;

        @Key
        public double longitude;

        @Key
        public int page;

        @Key
        public int size;

        public EventUrl(String uuid, String cityCode, int eventType, int page, int size, double latitude, double longitude) {
            super(SERVER_ADDRESS + "/api/v1/store_events/loc", uuid);
            this.cityCode = cityCode;
            this.eventType = eventType;
            this.page = page;
            this.size = size;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Fetches one event by event_id on the store_events detail path.
     */
    public static class EventDetailUrl extends BaseUrl {

        @Key("event_id")
        public long eventId;

        public EventDetailUrl(String uuid, long eventId) {
            super(SERVER_ADDRESS + "/api/v1/store_events/detail", uuid);
            this.eventId = eventId;
        }
    }

    /**
     * Passes the caller's flag through as is_like for one topic, as StyleLikeUrl does, rather than
     * always sending 1 like DiscoveryLikeUrl.
     */
    public static class ThemeLikeUrl extends BaseUrl {
        @Key("topic_id")
        public long topicId;

        @Key("is_like")
        public int isLike;

        public ThemeLikeUrl(String uuid, long topicId, int isLike) {
            super(SERVER_ADDRESS + "/api/v2/topics/like", uuid);

            this.topicId = topicId;
            this.isLike = isLike;
        }
    }
}
