// Stand-in for the Baidu map SDK class RouteOverlay (the real map renderer can't be had here): the
// layer that shows one route.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		super(mapView);
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	public MKRoute getRoute() {
		return mRoute;
	}
}
