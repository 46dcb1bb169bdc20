// Stand-in for the Baidu map SDK class MapController (the real map renderer can't be had here): moves
// its MapView; zoom is ignored, as the MapView draws nothing.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
	}

	/** 移动地图中心; 移动完成后回调 onMapAnimationFinish 与 onMapMoveFinish */
	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point);
	}
}
