// Stand-in for the Baidu map SDK interface MKMapViewListener (the real map renderer can't be had
// here): the MapView's load and move callbacks, called on the main thread.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onMapLoadFinish();

	void onMapAnimationFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi poi);
}
