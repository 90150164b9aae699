// Stand-in server, stores and events (stands in for the API's cities, store categories, stores,
// store comments, store events and feedback).
package stubserver;

import static stubserver.StandInServer.ROUTES;
import static stubserver.StandInServer.data;
import static stubserver.StandInServer.distance;
import static stubserver.StandInServer.ok;

import com.talmemex.haogougou.network.data.CityListEntity;
import com.talmemex.haogougou.network.data.EventDetailEntity;
import com.talmemex.haogougou.network.data.EventListEntity;
import com.talmemex.haogougou.network.data.StoreCategoryListEntity;
import com.talmemex.haogougou.network.data.StoreCommentListEntity;
import com.talmemex.haogougou.network.data.StoreDetailEntity;
import com.talmemex.haogougou.network.data.StoreListEntity;
import com.talmemex.haogougou.network.data.StorePicsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import stubserver.Data.Event;
import stubserver.Data.Store;
import stubserver.Data.StoreComment;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Page;
import stubserver.StandInServer.Req;

class StoreEndpoints {

	static void register() {
		ROUTES.put("/api/v1/cities/list", StoreEndpoints::cities);
		ROUTES.put("/api/v1/store_categories/list", StoreEndpoints::categories);
		ROUTES.put("/api/v1/stores/list", StoreEndpoints::stores);
		ROUTES.put("/api/v1/stores/search", StoreEndpoints::search);
		ROUTES.put("/api/v1/stores/detail", StoreEndpoints::detail);
		ROUTES.put("/api/v1/stores/create", StoreEndpoints::create);
		ROUTES.put("/api/v1/stores/images", StoreEndpoints::images);
		ROUTES.put("/api/v1/store_comments/list", StoreEndpoints::comments);
		ROUTES.put("/api/v1/store_comments/create", StoreEndpoints::comment);
		ROUTES.put("/api/v1/store_comments/del", StoreEndpoints::deleteComment);
		ROUTES.put("/api/v1/store_events/loc", StoreEndpoints::events);
		ROUTES.put("/api/v1/store_events/detail", StoreEndpoints::event);
		ROUTES.put("/api/v1/feed_backs/create", StoreEndpoints::feedback);
	}

	static Object cities(Req r) {
		r.uuid();
		CityListEntity e = new CityListEntity();
		e.mCityList = new CityListEntity.CityWrapper();
		e.mCityList.mCities = new ArrayList<CityListEntity.CityEntity>();
		for (Data.City c : data.cities) {
			CityListEntity.CityEntity city = new CityListEntity.CityEntity();
			city.cityCode = c.code;
			city.cityName = c.name;
			e.mCityList.mCities.add(city);
		}
		e.mCityList.total = e.mCityList.mCities.size();
		return ok(e);
	}

	static Object categories(Req r) {
		r.uuid();
		r.integer("store_category_type");
		StoreCategoryListEntity e = new StoreCategoryListEntity();
		e.mStoreCategories = new StoreCategoryListEntity.StoreCategories();
		e.mStoreCategories.mStoreCategories = new ArrayList<StoreCategoryListEntity.StoreCategoryEntity>();
		for (Data.Category c : data.categories) {
			StoreCategoryListEntity.StoreCategoryEntity category = new StoreCategoryListEntity.StoreCategoryEntity();
			category.id = c.id;
			category.code = c.code;
			category.name = c.name;
			category.createdAt = category.updatedAt = "2014-01-01T00:00:00+08:00";
			e.mStoreCategories.mStoreCategories.add(category);
		}
		e.mStoreCategories.total = data.categories.size();
		return ok(e);
	}

	/** Stores of the category and city (each when given), in the asked order. */
	static Object stores(Req r) {
		r.uuid();
		final double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		int sort = r.integer("sort_type");
		String category = r.opt("store_category_code"), city = r.opt("city_code");
		List<Store> list = new ArrayList<Store>();
		for (Store s : data.stores) {
			if ((category == null || category.equals(s.category)) && (city == null || city.equals(s.city))) {
				list.add(s);
			}
		}
		Comparator<Store> nearest = Comparator.comparingInt(s -> distance(lat, lng, s.lat, s.lng));
		if (sort == 0) {
			Collections.sort(list, nearest);
		} else if (sort == 1) {
			Collections.sort(list, Comparator.comparingInt((Store s) -> -score(s)).thenComparing(nearest));
		} else if (sort == 2) {
			Collections.sort(list, Comparator.comparing((Store s) -> events(s).isEmpty()).thenComparing(nearest));
		} else {
			throw new Fail("bad sort_type " + sort);
		}
		return storeList(list, r, lat, lng);
	}

