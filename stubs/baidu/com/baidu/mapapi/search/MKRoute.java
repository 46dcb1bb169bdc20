// Stand-in for the Baidu map SDK class MKRoute (the real map search service can't be had here): a
// route; this stand-in's routes run straight from the start to the end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint mStart;
	private final GeoPoint mEnd;

	public MKRoute(GeoPoint start, GeoPoint end) {
		mStart = start;
		mEnd = end;
	}

	public GeoPoint getStart() {
		return mStart;
	}

	public GeoPoint getEnd() {
		return mEnd;
	}
}
