// Stand-in for the Baidu map SDK class Graphic (the real map renderer can't be had here): a shape
// with its drawing style.
package com.baidu.mapapi.map;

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
