// Stand-in server, health and food (stands in for the API's food brands and products, the
// owners' food and snack reports, the health diary, questions, knowledge articles and the
// discovery feed with likes and favourites).
package stubserver;

import static stubserver.StandInServer.ROUTES;
import static stubserver.StandInServer.data;
import static stubserver.StandInServer.ok;

import com.talmemex.haogougou.network.data.DiaryListEntity;
import com.talmemex.haogougou.network.data.DiscoveryListEntity;
import com.talmemex.haogougou.network.data.DogCountHttpResult;
import com.talmemex.haogougou.network.data.DogFoodBrandListEntity;
import com.talmemex.haogougou.network.data.DogFoodProductListEntity;
import com.talmemex.haogougou.network.data.FoodEatDogListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.OtherDogFoodProductListEntity;
import com.talmemex.haogougou.network.data.SnackListEntity;
import com.talmemex.haogougou.network.data.SnackReportListEntity;
import com.talmemex.haogougou.network.data.StarredInfoListEntity;
import com.talmemex.haogougou.network.data.WenwenListEntity;
import com.talmemex.haogougou.network.data.ZhidaoListEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data.Discovery;
import stubserver.Data.Dog;
import stubserver.Data.Entry;
import stubserver.Data.Fed;
import stubserver.Data.Food;
import stubserver.Data.Snack;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Page;
import stubserver.StandInServer.Req;

class HealthEndpoints {

	static void register() {
		ROUTES.put("/api/v1/brand/list", HealthEndpoints::brands);
		ROUTES.put("/api/v1/brand/create", HealthEndpoints::createBrand);
		ROUTES.put("/api/v1/food/list", HealthEndpoints::foods);
		ROUTES.put("/api/v1/food/create", HealthEndpoints::createFood);
		ROUTES.put("/api/v1/fed/count", HealthEndpoints::fedCount);
		ROUTES.put("/api/v1/fed/dogs", HealthEndpoints::fedDogs);
		ROUTES.put("/api/v1/fed/create", HealthEndpoints::createFed);
		ROUTES.put("/api/v2/fed/report", HealthEndpoints::fedReport);
		ROUTES.put("/api/v1/snack/list", HealthEndpoints::snacks);
		ROUTES.put("/api/v1/snack/create", HealthEndpoints::createSnack);
		ROUTES.put("/api/v1/snack/rate", HealthEndpoints::rateSnack);
		ROUTES.put("/api/v1/snack/report", HealthEndpoints::snackReport);
		ROUTES.put("/api/v2/diaries/list", HealthEndpoints::diaries);
		ROUTES.put("/api/v2/diaries/create", HealthEndpoints::createDiary);
		ROUTES.put("/api/v2/questions/list", HealthEndpoints::questions);
		ROUTES.put("/api/v2/questions/create", HealthEndpoints::createQuestion);
		ROUTES.put("/api/v2/repositories/list", HealthEndpoints::articles);
		ROUTES.put("/api/v2/discover/list", HealthEndpoints::discoveries);
		ROUTES.put("/api/v2/discover/detail", HealthEndpoints::discovery);
		ROUTES.put("/api/v2/discover/like", HealthEndpoints::likeDiscovery);
		ROUTES.put("/api/v2/discover/collect", HealthEndpoints::collectDiscovery);
		ROUTES.put("/api/v2/discover/collect_list", HealthEndpoints::collectedDiscoveries);
	}

	static Object brands(Req r) {
		r.uuid();
		DogFoodBrandListEntity e = new DogFoodBrandListEntity();
		e.mDogFoodBrandEntityList = new ArrayList<DogFoodBrandListEntity.DogFoodBrandEntity>();
		for (Data.Brand b : data.brands) {
			DogFoodBrandListEntity.DogFoodBrandEntity brand = new DogFoodBrandListEntity.DogFoodBrandEntity();
			brand.id = b.id;
			brand.name = b.name;
			e.mDogFoodBrandEntityList.add(brand);
		}
		return ok(e);
	}

	/** A brand that is there already is not added twice. */
	static Object createBrand(Req r) {
		r.uuid();
		String name = r.str("brand_name");
		for (Data.Brand b : data.brands) {
			if (b.name.equals(name)) {
				return ok(String.valueOf(b.id));
			}
		}
		Data.Brand b = new Data.Brand();
		b.id = data.newId();
		b.name = name;
		data.brands.add(b);
		return ok(String.valueOf(b.id));
	}

	static Object foods(Req r) {
		r.uuid();
		long brand = data.brand(r.id("brand_id")).id;
		DogFoodProductListEntity e = new DogFoodProductListEntity();
		e.mDogFoodProductEntityList = new ArrayList<DogFoodProductListEntity.DogFoodProductEntity>();
		for (Food f : data.foods) {
			if (f.brand == brand) {
				e.mDogFoodProductEntityList.add(new DogFoodProductListEntity.DogFoodProductEntity(f.id, f.name));
			}
		}
		return ok(e);
	}

