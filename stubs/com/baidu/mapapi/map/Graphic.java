package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's Graphic: a geometry with the symbol it is drawn with.
 */
public class Graphic {

	private final Geometry mGeometry;
	private final Symbol mSymbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		mGeometry = geometry;
		mSymbol = symbol;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public Symbol getSymbol() {
		return mSymbol;
	}
}