	/** Stores whose name, tags, intro or address hold the keyword, nearest first. */
	static Object search(Req r) {
		r.uuid();
		String keyword = r.str("keyword"), city = r.opt("city_code");
		final double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		List<Store> list = new ArrayList<Store>();
		for (Store s : data.stores) {
			String text = s.name + s.tag + s.intro + s.address;
			if (text.contains(keyword) && (city == null || city.equals(s.city))) {
				list.add(s);
			}
		}
		Collections.sort(list, Comparator.comparingInt(s -> distance(lat, lng, s.lat, s.lng)));
		return storeList(list, r, lat, lng);
	}

	static Object storeList(List<Store> list, Req r, double lat, double lng) {
		Page<Store> page = new Page<Store>(list, r);
		StoreListEntity e = new StoreListEntity();
		e.mStoreList = new StoreListEntity.StoreWrapper();
		e.mStoreList.totalPage = page.total;
		e.mStoreList.mStores = new ArrayList<StoreListEntity.StoreEntity>();
		for (Store s : page.items) {
			StoreListEntity.StoreEntity store = new StoreListEntity.StoreEntity();
			store.storeId = s.id;
			store.storeName = s.name;
			store.storeImage = s.image;
			store.briefIntro = s.intro;
			store.tag = s.tag;
			store.isVip = s.vip;
			store.score = score(s);
			store.distance = distance(lat, lng, s.lat, s.lng);
			List<Event> events = events(s);
			store.eventName = events.isEmpty() ? null : events.get(0).name;
			e.mStoreList.mStores.add(store);
		}
		return ok(e);
	}

	static List<Event> events(Store s) {
		List<Event> list = new ArrayList<Event>();
		for (Event e : data.events) {
			if (e.store == s.id) {
				list.add(e);
			}
		}
		return list;
	}

	/** The store's comments, newest first. */
	static List<StoreComment> comments(Store s) {
		return Data.newestFirst(data.storeComments, c -> c.store == s.id);
	}

	/** Mean of one score of the comments. */
	static int mean(List<StoreComment> comments, ToIntFunction<StoreComment> score) {
		int sum = 0;
		for (StoreComment c : comments) {
			sum += score.applyAsInt(c);
		}
		return comments.isEmpty() ? 0 : Math.round((float) sum / comments.size());
	}

	static int score(Store s) {
		return mean(comments(s), c -> c.score);
	}

	static Object detail(Req r) {
		r.uuid();
		Store s = data.store(r.id("store_id"));
		List<StoreComment> comments = comments(s);
		StoreDetailEntity.StoreDetail d = new StoreDetailEntity.StoreDetail();
		d.storeId = s.id;
		d.storeName = s.name;
		d.storeImage = s.image;
		d.briefIntro = s.intro;
		d.description = s.description;
		d.website = s.website;
		d.address = s.address;
		d.phoneNumber = s.phone;
		d.latitude = s.lat;
		d.longitude = s.lng;
		d.isVip = s.vip;
		d.distance = distance(r.dbl("latitude"), r.dbl("longitude"), s.lat, s.lng);
		d.commentCount = comments.size();
		d.score = mean(comments, c -> c.score);
		d.scoreService = mean(comments, c -> c.service);
		d.scoreEnvironment = mean(comments, c -> c.env);
		d.scorePrice = mean(comments, c -> c.price);
		if (!comments.isEmpty()) {
			d.comment = comments.get(0).comment;
			d.commentScore = comments.get(0).score;
			d.userName = DogEndpoints.name(comments.get(0).uuid);
		}
		d.events = new ArrayList<EventDetailEntity.EventDetail>();
		for (Event e : events(s)) {
			d.events.add(eventDetail(e));
		}
		StoreDetailEntity e = new StoreDetailEntity();
		e.store = d;
		return ok(e);
	}

	/** A store the user adds: placed where the user last was, in the city of the nearest store. */
	static Object create(Req r) {
		String uuid = r.uuid();
		Store s = new Store();
		s.name = r.str("store_name");
		s.category = r.str("store_category_code");
		boolean known = false;
		for (Data.Category c : data.categories) {
			known |= c.code.equals(s.category);
		}
		if (!known) {
			throw new Fail("unknown store_category_code " + s.category);
		}
		s.address = r.opt("address");
		s.phone = r.opt("phone_number");
		s.description = r.opt("description");
		s.intro = "";
		s.tag = "";
		s.image = "";
		Data.Dog dog = data.dog(uuid);
		if (dog != null) {
			s.lat = dog.lat;
			s.lng = dog.lng;
		}
		Store nearest = Collections.min(data.stores,
				Comparator.comparingInt(o -> distance(s.lat, s.lng, o.lat, o.lng)));
		s.city = nearest.city;
		s.id = data.newId();
		data.stores.add(s);
		return ok(String.valueOf(s.id));
	}