	static Object createFood(Req r) {
		r.uuid();
		Food f = new Food();
		f.brand = data.brand(r.id("brand_id")).id;
		f.name = r.str("food_name");
		f.id = data.newId();
		data.foods.add(f);
		return ok(String.valueOf(f.id));
	}

	static List<Fed> fed(long food) {
		return Data.newestFirst(data.fed, f -> f.food == food);
	}

	static Object fedCount(Req r) {
		r.uuid();
		DogCountHttpResult e = ok(new DogCountHttpResult());
		e.count = fed(data.food(r.id("food_id")).id).size();
		e.data = "";
		return e;
	}

	/** The dogs eating a food, newest report first, with the counts of what their owners saw. */
	static Object fedDogs(Req r) {
		r.uuid();
		List<Fed> all = fed(data.food(r.id("food_id")).id);
		FoodEatDogListEntity e = new FoodEatDogListEntity();
		for (Fed f : all) {
			e.loveCount += f.love;
			e.hateCount += 1 - f.love;
			e.hairCount += f.hair;
			e.badBreathCount += f.breath;
			e.fecesDiluteCount += f.dilute;
			e.fecesStinkCount += f.stink;
		}
		Page<Fed> page = new Page<Fed>(all, r);
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.mItems = new ArrayList<FoodEatDogListEntity.FoodEatDogEntity>();
		for (Fed f : page.items) {
			Dog d = data.ownDog(f.uuid);
			FoodEatDogListEntity.FoodEatDogEntity dog = new FoodEatDogListEntity.FoodEatDogEntity();
			dog.dogId = d.id;
			dog.name = d.name;
			dog.birthay = d.birthday;
			dog.breed = data.breedName(d.breed);
			dog.picUrl = d.pic;
			dog.dogStatus = f.status;
			dog.dogWeight = f.weight;
			e.mItems.add(dog);
		}
		return ok(e);
	}

	/** One report per dog and food: a new one replaces the dog's earlier one. */
	static Object createFed(Req r) {
		Fed f = new Fed();
		f.uuid = r.uuid();
		f.food = data.food(r.id("food_id")).id;
		f.love = r.integer("is_love");
		f.hair = r.integer("hair");
		f.breath = r.integer("bad_breath");
		f.dilute = r.integer("feces_dilute");
		f.stink = r.integer("feces_stink");
		f.status = r.opt("dog_status");
		f.weight = r.integer("dog_weight");
		f.age = r.integer("dog_age");
		f.time = StandInServer.now();
		f.id = data.newId();
		data.fed.removeIf(o -> o.uuid.equals(f.uuid) && o.food == f.food);
		data.fed.add(f);
		return ok(String.valueOf(f.id));
	}

	/** Foods that dogs eat (of one breed when breed_id is given), by COUNT of dogs or latest report (DATE). */
	static Object fedReport(Req r) {
		r.uuid();
		String sort = r.str("sort_type");
		long breed = r.opt("breed_id") == null ? 0 : r.id("breed_id");
		final Map<Long, Integer> counts = new HashMap<Long, Integer>();
		final Map<Long, Long> latest = new HashMap<Long, Long>();
		for (Fed f : data.fed) {
			if (breed == 0 || data.ownDog(f.uuid).breed == breed) {
				counts.merge(f.food, 1, Integer::sum);
				latest.merge(f.food, f.id, Math::max);
			}
		}
		List<Long> foods = new ArrayList<Long>(counts.keySet());
		if (sort.equals("COUNT")) {
			Collections.sort(foods, Comparator.comparing((Long id) -> -counts.get(id)).thenComparing(id -> -latest.get(id)));
		} else if (sort.equals("DATE")) {
			Collections.sort(foods, Comparator.comparing((Long id) -> -latest.get(id)));
		} else {
			throw new Fail("bad sort_type " + sort);
		}
		Page<Long> page = new Page<Long>(foods, r);
		OtherDogFoodProductListEntity e = new OtherDogFoodProductListEntity();
		e.currentPage = page.current;
		e.totalPage = page.total;
		e.mDatas = new ArrayList<OtherDogFoodProductListEntity.OtherDogFoodProductEntity>();
		for (long id : page.items) {
			Food f = data.food(id);
			OtherDogFoodProductListEntity.OtherDogFoodProductEntity food = new OtherDogFoodProductListEntity.OtherDogFoodProductEntity();
			food.foodId = f.id;
			food.foodName = f.name;
			food.brandId = f.brand;
			food.brandName = data.brand(f.brand).name;
			food.count = counts.get(id);
			e.mDatas.add(food);
		}
		return ok(e);
	}

