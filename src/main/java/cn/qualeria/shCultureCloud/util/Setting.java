/*
 * Loads app preferences from the private "settings" file into one shared instance, and picks a
 * cache directory. newIntance builds it once; callers then change fields and call saveSettings to
 * write them back.
 */
package cn.qualeria.shCultureCloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Setting {
	private static Setting mySetting;

	public String account;
	public String password;
	public int pageSize;
	public boolean isSavePwd;
	public String lastUpdateTime;
	public boolean firstLoad;
	public boolean isLogin = false;
	public long requestDataGap;
	public static File cacheDir;
	public String cacheDirName;
	public String venuesVersion;

	/**
	 * Each field falls back to a default when its key is absent, so a fresh install gets pageSize
	 * 8 and firstLoad true.
	 */
	private Setting(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		account = settings.getString("account", "");
		password = settings.getString("password", "");
		isSavePwd = settings.getBoolean("isSavePwd", false);

		// 第一次启动
		firstLoad = settings.getBoolean("firstLoad", true);
		pageSize = settings.getInt("pageSize", 8);
		lastUpdateTime = settings.getString("lastUpdateTime",
				"2010-01-01 01:01:01");
		// Default gap is 10*60*1000 = 600000 ms, ten minutes.
		requestDataGap = settings.getLong("requestDataGap", 10 * 60 * 1000);

		cacheDirName = settings.getString("cacheDirName", "orderDishes");
		venuesVersion = settings.getString("venuesVersion", "0");
		// Login state is stored as an int: 0 means false and any other value means true, matching
		// the 1/0 that saveSettings writes.
		isLogin = settings.getInt("islogin", 0) == 0 ? false : true;
		
		// When external storage is mounted the cache lives in a folder named by cacheDirName on
		// it; otherwise it is the app's own cache dir. cacheDir is static, so the last constructed
		// instance sets it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					cacheDirName);
		else
			cacheDir = context.getCacheDir();

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void initSettingValueByUser(Context context, String userId) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's Context is used; later calls return the same instance.
	 */
	public static Setting newIntance(Context context) {
		if (mySetting == null) {
			mySetting = new Setting(context);
		}
		return mySetting;
	}

	/**
	 * Writes only these seven keys and commits synchronously; firstLoad, requestDataGap and
	 * cacheDirName are not written here.
	 */
	public void saveSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("account", account);
		editor.putString("password", password);
		editor.putBoolean("isSavePwd", isSavePwd);
		editor.putInt("pageSize", pageSize);
		editor.putInt("islogin", isLogin == true ? 1 : 0);

		editor.putString("lastUpdateTime", lastUpdateTime);
		editor.putString("venuesVersion", venuesVersion);
		editor.commit();
	}

	/**
	 * Stores firstLoad directly in preferences without changing the firstLoad field of this
	 * instance.
	 */
	public void setFirstLoad(Context context, boolean isLoader) {
		SharedPreferences settings = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("firstLoad", isLoader);
		editor.commit();
	}

	/**
	 * Uses the same pattern as the stored default "2010-01-01 01:01:01"; the new value is only
	 * kept across restarts after saveSettings.
	 */
	public void updateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		lastUpdateTime = sdf.format(new Date());
	}
}
