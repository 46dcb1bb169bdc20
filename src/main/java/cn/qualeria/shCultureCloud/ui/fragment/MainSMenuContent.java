/*
 * Side-menu pane with two entries, hot and nearby: it puts the chosen child content into its
 * container and restyles the entry buttons. The base constructor inflates main_content and injects
 * contentView, hotLayout and nearByLayout, wiring both entries to myClick; onStart then selects
 * hot. A selection flows from selectSMenu to replaceView to getContentDepandById, which builds
 * each child on first use. The hot child is kept strongly, while the nearby child is held through
 * a weak reference and rebuilt once the collector has cleared it.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.lang.ref.WeakReference;

/**
 * 创建一个主页的tabcontent的侧边栏的管理类 包含侧边栏的点击 选中 和布局组件
 */
public class MainSMenuContent extends BaseMainContent {

	/** 内容布局的控件 */
	@AutoInitialize(idFormat = "mc_?")
	private LinearLayout contentView;

	@AutoInitialize(idFormat = "mc_?")
	@AutoOnClick(clickSelector = "myClick")
	private LinearLayout hotLayout;
	@AutoInitialize(idFormat = "mc_?")
	@AutoOnClick(clickSelector = "myClick")
	private LinearLayout nearByLayout;


	// 点击事件
	private View.OnClickListener myClick;
	/**
	 * myClick, this field and index have no initializers because they are set while the base
	 * constructor runs; an initializer would run afterwards and reset them.
	 */
	private MainSMenuHotContent mMainSMenuHot;
	private WeakReference<MainSMenuNearbyContent> mMainSMenuNearbyCache;

	/**
	 * The default index of 0 means nothing is selected yet, so the first selectSMenu call restyles
	 * no previous entry.
	 */
	private static final int HOT_INDEX = 1;
	private static final int NEARBY_INDEX=2;

	private int index;

	/**
	 * 构造方法
	 */
	public MainSMenuContent(MainActivity mActivity) {
		super(mActivity);
	}

	/**
	 * 侧边栏创建布局时触发
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 创建菜单的点击事件
		myClick = new View.OnClickListener() {
			// Matches by identity against the injected entries; clicks on any other view are
			// ignored.
			@Override
			public void onClick(View v) {
				if (v == hotLayout) {
					selectSMenu(HOT_INDEX);
				} else if (v == nearByLayout) {
					selectSMenu(NEARBY_INDEX);
				}
			}
		};
		// 返回内容的布局
		return inflater.inflate(R.layout.main_content, container, false);
	}

	@Override
	public void onResumeDoing() {
	}

	@Override
	public void onLeaveDoing() {
	}

	@Override
	public boolean onKeyBackDoing() {
		return false;
	}

	/**
	 * 默认选中的view页面
	 */
	@Override
	public
    void onStart() {
		selectSMenu(HOT_INDEX);
	}

	/**
	 * Selecting the current entry again returns at once. Otherwise the old entry gets its
	 * unselected background, then index moves so replaceView shows the new child, and then the new
	 * entry is highlighted and navPosBtn shown. For example, at start index is 0: selectSMenu(1)
	 * matches no old case, sets index to 1, shows the hot child and highlights hotLayout.
	 */
	public synchronized void selectSMenu(int selectIndex) {
		// 如果点击的当前选中的菜单项,则退出判断
		if (index == selectIndex) {
			return;
		}
		// 将选中的背景变为之前的背景
		switch (index) {
		case HOT_INDEX:
			hotLayout.setBackgroundResource(R.drawable.mainc_bottom_nearny_btn);
			break;
		case NEARBY_INDEX:
			nearByLayout.setBackgroundResource(R.drawable.mainc_bottom_btn);
			break;
		}

		// 将index的当前值改变为选中的selectItem
		index = selectIndex;
		// 替换原来的View
		replaceView();
		// 将新选中的背景变化
		switch (index) {
		case HOT_INDEX:
			hotLayout.setBackgroundResource(R.drawable.mainc_bottom_btn2);
			mMainActivity.navPosBtn.setVisibility(View.VISIBLE);
			break;
		case NEARBY_INDEX:
			nearByLayout.setBackgroundResource(R.drawable.mainc_bottom_btn1);
			mMainActivity.navPosBtn.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * 移除contentView中所有的子view,并将新选中的子view增加到contentView中
	 */
	private void replaceView() {
		// 移除之前的Vew
		contentView.removeAllViews();
        BaseLog.printLog(this,"replaceView中的index"+index);
		// 增加新选中的view到contentView中
		contentView.addView(getViewDepandById(index));
		// The child's onResumeDoing runs after its view is attached to the container.
		getContentDepandById(index).onResumeDoing();

	}

	/**
	 * 根据正确的值获取对应的要展现的View的Content
	 */
	private BaseMainContent getContentDepandById(int index) {
		BaseMainContent content = null;
        BaseLog.printLog(this,"getContentDepandById中的index"+index);
		// Chooses by the field index, which selectSMenu has already set to the new value.
		switch (this.index) {
			case HOT_INDEX:
				// 热门页面 hot_content,包含listview的适配器等
				content = getMainSMenuHotContent();
				break;
			case NEARBY_INDEX:
				// 附近页面
				content = getMainSMenuNearbyContent();
				break;
		}
		return content;

	}

	/**
	 * 根据正确的值获取对应的Content的View
	 */
	private View getViewDepandById(int index) {
		// This reads BaseMainContent.contentView, the child's inflated root. This class's own
		// contentView field hides it and holds only the injected container.
		return getContentDepandById(index).contentView;

	}


	/**
	 * 方法描述 获取主页选项Hot的内容
	 */
	public MainSMenuHotContent getMainSMenuHotContent() {
		// Built once and kept, so its list and paging survive switching entries.
		if (mMainSMenuHot == null) {
			mMainSMenuHot = new MainSMenuHotContent(mMainActivity);
		}
		return mMainSMenuHot;
	}

	/**
	 * 方法描述 获取附近选项的内容
	 */
	public MainSMenuNearbyContent getMainSMenuNearbyContent() {
		MainSMenuNearbyContent mMainSMenuNearbyContent;
		// A new nearby content, with its full constructor sequence, is built when none exists yet
		// or the reference was cleared.
		if (mMainSMenuNearbyCache == null|| mMainSMenuNearbyCache.get() == null) {
			mMainSMenuNearbyContent = new MainSMenuNearbyContent(mMainActivity);
			mMainSMenuNearbyCache = new WeakReference<MainSMenuNearbyContent>(
					mMainSMenuNearbyContent);
		} else {
			mMainSMenuNearbyContent = mMainSMenuNearbyCache.get();
		}
		return mMainSMenuNearbyContent;
	}
}
