package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's Graphic: a geometry; the symbol it would be drawn with is not kept,
 * as nothing draws here.
 */
public class Graphic {

	private final Geometry mGeometry;

	public Graphic(Geometry geometry, Symbol symbol) {
		mGeometry = geometry;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}
}
