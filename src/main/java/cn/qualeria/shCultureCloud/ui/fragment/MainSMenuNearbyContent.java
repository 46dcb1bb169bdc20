/*
 * Shows a pull-to-refresh list of venues and cultural activities near the user's location,
 * narrowed by three drop-down filters for kind, district and distance. onStart asks the
 * application for location updates, and an accepted fix stores locData and calls loadDateByMile,
 * which the popups' final selections and both download callbacks also end in. loadDateByMile reads
 * venues from the local database within the chosen radius, merges activities from the
 * application-wide allSunActs cache keyed by venue id, and sorts the mixed list by venue distance.
 * When that cache is empty it lists venues alone and requests the activities for those venue ids,
 * whose callback fills the cache and reloads. The filter state lives in typeString, areaString,
 * loadDataType and the distance adapter's selected row, which all popups share.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Page;
import cn.qualeria.shCultureCloud.dto.SunActivity;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.BaiduMapActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.adapter.FirstPopAdapter;
import cn.qualeria.shCultureCloud.ui.adapter.FirstPopRightAdapter;
import cn.qualeria.shCultureCloud.ui.adapter.NearbyListAdapter;
import cn.qualeria.shCultureCloud.ui.adapter.SecondPopAdapter;
import cn.qualeria.shCultureCloud.ui.adapter.SecondPopAdapter2;
import cn.qualeria.shCultureCloud.ui.custom.MyListView;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 侧面菜单的附近内容区
 */
public class MainSMenuNearbyContent extends BaseMainContent implements MyListView.MyListViewListener {
	/**
	 * Holds Venues and SunActivity items together; loadVenuesByMile replaces it, loadDateByMile
	 * creates it once and then refills it, and the row click handler reads it to find a venue.
	 */
	private NearbyListAdapter adapter;
	@AutoInitialize(idFormat = "nbl_?")
	private MyListView nearbyList;
	/**
	 * Tapping a row or its text opens the matching popup through myClick: style opens the
	 * two-level kind menu, region the district list and distance the radius list.
	 */
	@AutoInitialize(idFormat = "nbl_?")
	@AutoOnClick(clickSelector = "myClick")
	private RelativeLayout styleLayout, regionLayout, distanceLayout;
	@AutoInitialize(idFormat = "nbl_?")
	@AutoOnClick(clickSelector = "myClick")
	private TextView styleText, regionText, distanceText;
	/**
	 * Built in onCreateView; also attached to the kind popup's outer layout so that a tap there
	 * closes the popup.
	 */
	private View.OnClickListener myClick;
	/**
	 * Each popup is built on first use and then kept, so later openings only refresh adapter data.
	 */
	private PopupWindow firstPopWindow,secondPopWindow,secondPopWindow2;
	private ListView secondListView,secondListView2;
	LayoutInflater inflater;
	private FirstPopAdapter firstPopAdapter;
	private SecondPopAdapter secondPopAdapter;
	private SecondPopAdapter2 secondPopAdapter2;
	private FirstPopRightAdapter secondLevleAdapter;
	ListView leftListView;
	ListView rightListView;
	LinearLayout firstPopLayout;
	/**
	 * Time of the last venue list download, shown as a relative refresh time; until a download
	 * finishes it is the time this object was built.
	 */
	private Date lastReflashDate = new Date();
	/**
	 * Index order matters: the left list handler treats row 0 as all kinds, row 1 as venues with
	 * placeStrings and row 2 as activities with activityStrings.
	 */
	private String[] styleLayoutStrings = { "全部", "文化场馆", "文化活动" };
	private int[] styleLayoutNorIcons = { R.drawable.icon_list1_nor,R.drawable.icon_list2_nor,R.drawable.icon_list3_nor};
	private int[] styleLayoutPreIcons = { R.drawable.icon_list1_pre,R.drawable.icon_list2_pre,R.drawable.icon_list3_pre};
	/**
	 * Venue kinds; a chosen entry other than the first becomes typeString and is passed to the
	 * venue database query.
	 */
	private String[] placeStrings = { "全部", "博物馆", "画廊", "艺术品拍卖", "名人故居",
			"动漫", "文化遗产", "电影", "演出场馆", "图书馆", "美术馆" };
	/**
	 * Activity kinds; a chosen entry is matched against SunActivity.activityType when cached
	 * activities are merged.
	 */
	private String[] activityStrings = { "全部", "赛事", "展演", "讲座", "培训",
			"展览", "节庆活动", "文化服务", "其他活动", "市级活动" , "区县周活动周" };
	/**
	 * The first entry stands for the whole city and sets areaString to null; any other entry is
	 * passed on as the area condition.
	 */
	private String[] regionLayoutStrings = { "上海市", "奉贤区", "浦东新区", "闸北区", "杨浦区",
			"静安区", "金山区", "长宁区", "闵行区", "普陀区", "松江区", "青浦区", "黄浦区",
			"卢湾区", "崇明区", "嘉定区", "徐汇区", "宝山区", "虹口区" };
	/**
	 * Only the selected row index is used: getCurrSelectMiles turns row i into (i + 1) * 1000
	 * metres, so these texts must stay in this order.
	 */
	private String[] distanceLayoutStrings = { "1km以内", "2km以内", "3km以内" };
	List<Venues> venueses = new ArrayList<Venues>();
	List<Venues> venues;
	List<SunActivity> sunActivityList = new ArrayList<SunActivity>();
	private BDLocationListener myLoctionListener;// 定位监听
	private Dialog mPreDialog;
	/**
	 * Null until the first accepted location fix; loadDateByMile returns at once while it is null,
	 * so filters chosen earlier take effect when the fix arrives.
	 */
	LocationData locData;
	/**
	 * Which items the list shows (TYPE_ALL, TYPE_VENUES or TYPE_ACTICITY); the kind menu's left
	 * list sets it before any subtype is chosen.
	 */
	int loadDataType = TYPE_ALL;

