// Stand-in server, dogs and wang events (stands in for the API's accounts, app version, dog
// profiles, portraits, positions, nearby dogs and the "wang" posts with their comments).
package stubserver;

import static stubserver.StandInServer.ROUTES;
import static stubserver.StandInServer.data;
import static stubserver.StandInServer.distance;
import static stubserver.StandInServer.ok;

import com.talmemex.haogougou.network.data.AccountCreateEntity;
import com.talmemex.haogougou.network.data.AppLastestDataEntity;
import com.talmemex.haogougou.network.data.DogTypeListEntity;
import com.talmemex.haogougou.network.data.MyWangEventListEntity;
import com.talmemex.haogougou.network.data.WangCommentListEntity;
import com.talmemex.haogougou.network.data.WangDetailEntity;
import com.talmemex.haogougou.network.data.WangEventEntity;
import com.talmemex.haogougou.network.data.ZhoubianDogListEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import stubserver.Data.Comment;
import stubserver.Data.Dog;
import stubserver.Data.Wang;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Page;
import stubserver.StandInServer.Req;

class DogEndpoints {

	static void register() {
		ROUTES.put("/api/v2/users/create", DogEndpoints::account);
		ROUTES.put("/api/v1/apps/latest", DogEndpoints::latest);
		ROUTES.put("/api/v1/dogs/update", DogEndpoints::update);
		ROUTES.put("/api/v2/background/create", DogEndpoints::background);
		ROUTES.put("/api/v1/dogs/breeds", DogEndpoints::breeds);
		ROUTES.put("/api/v2/dogs/position", DogEndpoints::position);
		ROUTES.put("/api/v2/dogs/list", DogEndpoints::nearby);
		ROUTES.put("/api/v2/dogs/search", DogEndpoints::search);
		ROUTES.put("/api/v2/wang/create", DogEndpoints::createWang);
		ROUTES.put("/api/v2/wang/get", DogEndpoints::getWang);
		ROUTES.put("/api/v2/wang/return", DogEndpoints::returnWang);
		ROUTES.put("/api/v2/wang/list", DogEndpoints::myWangs);
		ROUTES.put("/api/v2/wang/detail", DogEndpoints::wangDetail);
		ROUTES.put("/api/v2/wang/delete", DogEndpoints::deleteWang);
		ROUTES.put("/api/v2/wang_comments/list", DogEndpoints::wangComments);
		ROUTES.put("/api/v2/wang_comments/create", DogEndpoints::wangComment);
	}

	/** The dog name of a uuid, "" when it has none. */
	static String name(String uuid) {
		Dog d = data.dog(uuid);
		return d == null || d.name == null ? "" : d.name;
	}

	static String pic(String uuid) {
		Dog d = data.dog(uuid);
		return d == null ? null : d.pic;
	}

	static Object account(Req r) {
		AccountCreateEntity e = new AccountCreateEntity();
		e.uuid = r.uuid();
		r.str("appcode");
		e.token = UUID.nameUUIDFromBytes(e.uuid.getBytes()).toString();
		data.ownDog(e.uuid);
		return ok(e);
	}

	static Object latest(Req r) {
		r.str("appcode");
		AppLastestDataEntity e = new AppLastestDataEntity();
		e.app = new AppLastestDataEntity.App();
		e.app.mainVersion = data.app.main;
		e.app.subVersion = data.app.sub;
		e.app.description = data.app.description;
		e.app.downloadUrl = data.app.url;
		return ok(e);
	}

	/** The profile (a GET with its fields) or the portrait (a multipart POST with uploaded_data). */
	static Object update(Req r) {
		Dog d = data.ownDog(r.uuid());
		if (r.multipart) {
			if (!r.files.containsKey("uploaded_data")) {
				throw new Fail("missing parameter uploaded_data");
			}
			d.pic = StandInServer.store(r.files.get("uploaded_data"));
			return ok(d.pic);
		}
		d.name = r.str("name");
		d.sex = r.integer("sex");
		d.birthday = r.opt("birthday");
		d.breed = r.integer("breed");
		return ok("");
	}

	static Object background(Req r) {
		Dog d = data.ownDog(r.uuid());
		if (!r.files.containsKey("pic")) {
			throw new Fail("missing parameter pic");
		}
		d.background = StandInServer.store(r.files.get("pic"));
		return ok(d.background);
	}

	static Object breeds(Req r) {
		r.uuid();
		DogTypeListEntity e = new DogTypeListEntity();
		e.breeds = new DogTypeListEntity.DogTypeWrapper();
		e.breeds.mItems = new ArrayList<DogTypeListEntity.DogTypeEntity>();
		for (Data.Breed b : data.breeds) {
			DogTypeListEntity.DogTypeEntity breed = new DogTypeListEntity.DogTypeEntity();
			breed.id = b.id;
			breed.name = b.name;
			breed.code = b.code;
			e.breeds.mItems.add(breed);
		}
		return ok(e);
	}

	static Object position(Req r) {
		Dog d = data.ownDog(r.uuid());
		d.lat = r.dbl("latitude");
		d.lng = r.dbl("longitude");
		d.seenAt = new java.util.Date().getTime();
		return ok("");
	}

	/** Other dogs with a name seen within the last `days` days, nearest first. */
	static Object nearby(Req r) {
		String uuid = r.uuid();
		long since = new java.util.Date().getTime() - r.integer("days") * 86400000L;
		List<Dog> list = new ArrayList<Dog>();
		for (Dog d : data.dogs) {
			if (!d.uuid.equals(uuid) && d.name != null && d.seenAt >= since) {
				list.add(d);
			}
		}
		return dogList(list, r);
	}

