/*
 * One map shared by the whole process; adding under a name already present replaces the earlier
 * observable.
 */
package cn.qualeria.shCultureCloud.util.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 按成员变量名记录@OberverLoad的被观察对象
 */
public class ObserverContainer {

	private static Map<String, ModelObservable> observables = new HashMap<String, ModelObservable>();

	public static synchronized void addObservable(String name, ModelObservable observable) {
		observables.put(name, observable);
	}
}
