// Stand-in for the Baidu map SDK class MyLocationOverlay (the real map renderer can't be had here):
// the overlay that marks the user's own position.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
		super(mapView);
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getMyLocation() {
		return mData;
	}
}
