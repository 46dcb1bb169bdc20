/*
 * Two Android helpers: a connectivity check and a reflective binder that fills each instance field
 * of a holder with a view found through a generated resource id name.
 */
package cn.qualeria.shCultureCloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseUtil {

	/**
	 * 判断当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null and counts as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 按idFormat为holder的每个成员变量查找view并赋值,如"fcli_?"对成员mName查找id fcli_mName。
	 * 与BaseActivity.loadField相同,找不到的id赋值为null。
	 */
	public static void initViews(Context context, View view, Object holder, String idFormat) {
		for (Field f : holder.getClass().getDeclaredFields()) {
			// 跳过内部类对外部类的引用(this$0)和静态成员
			if (f.isSynthetic() || Modifier.isStatic(f.getModifiers())) continue;
			// Example: format "fcli_?" and field mTitle look up id fcli_mTitle; getIdentifier
			// returns 0 when no such id exists.
			int id = context.getResources().getIdentifier(idFormat.replace("?", f.getName()), "id", context.getPackageName());
			f.setAccessible(true);
			try {
				f.set(holder, view.findViewById(id));
			} catch (IllegalArgumentException e) {
				BaseLog.printLog(BaseUtil.class, f.getName() + "赋值失败!");
			} catch (IllegalAccessException e) {
				BaseLog.printLog(BaseUtil.class, f.getName() + "赋值时访问失败!");
			}
		}
	}
}
