/*
 * Gathers the app's backend calls into static methods that share one device id and two HTTP
 * stacks. Most methods build a query-URL object from UrlCollections, with getUUID() as the first
 * argument, and hand it to the generic executeHttpGetRequest. That method runs a GET through one
 * shared Google HTTP client request factory and parses the JSON body into the requested result
 * class, or returns null on any failure. Uploads that carry files or long text instead build a
 * multipart POST with a new Apache HttpClient per call. Those return the server's "ret" field, the
 * HTTP status, or -1. Every call blocks on network I/O in the calling thread, and initContext must
 * run before anything that reads the static context.
 */
package com.talmemex.haogougou.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmemex.haogougou.network.UrlCollections.*;
import com.talmemex.haogougou.network.data.DogCountHttpResult;
import com.talmemex.haogougou.network.data.HttpResult.*;
import com.talmemex.haogougou.utils.L;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Maps;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

	/**
	 * When true, the static block below sets the java.util.logging logger named after
	 * HttpTransport to CONFIG, the level at which the Google HTTP client writes its request and
	 * response logs.
	 */
	static final boolean DEBUG = true;
	/**
	 * Resolves to the simple name of the Google HttpTransport class, "HttpTransport", and serves
	 * as the tag for every android.util.Log call here, including the isLoggable check in the int
	 * POST helper.
	 */
	final static String TAG = HttpTransport.class.getSimpleName();
	/**
	 * Assigned in initContext. A no-argument Handler binds to the Looper of the thread that
	 * creates it, so initContext has to be called on a thread that has a Looper, such as the main
	 * thread.
	 */
	static Handler sHandler;

	static {
		if (DEBUG) {
			Logger logger = Logger.getLogger(HttpTransport.class.getName());
			logger.setLevel(Level.CONFIG);
		}
	}

	/**
	 * Read by getUUID and isNetworkAvailable. It stays null until initContext runs, and both of
	 * those methods dereference it without a check.
	 */
	public static Context sContext;

	/**
	 * Must run before every public request method except getLastestVersion and the public
	 * multipart executeHttpPostRequest, because all the others call getUUID.
	 */
	public static void initContext(Context context) {
		sContext = context;
		sHandler = new Handler();
	}

	/**
	 * Shows the pattern the query methods share: the device id from getUUID goes first into the
	 * URL object, and the call returns whatever executeHttpGetRequest produced, which is null when
	 * sending or parsing failed.
	 */
	public static AccountCreateResult createAccount(String name) {
		AccountCreateUrl url = new AccountCreateUrl(getUUID(), name);
		AccountCreateResult statusEntity = executeHttpGetRequest(url,
				AccountCreateResult.class);
		return statusEntity;
	}

	/**
	 * The type value is passed through to StoreCategoriesUrl unchanged. Its meaning is defined by
	 * that class and the server, not here.
	 */
	public static StoreCategoryListResult getStoreCategoryList(int type) {
		StoreCategoriesUrl url = new StoreCategoriesUrl(getUUID(), type);
		StoreCategoryListResult result = executeHttpGetRequest(url, StoreCategoryListResult.class);
		return result;
	}

	public static CityListResult getCityList() {
		CityListUrl url = new CityListUrl(getUUID());
		CityListResult result = executeHttpGetRequest(url, CityListResult.class);
		return result;
	}

	/**
	 * Pagination and coordinates go straight into StoreListUrl in the same order as this method's
	 * parameters. The result type is shared with getSearchStoreListResult, so both parse the same
	 * response shape.
	 */
	public static StoreListResult getArroundStore(int sortType, String categoryCode, String cityCode,
			int page,int size,double latitude,double longitude) {
		StoreListUrl url = new StoreListUrl(getUUID(), sortType, categoryCode,cityCode,page,size,latitude,longitude);
		StoreListResult result = executeHttpGetRequest(url, StoreListResult.class);
		return result;
	}

	/**
	 * Same flow as the store query, with EventUrl taking cityCode and eventType ahead of the
	 * paging and location values.
	 */
	public static EventListResult getArroundEvent(String cityCode, int eventType,
			int page,int pageSize,double latitude,double longitude) {
		EventUrl url = new EventUrl(getUUID(), cityCode, eventType,page,pageSize,latitude,longitude);
		EventListResult result = executeHttpGetRequest(url, EventListResult.class);
		return result;
	}

	public static EventDetailResult getEventDetail(long id) {
		EventDetailUrl url = new EventDetailUrl(getUUID(), id);
		EventDetailResult result = executeHttpGetRequest(url, EventDetailResult.class);
		return result;
	}

	public static StoreDetailResult getStoreDetail(long id, double latitude, double longitude) {
		StoreDetailUrl url = new StoreDetailUrl(getUUID(), id, latitude, longitude);
		StoreDetailResult result = executeHttpGetRequest(url, StoreDetailResult.class);
		return result;
	}

	/**
	 * Page and size are forwarded as given; nothing here checks them against zero or negative
	 * values.
	 */
	public static FasionThemeListResult getFasionThemeList(int page, int size) {
		FasionThemeUrl url = new FasionThemeUrl(getUUID(), page, size);
		FasionThemeListResult result = executeHttpGetRequest(url,
				FasionThemeListResult.class);
		return result;

	}

	public static FasionThemeDetailResult getFasionThemeDetail(long topicId, int page,
			int size, String orderBy) {
		FasionThemeDetailUrl url = new FasionThemeDetailUrl(
				getUUID(), topicId, page, size, orderBy);
		FasionThemeDetailResult result = executeHttpGetRequest(
				url, FasionThemeDetailResult.class);
		return result;

	}

	public static SnackListResult getSnackList(int page, int size) {
		SnackListUrl url = new SnackListUrl(getUUID(), page, size);
		SnackListResult result = executeHttpGetRequest(url, SnackListResult.class);
		return result;
	}

	public static SnackReportListResult getSnackReport() {
		SnackReportUrl url = new SnackReportUrl(getUUID());
		SnackReportListResult result = executeHttpGetRequest(url, SnackReportListResult.class);
		return result;
	}

	public static DogFoodBrandListResult getDogFoodBrandList() {
		DogFoodBrandUrl url = new DogFoodBrandUrl(getUUID());
		DogFoodBrandListResult result = executeHttpGetRequest(url, DogFoodBrandListResult.class);
		return result;
	}

	public static DogFoodProductListResult getDogFoodProductList(long brand_id) {
		DogFoodProductUrl url = new DogFoodProductUrl(getUUID(), brand_id);
		DogFoodProductListResult result = executeHttpGetRequest(url, DogFoodProductListResult.class);
		return result;
	}

	/**
	 * Even though this creates data on the server, it still goes out as a GET. Everything
	 * AddStoreUrl holds, including free text such as note, therefore travels in the request URL
	 * rather than in a body.
	 */
	public static StringResult addStore(String name, String address, String phone,
			String note, String category_code) {
		AddStoreUrl url = new AddStoreUrl(getUUID(), name, address, phone, note,
				category_code);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	/**
	 * Profile changes also go out as a GET; the sex and breed integers are sent as plain numbers
	 * without any mapping here.
	 */
	public static StringResult updateProfile(String dogName, int dogSex, String dogBirthday,
			int breed) {
		UpdateProfileUrl url = new UpdateProfileUrl(getUUID(), dogName, dogSex, dogBirthday,
				breed);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult deleteWangEvent(long wangId) {
		DeleteWangUrl url = new DeleteWangUrl(getUUID(), wangId);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult releaseWangEvent(long wangId) {
		ReleaseWangUrl url = new ReleaseWangUrl(getUUID(), wangId);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	/**
	 * breedId 0 selects the URL without a breed, and any other value selects the breed-specific
	 * one. For example, breedId 0 builds OtherDogFoodProductUrl(uuid, page, size, orderBy), while
	 * breedId 7 builds SameDogFoodProductUrl(uuid, 7, page, size, orderBy). Both responses are
	 * parsed into the same result class.
	 */
	public static OtherDogFoodProductListResult getOtherDogFoodList(long breedId, int page, int size,
			int orderBy) {
		if (breedId == 0) {
			OtherDogFoodProductUrl url = new OtherDogFoodProductUrl(getUUID(), page, size, orderBy);
			return executeHttpGetRequest(url, OtherDogFoodProductListResult.class);
		} else {
			SameDogFoodProductUrl url = new SameDogFoodProductUrl(getUUID(), breedId, page, size, orderBy);
			return executeHttpGetRequest(url, OtherDogFoodProductListResult.class);
		}
	}

	public static FoodEatDogListResult getFoodEatDogList(long productId, int page, int size) {
		FoodEatDogListUrl url = new FoodEatDogListUrl(getUUID(), productId, page, size);
		FoodEatDogListResult result = executeHttpGetRequest(url, FoodEatDogListResult.class);
		return result;
	}

	public static WorkDetailResult getWorkDetail(long id) {
		WorkDetailUrl url = new WorkDetailUrl(getUUID(), id);
		WorkDetailResult result = executeHttpGetRequest(url, WorkDetailResult.class);
		return result;
	}

	/**
	 * Sends two ids: the caller's own device id from getUUID, and the uuid of the dog whose
	 * profile is requested.
	 */
	public static DogProfileResult getDogProfile(String uuid) {
		DogProfileUrl url = new DogProfileUrl(getUUID(), uuid);
		DogProfileResult result = executeHttpGetRequest(url, DogProfileResult.class);
		return result;
	}

	public static LiveWorkListResult getLiveWorkList(int page, int size) {
		LiveWorkUrl url = new LiveWorkUrl(getUUID(), page, size);
		LiveWorkListResult result = executeHttpGetRequest(url, LiveWorkListResult.class);
		return result;
	}

	/**
	 * The parameter order differs from the URL constructor, which takes latitude and longitude
	 * before page and size. Keep this mapping in mind when changing either signature.
	 */
	public static StoreListResult getSearchStoreListResult(String query, String cityCode, int page, int size,
			double latitude, double longitude) {
		SearchUrl url = new SearchUrl(getUUID(), query, cityCode, latitude, longitude, page, size);
		StoreListResult result = executeHttpGetRequest(url, StoreListResult.class);
		return result;
	}

	/**
	 * Reorders the arguments in the same way as the store search. The result class is the one
	 * getZhoubianDogListResult uses, so dog search and nearby dogs share one response shape.
	 */
	public static GetZhoubianDogListResult getSearchDogListResult(String query, int page, int size,
			double latitude, double longitude) {
		SearchDogUrl url = new SearchDogUrl(getUUID(), query, latitude, longitude, page, size);
		GetZhoubianDogListResult result = executeHttpGetRequest(url, GetZhoubianDogListResult.class);
		return result;
	}

	public static DogTypeListResult getDogTypeListResult() {
		DogTypeUrl url = new DogTypeUrl(getUUID());
		DogTypeListResult result = executeHttpGetRequest(url, DogTypeListResult.class);
		return result;
	}

	/**
	 * The three ratings and the note are passed unchanged to CommentUrl; no range check happens on
	 * the client.
	 */
	public static StringResult commentResult(long storeId, int service, int env, int price,
			String note) {
		CommentUrl url = new CommentUrl(getUUID(), storeId, service, env, price, note);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult addDogBrand(String brand_name) {
		CreateBrandUrl url = new CreateBrandUrl(getUUID(), brand_name);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult addDogFood(long brandId, String productString) {
		CreateDogFoodUrl url = new CreateDogFoodUrl(getUUID(), brandId, productString);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	/**
	 * The nine feeding-report values are forwarded positionally to UploadDogFoodUrl. A reordering
	 * in either signature would silently swap fields of the same type, such as the int flags.
	 */
	public static StringResult uploadDogFood(long product_id, int is_love, int haircomb,
			int bad_breath, int Feces_disintegrated, int Feces_smelly, String description,
			int weight, int month_age) {
		UploadDogFoodUrl url = new UploadDogFoodUrl(getUUID(), product_id, is_love, haircomb,
				bad_breath, Feces_disintegrated, Feces_smelly, description, weight, month_age);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	/**
	 * Parsed by the same generic helper as the others, so DogCountHttpResult must be a class the
	 * JSON object parser can fill.
	 */
	public static DogCountHttpResult getDogFoodEatCount(long product_id) {
		GetDogFoodEatCountUrl url = new GetDogFoodEatCountUrl(getUUID(), product_id);
		DogCountHttpResult result = executeHttpGetRequest(url, DogCountHttpResult.class);
		return result;
	}

	/**
	 * Like uploadDogFood, many adjacent int parameters are mapped by position only, so their order
	 * must match CreateSnackUrl exactly.
	 */
	public static StringResult createSnack(String name, int like_it, int make_skin_shiny, int good_for_stomach,
			int full_of_calcium, int make_teeth_clean, int has_other, String memo,
			int weight, int month_age) {
		CreateSnackUrl url = new CreateSnackUrl(getUUID(), name, like_it, make_skin_shiny,
				good_for_stomach, full_of_calcium, make_teeth_clean, has_other, memo, weight,
				month_age);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult likeTheme(long topicId, int isLike) {
		ThemeLikeUrl url = new ThemeLikeUrl(getUUID(), topicId, isLike);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult likeWork(long workId, int isLike) {
		WorkLikeUrl url = new WorkLikeUrl(getUUID(), workId, isLike);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static WorkCommentListResult getWorkCommentList(long workId, int page, int size) {
		WorkCommentListUrl url = new WorkCommentListUrl(getUUID(), workId, page, size);
		WorkCommentListResult result = executeHttpGetRequest(url, WorkCommentListResult.class);
		return result;
	}

	public static StringResult createWorkComment(long workId, String comment) {
		WorkCommentCreateUrl url = new WorkCommentCreateUrl(getUUID(), workId, comment);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static LiveWorkListResult getDogWorkList(String dogUuid, int page, int size) {
		DogWorkListUrl url = new DogWorkListUrl(getUUID(), dogUuid, page, size);
		LiveWorkListResult result = executeHttpGetRequest(url, LiveWorkListResult.class);
		return result;
	}

	/**
	 * Passes the caller's own id together with the given uuid, as getDogProfile does.
	 */
	public static StringResult createGuest(String uuid) {
		CreateGuestUrl url = new CreateGuestUrl(getUUID(), uuid);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult starDogProfile(String uuid, int isStar) {
		CollectDogUrl url = new CollectDogUrl(getUUID(), uuid, isStar);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult feedback(String content) {
		FeedbackUrl url = new FeedbackUrl(getUUID(), content);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	/**
	 * The only query method here that builds its URL from a fixed string instead of getUUID, so it
	 * does not read sContext and works before initContext.
	 */
	public static LastestDataEntityResult getLastestVersion() {
		UpdateUrl url = new UpdateUrl("androiddeveloper");
		LastestDataEntityResult result = executeHttpGetRequest(url, LastestDataEntityResult.class);
		return result;
	}

	public static StringResult snackRate(long snackId, int isLike) {
		SnackRateUrl url = new SnackRateUrl(getUUID(), snackId, isLike);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	/**
	 * Returns null on any failure, so callers must check the result before reading its fields.
	 */
	public static DiscoveryDetailResult getDiscoveryDetail(long discoveryId) {
		DiscoveryDetailUrl url = new DiscoveryDetailUrl(getUUID(), discoveryId);
		DiscoveryDetailResult result = executeHttpGetRequest(url, DiscoveryDetailResult.class);
		return result;
	}

	public static StringResult likeDiscovery(long discoveryId) {
		DiscoveryLikeUrl url = new DiscoveryLikeUrl(getUUID(), discoveryId);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult collectDiscovery(long disId, int isCol) {
		DiscoveryCollectUrl url = new DiscoveryCollectUrl(getUUID(), disId, isCol);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StringResult deleteWork(long workId) {
		WorkDeleteUrl url = new WorkDeleteUrl(getUUID(), workId);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}

	public static StarredInfoEntityListResult getStarredInfo(int pageIndex, int pageSize) {
		CollectStarListUrl url = new CollectStarListUrl(getUUID(), pageIndex, pageSize);
		StarredInfoEntityListResult result = executeHttpGetRequest(url, StarredInfoEntityListResult.class);
		return result;
	}

	/**
	 * Coordinates come before paging here, matching ZhoubianDogListUrl's constructor order.
	 */
	public static GetZhoubianDogListResult getZhoubianDogListResult(double latitude, double longitude,
			int page, int size) {
		ZhoubianDogListUrl url = new ZhoubianDogListUrl(getUUID(), latitude, longitude, page, size);
		GetZhoubianDogListResult result = executeHttpGetRequest(url, GetZhoubianDogListResult.class);
		return result;
	}

	public static StyleDetailResult getStyleDetailResult(long modelId) {
		StyleDetailUrl url = new StyleDetailUrl(getUUID(), modelId);
		StyleDetailResult result = executeHttpGetRequest(url,
				StyleDetailResult.class);
		return result;
	}

	/**
	 * Same argument order as getZhoubianDogListResult: latitude, longitude, page, size.
	 */
	public static FasionStyleListResult getFasionStyleList(double latitude, double longitude,
			int page, int size) {
		FasionStyleListUrl url = new FasionStyleListUrl(getUUID(), latitude, longitude, page, size);
		FasionStyleListResult result = executeHttpGetRequest(url, FasionStyleListResult.class);
		return result;
	}

	public static OtherStyleListResult getOtherStyleListResult(long storeId) {
		OtherStyleListUrl url = new OtherStyleListUrl(getUUID(), storeId);
		OtherStyleListResult result = executeHttpGetRequest(url,
				OtherStyleListResult.class);
		return result;
	}

	public static StorePicsResult getStorePicResult(long storeId) {
		StorePicUrl url = new StorePicUrl(getUUID(), storeId);
		StorePicsResult result = executeHttpGetRequest(url,
				StorePicsResult.class);
		return result;
	}

	/**
	 * The time string is forwarded as given; this class neither builds nor checks its format.
	 */
	public static NotiCountResult getNotiCount(String time) {
		NotiUrl url = new NotiUrl(getUUID(), time);
		NotiCountResult result = executeHttpGetRequest(url,
				NotiCountResult.class);
		return result;
	}

	public static NewNotiListResult getNotiDetail(String time, int page, int size) {
		NewListUrl url = new NewListUrl(getUUID(), time, page, size);
		NewNotiListResult result = executeHttpGetRequest(url,NewNotiListResult.class);
		return result;
	}

	/**
	 * previousUuid is passed through, letting the server relate this request to an earlier one;
	 * this method keeps no state between calls.
	 */
	public static WangEventResult getWangEvent(String previousUuid) {
		GetWangEventUrl url = new GetWangEventUrl(getUUID(), previousUuid);
		WangEventResult result = executeHttpGetRequest(url,
				WangEventResult.class);
		return result;
	}

	public static WangDetailEntityResult getWangDetailEntity(long id) {
		MyWangEventDetailUrl url = new MyWangEventDetailUrl(getUUID(), id);
		WangDetailEntityResult result = executeHttpGetRequest(url,
				WangDetailEntityResult.class);
		return result;
	}

	/**
	 * Paged like the other comment lists: an id plus page and size, all forwarded unchanged.
	 */
	public static WangCommentListEntityResult getWangCommentList(long id, int page, int size) {
		WangCommentListUrl url = new WangCommentListUrl(getUUID(), id, page, size);
		WangCommentListEntityResult commentList = executeHttpGetRequest(
				url, WangCommentListEntityResult.class);
		return commentList;
	}

	public static StringResult createWangComment(long id, String text) {
		CreateWangCommentUrl url = new CreateWangCommentUrl(getUUID(), id,
				text);
		StringResult result = executeHttpGetRequest(url,
				StringResult.class);
		return result;
	}

	public static ZhidaoListEntityResult getZhidao(String type, int page, int size) {
		ZhidaoUrl url = new ZhidaoUrl(getUUID(), type, page, size);
		ZhidaoListEntityResult result = executeHttpGetRequest(url,
				ZhidaoListEntityResult.class);
		return result;
	}

	public static RuleEntityResult getRuleEntity(int topicId) {
		EventRuleUrl url = new EventRuleUrl(getUUID(), topicId);
		RuleEntityResult result = executeHttpGetRequest(url,
				RuleEntityResult.class);
		return result;
	}

	/**
	 * Returns the server's ret on HTTP 200, the HTTP status code for any other status (for
	 * example, a 404 response returns 404), and -1 when building, sending or parsing throws. All
	 * three share one int range.
	 */
	public static int createWangWork(String description, File file) {
		// A new client is built per call and its connection manager is shut down in the finally
		// block, so no connection state carries over between uploads.
		HttpClient hc = new DefaultHttpClient();

		HttpPost post = new HttpPost(
				"https://www.dogapp.example:8080/api/v2/wang/create");

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			// The uuid part uses StringBody's default charset, while the description below names
			// UTF-8 explicitly so that non-ASCII text keeps its characters.
			entity.addPart("uuid", new StringBody(getUUID()));

			entity.addPart("description", new StringBody(description,
					Charset.forName("utf-8")));
			// A null file leaves out the pic part, so the post carries only uuid and description.
			if (file != null) {
				entity.addPart("pic", new FileBody(file, "image/jpeg"));
			}

			post.setEntity(entity);
			HttpResponse resp;
			resp = hc.execute(post);
			// Only 200 leads to parsing; other success codes such as 201 are returned as the
			// status number.
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.d(TAG, "success");
				String result = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, result);
				// Both ret and msg must be present. A missing msg throws JSONException after ret
				// has been read, and the method then returns -1 rather than ret.
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				String message = json.getString("msg");
				Log.d(TAG, message);
				return ret;
			} else {
				return resp.getStatusLine().getStatusCode();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.d(TAG, e1.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closes the connection, also one whose answer was not read
			hc.getConnectionManager().shutdown();
		}
		// Reached only after one of the catches has handled an exception, since both status
		// branches return inside the try.
		return -1;
	}

	/**
	 * Unlike createWangWork, this does not check file for null. A null file makes FileBody or the
	 * log line throw a runtime exception that none of the catches handle, so the method throws
	 * instead of returning -1.
	 */
	public static int setupDogPortrait(File file) {
		HttpClient hc = new DefaultHttpClient();

		HttpPost post = new HttpPost(
				"https://www.dogapp.example:8080/api/v1/dogs/update");

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			entity.addPart("uuid", new StringBody(getUUID()));
			// This endpoint expects the image under uploaded_data, while the other upload methods
			// name the part pic.
			entity.addPart("uploaded_data", new FileBody(file, "image/jpeg"));

			post.setEntity(entity);
			Log.d(TAG, file.getAbsolutePath() + file.getAbsolutePath());
			HttpResponse resp = hc.execute(post);
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.d(TAG, "success");
				String result = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, result);
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				String message = json.getString("msg");
				Log.d(TAG, message);
				return ret;
			} else {
				return resp.getStatusLine().getStatusCode();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.d(TAG, e1.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closes the connection, also one whose answer was not read
			hc.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Same flow and return rules as setupDogPortrait; only the endpoint and the part name pic
	 * differ. The file is likewise required to be non-null.
	 */
	public static int setupDogProfileBg(File file) {
		HttpClient hc = new DefaultHttpClient();

		HttpPost post = new HttpPost(
				"https://www.dogapp.example:8080/api/v2/background/create");

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			entity.addPart("uuid", new StringBody(getUUID()));

			entity.addPart("pic", new FileBody(file, "image/jpeg"));

			post.setEntity(entity);
			Log.d(TAG, file.getAbsolutePath() + file.getAbsolutePath());
			HttpResponse resp = hc.execute(post);
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.d(TAG, "success");
				String result = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, result);
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				String message = json.getString("msg");
				Log.d(TAG, message);
				return ret;
			} else {
				return resp.getStatusLine().getStatusCode();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.d(TAG, e1.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closes the connection, also one whose answer was not read
			hc.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Text-only multipart post. The description is sent as UTF-8, and date is sent as given with
	 * StringBody's default charset, with no check of its format here.
	 */
	public static int createDiary(String text, String date) {
		HttpClient hc = new DefaultHttpClient();

		HttpPost post = new HttpPost(
				"https://www.dogapp.example:8080/api/v2/diaries/create");

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			entity.addPart("uuid", new StringBody(getUUID()));

			entity.addPart("description", new StringBody(text,
					Charset.forName("utf-8")));

			entity.addPart("created_time", new StringBody(date));

			post.setEntity(entity);
			HttpResponse resp = hc.execute(post);
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.d(TAG, "success");
				String result = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, result);
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				String message = json.getString("msg");
				Log.d(TAG, message);
				return ret;
			} else {
				return resp.getStatusLine().getStatusCode();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.d(TAG, e1.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closes the connection, also one whose answer was not read
			hc.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Sends the text under the part name question. picFile may be null, in which case the post
	 * carries no image part.
	 */
	public static int createQuestion(String text, File picFile) {
		HttpClient hc = new DefaultHttpClient();

		HttpPost post = new HttpPost(
				"https://www.dogapp.example:8080/api/v2/questions/create");

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			entity.addPart("uuid", new StringBody(getUUID()));

			entity.addPart("question", new StringBody(text, Charset.forName("utf-8")));

			if (picFile != null) {

				entity.addPart("pic", new FileBody(picFile, "image/jpeg"));
			}

			post.setEntity(entity);
			HttpResponse resp;
			resp = hc.execute(post);
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.d(TAG, "success");
				String result = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, result);
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				String message = json.getString("msg");
				Log.d(TAG, message);
				return ret;
			} else {
				return resp.getStatusLine().getStatusCode();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.d(TAG, e1.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closes the connection, also one whose answer was not read
			hc.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * 
	 * @param description
	 * @param picFile
	 *            can be null
	 */
	public static int createWork(long topicId, String description, File picFile) {
		// Same return rules as createWangWork: ret on 200, the status code otherwise, -1 after an
		// exception.
		HttpClient hc = new DefaultHttpClient();

		HttpPost post = new HttpPost(
				"https://www.dogapp.example:8080/api/v2/works/create");

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			entity.addPart("uuid", new StringBody(getUUID()));

			Log.d(TAG, "the topic id:"+topicId);
			// topicId 0 means no topic, so the field is left out entirely. For example, topicId 12
			// adds topic_id "12", while 0 sends only uuid, description and the optional pic.
			if (topicId != 0) {

				entity.addPart("topic_id", new StringBody(String.valueOf(topicId)));
			}
			entity.addPart("description", new StringBody(description, Charset.forName("utf-8")));

			if (picFile != null) {

				entity.addPart("pic", new FileBody(picFile, "image/jpeg"));
			}

			post.setEntity(entity);
			HttpResponse resp;
			resp = hc.execute(post);
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.d(TAG, "success");
				String result = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, result);
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				String message = json.getString("msg");
				Log.d(TAG, message);
				return ret;
			} else {
				return resp.getStatusLine().getStatusCode();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log.d(TAG, e1.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// closes the connection, also one whose answer was not read
			hc.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Another paged query; null is returned whenever the GET helper fails.
	 */
	public static DiscoveryListEntityResult getDiscoveryListEntity(int page, int size) {
		DiscoveryUrl url = new DiscoveryUrl(getUUID(), page, size);
		DiscoveryListEntityResult discoveryList = executeHttpGetRequest(
				url, DiscoveryListEntityResult.class);
		return discoveryList;
	}

	public static StoreCommentResult getStoreCommentList(long id, int page, int size) {
		StoreCommentListUrl url = new StoreCommentListUrl(getUUID(), id, page, size);
		StoreCommentResult commentList = executeHttpGetRequest(url,
				StoreCommentResult.class);
		return commentList;
	}

	/**
	 * Deletion also goes through a GET, with the comment id as the only argument besides the
	 * device id.
	 */
	public static StringResult removeStoreComment(long id) {
		RemoveCommentUrl url = new RemoveCommentUrl(getUUID(), id);
		StringResult result = executeHttpGetRequest(url,
				StringResult.class);
		return result;
	}

	public static StarredDogListEntityResult getStarredDogList(int page, int size) {
		DogStarredListUrl url = new DogStarredListUrl(getUUID(), page, size);
		StarredDogListEntityResult dogList = executeHttpGetRequest(
				url, StarredDogListEntityResult.class);
		return dogList;
	}

	/**
	 * Reports the position through a GET as well; the coordinates reach the server only through
	 * UploadPositionUrl.
	 */
	public static StringResult uploadPosition(double latitude, double longitude) {
		UploadPositionUrl url = new UploadPositionUrl(getUUID(), latitude,
				longitude);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}
	
	/**
	 * isLike is sent as an int flag; likeStyle and collectStyle differ only in the URL class they
	 * build.
	 */
	public static StringResult likeStyle(long id,int isLike) {
		StyleLikeUrl url = new StyleLikeUrl(getUUID(), id,isLike);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}
	
	public static StringResult collectStyle(long id,int isCollect) {
		StyleFavoriteUrl url = new StyleFavoriteUrl(getUUID(), id,isCollect);
		StringResult result = executeHttpGetRequest(url, StringResult.class);
		return result;
	}
	
	/**
	 * last_time is forwarded as a string along with the paging values.
	 */
	public static GetMyWangEventListResult getMyWangEventListEntity(String last_time, int page, int size) {
		GetMyWangEventUrl url = new GetMyWangEventUrl(getUUID(), last_time, page, size);
		return executeHttpGetRequest(url, GetMyWangEventListResult.class);
	}
	
	public static WenwenListEntityResult getDogDiaries(int page, int size) {
		WenwenUrl url = new WenwenUrl(getUUID(), page, size);
		return executeHttpGetRequest(url, WenwenListEntityResult.class);
	}

	public static DiaryListEntityResult getDiaries(int page, int size) {
		DiaryUrl url = new DiaryUrl(getUUID(), page, size);
		return executeHttpGetRequest(url, DiaryListEntityResult.class);
	}
	
	/**
	 * Resolves the identifier that every request sends in three steps: the telephony device id if
	 * the device reports one, otherwise a random UUID saved in preferences. A stored random UUID
	 * also replaces the device id in the case handled by the existing comment below. Each stored
	 * value is reused on later calls, so the id stays stable across restarts.
	 */
	public static String getUUID() {
		TelephonyManager manager = (TelephonyManager) sContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on devices without telephony; the fallback
		// below covers that case.
		String uuid = manager.getDeviceId();
		if (uuid == null) {
			SharedPreferences pref = sContext.getSharedPreferences(
					"dog_device", Context.MODE_PRIVATE);
			uuid = pref.getString("device_id", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				// commit writes synchronously, so the new id is on disk before this method
				// returns, and the next call reads it instead of generating another one.
				pref.edit().putString("device_id", uuid).commit();
			}

		}
		// emulators and some devices report an all-zero device id
		if (uuid.equals("000000000000000")) {
			// This replacement id is kept in a different preferences file and under a different
			// key from the null-id fallback above, so each case keeps its own stored value.
			uuid = sContext.getSharedPreferences("good_doggy", Context.MODE_PRIVATE).getString(
					"uuid_random", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				sContext.getSharedPreferences("good_doggy", Context.MODE_PRIVATE).edit()
						.putString("uuid_random", uuid).commit();
			}
		}

		return uuid;
	}
	
	
	/**
	 * newCompatibleTransport picks an HttpTransport implementation suited to the running Android
	 * version; one transport instance is shared by all requests.
	 */
	private static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
	private static final GsonFactory JSON_FACTORY = new GsonFactory();
	/**
	 * Attaches a Gson-backed JSON parser to every request built by the factory. The
	 * response.parseAs calls in the helpers rely on this parser being set.
	 */
	private static final HttpRequestInitializer HTTP_REQUEST_INITIALIZER = new HttpRequestInitializer() {
		public void initialize(HttpRequest request) throws IOException {
			request.setParser(new JsonObjectParser(JSON_FACTORY));
		}
	};
	/**
	 * Static fields initialise in the order they are written, so this line must stay below
	 * HTTP_TRANSPORT and HTTP_REQUEST_INITIALIZER, or it would see them as null.
	 */
	private static final HttpRequestFactory REQUEST_FACTORY = HTTP_TRANSPORT
			.createRequestFactory(HTTP_REQUEST_INITIALIZER);

	/**
	 * Returns the parsed body or null. With the Google client's default settings, a status outside
	 * 2xx makes execute throw an IOException, so error responses end up in the catch. Any other
	 * failure also results in null and a log line, never an exception to the caller.
	 */
	private static <T> T executeHttpGetRequest(GenericUrl url, Class<T> c) {
		try {
			HttpRequest request = REQUEST_FACTORY.buildGetRequest(url);

			com.google.api.client.http.HttpResponse response = request.execute();

			// Accepts both text/html and application/json bodies as JSON. The check uses
			// startsWith, so "application/json; charset=utf-8" passes while "text/plain" is logged
			// and yields null. A response without a content type makes startsWith throw, and the
			// general catch below turns that into null.
			if (response.getContentType().startsWith("text/html")
					|| response.getContentType().startsWith("application/json")) {
				T result = response.parseAs(c);
				return result;
			} else {

				// The body is read only so it can be logged alongside its content type.
				String responseText = response.parseAsString();
				String contentType = response.getContentType();
				L.e("We can not parse this content type:" + contentType);
				L.e(responseText);
			}
		} catch (IOException e) {
			L.e(e);
		} catch (Exception e) {
			L.e(e);
		}

		return null;
	}

	/**
	 * Returns only the status code, or -1 if execute throws. Since a non-2xx status throws by
	 * default, a caller sees either a 2xx code or -1. On 200 the body is read and discarded.
	 */
	static int executeHttpGetRequest(GenericUrl url) {
		int result = -1;
		try {
			HttpRequest request = REQUEST_FACTORY.buildGetRequest(url);
			com.google.api.client.http.HttpResponse response = request.execute();
			result = response.getStatusCode();
			if (response.getStatusCode() == 200) {
				response.parseAsString();
			}

		} catch (IOException e) {
			L.e(e.toString());
		}
		return result;
	}

	/**
	 * Posts data as a URL-encoded form and parses the body only for status 200 with an
	 * application/json content type. Unlike the GET helper, text/html is not accepted here, and
	 * any other 2xx status returns null without logging.
	 */
	static <T> T executeHttpPostRequest(GenericUrl url, HashMap<String, Object> data,
			Class<T> c) {
		T result = null;
		// UrlEncodedContent sends each map value's string form. A map from instanceNewDataHashMap
		// already carries the access fields and source.
		UrlEncodedContent content = new UrlEncodedContent(data);
		try {
			HttpRequest request = REQUEST_FACTORY.buildPostRequest(url, content);
			com.google.api.client.http.HttpResponse response = request.execute();

			if (response.getStatusCode() == 200) {
				if (response.getContentType().startsWith("application/json")) {

					result = response.parseAs(c);
				} else {
					String responseText = response.parseAsString();

					String contentType = response.getContentType();
					L.e("We can not parse this content type:" + contentType);
					L.e(
							responseText);
				}
			}

		} catch (IOException e) {
			L.e(e);
		}

		return result;
	}

	/**
	 * Returns the status code, or -1 if execute throws. When a success status other than 200
	 * arrives, the body is read and logged.
	 */
	static int executeHttpPostRequest(GenericUrl url, HashMap<String, Object> data) {
		UrlEncodedContent content = new UrlEncodedContent(data);
		int resultCode = -1;
		try {
			HttpRequest request = REQUEST_FACTORY.buildPostRequest(url, content);
			com.google.api.client.http.HttpResponse response = request.execute();
			resultCode = response.getStatusCode();
			if (resultCode != 200) {
				String responseText = response.parseAsString();
				// isLoggable is false for DEBUG unless the log level for this tag has been raised
				// on the device, so the body is normally read but not written out.
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, responseText);
				}
			}

		} catch (IOException e) {
			L.e(e);
		}

		return resultCode;
	}

	/**
	 * Sends every map entry as a UTF-8 text part plus the file at filePath as the pic part. It
	 * parses the reply only on status 200 with a text/html content type; every other outcome
	 * returns null.
	 */
	public static <T> T executeHttpPostRequest(GenericUrl url, HashMap<String, Object> data,
			String fileName, String filePath, Class<T> c) {
		// The content type given to MultipartFormDataContent is fixed here regardless of the
		// file's actual type.
		MultipartFormDataContent content = new MultipartFormDataContent(
				"image/jpeg");
		Set<String> set = data.keySet();

		try {
			StringBody body;
			FileBody bin;
			for (String key : set) {
				// A null value in data throws NullPointerException at toString. That is not an
				// IOException, so it escapes this method.
				Object value = data.get(key);
				body = new StringBody(value.toString(),
						Charset.forName("UTF-8"));
				content.addPart(key, body);
			}
			// The file part is always named pic and read from filePath; no content type is passed
			// to this FileBody.
			bin = new FileBody(new File(filePath));
			content.addPart("pic", bin);

			HttpRequest request = REQUEST_FACTORY.buildPostRequest(url, content);
			com.google.api.client.http.HttpResponse response = request.execute();
			if (response.getStatusCode() != 200) {
				return null;
			} else {
				// Only text/html is parsed here, so an application/json reply falls into the
				// logging branch and the method returns null.
				if (response.getContentType().startsWith("text/html")) {
					T result = response.parseAs(c);
					return result;
				} else {
					String responseText = response.parseAsString();
					String contentType = response.getContentType();
					L.e("We can not parse this content type:" + contentType);
					L.e(responseText);
				}
			}
		} catch (IOException e) {
			L.e(e.toString());
		}
		return null;

	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkAvailable() {
		// Checks only the WiFi and mobile network types, so a device connected only by some other
		// transport gets false.
		ConnectivityManager connMgr = (ConnectivityManager) sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi_info = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile_info = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a radio return null for that network type
		if ((wifi_info != null && wifi_info.isConnected())
				|| (mobile_info != null && mobile_info.isConnected())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds the base form map for the POST helpers: access_user_id (stored as a boxed Long),
	 * access_token, and source fixed to "android". Callers add their own fields to the returned
	 * map before posting it.
	 */
	static HashMap<String, Object> instanceNewDataHashMap(long accessUserId,
			String accessToken) {
		HashMap<String, Object> data = Maps.newHashMap();
		data.put("access_user_id", accessUserId);
		data.put("access_token", accessToken);
		data.put("source", "android");
		return data;
	}

}
