// Stand-in for the Baidu map SDK interface MKGeneralListener (the real map service can't be had
// here): told by BMapManager.init whether the key was accepted.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetPermissionState(int error);
}
