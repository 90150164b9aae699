package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: what the stand-in server holds of what the app sent, read in its own package; and a
 * store's website, which the app never sends.
 */
public final class Held {

	/**
	 * Static helpers only; no instances.
	 */
	private Held() {
	}

	/** The feedback texts sent by the given user, in the order they came. */
	public static List<String> feedback(String uuid) {
		// Empty for a user with no feedback; a null uuid throws NullPointerException.
		List<String> texts = new ArrayList<String>();
		for (Data.Entry f : StandInServer.data.feedback) {
			if (uuid.equals(f.uuid)) {
				texts.add(f.text);
			}
		}
		return texts;
	}

	/** Gives the store the website as its owner typed it. */
	public static void website(long store, String site) {
		StandInServer.data.store(store).website = site;
	}

	/** The user's last reported position as {latitude, longitude}, or null if none came. */
	public static double[] position(String uuid) {
		Data.Dog d = StandInServer.data.dog(uuid);
		// A seenAt of 0 means no position came. An unknown dog also gives null.
		return d == null || d.seenAt == 0 ? null : new double[] { d.lat, d.lng };
	}
}
