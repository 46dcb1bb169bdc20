/*
 * Holds one value for observers; notification goes through the inherited setChanged and
 * notifyObservers, separately from the value.
 */
package cn.qualeria.shCultureCloud.util.base;

import java.util.Observable;

/**
 * 被观察的数据。setData只保存,不通知(BaseActivity.update在通知后调用它)。
 */
public class ModelObservable extends Observable {

	private Object data;

	public ModelObservable(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
