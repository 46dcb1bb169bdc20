/*
 * Shows the user's messages page by page in a pull-to-refresh list. One Page object drives every
 * request: onCreateView starts it at page 0 and loads with PRE_TASK_NORMAL, onRefresh resets it to
 * 0, and onLoadMore advances it unless isLastIndex reports the end, both of those with
 * PRE_TASK_DONOTHING. afterMsgListCallBack feeds the adapter, stops the refresh and load-more
 * indicators only for DONOTHING requests, and sets the footer from the page state.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Page;
import cn.qualeria.shCultureCloud.dto.UserMessage;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.adapter.MyNewsAdapter;
import cn.qualeria.shCultureCloud.ui.custom.MyListView;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

import java.util.Date;
import java.util.List;

public class MyNewsContent extends BaseMainContent implements MyListView.MyListViewListener{

	@AutoInitialize(idFormat = "news_content_?")
	private MyListView mList;
	
	private MyNewsAdapter mMyNewsAdapter;
	
	/**
	 * Shared paging state; requestMessageList builds its URL from this field, so the pageNo it
	 * holds at the moment of the call is what the request carries.
	 */
	private Page mPage;
	
	/* 最后一次刷新的时间 */
	private Date lastReflashDate;
	
	public MyNewsContent(MainActivity mMainActivity) {
		super(mMainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPage = new Page();
		mPage.pageNo = 0;
		requestMessageList(mPage, BaseAsyncTask.PRE_TASK_NORMAL);
		return inflater.inflate(R.layout.news_content, container, false);
	}

	@Override
	public void onStart() {

	}

	/**
	 * 请求消息列表
	 * 
	 * @param page
	 * @param taskStyle
	 *            请求任务样式
	 */
	private void requestMessageList(Page page, byte taskStyle) {

		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "消息列表",
				"正在加载我的信息,请稍等...", taskStyle, BaseService.REQUEST_GET);
		task.commandId = 17;
		// The style travels back as the tag, so afterMsgListCallBack can tell a refresh or
		// load-more (PRE_TASK_DONOTHING) from the first load (PRE_TASK_NORMAL).
		task.tag = taskStyle;
		
		BaseBo bo = BaseBo.newInstance(Command.getMessageList(
				mMainActivity.mApplication.loginUser.id, mPage));
		
		task.execute(bo);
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
	 * 消息列表
	 * 
	 * @param message
	 * @param tag
	 *            请求任务样式
	 */
	public void afterMsgListCallBack(List<UserMessage> message, Object tag) {
		
		// Recorded on every result so refreshTimeSet can show how long ago the list was refreshed.
		lastReflashDate = new Date();
		
		// This content registers as the list's listener only when the first result builds the
		// adapter, so pull events are handled from then on.
		if (mMyNewsAdapter == null) {
			mMyNewsAdapter = new MyNewsAdapter(mMainActivity, message, mMainActivity.mApplication.mImageLoader);
			mList.setAdapter(mMyNewsAdapter);
			mList.setMyListViewListener(this);
		} else {
			mMyNewsAdapter.setMessageList(message);
			mMyNewsAdapter.notifyDataSetChanged();
		}

		// 如果刷新则停止进度条
		if (tag != null
				&& Byte.parseByte(tag.toString()) == BaseAsyncTask.PRE_TASK_DONOTHING) {
			mList.stopRefresh();
			mList.stopLoadMore();
		}
		
		// 设置分页显示
		setViewPage();

	}

	@Override
	public void onRefresh() {
		BaseLog.printLog(mMainActivity, "listView 刷新~~");
		// A refresh always restarts from page 0.
		mPage.pageNo = 0;
		requestMessageList(mPage, BaseAsyncTask.PRE_TASK_DONOTHING);
		mList.setRefreshTime("刚刚");
	}


	@Override
	public void onLoadMore() {
		BaseLog.printLog(mMainActivity, "listView 加载更多~~");
		// On the last page no request is sent and pageNo stays where it is.
		if (!mPage.isLastIndex()) {
			mPage.pageNo++;
			requestMessageList(mPage, BaseAsyncTask.PRE_TASK_DONOTHING);
		}
	}
	
	@Override
	public void refreshTimeSet() {
		BaseLog.printLog(mMainActivity, "设置listView 刷新时间");
		mList.setRefreshTime(CommonUtil.getReflashTime(lastReflashDate));
	}
	
	/**
	 * 设置分页显示
	 */
	private void setViewPage() {
		// The footer shows mPage.toString() only while more pages remain; on the last page
		// pull-to-load is turned off.
		if (mPage.isLastIndex()) {
			// 设置是否可以加载更多
			mList.setPullLoadEnable(false);
		} else {
			// 设置是否可以加载更多(因为有更多所以加载更多的按钮可以用)
			mList.setPullLoadEnable(true);
			mList.setFootViewInfo(mPage.toString());
		}
	}
	
	
}
