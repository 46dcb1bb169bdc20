// Stand-in for the Baidu location SDK class BDLocation (the real positioning device/service can't be
// had here): one location fix in degrees.
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;

	public BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
