/*
 * Hot tab content built as a request chain. It loads the user's praise list, then the hot list
 * into a paged MyListView, then the venue list into the local database. onStart starts the chain
 * after loadField has injected hotListView, and each callback starts the next request. Refresh and
 * load-more request the hot list again using the shared mPage. setPraise and afterPraiseCallBack
 * toggle one row's praise, using the row index kept in positon.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Hot;
import cn.qualeria.shCultureCloud.dto.Page;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.adapter.HotListAdapter;
import cn.qualeria.shCultureCloud.ui.custom.MyListView;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 主页===》热门
 * 
 */
public class MainSMenuHotContent extends BaseMainContent implements
		MyListView.MyListViewListener {
	@AutoInitialize(idFormat = "htc_?")
	private MyListView hotListView;
	public HotListAdapter adapter;
	/**
	 * No initializer, because onStart assigns it while the base constructor runs and an
	 * initializer would reset it afterwards. Each hot list result replaces it with the returned
	 * page.
	 */
	private Page mPage;
	private Date lastReflashDate;
	boolean isAttention = false;
	/**
	 * Row index from the latest setPraise call, which afterPraiseCallBack updates. A second
	 * setPraise before the first result arrives redirects that update to the newer row.
	 */
	int positon = 0;
	private List<String> praiseList;

	public MainSMenuHotContent(MainActivity mActivity) {
		super(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 最热页面加载的内容布局
		return inflater.inflate(R.layout.hot_content, container, false);
	}

	@Override
	public void onStart() {
		// hotListView is already injected here, since loadField runs before onStart.
		hotListView.setMyListViewListener(this);
		if (mPage == null) {
			mPage = new Page();
		}
		// 请求点赞列表，
		requestPraiseList();
	}

	/**
	 * 获取最热列表
	 */
	private void requestHotList(byte taskStyle) {
		String tooltipsMsg = "正在加载最热信息,请稍等...";
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "最热列表",
				tooltipsMsg, taskStyle, BaseService.REQUEST_GET);
		task.commandId = 3;
		// The style byte comes back as tag; afterGetHotListCallback parses it and stops both list
		// indicators only for PRE_TASK_DONOTHING, the style used by refresh and load more.
		task.tag = taskStyle;
		BaseBo bo = BaseBo.newInstance(Command.getHotListUrl(mPage));
		task.execute(bo);
	}

	/**
	 * 获取场馆列表
	 */
	private void requestNearByList(byte taskStyle) {
		String tooltipsMsg = "正在加载场馆信息,请稍等...";
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "场馆列表",
				tooltipsMsg, taskStyle, BaseService.REQUEST_GET);
		// The venue request URL carries the venuesVersion from the app settings.
		task.commandId = 6;
		BaseBo bo = BaseBo.newInstance(Command
				.getNearByListUrl(mMainActivity.mApplication.mSetting.venuesVersion));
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
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		BaseLog.printLog(mMainActivity, "listView 刷新~~");
		// pageNo is reset before the request URL is built from mPage.
		mPage.pageNo = 0;
		// 请求刷新
		requestHotList(BaseAsyncTask.PRE_TASK_DONOTHING);
		hotListView.setRefreshTime("刚刚");
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		BaseLog.printLog(mMainActivity, "listView 加载更多~~");
		// Advances only while pageNo is below recordCount / pageSize + 1; otherwise no request is
		// sent.
		if (mPage.pageNo < mPage.recordCount / mPage.pageSize + 1) {
			mPage.pageNo++;
			requestHotList(BaseAsyncTask.PRE_TASK_DONOTHING);
		}
	}

	@Override
	public void refreshTimeSet() {
		BaseLog.printLog(mMainActivity, "设置listView 刷新时间");
		hotListView.setRefreshTime(CommonUtil.getReflashTime(lastReflashDate));
	}

	/**
	 * 刷新最热数据
	 */
	public void afterGetHotListCallback(List<Hot> allData, Page page,
			Object tag) {
		// Kept so that refreshTimeSet can show the time since the last hot list result.
		lastReflashDate = new Date();
		// 判断是否第一次获取数据，是则直接赋值
		if (adapter == null) {
			// The first result creates the adapter together with the current praiseList. Later
			// results replace the rows when the page number is 1 and append them for any other
			// page.
			adapter = new HotListAdapter(mMainActivity, allData, praiseList);
			hotListView.setAdapter(adapter);
		} else {
			if (page.pageNo == 1) {
				adapter.setHotList(allData);
			} else {
				adapter.getHotList().addAll(allData);
			}
			adapter.notifyDataSetChanged();
		}
	
		// 停止刷新
		if (Byte.parseByte(tag.toString()) == BaseAsyncTask.PRE_TASK_DONOTHING) {
			hotListView.stopRefresh();
			hotListView.stopLoadMore();
		}
		// 设置Page对象
		mPage = page;
		// 设置可见的page信息
		setViewPage();
		// 获取最热数据,去获取附近的数据
		requestNearByList(BaseAsyncTask.PRE_TASK_NORMAL);
	}

	/**
	 * 设置当前可见的page信息
	 */
	private void setViewPage() {
		// On the last page pull-to-load is turned off; otherwise the footer shows mPage's text.
		if (mPage.isLastIndex()) {
			hotListView.setPullLoadEnable(false);
		} else {
			hotListView.setPullLoadEnable(true);
			hotListView.setFootViewInfo(mPage.toString());
		}
	}

	/**
	 * 点赞
	 */
	public void setPraise(int pos, boolean isPraised) {
		positon = pos;
		// The row id is read before sending, and pos is kept for the callback. isPraised both
		// picks the dialog title and goes into the request URL.
		String companyId = adapter.getHotList().get(positon).id;
		String tooltipsMsg = "正在提交信息,请稍等...";
		String title = "点赞";
		if (isPraised) {
			title = "取消点赞";
		}
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, title,
				tooltipsMsg, BaseAsyncTask.PRE_TASK_NORMAL, BaseService.REQUEST_GET);
		task.commandId = 4;
		task.tag = (byte) 1;
		BaseBo bo = BaseBo.newInstance(Command.getPraiseUrl(
				mMainActivity.mApplication.loginUser.id, companyId, isPraised));

		task.execute(bo);
	}

	/**
	 * 获取点赞结果
	 */
    public void afterPraiseCallBack( String praiseNumb) {
		// Toggles by membership: an id already in praiseList is removed, otherwise it is added,
		// and the list is created on the first praise. The row's count is then replaced with
		// praiseNumb.
		if (praiseList != null
				&& praiseList
						.contains(adapter.getHotList().get(positon).id)) {
			// 从点赞数组删除
			praiseList.remove(adapter.getHotList().get(positon).id);
			Toast.makeText(mMainActivity, "取消点赞成功", Toast.LENGTH_LONG).show();
		} else {
			// 添加到点赞列表中
			if (praiseList == null) {
				praiseList = new ArrayList<String>();
			}
			praiseList.add(adapter.getHotList().get(positon).id);
			Toast.makeText(mMainActivity, "点赞成功", Toast.LENGTH_LONG).show();
		}
		adapter.getHotList().get(positon).setPointCount(praiseNumb);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取点赞列表
	 */
	private void requestPraiseList() {
		String tooltipsMsg = "正在加载点赞信息,请稍等...";
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "点赞列表",
				tooltipsMsg);
		task.commandId = 22;
		BaseBo bo = BaseBo.newInstance(Command
				.getPraiseListUrl(mMainActivity.mApplication.loginUser.id));
		task.execute(bo);
	}

	/**
	 * 获取点赞列表后请求最热列表
	 */
	public void afterPraiseListCallBack(List<String> praiseList) {
		// 保存点赞列表
		this.praiseList = praiseList;
		// The hot list is requested only after the praise list is stored, so the adapter is
		// created with it.
		requestHotList(BaseAsyncTask.PRE_TASK_NORMAL);
	}


	/**
	 * 将获取的场馆列表保存到数据库
	 */
	public void afterGetVenuesListCallback(List<Venues> allData, Page page,
			Object tag) {
		// A failed insert is only logged and is not rethrown.
		try {
		mMainActivity.mApplication.mDatabaseHelper.insertVenueses(allData);
		} catch (Exception e) {
			BaseLog.printLog(this, "插入数据库的场馆信息失败!");
		}
	}
}
