// Stand-in for the Baidu location SDK interface BDLocationListener (the real positioning service
// can't be had here): receives the fixes a LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
