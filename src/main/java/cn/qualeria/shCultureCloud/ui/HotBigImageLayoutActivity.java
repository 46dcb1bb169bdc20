/*
 * Shows a pager of large images whose URLs come from the intent's "datalist" string array, read in
 * initialize and handed to the adapter in onResume.
 */
package cn.qualeria.shCultureCloud.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.qualeria.shCultureCloud.ui.adapter.HotBigImageAdapter;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

/**
 * 热门模块 大图显示
 *
 */
public class HotBigImageLayoutActivity extends BaseActivity {
	@AutoInitialize(idFormat="hbil_?")
	private ViewPager viewPager;
	
	private HotBigImageAdapter adapter;
	private String[] imagesUrl;
	@Override
	protected void initialize() {
		imagesUrl = getIntent().getStringArrayExtra("datalist");
	}

	@Override
	protected void addListener() {
		
	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
		
	}
	private View.OnClickListener clickListener;
	@Override
	protected void onResume() {
		super.onResume();
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};
		
		// The adapter is built once and reattached on each resume, while a new click listener is
		// created and set each time.
		if(adapter == null){
			adapter = new HotBigImageAdapter(imagesUrl,this);
		}
		viewPager.setAdapter(adapter);
		viewPager.setOnClickListener(clickListener);
	}
	
	/**
	 * Public entry that finishes the screen, including BaseActivity's exit animation and stack
	 * removal.
	 */
	public void closeActivity(){
		this.finish();
	}
}
