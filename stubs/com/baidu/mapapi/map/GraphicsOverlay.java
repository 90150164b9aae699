package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu map SDK's GraphicsOverlay: keeps the graphics (lines) set on it.
 */
public class GraphicsOverlay extends Overlay {

	private final List<Graphic> mGraphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	/** Adds the graphic; returns its id. */
	public long setData(Graphic graphic) {
		mGraphics.add(graphic);
		return mGraphics.size() - 1;
	}

	public void removeAll() {
		mGraphics.clear();
	}

	public List<Graphic> getAllGraphics() {
		return mGraphics;
	}
}
