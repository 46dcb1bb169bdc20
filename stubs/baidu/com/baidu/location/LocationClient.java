// Stand-in for the Baidu location SDK class LocationClient (the real positioning device/service can't
// be had here). The device's position is a setting: System properties "culturecloud.lat" and
// "culturecloud.lng" in degrees, by default central Shanghai (People's Square). start() and
// requestLocation() deliver one fix to the registered listeners, posted on the main Looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String KEY_LAT = "culturecloud.lat";
	public static final String KEY_LNG = "culturecloud.lng";
	/** 人民广场 */
	public static final double DEFAULT_LAT = 31.2304;
	public static final double DEFAULT_LNG = 121.4737;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	/** 把当前位置交给所有已注册的监听 */
	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = new BDLocation(readSetting(KEY_LAT, DEFAULT_LAT),
					readSetting(KEY_LNG, DEFAULT_LNG));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	private static double readSetting(String key, double def) {
		String value = System.getProperty(key);
		return value == null ? def : Double.parseDouble(value.trim());
	}

	/** 位置只取自设置, 选项不起作用 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		mHandler.post(mDeliver);
	}

	/** @return 0 请求已发出, 1 客户端未启动 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(mDeliver);
		return 0;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}
}