	/** Snack reports, newest first, with the votes on each. */
	static Object snacks(Req r) {
		r.uuid();
		List<Snack> all = new ArrayList<Snack>(data.snacks);
		Collections.reverse(all);
		Page<Snack> page = new Page<Snack>(all, r);
		SnackListEntity e = new SnackListEntity();
		e.totalPage = page.total;
		e.totalCount = all.size();
		e.mSnacks = new ArrayList<SnackListEntity.SnackEntity>();
		for (Snack s : page.items) {
			Dog d = data.ownDog(s.uuid);
			SnackListEntity.SnackEntity snack = new SnackListEntity.SnackEntity();
			snack.snackId = s.id;
			snack.snackName = s.name;
			snack.dogId = d.id;
			snack.name = d.name;
			snack.breed = data.breedName(d.breed);
			snack.picUrl = d.pic;
			snack.birthday = d.birthday;
			snack.dogAge = s.age;
			snack.dogStatus = s.status;
			snack.isGoodSkin = s.skin == 1;
			snack.isGoodStomach = s.stomach == 1;
			snack.isGoodCalcium = s.calcium == 1;
			snack.isGoodMouth = s.mouth == 1;
			snack.isHaveOther = s.other == 1;
			for (Map.Entry<String, Integer> vote : data.votes.entrySet()) {
				if (vote.getKey().startsWith(s.id + ":")) {
					snack.upRateCount += vote.getValue() > 0 ? 1 : 0;
					snack.downRateCount += vote.getValue() < 0 ? 1 : 0;
				}
			}
			e.mSnacks.add(snack);
		}
		return ok(e);
	}

	static Object createSnack(Req r) {
		Snack s = new Snack();
		s.uuid = r.uuid();
		s.name = r.str("snack_name");
		s.love = r.integer("is_love");
		s.skin = r.integer("is_good_skin");
		s.stomach = r.integer("is_good_stomach");
		s.calcium = r.integer("is_good_calcium");
		s.mouth = r.integer("is_good_mouth");
		s.other = r.integer("is_have_other");
		s.status = r.opt("dog_status");
		s.weight = r.integer("dog_weight");
		s.age = r.integer("dog_age");
		s.time = StandInServer.now();
		s.id = data.newId();
		data.snacks.add(s);
		return ok(String.valueOf(s.id));
	}

	/** One vote per user and snack, up or down; a later vote replaces it. */
	static Object rateSnack(Req r) {
		String uuid = r.uuid();
		long id = data.snack(r.id("snack_id")).id;
		data.votes.put(id + ":" + uuid, r.flag("up_rate") ? 1 : -1);
		return ok("");
	}

	/** The dogs that reported most snacks, at most size. */
	static Object snackReport(Req r) {
		r.uuid();
		r.integer("category");
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		final Map<String, Snack> last = new HashMap<String, Snack>();
		for (Snack s : data.snacks) {
			counts.merge(s.uuid, 1, Integer::sum);
			last.put(s.uuid, s);
		}
		List<String> dogs = new ArrayList<String>(counts.keySet());
		Collections.sort(dogs, Comparator.comparing((String u) -> -counts.get(u)).thenComparing(u -> -last.get(u).id));
		SnackReportListEntity e = new SnackReportListEntity();
		e.mEntities = new ArrayList<SnackReportListEntity.SnackReportEntity>();
		for (String uuid : new Page<String>(dogs, r).items) {
			Dog d = data.ownDog(uuid);
			SnackReportListEntity.SnackReportEntity dog = new SnackReportListEntity.SnackReportEntity();
			dog.name = d.name;
			dog.breed = data.breedName(d.breed);
			dog.picUrl = d.pic;
			dog.dogAge = last.get(uuid).age;
			dog.snackCount = counts.get(uuid);
			e.mEntities.add(dog);
		}
		return ok(e);
	}

	/** The user's own entries, newest first. */
	static List<Entry> own(List<Entry> all, String uuid) {
		return Data.newestFirst(all, e -> e.uuid.equals(uuid));
	}

	static Object diaries(Req r) {
		Page<Entry> page = new Page<Entry>(own(data.diaries, r.uuid()), r);
		DiaryListEntity e = new DiaryListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.per_page = page.size;
		e.mDiaryEntities = new ArrayList<DiaryListEntity.DiaryEntity>();
		for (Entry d : page.items) {
			DiaryListEntity.DiaryEntity diary = new DiaryListEntity.DiaryEntity();
			diary.healthlogId = d.id;
			diary.description = d.text;
			diary.created_time = d.time;
			e.mDiaryEntities.add(diary);
		}
		return ok(e);
	}

	static Object createDiary(Req r) {
		Entry d = new Entry();
		d.uuid = r.uuid();
		d.text = r.str("description");
		d.time = r.str("created_time");
		d.id = data.newId();
		data.diaries.add(d);
		return ok(String.valueOf(d.id));
	}

