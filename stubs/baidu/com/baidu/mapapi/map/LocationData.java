// Stand-in for the Baidu map SDK class LocationData (the real map renderer can't be had here): the
// position (degrees) and direction a MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float direction;
}
