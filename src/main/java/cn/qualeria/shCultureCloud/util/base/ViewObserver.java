/*
 * Base Observer holding a typed target given at construction; subclasses implement update to react
 * to notifications using it.
 */
package cn.qualeria.shCultureCloud.util.base;

import java.util.Observable;
import java.util.Observer;

public abstract class ViewObserver<T> implements Observer {

	private T obServer;

	public T getObServer() {
		return obServer;
	}

	public ViewObserver(T obServer) {
		this.obServer = obServer;
	}

	@Override
	abstract public void update(Observable observable, Object data);

}
