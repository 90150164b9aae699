package com.talmemex.haogougou.spen;

import java.util.ArrayList;
import java.util.HashMap;

import com.talmemex.haogougou.R;

/**
 * Builds the maps that SCanvasView.createSettingView takes: the settings to show (pen, eraser,
 * text, fill), each by name, with its title, spoken description and hint.
 */
public class SPenSDKUtils {

	/** Name of each chosen setting to the string resource of its title. */
	public static HashMap<String, Integer> getSettingLayoutLocaleResourceMap(boolean pen,
			boolean eraser, boolean text, boolean fill) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		if (pen) {
			map.put("pen", R.string.sdk_spen_pen);
		}
		if (eraser) {
			map.put("eraser", R.string.sdk_spen_eraser);
		}
		if (text) {
			map.put("text", R.string.sdk_spen_text);
		}
		if (fill) {
			map.put("fill", R.string.sdk_spen_fill);
		}
		return map;
	}

	/** Adds NAME_description for each title in the map, so talkback speaks the title. */
	public static void addTalkbackAndDescriptionStringResourceMap(HashMap<String, Integer> map) {
		// Loops over a copy of the keys, because putting into the map while iterating its own key
		// set would throw ConcurrentModificationException. Call this once only: a second call adds
		// keys such as pen_description_description.
		for (String name : new ArrayList<String>(map.keySet())) {
			map.put(name + "_description", map.get(name));
		}
	}

	/** Name of each chosen setting to the hint shown under its title. */
	public static HashMap<String, String> getSettingLayoutStringResourceMap(boolean pen,
			boolean eraser, boolean text, boolean fill) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (pen) {
			map.put("pen", "在图片上画线");
		}
		if (eraser) {
			map.put("eraser", "擦掉画上的线");
		}
		if (text) {
			map.put("text", "在图片上写字");
		}
		if (fill) {
			map.put("fill", "给一块区域涂色");
		}
		return map;
	}
}
