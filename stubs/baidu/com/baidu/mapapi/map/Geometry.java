// Stand-in for the Baidu map SDK class Geometry (the real map renderer can't be had here): the shape
// of a Graphic; here a circle (centre and radius in metres).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	public GeoPoint center;
	public int radius;

	public void setCircle(GeoPoint center, int radius) {
		this.center = center;
		this.radius = radius;
	}
}