	/** The user's questions, newest first; none is answered here (tag false). */
	static Object questions(Req r) {
		Page<Entry> page = new Page<Entry>(own(data.questions, r.uuid()), r);
		WenwenListEntity e = new WenwenListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.per_page = page.size;
		e.mDiaryEntities = new ArrayList<WenwenListEntity.WenwenEntity>();
		for (Entry q : page.items) {
			WenwenListEntity.WenwenEntity question = new WenwenListEntity.WenwenEntity();
			question.consultat_id = q.id;
			question.question = q.text;
			question.pic = q.pic;
			question.created_time = q.time;
			question.answer = q.answer;
			question.tag = q.answer != null;
			e.mDiaryEntities.add(question);
		}
		return ok(e);
	}

	static Object createQuestion(Req r) {
		Entry q = new Entry();
		q.uuid = r.uuid();
		q.text = r.str("question");
		if (r.files.containsKey("pic")) {
			q.pic = StandInServer.store(r.files.get("pic"));
		}
		q.time = StandInServer.now();
		q.id = data.newId();
		data.questions.add(q);
		return ok(String.valueOf(q.id));
	}

	/** Articles of one type. */
	static Object articles(Req r) {
		r.uuid();
		String type = r.str("type");
		List<Data.Article> list = new ArrayList<Data.Article>();
		for (Data.Article a : data.articles) {
			if (a.type.equals(type)) {
				list.add(a);
			}
		}
		Page<Data.Article> page = new Page<Data.Article>(list, r);
		ZhidaoListEntity e = new ZhidaoListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.per_page = page.size;
		e.mEntities = new ArrayList<ZhidaoListEntity.ZhidaoEntity>();
		for (Data.Article a : page.items) {
			ZhidaoListEntity.ZhidaoEntity article = new ZhidaoListEntity.ZhidaoEntity();
			article.title = a.title;
			article.summary = a.summary;
			article.content = a.content;
			e.mEntities.add(article);
		}
		return ok(e);
	}

	static int likes(Discovery d) {
		return d.likes + data.marks("discover", d.id);
	}

	/** Newest first. */
	static Object discoveries(Req r) {
		r.uuid();
		List<Discovery> all = new ArrayList<Discovery>(data.discoveries);
		Collections.reverse(all);
		Page<Discovery> page = new Page<Discovery>(all, r);
		DiscoveryListEntity e = new DiscoveryListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.mItems = new ArrayList<DiscoveryListEntity.DiscoveryEntity>();
		for (Discovery d : page.items) {
			DiscoveryListEntity.DiscoveryEntity item = new DiscoveryListEntity.DiscoveryEntity();
			item.discover_id = d.id;
			item.discover_title = d.title;
			item.discover_pic_url = d.pic;
			item.pic_width = d.width;
			item.pic_height = d.height;
			item.like_count = likes(d);
			item.created_time = d.time;
			item.detail_url = d.url;
			e.mItems.add(item);
		}
		return ok(e);
	}

	static Object discovery(Req r) {
		String uuid = r.uuid();
		Discovery d = data.discovery(r.id("discover_id"));
		HttpResult.DiscoveryDetailResult e = ok(new HttpResult.DiscoveryDetailResult());
		e.data = "";
		e.likeCount = likes(d);
		e.content = d.content;
		e.detail_url = d.url;
		e.is_like = data.marked("discover", d.id, uuid);
		e.is_collection = data.marked("discover-collect", d.id, uuid);
		return e;
	}

	static Object likeDiscovery(Req r) {
		data.mark("discover", data.discovery(r.id("discover_id")).id, r.uuid(), r.flag("is_like"));
		return ok("");
	}

	static Object collectDiscovery(Req r) {
		data.mark("discover-collect", data.discovery(r.id("discover_id")).id, r.uuid(), r.flag("is_collect"));
		return ok("");
	}

	static Object collectedDiscoveries(Req r) {
		String uuid = r.uuid();
		List<Discovery> list = new ArrayList<Discovery>();
		for (Discovery d : data.discoveries) {
			if (data.marked("discover-collect", d.id, uuid)) {
				list.add(d);
			}
		}
		Page<Discovery> page = new Page<Discovery>(list, r);
		StarredInfoListEntity e = new StarredInfoListEntity();
		e.current_page = page.current;
		e.total_page = page.total;
		e.items = new ArrayList<StarredInfoListEntity.StarredInfoEntity>();
		for (Discovery d : page.items) {
			StarredInfoListEntity.StarredInfoEntity item = new StarredInfoListEntity.StarredInfoEntity();
			item.discover_id = d.id;
			item.discover_title = d.title;
			item.like_count = likes(d);
			item.detail_url = d.url;
			e.items.add(item);
		}
		return ok(e);
	}
}
