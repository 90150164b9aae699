// Stand-in server, fashion and profiles (stands in for the API's fashion topics and their rules,
// works with likes and comments, styles of the stores, dog profiles with guests and favourites,
// and the count and list of new comments and likes on the user's works).
package stubserver;

import static stubserver.StandInServer.BASE;
import static stubserver.StandInServer.ROUTES;
import static stubserver.StandInServer.data;
import static stubserver.StandInServer.ok;

import com.talmemex.haogougou.network.data.DogProfileEntity;
import com.talmemex.haogougou.network.data.FasionStyleListEntity;
import com.talmemex.haogougou.network.data.FasionThemeDetailEntity;
import com.talmemex.haogougou.network.data.FasionThemeListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.LiveWorkListEntity;
import com.talmemex.haogougou.network.data.NewListEntity;
import com.talmemex.haogougou.network.data.OtherStyleListEntity;
import com.talmemex.haogougou.network.data.RuleEntity;
import com.talmemex.haogougou.network.data.StarredDogListEntity;
import com.talmemex.haogougou.network.data.StyleDetailEntity;
import com.talmemex.haogougou.network.data.WorkCommentListEntity;
import com.talmemex.haogougou.network.data.WorkDetailEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.Data.Comment;
import stubserver.Data.Dog;
import stubserver.Data.Model;
import stubserver.Data.Topic;
import stubserver.Data.Work;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Page;
import stubserver.StandInServer.Req;

class FashionEndpoints {

	static void register() {
		ROUTES.put("/api/v2/topics/list", FashionEndpoints::topics);
		ROUTES.put("/api/v3/topics/detail", FashionEndpoints::topic);
		ROUTES.put("/api/v2/topics/like", FashionEndpoints::likeTopic);
		ROUTES.put("/api/v3/topics/rule", FashionEndpoints::rule);
		ROUTES.put("/api/v2/works/list", FashionEndpoints::works);
		ROUTES.put("/api/v2/works/detail", FashionEndpoints::work);
		ROUTES.put("/api/v2/works/like", FashionEndpoints::likeWork);
		ROUTES.put("/api/v2/works/delete", FashionEndpoints::deleteWork);
		ROUTES.put("/api/v2/works/create", FashionEndpoints::createWork);
		ROUTES.put("/api/v2/work_comments/list", FashionEndpoints::comments);
		ROUTES.put("/api/v2/work_comments/create", FashionEndpoints::comment);
		ROUTES.put("/api/v2/model/list", FashionEndpoints::models);
		ROUTES.put("/api/v2/model/detail", FashionEndpoints::model);
		ROUTES.put("/api/v2/model/like", FashionEndpoints::likeModel);
		ROUTES.put("/api/v2/model/collect", FashionEndpoints::collectModel);
		ROUTES.put("/api/v2/model/other_list", FashionEndpoints::storeModels);
		ROUTES.put("/api/v2/profile/detail", FashionEndpoints::profile);
		ROUTES.put("/api/v2/guest/create", FashionEndpoints::guest);
		ROUTES.put("/api/v2/profile/collect", FashionEndpoints::collectDog);
		ROUTES.put("/api/v2/profile/collect_list", FashionEndpoints::collectedDogs);
		ROUTES.put("/api/v2/comment/count", FashionEndpoints::newCount);
		ROUTES.put("/api/v2/comment/new_list", FashionEndpoints::newComments);
	}

	static int likes(Work w) {
		return w.likes + data.marks("work", w.id);
	}

	static List<Work> works(long topic) {
		return Data.newestFirst(data.works, w -> w.topic == topic);
	}

	/** Topics, newest first; number is the count of works in each. */
	static Object topics(Req r) {
		r.uuid();
		List<Topic> list = new ArrayList<Topic>(data.topics);
		Collections.sort(list, Comparator.comparing((Topic t) -> t.release).reversed());
		Page<Topic> page = new Page<Topic>(list, r);
		FasionThemeListEntity e = new FasionThemeListEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.mFasionThemeList = new ArrayList<FasionThemeListEntity.FasionThemeEntity>();
		for (Topic t : page.items) {
			FasionThemeListEntity.FasionThemeEntity topic = new FasionThemeListEntity.FasionThemeEntity();
			topic.topicId = t.id;
			topic.topicName = t.name;
			topic.picUrl = t.pic;
			topic.description = t.description;
			topic.releaseAt = t.release;
			topic.number = works(t.id).size();
			e.mFasionThemeList.add(topic);
		}
		return ok(e);
	}

