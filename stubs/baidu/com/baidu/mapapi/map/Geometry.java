// Stand-in for the Baidu map SDK class Geometry (the real map renderer can't be had here): the shape
// of a Graphic; nothing is drawn, so the circle is not kept.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	public void setCircle(GeoPoint center, int radius) {
	}
}
