// Stand-in for the Baidu map SDK class MapView (the real map renderer can't be had here). It draws no
// tiles and ignores zoom: it keeps its overlays and centre, and reports to its MKMapViewListener,
// posted on the main Looper: onMapLoadFinish once the listener is registered, onMapAnimationFinish
// and onMapMoveFinish after each animateTo.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private MKMapViewListener mListener;
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private boolean mPaused;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void moveTo(GeoPoint point) {
		mCenter = point;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onMapAnimationFinish();
					mListener.onMapMoveFinish();
				}
			}
		});
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mListener = listener;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onMapLoadFinish();
				}
			}
		});
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	/** 覆盖物改变后重绘 */
	public void refresh() {
		if (!mPaused) {
			invalidate();
		}
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
		invalidate();
	}

	/** 销毁后不再回调 */
	public void destroy() {
		mMainHandler.removeCallbacksAndMessages(null);
		mListener = null;
		mOverlays.clear();
	}
}