	/** A topic with its works, "hot" (most liked first) or "latest"; a finished topic names its top three. */
	static Object topic(Req r) {
		String uuid = r.uuid();
		Topic t = data.topic(r.id("topic_id"));
		String type = r.str("type");
		List<Work> list = works(t.id);
		if (type.equals("hot")) {
			Collections.sort(list, Comparator.comparingInt(w -> -likes(w)));
		} else if (!type.equals("latest")) {
			throw new Fail("bad type " + type);
		}
		Page<Work> page = new Page<Work>(list, r);
		FasionThemeDetailEntity e = new FasionThemeDetailEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.topicName = t.name;
		e.topicPicUrl = t.pic;
		e.status = t.status;
		e.number = list.size();
		e.likeCount = t.likes + data.marks("topic", t.id);
		e.isLike = data.marked("topic", t.id, uuid);
		e.workEntities = new ArrayList<FasionThemeDetailEntity.WorkEntity>();
		for (Work w : page.items) {
			FasionThemeDetailEntity.WorkEntity work = new FasionThemeDetailEntity.WorkEntity();
			work.workId = w.id;
			work.picUrl = w.pic;
			work.likeCount = likes(w);
			e.workEntities.add(work);
		}
		if (t.status == 2) {
			e.topic_result_pic_url = t.resultPic;
			List<Work> hot = works(t.id);
			Collections.sort(hot, Comparator.comparingInt(w -> -likes(w)));
			e.top_uuids = new ArrayList<String>();
			for (int i = 0; i < 3 && i < hot.size(); i++) {
				e.top_uuids.add(hot.get(i).uuid);
			}
		}
		return ok(e);
	}

	static Object likeTopic(Req r) {
		data.mark("topic", data.topic(r.id("topic_id")).id, r.uuid(), r.flag("is_like"));
		return ok("");
	}

	static Object rule(Req r) {
		r.uuid();
		Topic t = data.topic(r.id("topic_id"));
		RuleEntity e = new RuleEntity();
		e.id = (int) t.id;
		e.status = t.status;
		e.begin_on = t.begin;
		e.end_on = t.end;
		e.description = t.description;
		e.reward_desc = t.reward;
		return ok(e);
	}

	/** All works newest first, or those of one dog (visited_uuid). */
	static Object works(Req r) {
		String uuid = r.uuid(), dog = r.opt("visited_uuid");
		Page<Work> page = new Page<Work>(Data.newestFirst(data.works, w -> dog == null || dog.equals(w.uuid)), r);
		LiveWorkListEntity e = new LiveWorkListEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.mItems = new ArrayList<LiveWorkListEntity.LiveWorkEntity>();
		for (Work w : page.items) {
			LiveWorkListEntity.LiveWorkEntity work = new LiveWorkListEntity.LiveWorkEntity();
			work.workId = w.id;
			work.uuid = w.uuid;
			work.workPicUrl = w.pic;
			work.workDescription = w.description;
			work.createdAt = w.time;
			work.likeCount = likes(w);
			work.isLike = data.marked("work", w.id, uuid);
			work.commentCount = data.comments(data.workComments, w.id).size();
			work.topicName = topicName(w);
			work.dogName = DogEndpoints.name(w.uuid);
			work.dogPicUrl = DogEndpoints.pic(w.uuid);
			e.mItems.add(work);
		}
		return ok(e);
	}

	static String topicName(Work w) {
		for (Topic t : data.topics) {
			if (t.id == w.topic) {
				return t.name;
			}
		}
		return null;
	}

	static Object work(Req r) {
		String uuid = r.uuid();
		Work w = data.work(r.id("work_id"));
		WorkDetailEntity e = new WorkDetailEntity();
		e.uuid = w.uuid;
		e.workPicUrl = w.pic;
		e.workDescription = w.description;
		e.createdAt = w.time;
		e.likeCount = likes(w);
		e.isLike = data.marked("work", w.id, uuid);
		e.commentCount = data.comments(data.workComments, w.id).size();
		e.topicName = topicName(w);
		e.dogName = DogEndpoints.name(w.uuid);
		e.dogPicUrl = DogEndpoints.pic(w.uuid);
		return ok(e);
	}

	/** A like is kept with its time too, the first time it is given. */
	static Object likeWork(Req r) {
		Work w = data.work(r.id("work_id"));
		String uuid = r.uuid();
		if (r.flag("is_like") && !data.marked("work", w.id, uuid)) {
			Comment like = new Comment();
			like.uuid = uuid;
			like.on = w.id;
			like.time = StandInServer.now();
			like.id = data.newId();
			data.workLikes.add(like);
		} else if (!r.flag("is_like")) {
			data.workLikes.removeIf(c -> c.on == w.id && c.uuid.equals(uuid));
		}
		data.mark("work", w.id, uuid, r.flag("is_like"));
		return ok("");
	}