	private static final int TYPE_ALL = 1;
	private static final int TYPE_VENUES = 2;
	private static final int TYPE_ACTICITY = 3;

	String[] companyId;
	String[] companyids;
	Venues conditionVenues;

	public MainSMenuNearbyContent(MainActivity mMainActivity) {
		super(mMainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the popup builders, which inflate their layouts later, on click.
		this.inflater = inflater;
		myClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectArrow = R.drawable.arrow_up;
				int norArrow = R.drawable.arrow_down;

				// Header rows and their texts share one handler, so each branch accepts either
				// view.
				if (v == styleLayout || v == styleText) {
					popOutFirstWindow(styleLayout, styleLayoutStrings,styleLayoutNorIcons,styleLayoutPreIcons);
					// 对3个文字的样式做改变
					styleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_grid, 0, selectArrow, 0);
					regionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_area, 0, norArrow, 0);
					distanceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nearby, 0, norArrow, 0);
					// Row 0 (all kinds) has no subtypes, so the right list is hidden when the menu
					// reopens with it selected.
					if (firstPopAdapter.getSelectItem() == 0) {
						rightListView.setVisibility(View.GONE);
					}
				} else if (v == regionLayout || v == regionText) {
					if (leftListView != null && !leftListView.isShown()) {
						firstPopWindow.dismiss();
					}
					popOutSecondWindow(regionLayout, regionLayoutStrings);
					styleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_grid, 0, norArrow, 0);
					regionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_area, 0, selectArrow, 0);
					distanceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nearby, 0, norArrow, 0);
				} else if (v == distanceLayout || v == distanceText) {
					popOutSecondWindow2(distanceLayout, distanceLayoutStrings);

					styleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_grid, 0, norArrow, 0);
					regionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_area, 0, norArrow, 0);
					distanceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nearby, 0, selectArrow, 0);
				} else if (v == firstPopLayout) {
					// A tap on the kind popup's outer layout restores the down arrows and closes
					// the popup.
					resetMenuState();
					firstPopWindow.dismiss();
				}
			}

		};
		return inflater.inflate(R.layout.nearby_layout, container, false);
	}

	/**
	 * 弹出一级菜单
	 * 
	 * @param view
	 * @param strings
	 * @param norIcons
	 * @param preIcons
	 */
	private void popOutFirstWindow(View view, String[] strings,int[] norIcons,int[] preIcons) {
		// Built once: the layout, list sizes, click handlers and popup survive later calls, which
		// only refresh the left adapter and show the popup again.
		if (firstPopWindow == null) {

			firstPopLayout = (LinearLayout) inflater.inflate(R.layout.firstpop_layout, null);
			firstPopLayout.setOnClickListener(myClick);
			leftListView = (ListView) firstPopLayout.findViewById(R.id.firstpop_leftList);
			rightListView = (ListView) firstPopLayout.findViewById(R.id.firstpop_rightList);
			// Sizes come from screenHight: the left list is a quarter of it wide and the right
			// list a fifth wide and a third tall, so 1920 gives 480, 384 and 640.
			leftListView.setLayoutParams(new LinearLayout.LayoutParams(mMainActivity.mApplication.screenHight / 4,LinearLayout.LayoutParams.WRAP_CONTENT));
			rightListView.setLayoutParams(new LinearLayout.LayoutParams(mMainActivity.mApplication.screenHight / 5,mMainActivity.mApplication.screenHight / 3));
			// Focusable popup (last argument true); with outside touches enabled and a background
			// drawable set, a touch outside dismisses it.
			firstPopWindow = new PopupWindow(firstPopLayout,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			firstPopWindow.setOutsideTouchable(true);
			firstPopWindow.setBackgroundDrawable(new BitmapDrawable());
			// listview 点击事件
			leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// 如果点击的item和当前的item不一致 则把选择的item重置为0
					if (firstPopAdapter.getSelectItem() != position) {
						if (secondLevleAdapter != null) {
							secondLevleAdapter.setSelectItem(0);
						}
					}
					firstPopAdapter.setSelectItem(position);
					firstPopAdapter.notifyDataSetChanged();
					// Rows 1 and 2 only fill and show the right list; nothing reloads until a
					// subtype is picked there, although loadDataType has already changed.
					if (position == 1) {
						// 文化场馆
						rightListView.setVisibility(View.VISIBLE);
						loadDataType = TYPE_VENUES;
						// One right-hand adapter serves both kinds, its data swapped between
						// placeStrings and activityStrings.
						if (secondLevleAdapter == null) {
							secondLevleAdapter = new FirstPopRightAdapter(mMainActivity, placeStrings);
							rightListView.setAdapter(secondLevleAdapter);
						} else {
							secondLevleAdapter.setData(placeStrings);
							secondLevleAdapter.notifyDataSetChanged();
						}
					} else if (position == 2) {
						rightListView.setVisibility(View.VISIBLE);
						// 文化活动
						loadDataType = TYPE_ACTICITY;
						if (secondLevleAdapter == null) {
							secondLevleAdapter = new FirstPopRightAdapter(mMainActivity, activityStrings);
							rightListView.setAdapter(secondLevleAdapter);
						} else{
							secondLevleAdapter.setData(activityStrings);
							secondLevleAdapter.notifyDataSetChanged();
						}
					}else if(position == 0){
						//全部类型
						firstPopWindow.dismiss();
						// Picking all kinds clears any subtype and reloads at once, but only when
						// a location is already known.
						typeString = null;
						loadDataType = TYPE_ALL;
						if(locData!=null){
							loadDateByMile();
						}
					}
				}
			});
			rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					firstPopWindow.dismiss();
					// Hidden again so that the next opening starts from the left list alone.
					rightListView.setVisibility(View.GONE);
					// 把选中的值赋给secondLevleAdapter
					secondLevleAdapter.setSelectItem(position);
					// 更新适配器的显示效果
					secondLevleAdapter.notifyDataSetChanged();
					// 记录第二级选中的类型
					if (!secondLevleAdapter.getItem(position).equals("全部")) {
						typeString = secondLevleAdapter.getItem(position);
					} else {
						typeString = null;
					}
					// Reloads with the new typeString and the loadDataType set by the earlier
					// left-row pick.
					loadDateByMile();
				}
			});
		}
		// Created on the first call only; later calls pass the arrays through setData.
		if (firstPopAdapter == null) {
			// 菜单左边的listview
			firstPopAdapter = new FirstPopAdapter(mMainActivity, strings,norIcons,preIcons);
			leftListView.setAdapter(firstPopAdapter);
		} else {
			// 更新布局效果
			firstPopAdapter.setData(strings,norIcons,preIcons);
			firstPopAdapter.notifyDataSetChanged();
		}
		firstPopWindow.showAsDropDown(view);
		// The dismiss listener is set again on each opening; however the popup closes, the header
		// arrows point down again.
		firstPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 取消弹出窗体时恢复状态
				resetMenuState();
			}
		});
	}
	/**
	 * Current kind and district filters; null means no restriction on that filter.
	 */
	String typeString,areaString;
	/**
	 * Keeps activities whose venue area equals area when type is null, whose activityType equals
	 * type when area is null, and that match both when neither is null.
	 */
	public List<Object> selectSunActivity(String type,String area,List<SunActivity> sunActivityList2){
		List<Object> newSunActivityList = new ArrayList<Object>();
		for (SunActivity sunActivity : sunActivityList2) {
			if(type==null && (sunActivity.venues.area).equals(area)){
				newSunActivityList.add(sunActivity);
			}else if(area==null && (sunActivity.activityType).equals(type)){
				newSunActivityList.add(sunActivity);
			}else if(sunActivity.activityType.equals(type) && (sunActivity.venues.area).equals(area)){
				newSunActivityList.add(sunActivity);
			}
		}
		return newSunActivityList;
	}
	
	public List<Object> selectDistanceSunActivity(String distance,List<SunActivity> sunActivityList2){
		List<Object> newSunActivityList = new ArrayList<Object>();
		// The limit comes from the menu text: "2km以内" becomes "2000", so activities whose venue
		// distance is under 2000 are kept; text in another form makes Integer.valueOf throw
		// NumberFormatException.
		int limit = Integer.valueOf(distance.replace("km以内", "000"));
		for (SunActivity sunActivity : sunActivityList2) {
			if(sunActivity.venues.distance < limit){
				newSunActivityList.add(sunActivity);
			}
		}
		return newSunActivityList;
	}
	
	
	/**
	 * 恢复按钮的状态
	 */
	private void resetMenuState() {
		styleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_grid, 0, R.drawable.arrow_down, 0);
		regionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_area, 0, R.drawable.arrow_down, 0);
		distanceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nearby, 0, R.drawable.arrow_down, 0);
	}

	/**
	 * 弹出二级菜单的 区域选择
	 * 
	 * @param view
	 * @param strings
	 */
	private void popOutSecondWindow(View view, String[] strings) {
		// Built once with a fixed size of a quarter of screenHight wide by a third tall, so the
		// long district list scrolls inside it.
		if (secondPopWindow == null) {
			secondListView = (ListView)inflater.inflate(R.layout.ttf_pop, null);
			secondPopWindow = new PopupWindow(secondListView,mMainActivity.mApplication.screenHight / 4, mMainActivity.mApplication.screenHight / 3, true);
			secondPopWindow.setOutsideTouchable(true);
			secondPopWindow.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.pull_first_lbg));
			secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					secondPopWindow.dismiss();
					// 更新适配器状态
					secondPopAdapter.setSelectItem(arg2);
					// 显示对应的文本
					if(!"上海市".equals(secondPopAdapter.getItem(arg2))){
						// 上海是全部 所以上海market传null
						areaString = secondPopAdapter.getItem(arg2);
					}else{
						areaString = null;
					}
					// Reloads with the new areaString, keeping the kind and distance filters.
					loadDateByMile();
				}
			});
		}
		if (secondPopAdapter == null) {
			secondPopAdapter = new SecondPopAdapter(mMainActivity, strings);
			secondListView.setAdapter(secondPopAdapter);
		} else {
			secondPopAdapter.setData(strings);
			secondPopAdapter.notifyDataSetChanged();
		}
		// Shifted 20 pixels left when anchored to the district row.
		if (view == regionLayout) {
			secondPopWindow.showAsDropDown(view, -20, 0);
		} else {
			secondPopWindow.showAsDropDown(view);
		}
		secondPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetMenuState();
			}
		});
	}

	/**
	 * 弹出二级菜单的 距离选择
	 * 
	 * @param view
	 * @param strings
	 */
	private void popOutSecondWindow2(View view, String[] strings) {
		if (secondPopWindow2 == null) {
			secondListView2 = (ListView) inflater.inflate(R.layout.ttf_pop,null);
			// Height wraps its content, since the distance list has only three rows.
			secondPopWindow2 = new PopupWindow(secondListView2,mMainActivity.mApplication.screenHight / 4,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			secondPopWindow2.setOutsideTouchable(true);
			secondPopWindow2.setBackgroundDrawable(mMainActivity.getResources().getDrawable(R.drawable.pull_first_lbg));
			secondListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					secondPopWindow2.dismiss();
					// 更新适配器状态
					secondPopAdapter2.setSelectItem(arg2);
					// No text is stored; loadDateByMile reads the new radius from this adapter's
					// selected row through getCurrSelectMiles.
					loadDateByMile();
				}
			});
		}
		if (secondPopAdapter2 == null) {
			secondPopAdapter2 = new SecondPopAdapter2(mMainActivity, strings);
			secondListView2.setAdapter(secondPopAdapter2);
		} else {
			secondPopAdapter2.setData(strings);
			secondPopAdapter2.notifyDataSetChanged();
		}
		// This method is only called with distanceLayout, so the unshifted drop-down branch runs.
		if (view == regionLayout) {
			secondPopWindow2.showAsDropDown(view, -20, 0);
		} else {
			secondPopWindow2.showAsDropDown(view);
		}
		secondPopWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetMenuState();
			}
		});
	}

	@Override
	public void onStart() {
		// 设置反向 pull 关闭上拉加载功能
		nearbyList.setMyListViewListener(this);
		nearbyList.setPullLoadEnable(false);
		// Opens the map on the tapped row's venue: a Venues row directly, an activity through its
		// venues field; a row with no venue opens nothing.
		nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				List<Venues> nearbyVenues = new ArrayList<Venues>();
				Object object = adapter.getItem(arg2);
				if(object instanceof Venues){
					Venues mVenues = (Venues) object;
					nearbyVenues.add(mVenues);
				}else if(object instanceof SunActivity){
					SunActivity mActivity = (SunActivity) object;
					if(mActivity.venues!=null){
						nearbyVenues.add(mActivity.venues);
					}
				}
				if(nearbyVenues.size()>0){
					// The venue list reaches the map screen through the shared application object,
					// not through the intent.
					mMainActivity.mApplication.mapVenues = nearbyVenues;
					Intent toMap = new Intent(mMainActivity, BaiduMapActivity.class);
					toMap.putExtra("type", TYPE_VENUES);
					mMainActivity.startActivity(toMap);
				}
			}
		});
		// 初始化用户坐标
		myLoctionListener = new BDLocationListener() {
			public void onReceivePoi(BDLocation arg0) {}
			public void onReceiveLocation(BDLocation location) {
				BaseLog.printLog(MainSMenuNearbyContent.this, "位置参数回调~~~");
				// A fix is handled only when it is not null and the application's isLoadingMyLocal
				// flag is down; the flag is raised while handling and lowered afterwards, and each
				// handled fix replaces locData and reloads the list.
				if (location != null && !mMainActivity.mApplication.isLoadingMyLocal) {//已经获取到位置
					mMainActivity.mApplication.isLoadingMyLocal = true;
					locData = new LocationData();
					locData.latitude = location.getLatitude();
					locData.longitude = location.getLongitude();
					BaseLog.printLog(MainSMenuNearbyContent.this,"位置参数=====>经度:"+location.getLatitude()*1E6+"  纬度:"+location.getLongitude()*1E6);
					loadDateByMile();
					if (mPreDialog != null && mPreDialog.isShowing()) {
						// The waiting dialog from showMyDialog closes once a fix has been used.
						mPreDialog.dismiss();
					}
					mMainActivity.mApplication.isLoadingMyLocal = false;
				}
			}
		};
		// The dialog is shown before scanning starts and stays up until the first handled fix.
		showMyDialog();
		mMainActivity.mApplication.startLoctionScan(myLoctionListener);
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

	// 获取周边场馆列表
	private void requestNearByList(byte taskStyle) {
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "场馆列表", "正在加载场馆信息,请稍等...",taskStyle, BaseService.REQUEST_GET);
		task.commandId = 6;
		task.tag = taskStyle;
		// The URL is built with the venuesVersion from the application settings.
		BaseBo bo = BaseBo.newInstance(Command.getNearByListUrl(mMainActivity.mApplication.mSetting.venuesVersion));
		task.execute(bo);
	}

	@Override
	public void onRefresh() {
		BaseLog.printLog(mMainActivity, "listView 刷新~~");
		// Pull-to-refresh downloads the venue list again; the spinner stops in
		// afterGetHotListCallback.
		requestNearByList(BaseAsyncTask.PRE_TASK_DONOTHING);
		nearbyList.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		BaseLog.printLog(mMainActivity, "listView 加载更多~~");
	}

	@Override
	public void refreshTimeSet() {
		BaseLog.printLog(mMainActivity, "设置listView 刷新时间");
		// Relative text built from lastReflashDate, which each venue download updates.
		nearbyList.setRefreshTime(CommonUtil.getReflashTime(lastReflashDate));
	}

	/**
	 * Stores the downloaded venues in the database, then re-runs the current filters against it.
	 */
	public void afterGetHotListCallback(List<Venues> allData, Page page,Object tag) {
		// 更新最后一次刷新时间
		lastReflashDate = new Date();
		// 将场馆信息插入数据库
		try {
			// A database failure is only logged; the list still reloads from whatever rows are
			// stored.
			mMainActivity.mApplication.mDatabaseHelper.insertVenueses(allData);
		} catch (Exception e) {
			BaseLog.printLog(this, "插入数据库的场馆信息失败!");
		}
		// The tag is the taskStyle passed to requestNearByList; PRE_TASK_DONOTHING comes from
		// pull-to-refresh in onRefresh, and only then is the refresh spinner stopped.
		byte loadTag = Byte.parseByte(tag.toString());
		switch (loadTag) {
		case BaseAsyncTask.PRE_TASK_DONOTHING:
			// 停止下拉刷新
			nearbyList.stopRefresh();
			// 停止上拉加载
			nearbyList.stopLoadMore();
			break;
		}
		// 关闭上拉加载
		nearbyList.setPullLoadEnable(false);
		// 场馆由串行执行的AsyncTask存库,排在其后的任务结束时按当前条件重新显示
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loadDateByMile();
			}
		}.execute();
	}

	/**
	 * Shows a dialog saying the location is being found; mPreDialog keeps it so the location
	 * callback can close it.
	 */
	private void showMyDialog() {
		View dialogView = LayoutInflater.from(mMainActivity).inflate(R.layout.pre_dialog, null);
		TextView dialogInfo = (TextView) dialogView.findViewById(R.id.pd_info);
		mPreDialog = new Dialog(mMainActivity, R.style.dialog);
		dialogInfo.setText("正在获取我的位置,请稍等...");
		mPreDialog.show();
		mPreDialog.setContentView(dialogView);
	}
	
	/**
	 * Path used while no activities are cached: lists venues only, in a new adapter, then asks the
	 * server for the activities at those venues so the cache can be filled.
	 */
	private void loadVenuesByMile(int mile){
		try {
			// In activity mode typeString names an activity type, so venues are filtered by area only.
			venues = mMainActivity.mApplication.mDatabaseHelper.getVenuesByCondition(locData.latitude,locData.longitude, areaString, loadDataType == TYPE_ACTICITY?null:typeString);
			// Narrows the query result using mile and the user's coordinates.
			venues = mMainActivity.mApplication.mDatabaseHelper.getVenuesByLimit(venues, mile, locData.latitude, locData.longitude);
			// 存在数据
			if (venues != null && venues.size() != 0) {
				adapter = new NearbyListAdapter(mMainActivity, venues);
				nearbyList.setAdapter(adapter);
				// The two "all" arguments leave activity type and area open; only the listed venue
				// ids restrict the request.
				requestActivityList("all", "all", adapter.getIDs(), mile);//加载文化活动
			} else {// 无周边场馆
				// typeDes names the current kind in the message: with typeString null it is "全部",
				// "场馆全部" or "活动全部" according to loadDataType.
				String typeDes = null;
				switch (loadDataType) {
				case TYPE_ALL:
					typeDes = typeString == null ? "全部": typeString;
					break;
				case TYPE_VENUES:
					typeDes = typeString == null ? "场馆全部": typeString;
					break;
				case TYPE_ACTICITY:
					typeDes = typeString == null ? "活动全部": typeString;
					break;
				}
				// At the default radius, 3000 / 1000 gives "3公里以内", and "上海全市" appears when no
				// district is chosen.
				AlertDialog noDataDialog = new AlertDialog.Builder(mMainActivity).setTitle("数据")
						.setMessage(new StringBuilder().append("你选择的类型[").append(typeDes)
								.append("]").append(" 区域[").append((areaString == null ? "上海全市" : areaString)).append("]")
								.append(" 范围是[").append((getCurrSelectMiles() / 1000)).append("公里以内]未搜索到相关数据!")
								.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create();
				noDataDialog.show();
				// Old rows are cleared so the list stops showing results of the previous filters.
				if(adapter!=null){
					adapter.getAllDate().clear();
					adapter.notifyDataSetChanged();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 3000 metres until the distance popup has been opened; after that row i gives (i + 1) * 1000,
	 * e.g. row 1 ("2km以内") gives 2000.
	 */
	private int getCurrSelectMiles() {
		return (secondPopAdapter2 == null ? 3000:((secondPopAdapter2.getSelectItem() + 1) * 1000));
	}
	/**
	 * Rebuilds the list from the database and the activity cache using the current filters.
	 */
	private void loadDateByMile() {
		// 还没有位置: 所选条件留到收到位置时再加载
		if (locData == null) {
			return;
		}
		// 没有活动缓存时只按距离加载场馆
		if(mMainActivity.mApplication.allSunActs == null || mMainActivity.mApplication.allSunActs.size() <= 0){
			// loadVenuesByMile also requests the activities, and their callback comes back here
			// with the cache filled.
			loadVenuesByMile(getCurrSelectMiles());
			return;
		}
		try {
			// As in loadVenuesByMile, the activity type is not applied to venues; it is applied
			// below when activities are merged.
			venues = mMainActivity.mApplication.mDatabaseHelper.getVenuesByCondition(locData.latitude,locData.longitude,areaString, loadDataType == TYPE_ACTICITY?null:typeString);
			venues = mMainActivity.mApplication.mDatabaseHelper.getVenuesByLimit(venues, getCurrSelectMiles(), locData.latitude,locData.longitude);
			// 存在数据
			if (venues != null && venues.size() != 0) {
				// The adapter is created once and otherwise emptied and refilled; in activity mode
				// it starts empty and ends up holding only activities.
				if(adapter==null){
					switch (loadDataType) {
					case TYPE_ALL:
					case TYPE_VENUES:
						adapter = new NearbyListAdapter(mMainActivity, new ArrayList<Object>(venues));
						break;
					case TYPE_ACTICITY:
						adapter = new NearbyListAdapter(mMainActivity, new ArrayList<Object>());
						break;
					}
					nearbyList.setAdapter(adapter);
				}else{
					// An existing adapter is cleared, and venues are put back only in all and
					// venue modes.
					adapter.getAllDate().clear();
					switch (loadDataType) {
					case TYPE_ALL:
					case TYPE_VENUES:
						adapter.setAllDate(venues);
						break;
					}
				}
				// The loop walks this separate copy, so adding to the adapter's data during the
				// loop never changes the list being iterated.
				List<Venues> venuesCache = new ArrayList<Venues>(venues);
				switch (loadDataType) {
					case TYPE_ALL:
					case TYPE_ACTICITY:
						for (Venues v : venuesCache) {
							if(mMainActivity.mApplication.allSunActs.containsKey(v.id)){
								List<SunActivity> suns = mMainActivity.mApplication.allSunActs.get(v.id);
								for (SunActivity sun : suns) {
									// A null typeString lets every cached activity of the venue
									// through; otherwise only activities of that type are added.
									if(typeString == null || (typeString!=null && typeString.equals(sun.activityType))){
										adapter.getAllDate().add(sun);
										// Linking the activity to its listed venue gives it the
										// distance used by the sort and the venue opened by a row
										// tap.
										sun.venues = v;
									}
								}
							}
						}
					case TYPE_VENUES:
					default:
						break;
				}
				// Venues and activities are sorted together by venue distance, nearest first;
				// items without a venue are placed after those with one.
				Collections.sort(adapter.getAllDate(),new Comparator<Object>() {
					@Override
					public int compare(Object arg0, Object arg1) {
						Venues ven1 = null,ven2 = null;
						if(arg0 instanceof Venues){
							ven1 = ((Venues)arg0);
						}else if(arg0 instanceof SunActivity){
							ven1 = ((SunActivity)arg0).venues;
						}
						if(arg1 instanceof Venues){
							ven2 = ((Venues)arg1);
						}else if(arg1 instanceof SunActivity){
							ven2 = ((SunActivity)arg1).venues;
						}
						if(ven1!=null){
							if(ven2!=null){
								if(ven1.distance < ven2.distance){
									return -1;
								}else if(ven1.distance > ven2.distance){
									return 1;
								}else{
									return 0;
								}
							}
							return -1;
						}else{
							return 1;
						}
					}
				});
				adapter.notifyDataSetChanged();
			} else {// 无周边场馆
				// Same empty-result message and clearing as in loadVenuesByMile.
				String typeDes = null;
				switch (loadDataType) {
				case TYPE_ALL:
					typeDes = typeString == null ? "全部": typeString;
					break;
				case TYPE_VENUES:
					typeDes = typeString == null ? "场馆全部": typeString;
					break;
				case TYPE_ACTICITY:
					typeDes = typeString == null ? "活动全部": typeString;
					break;
				}
				AlertDialog noDataDialog = new AlertDialog.Builder(mMainActivity).setTitle("数据")
						.setMessage(new StringBuilder().append("你选择的类型[").append(typeDes)
								.append("]").append(" 区域[").append((areaString == null ? "上海全市" : areaString)).append("]")
								.append(" 范围是[").append((getCurrSelectMiles() / 1000)).append("公里以内]未搜索到相关数据!")
								.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create();
				noDataDialog.show();
				if(adapter!=null){
					adapter.getAllDate().clear();
					adapter.notifyDataSetChanged();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// 根据场馆ID加载对应的文化活动数据
	private void requestActivityList(String type, String area, String companyidsStr, int mile) {
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "活动列表","正在加载活动信息,请稍等...");
		task.commandId = 26;
		// mile travels with the task as its tag.
		task.tag = mile;
		BaseBo bo = BaseBo.newInstance(Command.getActivityListUrl(type, area,companyidsStr));
		task.execute(bo);
	}

	/**
	 * Groups the downloaded activities by venuesId into the shared allSunActs map, appending to
	 * lists already there, then reloads so they are merged into the list.
	 */
	public void afterGetActivityCallBack(List<SunActivity> sunActivityList, int mile) {
		for (SunActivity act : sunActivityList) {
			// The map is created lazily, and is also replaced when it is empty.
			if(mMainActivity.mApplication.allSunActs == null || mMainActivity.mApplication.allSunActs.size() == 0){
				mMainActivity.mApplication.allSunActs = new HashMap<>();
			}
			if (mMainActivity.mApplication.allSunActs.containsKey(act.venuesId)) {
				mMainActivity.mApplication.allSunActs.get(act.venuesId).add(act);
			} else {
				List<SunActivity> list = new ArrayList<SunActivity>();
				list.add(act);
				mMainActivity.mApplication.allSunActs.put(act.venuesId, list);
			}
		}
		loadDateByMile();
	}
}
