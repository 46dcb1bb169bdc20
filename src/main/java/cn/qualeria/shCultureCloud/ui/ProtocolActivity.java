/*
 * Shows a screen with no setup or listeners of its own; backClick closes it when called with any
 * view.
 */
package cn.qualeria.shCultureCloud.ui;

import android.view.View;

public class ProtocolActivity extends BaseActivity {
	
	
	@Override
	protected void initialize() {
		
	}

	@Override
	protected void addListener() {

	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {

	}

	public void backClick(View v){
		finish();
	}
}
