// Stand-in for the Baidu map SDK class Graphic (the real map renderer can't be had here): a shape
// with its drawing style; nothing is drawn, so neither is kept.
package com.baidu.mapapi.map;

public class Graphic {

	public Graphic(Geometry geometry, Symbol symbol) {
	}
}
