/*
 * Holds one shared stack of open activities, created lazily under a lock by getInstance;
 * activities are pushed on and later removed by reference.
 */
package cn.qualeria.shCultureCloud;

import android.app.Activity;

import java.util.Stack;

/**
 * 已打开Activity的栈
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 从栈中移除(由Activity.finish和onDestroy调用,这里不再finish)
	 */
	public void popActivity(Activity activity) {
		// Removes the first equal entry from any position, not only the top; an activity that is
		// not on the stack leaves it unchanged.
		activityStack.remove(activity);
	}
}
