// Stand-in for the Baidu map SDK class Overlay (the real map renderer can't be had here): the base of
// everything a MapView keeps in getOverlays().
package com.baidu.mapapi.map;

public abstract class Overlay {

	protected final MapView mMapView;

	protected Overlay(MapView mapView) {
		mMapView = mapView;
	}
}