	/** Other dogs whose name or breed holds the keyword, nearest first. */
	static Object search(Req r) {
		String uuid = r.uuid(), keyword = r.str("keyword");
		List<Dog> list = new ArrayList<Dog>();
		for (Dog d : data.dogs) {
			if (!d.uuid.equals(uuid) && d.name != null
					&& (d.name + data.breedName(d.breed)).contains(keyword)) {
				list.add(d);
			}
		}
		return dogList(list, r);
	}

	static Object dogList(List<Dog> list, Req r) {
		final double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		Collections.sort(list, Comparator.comparingInt(d -> distance(lat, lng, d.lat, d.lng)));
		Page<Dog> page = new Page<Dog>(list, r);
		ZhoubianDogListEntity e = new ZhoubianDogListEntity();
		e.totalPage = page.total;
		e.currentPage = page.current;
		e.items = new ArrayList<ZhoubianDogListEntity.ZhoubianDogEntity>();
		for (Dog d : page.items) {
			ZhoubianDogListEntity.ZhoubianDogEntity dog = new ZhoubianDogListEntity.ZhoubianDogEntity();
			dog.uuid = d.uuid;
			dog.name = d.name;
			dog.birthday = d.birthday;
			dog.pic_url = d.pic;
			dog.breed = data.breedName(d.breed);
			dog.status_code = d.status;
			dog.latitude = d.lat;
			dog.longitude = d.lng;
			dog.distance = distance(lat, lng, d.lat, d.lng);
			e.items.add(dog);
		}
		return ok(e);
	}

	static Object createWang(Req r) {
		Wang w = new Wang();
		w.uuid = r.uuid();
		w.description = r.str("description");
		if (r.files.containsKey("pic")) {
			w.pic = StandInServer.store(r.files.get("pic"));
		}
		w.time = StandInServer.now();
		w.id = data.newId();
		data.wangs.add(w);
		return ok(String.valueOf(w.id));
	}

	/**
	 * Hands the user a wang of another dog that nobody holds and the user has not had before; ret
	 * 2 when none is left. The user holds it until returning it.
	 */
	static Object getWang(Req r) {
		String uuid = r.uuid();
		for (Wang w : data.wangs) {
			if (!w.uuid.equals(uuid) && w.holder == null && !data.given.contains(w.id + ":" + uuid)) {
				w.holder = uuid;
				data.given.add(w.id + ":" + uuid);
				WangEventEntity e = new WangEventEntity();
				e.wang_id = w.id;
				e.uuid = w.uuid;
				e.description = w.description;
				e.pic = w.pic;
				e.dog_name = name(w.uuid);
				e.comment_count = data.comments(data.wangComments, w.id).size();
				return ok(e);
			}
		}
		return StandInServer.fail(2, "no wang left");
	}

	static Object returnWang(Req r) {
		String uuid = r.uuid();
		Wang w = data.wang(r.id("wang_id"));
		if (uuid.equals(w.holder)) {
			w.holder = null;
		}
		return ok("");
	}

	static Wang own(Req r) {
		Wang w = data.wang(r.id("wang_id"));
		if (!w.uuid.equals(r.uuid())) {
			throw new Fail("not your wang " + w.id);
		}
		return w;
	}

	/** The user's wangs, newest first; is_new while comments came after the user last read them. */
	static Object myWangs(Req r) {
		String uuid = r.uuid();
		Page<Wang> page = new Page<Wang>(Data.newestFirst(data.wangs, w -> w.uuid.equals(uuid)), r);
		MyWangEventListEntity e = new MyWangEventListEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.items = new ArrayList<MyWangEventListEntity.MyWangEventEntity>();
		for (Wang w : page.items) {
			MyWangEventListEntity.MyWangEventEntity wang = new MyWangEventListEntity.MyWangEventEntity();
			wang.wang_id = w.id;
			wang.description = w.description;
			wang.created_time = w.time;
			wang.count = data.comments(data.wangComments, w.id).size();
			wang.is_new = wang.count > w.read;
			e.items.add(wang);
		}
		return ok(e);
	}

	static Object wangDetail(Req r) {
		r.uuid();
		Wang w = data.wang(r.id("wang_id"));
		WangDetailEntity e = new WangDetailEntity();
		e.description = w.description;
		e.pic = w.pic;
		e.created_time = w.time;
		e.comment_count = data.comments(data.wangComments, w.id).size();
		return ok(e);
	}

	static Object deleteWang(Req r) {
		data.wangs.remove(own(r));
		return ok("");
	}

	/** Newest first; when the owner reads them they are no longer new. */
	static Object wangComments(Req r) {
		String uuid = r.uuid();
		Wang w = data.wang(r.id("wang_id"));
		List<Comment> all = data.comments(data.wangComments, w.id);
		if (w.uuid.equals(uuid)) {
			w.read = all.size();
		}
		Page<Comment> page = new Page<Comment>(all, r);
		WangCommentListEntity e = new WangCommentListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.items = new ArrayList<WangCommentListEntity.WangCommentEntity>();
		for (Comment c : page.items) {
			WangCommentListEntity.WangCommentEntity comment = new WangCommentListEntity.WangCommentEntity();
			comment.comment_id = c.id;
			comment.uuid = c.uuid;
			comment.comment = c.text;
			comment.comment_time = c.time;
			comment.dog_name = name(c.uuid);
			comment.dog_pic_url = pic(c.uuid);
			e.items.add(comment);
		}
		return ok(e);
	}

	static Object wangComment(Req r) {
		Comment c = new Comment();
		c.uuid = r.uuid();
		c.on = data.wang(r.id("wang_id")).id;
		c.text = r.str("comment");
		c.time = StandInServer.now();
		c.id = data.newId();
		data.wangComments.add(c);
		return ok(String.valueOf(c.id));
	}
}
