/*
 * Shows one image file full screen and lets the user confirm a delete or select on it. The path
 * and mode come from the "path" and "opt" extras. The right nav button appears, with a delete or
 * select icon, only when a path is present. Tapping it returns RESULT_OK with the intent the
 * activity was started with, so the caller reads back its own "opt" and "index" values. The bitmap
 * is decoded scaled to the screen size; a missing path or a failed decode shows a toast instead.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.custom.DragImageView;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

/**
 * 操作单张图片的Activity
 * 支持放大缩小查看图片大图，同时支持删除、选择
 *
 */
public class OperatorImageActivity extends BaseActivity {

	public static final int  OPT_DEL=1;//删除
	public static final int  OPT_SELECT=2;//选择
	/**
	 * Request code that PicSelectActivity passes to startActivityForResult and checks in
	 * onActivityResult.
	 */
	public static final int INTENT_OPT = 0x11;
	String imgPath;
	int index;
	//传递过来的操作标志
	int optMode;
	@AutoInitialize(idFormat="oi_?")
	DragImageView opImgView;

	@Override
	protected void initialize() {
		// A missing "opt" extra defaults to select mode.
		optMode=getIntent().getIntExtra("opt", OPT_SELECT);
		imgPath=getIntent().getStringExtra("path");
		BaseLog.printLog(this, "图片的路径为 ====="+">"+imgPath);
		showNavBar("图片操作", null, null);
		if(imgPath!=null) {
			rightNavBtn.setVisibility(View.VISIBLE);
			if(optMode==OPT_DEL) rightNavBtn.setBackgroundResource(R.drawable.opt_del_btn);
			else rightNavBtn.setBackgroundResource(R.drawable.opt_select_btn);
			rightNavBtn.setOnClickListener(myClikc);
			
		}else Toast.makeText(getApplicationContext(), "图片获取失败!请重新操作~~~", Toast.LENGTH_SHORT).show();
		
		Bitmap bitmap =null;
		try {
			// Decode failures, including those from a null path, are caught and leave bitmap null,
			// which leads to the toast below.
			bitmap=CommonUtil.decodeBitmapWithOps(imgPath, mApplication.screenWidth, mApplication.screenHight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(bitmap!=null) opImgView.setImageBitmap(bitmap);
		else Toast.makeText(getApplicationContext(), "图片获取失败!请重新操作~~~", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	protected void addListener() {
		
		
		
	}
	private View.OnClickListener myClikc=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v==rightNavBtn) {
				Intent i =new Intent();
				i.putExtra("opt", optMode);
				i.putExtra("path", imgPath);
				// Returns the launch intent as result data, so the caller gets back the extras it
				// sent, such as "index".
				setResult(RESULT_OK,getIntent());
				finish();
			}
		}
	};
	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Drops the view's reference to the decoded bitmap once the activity is torn down.
		opImgView.setImageDrawable(null);
	}

	
	
	
	
}
