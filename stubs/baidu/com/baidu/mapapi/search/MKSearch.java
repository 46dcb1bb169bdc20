// Stand-in for the Baidu map SDK class MKSearch (the real map search service can't be had here). A
// driving search answers its MKSearchListener with one plan of one route from start to end. The answer
// is posted on the main Looper one turn later, as a network answer would come after map moves asked
// for in the same turn.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	/** 驾车策略: 时间优先 */
	public static final int ECAR_TIME_FIRST = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return manager != null;
	}

	/** 只有一种路线, 策略不起作用 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/** @return 0 已发出, -1 缺少起点/终点或监听 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKSearchListener listener = mListener;
		if (listener == null || start == null || start.pt == null || end == null || end.pt == null) {
			return -1;
		}
		final MKDrivingRouteResult result = new MKDrivingRouteResult(new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetDrivingRouteResult(result, 0);
					}
				});
			}
		});
		return 0;
	}
}
