/*
 * Hosts the main screen shown after login. onBaseCreate attaches a left sliding menu, and clicks
 * on its items swap which BaseMainContent fills the content container. Contents are created on
 * first use and cached by menu id, so each keeps its state across switches, and mCurrentContent
 * marks the one on screen. Resume, activity results and back presses are passed on to that current
 * content. Other classes reach the hot and nearby views through getMainSMenuContent, and the shown
 * content through getCurrentContent.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.SlibingMenuLib.SlidingMenu;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.ui.fragment.BaseMainContent;
import cn.qualeria.shCultureCloud.ui.fragment.MainSMenuContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyFriendsContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyNewsContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyNoticeContent;
import cn.qualeria.shCultureCloud.ui.fragment.MySharesContent;
import cn.qualeria.shCultureCloud.ui.fragment.PersonalSetupContent;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

/**
 * 登录后的主页：左侧滑菜单切换内容区，一次只显示一个BaseMainContent，每个content只创建一次。
 */
public class MainActivity extends BaseActivity {

	/** 打开侧边菜单 */
	@AutoInitialize(idFormat = "main_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button navLeftBtn;
	/** 定位按钮，打开地图 */
	@AutoInitialize(idFormat = "main_?")
	@AutoOnClick(clickSelector = "myClick")
	public Button navPosBtn;
	/** 发布入口 */
	@AutoInitialize(idFormat = "main_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button publicTitleView;
	@AutoInitialize(idFormat = "main_?")
	private TextView titleView;
	/** 放置当前content的容器 */
	@AutoInitialize(idFormat = "main_?")
	private FrameLayout contentView;
	/** 侧边菜单中的用户头像 */
	@AutoInitialize(idFormat = "sm_?")
	private RoundImageView face;

	/**
	 * Created in onBaseCreate; the click listener, initialize and onBackPressed all rely on that
	 * having run first.
	 */
	private SlidingMenu mSlidingMenu;
	/** 按菜单项id缓存已创建的content */
	private SparseArray<BaseMainContent> mContents = new SparseArray<BaseMainContent>();
	/**
	 * Null until initialize shows the main item; compared by reference in showContent to skip
	 * re-showing the same content.
	 */
	private BaseMainContent mCurrentContent;

	private View.OnClickListener myClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These identity checks work only once the annotated fields hold the injected views.
			if (v == navLeftBtn) {
				setMyFaceBack();
				mSlidingMenu.toggle();
			} else if (v == navPosBtn) {
				startActivity(new Intent(MainActivity.this, BaiduMapActivity.class));
			} else if (v == publicTitleView) {
				startActivity(new Intent(MainActivity.this, ReleaseActivity.class));
			} else if (v.getId() == R.id.sm_addFriends) {
				// 添加朋友另开页面，不是主页的content
				startActivity(new Intent(MainActivity.this, AddFriendsActivity.class));
				// The menu is closed after the new screen is launched, so it is not left open on
				// return.
				mSlidingMenu.showContent();
			} else {
				// 侧边菜单项
				showContent(v.getId());
				// Any other clicked view is treated as a menu item; getContent's default branch
				// builds a main content for any id it does not list.
				mSlidingMenu.showContent();
			}
		}
	};

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		super.onBaseCreate(savedInstanceState);
		// 侧边菜单在注入字段之前挂上，sm_*视图才能被找到
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// For a 1080 px screen the shadow is 27 px wide and the content keeps 270 px visible when
		// open, leaving an 810 px menu.
		mSlidingMenu.setShadowWidth(mApplication.screenWidth / 40);
		mSlidingMenu.setBehindOffset(mApplication.screenWidth / 4);
		mSlidingMenu.setFadeDegree(0.35f);
		// Moves whatever views the content frame holds at this point into the sliding menu, so the
		// layout must already be set.
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The menu is inflated into the sliding menu, which now sits in the content frame, so its
		// sm_ views can be found through findViewById.
		mSlidingMenu.setMenu(R.layout.slidingmenu);
	}

	@Override
	protected void initialize() {
		// These menu items are not annotated fields, so they are wired by hand; every id must
		// exist in the menu layout, or findViewById returns null and this line throws.
		for (int id : new int[] { R.id.sm_main, R.id.sm_friends, R.id.sm_addFriends, R.id.sm_msg, R.id.sm_notice, R.id.sm_share, R.id.sm_setting }) {
			findViewById(id).setOnClickListener(myClick);
		}
		setMyFaceBack();
		// Showing the main item first sets mCurrentContent, which onResume, onBackPressed and the
		// task callbacks read.
		showContent(R.id.sm_main);
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
	}

	/**
	 * 取菜单项对应的content，没有则创建
	 */
	private BaseMainContent getContent(int menuId) {
		// SparseArray.get returns null for an id that is not cached yet.
		BaseMainContent content = mContents.get(menuId);
		if (content == null) {
			switch (menuId) {
			case R.id.sm_friends:
				content = new MyFriendsContent(this);
				break;
			case R.id.sm_msg:
				content = new MyNewsContent(this);
				break;
			case R.id.sm_notice:
				content = new MyNoticeContent(this);
				break;
			case R.id.sm_share:
				content = new MySharesContent(this);
				break;
			case R.id.sm_setting:
				content = new PersonalSetupContent(this);
				break;
			default:
				// sm_main and any id not listed above end up here.
				content = new MainSMenuContent(this);
			}
			// Cached under the requested id, so each menu item keeps one instance for the life of
			// the activity.
			mContents.put(menuId, content);
		}
		return content;
	}

	/**
	 * 显示菜单项对应的content，标题取菜单项的文字
	 */
	private void showContent(int menuId) {
		BaseMainContent content = getContent(menuId);
		// Re-selecting the item already shown does nothing, not even a resume call.
		if (content == mCurrentContent) {
			return;
		}
		if (mCurrentContent != null) {
			// The old content is told it is leaving before its view is detached.
			mCurrentContent.onLeaveDoing();
		}
		// The container holds exactly one content view at a time.
		contentView.removeAllViews();
		contentView.addView(content.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCurrentContent = content;
		// The menu item with this id must be a TextView; its text becomes the title.
		titleView.setText(((TextView) findViewById(menuId)).getText());
		// 地图按钮只在热门/附近页显示
		navPosBtn.setVisibility(content instanceof MainSMenuContent ? View.VISIBLE : View.GONE);
		// Runs after the view is attached and mCurrentContent is updated, so the content already
		// counts as current when it resumes.
		content.onResumeDoing();
	}

	public MainSMenuContent getMainSMenuContent() {
		// Creates and caches the main content if the main item was never shown, so callers always
		// get an instance.
		return (MainSMenuContent) getContent(R.id.sm_main);
	}

	/** 当前显示的content */
	public BaseMainContent getCurrentContent() {
		return mCurrentContent;
	}

	/**
	 * 在侧边菜单显示用户头像
	 */
	public void setMyFaceBack() {
		// loginUser must already be set; a null or empty face path shows the default picture.
		String path = mApplication.loginUser.getUserFace();
		if (path != null && !path.equals("")) {
			mApplication.mImageLoader.displayImage(path, face, true);
		} else {
			face.setImageResource(R.drawable.face_default);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从其他页面返回时，当前content刷新
		if (mCurrentContent != null) {
			// Null only until initialize has shown a content.
			mCurrentContent.onResumeDoing();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and data are passed to the content unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照、相册、裁剪等结果交给发起请求的当前content，取消的结果不处理
		if (resultCode == RESULT_OK && mCurrentContent != null) {
			mCurrentContent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu, then lets the content consume it; only when
		// onKeyBackDoing returns false does the activity handle back.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else if (mCurrentContent == null || !mCurrentContent.onKeyBackDoing()) {
			super.onBackPressed();
		}
	}
}
