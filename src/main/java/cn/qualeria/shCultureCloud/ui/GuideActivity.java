/*
 * Decides where the app starts. On first launch it shows a three-page image pager with one dot per
 * page and a button that appears only on the last page. Otherwise, or when that button is pressed,
 * jumpMainActivity clears the first-launch flag. It then either logs in with saved credentials
 * through an async task or opens the login screen. afterGuideLoginCallBack takes the logged-in
 * user, opens the main screen and finishes this one.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.User;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.adapter.GuideViewPagerAdapter;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	@AutoInitialize(idFormat="guide_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button mButton;;
	
	
	@AutoInitialize(idFormat = "guide_?")
	private ViewPager viewPage;
	
	@AutoInitialize(idFormat = "guide_?")
	private LinearLayout dotsLayout;
	
	
	private GuideViewPagerAdapter mViewAdapter;
	
	/**
	 * Its length also sets the number of dots and which page counts as last.
	 */
	int[] imageResId = {
			R.drawable.guide_yd01,
			R.drawable.guide_yd02,
			R.drawable.guide_yd03
	};
	
	private List<ImageView> dots;
	
	@Override
	protected void initialize() {
		// On later launches the pager, adapter and dots are not set up and the jump starts at
		// once.
		if(!mApplication.mSetting.firstLoad){
			jumpMainActivity();
		}else{
			mViewAdapter = new GuideViewPagerAdapter(this,imageResId);
			viewPage.setOnPageChangeListener(new MyPageChangeListener());
			viewPage.setAdapter(mViewAdapter);
			//初始化小点集合
			initdotView();
		}
	}
	
	@Override
	protected void addListener() {
		// Sets the same listener that loadField already attached through AutoOnClick.
		mButton.setOnClickListener(myClick);
	}

	private View.OnClickListener myClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpMainActivity();
		}
	};
	
	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
	}
	
	private void initdotView(){
		dots = new ArrayList<ImageView>();
		for (int i = 0; i < imageResId.length; i++) {
			ImageView view = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 30 on each side of every dot.
			params.setMargins(30, 0, 30, 0);
			view.setBackgroundResource(R.drawable.guide_dot_nor);
			dots.add(view);
			dotsLayout.addView(view, params);
		}
	}
	
	private void jumpMainActivity() {
		// The flag is cleared both in memory and through setFirstLoad, so a later launch reading
		// it as false skips the pager.
		if(mApplication.mSetting.firstLoad){
			mApplication.mSetting.firstLoad = false;
			mApplication.mSetting.setFirstLoad(this, false);
		}
		// Auto-login needs the saved login flag and a non-empty account; the pager is disabled
		// while the login task with command id 1 runs.
		if(mApplication.mSetting.isLogin && mApplication.mSetting.account != null && !"".equals(mApplication.mSetting.account)){
			viewPage.setEnabled(false);
			mApplication.loginUser = new User();
			mApplication.loginUser.userName = mApplication.mSetting.account;
			mApplication.loginUser.password = mApplication.mSetting.password;
			NormalAsyncTask task = new NormalAsyncTask(this, "用户登录", "正在验证用户信息,请稍等...");
			task.commandId = 1;
			BaseBo bo = BaseBo.newInstance(Command.getLoginUrl(mApplication.loginUser));
			task.execute(bo);
		}else{
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);
			//销毁当前Actiivty 
			this.finish();
		}
	}
	
	/**
	 * 请求后回调
	 */
	public void afterGuideLoginCallBack(User user) {
		mApplication.loginUser = user;
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	
	//ViewPage 滑动监听类
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		
		/**
		 * Starts at 0 to match the first page, so the first selection resets dot 0.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int position) {
			// The modulo keeps the index inside the dot list: with three images, selecting page 2
			// highlights the third dot and shows the button, and any other page hides it.
			int newPosition = position % imageResId.length;
			dots.get(oldPosition).setBackgroundResource(R.drawable.guide_dot_nor);
			dots.get(newPosition).setBackgroundResource(R.drawable.guide_dot_pre);
			oldPosition = newPosition;
			if(oldPosition == imageResId.length -1){
				mButton.setVisibility(View.VISIBLE);
			}else{
				mButton.setVisibility(View.GONE);
			}
		}
		
	}

}
