/*
 * Shows a notice list: onStart attaches a NoticeListAdapter to the bound noticeList, while the
 * other lifecycle hooks and the position callback do nothing.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.adapter.NoticeListAdapter;
import cn.qualeria.shCultureCloud.ui.custom.ExtendedListView;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

public class MyNoticeContent extends BaseMainContent implements
		ExtendedListView.OnPositionChangedListener {
	public MyNoticeContent(MainActivity mMainActivity) {
		super(mMainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.notice_content, container, false);
	}

	@Override
	public void onStart() {
		// The adapter is built on the first start only and reattached to the list on every start.
		if(adapter==null){
			adapter=new NoticeListAdapter(mMainActivity);
		}
		noticeList.setAdapter(adapter);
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

	private NoticeListAdapter adapter;
	@AutoInitialize(idFormat = "notice_?")
	private ListView noticeList;

	/**
	 * Scroll-position changes are accepted but ignored.
	 */
	@Override
	public void onPositionChanged(ExtendedListView listView,
			int firstVisiblePosition, View scrollBarPanel) {

	}
}
