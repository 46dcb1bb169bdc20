// Stand-in for the Baidu map SDK class MKDrivingRouteResult (the real map search service can't be had
// here): the answer to a driving search, its plans.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {

	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	public MKDrivingRouteResult(MKRoutePlan plan) {
		mPlans.add(plan);
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