	/** The store picture, then the others. */
	static Object images(Req r) {
		r.uuid();
		Store s = data.store(r.id("store_id"));
		StorePicsEntity e = new StorePicsEntity();
		e.images = new StorePicsEntity.StorePicsListEntity();
		e.images.url = new ArrayList<String>();
		e.images.url.add(s.image);
		e.images.url.addAll(s.pics);
		e.images.total_count = e.images.url.size();
		return ok(e);
	}

	static Object comments(Req r) {
		r.uuid();
		Page<StoreComment> page = new Page<StoreComment>(comments(data.store(r.id("store_id"))), r);
		StoreCommentListEntity e = new StoreCommentListEntity();
		e.stores = new StoreCommentListEntity.Wrapper();
		e.stores.totalPage = page.total;
		e.stores.currentPage = page.current;
		e.stores.items = new ArrayList<StoreCommentListEntity.StoreCommentEntity>();
		for (StoreComment c : page.items) {
			StoreCommentListEntity.StoreCommentEntity comment = new StoreCommentListEntity.StoreCommentEntity();
			comment.commentId = c.id;
			comment.userUUID = c.uuid;
			comment.comment = c.comment;
			comment.time = c.time;
			comment.userName = DogEndpoints.name(c.uuid);
			Data.Dog dog = data.dog(c.uuid);
			comment.userImage = dog == null ? null : dog.pic;
			e.stores.items.add(comment);
		}
		return ok(e);
	}

	static Object comment(Req r) {
		StoreComment c = new StoreComment();
		c.uuid = r.uuid();
		c.store = data.store(r.id("store_id")).id;
		c.service = r.integer("score_service");
		c.env = r.integer("score_environment");
		c.price = r.integer("score_price");
		c.score = r.integer("score");
		c.comment = r.opt("comment");
		c.time = StandInServer.now();
		c.id = data.newId();
		data.storeComments.add(c);
		return ok(String.valueOf(c.id));
	}

	/** Only the user's own comment can go. */
	static Object deleteComment(Req r) {
		String uuid = r.uuid();
		long id = r.id("comment_id");
		for (StoreComment c : data.storeComments) {
			if (c.id == id && c.uuid.equals(uuid)) {
				data.storeComments.remove(c);
				return ok("");
			}
		}
		throw new Fail("unknown comment_id " + id);
	}

	/** Events of the stores in the city (when given) of the asked type (0 all), nearest first. */
	static Object events(Req r) {
		r.uuid();
		String city = r.opt("city_code");
		int type = r.integer("event_type");
		final double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		List<Event> list = new ArrayList<Event>();
		for (Event e : data.events) {
			if ((type == 0 || type == e.type) && (city == null || city.equals(data.store(e.store).city))) {
				list.add(e);
			}
		}
		Collections.sort(list, Comparator.comparingInt(e -> {
			Store s = data.store(e.store);
			return distance(lat, lng, s.lat, s.lng);
		}));
		Page<Event> page = new Page<Event>(list, r);
		EventListEntity e = new EventListEntity();
		e.storeEvents = new EventListEntity.EventWrapper();
		e.storeEvents.totalPage = page.total;
		e.storeEvents.items = new ArrayList<EventListEntity.EventEntity>();
		for (Event ev : page.items) {
			Store s = data.store(ev.store);
			EventListEntity.EventEntity event = new EventListEntity.EventEntity();
			event.eventId = ev.id;
			event.eventName = ev.name;
			event.storeId = s.id;
			event.storeName = s.name;
			event.phoneNumber = s.phone;
			event.address = s.address;
			event.latitude = s.lat;
			event.longitude = s.lng;
			event.distance = distance(lat, lng, s.lat, s.lng);
			e.storeEvents.items.add(event);
		}
		return ok(e);
	}

	static EventDetailEntity.EventDetail eventDetail(Event ev) {
		Store s = data.store(ev.store);
		EventDetailEntity.EventDetail d = new EventDetailEntity.EventDetail();
		d.eventId = ev.id;
		d.eventName = ev.name;
		d.description = ev.description;
		d.note = ev.note;
		d.startDate = ev.start;
		d.endDate = ev.end;
		d.storeId = s.id;
		d.storeName = s.name;
		d.phoneNumber = s.phone;
		d.address = s.address;
		d.website = s.website;
		d.latitude = s.lat;
		d.longitude = s.lng;
		return d;
	}

	static Object event(Req r) {
		r.uuid();
		EventDetailEntity e = new EventDetailEntity();
		e.mEventDetail = eventDetail(data.event(r.id("event_id")));
		return ok(e);
	}

	static Object feedback(Req r) {
		Data.Entry f = new Data.Entry();
		f.uuid = r.uuid();
		f.text = r.str("content");
		f.time = StandInServer.now();
		data.feedback.add(f);
		return ok("");
	}
}
