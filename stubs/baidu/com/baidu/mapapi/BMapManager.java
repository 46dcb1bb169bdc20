// Stand-in for the Baidu map SDK class BMapManager (the real map engine/service can't be had here):
// holds the key and whether the engine runs.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private String mKey;
	private boolean mStarted;

	public BMapManager(Context context) {
	}

	/** 没有真实的授权服务: 任何非空的key都被接受 */
	public boolean init(String key, MKGeneralListener listener) {
		mKey = key;
		boolean ok = key != null && key.length() > 0;
		if (listener != null) {
			listener.onGetPermissionState(ok ? 0 : -1);
		}
		return ok;
	}

	public boolean start() {
		mStarted = mKey != null;
		return mStarted;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public void destroy() {
		mStarted = false;
		mKey = null;
	}
}
