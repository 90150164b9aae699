// Stand-in server's state (stands in for the app's servers' database): loaded from data.json at
// start, then changed by what the app sends. Field names are the keys of data.json.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

class Data {
	static class City { String code, name; }
	static class Category { int id; String code, name; }
	static class Store {
		long id; String name, category, city, tag, intro, address, phone, image, description, website;
		double lat, lng; boolean vip; List<String> pics = new ArrayList<String>();
	}
	static class Event { long id, store; int type; String name, start, end, description, note; }
	static class StoreComment { long id, store; String uuid, comment, time; int service, env, price, score; }
	static class Breed { long id; String name, code; }
	static class Dog {
		long id; String uuid, name, birthday, pic, background, status; int sex; long breed;
		double lat, lng; long seenAt; double seenHoursAgo = -1;
	}
	static class Topic { long id; int status, likes; String name, pic, resultPic, description, release, begin, end, reward; }
	static class Work { long id, topic; int likes; String uuid, description, pic, time; }
	static class Comment { long id, on; String uuid, text, time; }
	static class Model {
		long id, store; int likes, collects; String name, city, breed, top, pics, designer, description, phone;
		double original, current;
	}
	static class Brand { long id; String name; }
	static class Food { long id, brand; String name; }
	static class Fed { long id, food; String uuid, status, time; int love, hair, breath, dilute, stink, weight, age; }
	static class Snack {
		long id; String uuid, name, status, time; int love, skin, stomach, calcium, mouth, other, weight, age;
	}
	static class Article { String type, title, summary, content; }
	static class Discovery { long id; int likes, width, height; String title, pic, content, url, time; }
	static class Wang { long id; String uuid, description, pic, time, holder; int read; }
	static class Entry { long id; String uuid, text, pic, time, answer; }
	static class Position { double lat, lng, minutesAgo; long at; }
	static class Device { String id, uuid, phone; List<Position> positions = new ArrayList<Position>(); }
	static class App { int main, sub; String description, url; }

	List<City> cities;
	List<Category> categories;
	List<Store> stores;
	List<Event> events;
	List<StoreComment> storeComments;
	List<Breed> breeds;
	List<Dog> dogs;
	List<Topic> topics;
	List<Work> works;
	List<Comment> workComments = new ArrayList<Comment>();
	// likes of works with their time (no text): their owners see them among the new events
	List<Comment> workLikes = new ArrayList<Comment>();
	List<Model> models;
	List<Brand> brands;
	List<Food> foods;
	List<Fed> fed;
	List<Snack> snacks;
	List<Article> articles;
	List<Discovery> discoveries;
	List<Wang> wangs;
	List<Comment> wangComments = new ArrayList<Comment>();
	List<Device> devices;
	App app;
	// what the app sent: diaries, questions, feedback, guests (visited uuid -> visitors, newest
	// first), snack votes (snack:uuid -> +1/-1), wang events already given (wang:uuid)
	List<Entry> diaries = new ArrayList<Entry>(), questions = new ArrayList<Entry>(),
			feedback = new ArrayList<Entry>();
	Map<String, List<String>> guests = new HashMap<String, List<String>>();
	Map<String, Integer> votes = new HashMap<String, Integer>();
	Set<String> given = new HashSet<String>();
	// likes and favourites: "kind:id:uuid"
	Set<String> marks = new HashSet<String>();
	long nextId = 1000;

	/** Dates relative to the start (seen hours ago, minutes ago) become times. */
	void init() {
		long now = new java.util.Date().getTime();
		for (Dog d : dogs) {
			d.seenAt = d.seenHoursAgo < 0 ? 0 : now - (long) (d.seenHoursAgo * 3600000);
		}
		for (Device d : devices) {
			for (Position p : d.positions) {
				p.at = now - (long) (p.minutesAgo * 60000);
			}
		}
	}

	long newId() {
		return ++nextId;
	}

	boolean marked(String kind, Object id, String uuid) {
		return marks.contains(kind + ":" + id + ":" + uuid);
	}

	/** Sets or clears a mark; a repeated like counts once. */
	void mark(String kind, Object id, String uuid, boolean on) {
		if (on) {
			marks.add(kind + ":" + id + ":" + uuid);
		} else {
			marks.remove(kind + ":" + id + ":" + uuid);
		}
	}

	int marks(String kind, Object id) {
		String prefix = kind + ":" + id + ":";
		int n = 0;
		for (String m : marks) {
			if (m.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	Dog dog(String uuid) {
		for (Dog d : dogs) {
			if (d.uuid.equals(uuid)) {
				return d;
			}
		}
		return null;
	}

	/** The dog of uuid, made when the uuid has none yet. */
	Dog ownDog(String uuid) {
		Dog d = dog(uuid);
		if (d == null) {
			d = new Dog();
			d.id = newId();
			d.uuid = uuid;
			dogs.add(d);
		}
		return d;
	}

	String breedName(long id) {
		for (Breed b : breeds) {
			if (b.id == id) {
				return b.name;
			}
		}
		return "";
	}

	/** The item of all with that id; an unknown id fails with "unknown key id". */
	static <T> T find(List<T> all, ToLongFunction<T> idOf, long id, String key) {
		for (T t : all) {
			if (idOf.applyAsLong(t) == id) {
				return t;
			}
		}
		throw new StandInServer.Fail("unknown " + key + " " + id);
	}

	Store store(long id) {
		return find(stores, s -> s.id, id, "store_id");
	}

	Event event(long id) {
		return find(events, e -> e.id, id, "event_id");
	}

	Work work(long id) {
		return find(works, w -> w.id, id, "work_id");
	}

	Topic topic(long id) {
		return find(topics, t -> t.id, id, "topic_id");
	}

	Food food(long id) {
		return find(foods, f -> f.id, id, "food_id");
	}

	Brand brand(long id) {
		return find(brands, b -> b.id, id, "brand_id");
	}

	Snack snack(long id) {
		return find(snacks, s -> s.id, id, "snack_id");
	}

	Wang wang(long id) {
		return find(wangs, w -> w.id, id, "wang_id");
	}

	Discovery discovery(long id) {
		return find(discoveries, d -> d.id, id, "discover_id");
	}

	Model model(long id) {
		return find(models, m -> m.id, id, "model_id");
	}

	/** The items of all that match, newest (last added) first. */
	static <T> List<T> newestFirst(List<T> all, Predicate<T> match) {
		List<T> list = new ArrayList<T>();
		for (T t : all) {
			if (match.test(t)) {
				list.add(0, t);
			}
		}
		return list;
	}

	List<Comment> comments(List<Comment> all, long on) {
		return newestFirst(all, c -> c.on == on);
	}
}