	/** Only the user's own work can go. */
	static Object deleteWork(Req r) {
		Work w = data.work(r.id("work_id"));
		if (!w.uuid.equals(r.uuid())) {
			throw new Fail("not your work " + w.id);
		}
		data.works.remove(w);
		data.workComments.removeIf(c -> c.on == w.id);
		data.workLikes.removeIf(c -> c.on == w.id);
		return ok("");
	}

	static Object createWork(Req r) {
		Work w = new Work();
		w.uuid = r.uuid();
		w.description = r.str("description");
		if (r.opt("topic_id") != null) {
			w.topic = data.topic(r.id("topic_id")).id;
		}
		if (r.files.containsKey("pic")) {
			w.pic = StandInServer.store(r.files.get("pic"));
		}
		w.time = StandInServer.now();
		w.id = data.newId();
		data.works.add(w);
		return ok(String.valueOf(w.id));
	}

	static Object comments(Req r) {
		r.uuid();
		Page<Comment> page = new Page<Comment>(data.comments(data.workComments, data.work(r.id("work_id")).id), r);
		WorkCommentListEntity e = new WorkCommentListEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.items = new ArrayList<WorkCommentListEntity.WorkCommentEntity>();
		for (Comment c : page.items) {
			WorkCommentListEntity.WorkCommentEntity comment = new WorkCommentListEntity.WorkCommentEntity();
			comment.commentId = c.id;
			comment.uuid = c.uuid;
			comment.content = c.text;
			comment.commentTime = c.time;
			comment.dogName = DogEndpoints.name(c.uuid);
			comment.dogPicUrl = DogEndpoints.pic(c.uuid);
			e.items.add(comment);
		}
		return ok(e);
	}

	static Object comment(Req r) {
		Comment c = new Comment();
		c.uuid = r.uuid();
		c.on = data.work(r.id("work_id")).id;
		c.text = r.str("content");
		c.time = StandInServer.now();
		c.id = data.newId();
		data.workComments.add(c);
		return ok(String.valueOf(c.id));
	}

	/** All styles, those of the nearest stores first, with their like and favourite counts. */
	static Object models(Req r) {
		r.uuid();
		double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		List<Model> list = new ArrayList<Model>(data.models);
		Collections.sort(list, Comparator.comparingInt(m -> StandInServer.distance(lat, lng,
				data.store(m.store).lat, data.store(m.store).lng)));
		Page<Model> page = new Page<Model>(list, r);
		FasionStyleListEntity e = new FasionStyleListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.items = new ArrayList<FasionStyleListEntity.FasionStyleEntity>();
		for (Model m : page.items) {
			FasionStyleListEntity.FasionStyleEntity style = new FasionStyleListEntity.FasionStyleEntity();
			style.model_id = m.id;
			style.model_name = m.name;
			style.model_breed = m.breed;
			style.city_name = m.city;
			style.picture_top_url = BASE + m.top;
			style.like_count = m.likes + data.marks("model-like", m.id);
			style.collect_count = m.collects + data.marks("model-collect", m.id);
			e.items.add(style);
		}
		return ok(e);
	}

	/** Style pictures go out as full URLs, as the style screens load them. */
	static Object model(Req r) {
		String uuid = r.uuid();
		Model m = data.model(r.id("model_id"));
		StyleDetailEntity e = new StyleDetailEntity();
		e.store_id = m.store;
		e.picture_top_url = BASE + m.top;
		e.picture_urls = BASE + m.pics.replace("；", "；" + BASE);
		e.original_price = m.original;
		e.current_price = m.current;
		e.designer_info = m.designer;
		e.description = m.description;
		e.phone = m.phone;
		e.is_like = data.marked("model-like", m.id, uuid);
		e.is_collect = data.marked("model-collect", m.id, uuid);
		return ok(e);
	}

	static Object likeModel(Req r) {
		data.mark("model-like", data.model(r.id("model_id")).id, r.uuid(), r.flag("is_like"));
		return ok("");
	}

	static Object collectModel(Req r) {
		data.mark("model-collect", data.model(r.id("model_id")).id, r.uuid(), r.flag("is_collect"));
		return ok("");
	}

	/** The styles of one store. */
	static Object storeModels(Req r) {
		r.uuid();
		long store = data.store(r.id("store_id")).id;
		OtherStyleListEntity e = new OtherStyleListEntity();
		e.items = new ArrayList<OtherStyleListEntity.OtherStyleEntity>();
		for (Model m : data.models) {
			if (m.store == store) {
				OtherStyleListEntity.OtherStyleEntity style = new OtherStyleListEntity.OtherStyleEntity();
				style.model_id = m.id;
				style.model_name = m.name;
				style.city_name = m.city;
				style.breed_name = m.breed;
				style.original_price = m.original;
				style.current_price = m.current;
				style.picture_top_url = BASE + m.top;
				e.items.add(style);
			}
		}
		return ok(e);
	}

	static Dog known(String uuid) {
		Dog d = data.dog(uuid);
		if (d == null) {
			throw new Fail("unknown dog " + uuid);
		}
		return d;
	}

	/** A dog's profile with its latest guests (at most size). */
	static Object profile(Req r) {
		String uuid = r.uuid();
		Dog d = known(r.str("visited_uuid"));
		DogProfileEntity e = new DogProfileEntity();
		e.dogName = d.name;
		e.dogBirthday = d.birthday;
		e.dogBreed = data.breedName(d.breed);
		e.picUrl = d.pic;
		e.picBackgroundUrl = d.background;
		e.isCollected = data.marked("dog", d.uuid, uuid);
		e.items = new ArrayList<DogProfileEntity.GuestEntity>();
		List<String> guests = data.guests.getOrDefault(d.uuid, new ArrayList<String>());
		int size = r.params.containsKey("size") ? r.integer("size") : guests.size();
		for (int i = 0; i < size && i < guests.size(); i++) {
			DogProfileEntity.GuestEntity guest = new DogProfileEntity.GuestEntity();
			guest.uuid = guests.get(i);
			guest.dogPicUrl = DogEndpoints.pic(guest.uuid);
			e.items.add(guest);
		}
		return ok(e);
	}

	/** The user visited a dog: the newest guest first, each guest once; a dog is no guest of its own. */
	static Object guest(Req r) {
		String uuid = r.uuid();
		Dog d = known(r.str("visited_uuid"));
		if (!d.uuid.equals(uuid)) {
			List<String> guests = data.guests.computeIfAbsent(d.uuid, k -> new ArrayList<String>());
			guests.remove(uuid);
			guests.add(0, uuid);
		}
		return ok("");
	}

	static Object collectDog(Req r) {
		data.mark("dog", known(r.str("collected_uuid")).uuid, r.uuid(), r.flag("is_collect"));
		return ok("");
	}

	static Object collectedDogs(Req r) {
		String uuid = r.uuid();
		List<Dog> list = new ArrayList<Dog>();
		for (Dog d : data.dogs) {
			if (data.marked("dog", d.uuid, uuid)) {
				list.add(d);
			}
		}
		Page<Dog> page = new Page<Dog>(list, r);
		StarredDogListEntity e = new StarredDogListEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.items = new ArrayList<StarredDogListEntity.StarredDogEntity>();
		for (Dog d : page.items) {
			StarredDogListEntity.StarredDogEntity dog = new StarredDogListEntity.StarredDogEntity();
			dog.dogUUID = d.uuid;
			dog.dogName = d.name;
			dog.dogBreed = data.breedName(d.breed);
			dog.dogBirthday = d.birthday;
			dog.picUrl = d.pic;
			e.items.add(dog);
		}
		return ok(e);
	}

	/** Comments and likes (no text) of others on the user's works after comment_time, newest (last given id) first. */
	static List<Comment> newComments(String uuid, String since) {
		long after = StandInServer.millis(since);
		List<Comment> all = new ArrayList<Comment>(data.workComments);
		all.addAll(data.workLikes);
		Collections.sort(all, Comparator.comparingLong(c -> c.id));
		return Data.newestFirst(all,
				c -> !c.uuid.equals(uuid) && uuid.equals(data.work(c.on).uuid) && StandInServer.millis(c.time) > after);
	}

	static Object newCount(Req r) {
		HttpResult.NotiCountResult e = ok(new HttpResult.NotiCountResult());
		e.count = newComments(r.uuid(), r.str("comment_time")).size();
		e.data = "";
		return e;
	}

	static Object newComments(Req r) {
		String uuid = r.uuid();
		Page<Comment> page = new Page<Comment>(newComments(uuid, r.str("comment_time")), r);
		NewListEntity e = new NewListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.items = new ArrayList<NewListEntity.NewEntity>();
		for (Comment c : page.items) {
			Work w = data.work(c.on);
			NewListEntity.NewEntity item = new NewListEntity.NewEntity();
			item.work_id = w.id;
			item.work_pic_url = w.pic;
			item.comment_uuid = c.uuid;
			item.content = c.text;
			item.comment_time = c.time;
			item.dog_name = DogEndpoints.name(c.uuid);
			item.dog_pic_url = DogEndpoints.pic(c.uuid);
			item.is_like = c.text == null;
			e.items.add(item);
		}
		return ok(e);
	}
}
