/*
 * Shows venues on a Baidu map around the user's location or the map centre, and lets the user
 * search venues and activities by text. When the map finishes loading, a location scan starts.
 * Each fix re-centres the map and, depending on typeMode, either loads nearby venues through
 * addOverlay or shows the first entry of mapVenues. Tapping a marker or a search result opens a
 * paged popup for that venue, using cached activities from mApplication.allSunActs or a detail
 * request whose reply reaches afterVenuesDetailCallBack. The popup's arrive button starts a
 * driving search whose result is drawn by searchListener. Venue lists, the activity cache and the
 * isLoadingMyLocal flag live on the shared application object.
 */
package cn.qualeria.shCultureCloud.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.SunActivity;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.adapter.MapVenuesAdapter;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 百度地图,ui控制
 * 
 */
public class BaiduMapActivity extends BaseActivity {

	/** 搜索模式 */
	private static final byte SEARCH_MODE = 17;
	/** 浏览模式 */
	private static final byte NORMAL_MODE = 18;
	/** 当前mode */
	private byte currentMode = 1;
	/** 获取所有:离本地2.5公里以内 */
	public static final int TYPE_ALL = 1;
	/** 只显示一个点 */
	public static final int TYPE_SHOW_ONE = TYPE_ALL + 1;
	@AutoInitialize(idFormat = "baidumap_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button backBtn;
	@AutoInitialize(idFormat = "baidumap_?")
	@AutoOnClick(clickSelector = "myClick")
	private TextView clickView;
	@AutoInitialize(idFormat = "baidumap_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button searchBtn; 
	@AutoInitialize(idFormat = "baidumap_?")
	private EditText searchInputView;
	@AutoInitialize(idFormat = "baidumap_?")
	private ListView seatchResultView;
	@AutoInitialize(idFormat = "baidumap_?")
	private LinearLayout topView;
	/** 百度API地图控件 */
	@AutoInitialize(idFormat = "baidumap_?")
	private MapView mMapView = null;
	/** 百度API管理类 */
	private BMapManager mBMapMan = null;
	/**
	 * Lazily built fill style, overlay and radius for the circle drawn by initCircleOVerlay; the
	 * overlay is created once and then refilled.
	 */
	private Symbol circleSymbol;
	private GraphicsOverlay circleOverlay;
	private int currRadius;
	/** 地图最开始的缩放级别 */
	private int mapDefaultZoom = 16;
	/** 百度地图查询 */
	private MKSearch mMKSearch;
	/**
	 * Created on the first location fix and updated on later ones. While it is null there is no
	 * start point for route planning, so the arrive button refuses to plan.
	 */
	private MyLocationOverlay myLocationOverlay;
	/** 上次点击时间 */
	private Date lastClickDate;
	/** 预加载层 */
	private Dialog mPreDialog;
	/** 分页小点布局 */
	private LinearLayout fenyePointLayout;
	/** 加载图片 */
	private ImageLoader mLoader;
	/** mapPop布局 */
	private PopupWindow detailMapPop;
	/** pop的分页显示 */
	private ViewPager popPager;
	/** pop分页器的适配器 */
	private MapPopPagerAdapter pagerAdapter;
	/**
	 * Holds the last drawn driving route, so a new route result removes it before adding its own
	 * instead of stacking routes.
	 */
	private RouteOverlay routeOverlay;
	/**
	 * Chooses what onReceiveLocation does after centring. It comes from the intent extra "type",
	 * defaulting to TYPE_ALL, and the position button resets it to TYPE_ALL.
	 */
	private int typeMode;
	private MapVenuesAdapter venuesAdapter;
	private TextView venuesNameView;
	@AutoInitialize(idFormat = "baidumap_?")
	@AutoOnClick(clickSelector = "myClick")
	private Button posView;

	/**
	 * Single click handler for the buttons and views; it tells them apart by comparing the clicked
	 * view with each field.
	 */
	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Position button: re-requests the location, throttled to one request per 5 seconds.
			if (v == posView) {
				// 规定5秒内不能请求两次
				boolean isRequest = true;
				// The first click always requests. Example: request at 0 s, click at 3 s is
				// refused without updating lastClickDate, click at 6 s is accepted since 6000 >
				// 5000 ms.
				if (lastClickDate == null) {
					lastClickDate = new Date();
				} else {
					Date currDate = new Date();
					if (Math.abs(currDate.getTime() - lastClickDate.getTime()) <= 5000L) {
						isRequest = false;
					} else {
						isRequest = true;
					}
				}
				if (isRequest) {
					lastClickDate = new Date();
					showMyDialog("正在获取当前位置,请稍等...");
					// Forces the nearby-venues branch in onReceiveLocation, even if the activity
					// was opened to show one venue.
					typeMode = TYPE_ALL;
					mApplication.startLoctionScan(myLoctionListener);
				} else {
					Toast.makeText(getApplicationContext(), "不能请求的太频繁哦!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v == searchBtn) {
				String searchStr = searchInputView.getText().toString();
				// Only non-empty input is sent; the text is converted with
				// CommonUtil.transformStringToUtf8 before it goes into the search URL.
				if (searchStr != null && !"".equals(searchStr)) {
					BaseBo bo = BaseBo.newInstance(Command
							.getSearchVenuesUrl(CommonUtil
									.transformStringToUtf8(searchStr)));
					NormalAsyncTask task = new NormalAsyncTask(
							BaiduMapActivity.this, "搜索中", "正在获取搜索结果,请稍等...");
					// Command id 23 marks this as a venue search request for the task's handler.
					task.commandId = 23;
					task.execute(bo);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 强制隐藏键盘
					imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
				} else {
					Toast.makeText(getApplicationContext(), "请输入查询条件!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v == backBtn) {
				// In search mode, back leaves search mode instead of closing the screen.
				if (currentMode == SEARCH_MODE) {
					changeMode();
				} else {
					finish();
				}
			} else if (v==topView) {
				finish();
			} else if (v == clickView) {
				changeMode();
			}
		}
	};

	/**
	 * 地图位置监听信息
	 */
	private BDLocationListener myLoctionListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			BaseLog.printLog(BaiduMapActivity.this, "位置参数回调~~~");
			// isLoadingMyLocal is a shared flag that drops fixes arriving while one is still being
			// handled; it is cleared at the end of this method.
			if (location == null || mApplication.isLoadingMyLocal) {
				return;
			}
			mApplication.isLoadingMyLocal = true;
			LocationData locData = new LocationData();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			BaseLog.printLog(BaiduMapActivity.this, "位置参数=====>经度:"
					+ location.getLatitude() * 1e6 + "  纬度:"
					+ location.getLongitude() * 1e6);
			locData.direction = 2.0f;
			// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and truncated,
			// e.g. latitude 12.5 becomes 12500000.
			GeoPoint geoPoint = new GeoPoint(
					(int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			// The location overlay is created once and reused, so later fixes move the same marker
			// instead of adding new ones.
			if (myLocationOverlay == null) {
				myLocationOverlay = new MyLocationOverlay(mMapView);
				myLocationOverlay.setData(locData);
				mMapView.getOverlays().add(myLocationOverlay);
			} else {
				myLocationOverlay.setData(locData);
			}
			mMapView.getController().animateTo(geoPoint);
			/* 更新视图 */
			mMapView.refresh();
			// Closes the waiting dialog opened by the position button or by onMapLoadFinish.
			if (mPreDialog != null && mPreDialog.isShowing()) {
				mPreDialog.dismiss();
			}
			switch (typeMode) {
			case TYPE_ALL:
				try {
					// Venues are first ordered by nearness, then cut to those within 2500 of the
					// fix (the 2.5 km limit named on TYPE_ALL), and stored as mapVenues for later
					// taps.
					List<Venues> venues = mApplication.mDatabaseHelper
							.getVenuesOrderByNear(location.getLatitude(),
									location.getLongitude());
					mApplication.mapVenues = mApplication.mDatabaseHelper
							.getVenuesByLimit(venues,
									2500,
									location.getLatitude(),
									location.getLongitude());
					// An empty result leaves the existing markers on the map rather than clearing
					// them.
					if (mApplication.mapVenues != null
							&& mApplication.mapVenues.size() > 0) {
						addOverlay(mApplication.mapVenues, true);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			// Expects mapVenues to already hold the venue to show at index 0; its activities are
			// filled from the cache before the popup opens.
			case TYPE_SHOW_ONE:
				Venues venues = mApplication.mapVenues.get(0);
				if (mApplication.allSunActs != null) {
					venues.activities = mApplication.allSunActs.get(venues.id);
				}
				mMapView.getController().animateTo(venues.getGeoPoint());
				addOverlay(mApplication.mapVenues, true);
				showMapDetailPop(venues);
				break;
			default:
				break;
			}
			mApplication.isLoadingMyLocal = false;
		}
	};

	/** 地图加载监听 */
	private MKMapViewListener mapViewListener = new MKMapViewListener() {

		@Override
		public void onMapMoveFinish() {
			// After each pan, venues within 2500 of the new centre replace all markers.
			// Microdegree ints are divided by 1e6 to get degrees for the database query.
			GeoPoint point = mMapView.getMapCenter();
			BaseLog.printLog(BaiduMapActivity.class, "正在加载周围2.5前米的场馆信息");
			try {
				List<Venues> venuesess = mApplication.mDatabaseHelper
						.getVenuesOrderByNear(point.getLatitudeE6() * 1.0 / 1e6,
								point.getLongitudeE6() * 1.0 / 1e6);
				venuesess = mApplication.mDatabaseHelper.getVenuesByLimit(
						venuesess, 2500,
						point.getLatitudeE6() * 1.0 / 1e6,
						point.getLongitudeE6() * 1.0 / 1e6);
				addOverlay(venuesess, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMapLoadFinish() {
			BaseLog.printLog(BaiduMapActivity.this, "地图初始化完成~~~");
			// The location scan starts only once the map has loaded, so the first fix lands on a
			// ready map.
			showMyDialog("正在获取我的位置,请稍等...");
			mApplication.startLoctionScan(myLoctionListener);
		}

		@Override
		public void onMapAnimationFinish() {

		}

		@Override
		public void onGetCurrentMap(Bitmap arg0) {

		}

		@Override
		public void onClickMapPoi(MapPoi arg0) {

		}
	};

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// The map manager must exist before super.onBaseCreate runs, because initialize and
		// addListener pass mBMapMan to MKSearch.init and regMapViewListener.
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(getApplicationContext());
			mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		super.onBaseCreate(savedInstanceState);
	}

	@Override
	protected void initialize() {
		typeMode = getIntent().getIntExtra("type", TYPE_ALL);
		mLoader = mApplication.mImageLoader;
		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		MapController mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(mapDefaultZoom);
		// 初始化搜索
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, searchListener);
		// Fixed starting centre, shown until the first location fix moves the map.
		GeoPoint geoPoint = new GeoPoint(31285360, 121442530);
		mMapView.getController().animateTo(geoPoint);
	}

	@Override
	protected void addListener() {
		// Registering this listener is what starts location scanning, via onMapLoadFinish.
		mMapView.regMapViewListener(mBMapMan, mapViewListener);
		seatchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tap first leaves search mode, so the map view and position button come back
				// before the venue is shown.
				changeMode();
				// Result rows are either venues or activities; for an activity, its venue is used.
				Object obj = venuesAdapter.getItem(position);
				Venues oldVenues = null;
				Venues mineVenues = null;
				if (obj instanceof Venues) {
					oldVenues = (Venues) obj;
				} else if (obj instanceof SunActivity) {
					oldVenues = ((SunActivity) obj).venues;
				}
				// The local database copy is preferred over the search result. A database error is
				// logged and treated as no local copy.
				if (oldVenues != null) {
					try {
						mineVenues = mApplication.mDatabaseHelper
								.getVenuesById(oldVenues.id);
					} catch (SQLException e) {
						e.printStackTrace();
						BaseLog.printLog(BaiduMapActivity.this, "通过id获取venues错误!");
					}
				}
				// Without a local copy, a zero latitude or longitude cannot be placed on the map.
				// The dialog's confirm hides the list and toggles the mode again, returning to
				// search.
				if (mineVenues==null && (oldVenues.lat == 0 || oldVenues.log == 0)) {
					AlertDialog dialog = new AlertDialog.Builder(
							BaiduMapActivity.this).setTitle("数据有问题")
							.setMessage("服务器传给我的进纬度竟然为零!")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									seatchResultView.setVisibility(View.GONE);
									changeMode();
								}
							}).create();
					dialog.show();
				} else {
					Drawable mark = getResources().getDrawable(
							R.drawable.icon_distance);
					// This single marker is added on top of existing overlays without clearing
					// them, unlike addOverlay.
					MyOverlay itemOverlay = new MyOverlay(mark, mMapView); 
					mMapView.getOverlays().add(itemOverlay);
					ArrayList<OverlayItem> allOverlays = new ArrayList<OverlayItem>();
					OverlayItem item1 = new OverlayItem(oldVenues.getGeoPoint(),
							"item1", "item1");
					allOverlays.add(item1);
					itemOverlay.addVenues(oldVenues);
					itemOverlay.addItem(allOverlays);
					mMapView.refresh();	
					Venues optVenues =null;
					if(mineVenues==null){
						optVenues = oldVenues;
					}else{
						optVenues = mineVenues;
					}
					// Cached activities open the popup at once; otherwise a detail request
					// (command 18) is sent. Tag -1 tells afterVenuesDetailCallBack not to write
					// the reply into mapVenues.
					if (mApplication.allSunActs != null
							&& mApplication.allSunActs.containsKey(optVenues.id)) {
						optVenues.activities = mApplication.allSunActs
								.get(optVenues.id);
						showMapDetailPop(optVenues);
					} else {
						NormalAsyncTask task = new NormalAsyncTask(
								BaiduMapActivity.this, "活动信息", "正在加载场馆活动信息,请稍等...");
						task.commandId = 18;
						task.tag = -1;
						BaseBo bo = BaseBo.newInstance(Command
								.getVenuesDetail(optVenues.id));
						task.execute(bo);
					}
					mMapView.getController().animateTo(optVenues.getGeoPoint());
				}
			}
		});
	}

	/**
	 * 添加OverLay覆盖物
	 */
	public void addOverlay(List<Venues> allData, boolean isClearLastData) {
		// Rebuilds markers from allData. When isClearLastData is true, every overlay, including a
		// drawn route or circle, is removed and only the location marker is put back.
		if (mMapView.getOverlays() != null) {
			Drawable mark = getResources().getDrawable(R.drawable.icon_distance);
			Drawable activityMark = getResources().getDrawable(
					R.drawable.icon_distance_activity);
			if (isClearLastData && mMapView.getOverlays() != null) {
				mMapView.getOverlays().clear();
			}
			if (isClearLastData && mMapView.getOverlays() != null
					&& myLocationOverlay != null) {
				mMapView.getOverlays().add(myLocationOverlay);
			}
			// Two layers share one tap handler: venues with an entry in allSunActs get the
			// activity icon, all others the plain icon.
			MyOverlay itemOverlay = new MyOverlay(mark, mMapView);
			MyOverlay activityOverlay = new MyOverlay(activityMark, mMapView);
			mMapView.getOverlays().add(itemOverlay);
			mMapView.getOverlays().add(activityOverlay);
			ArrayList<OverlayItem> allOverlays = new ArrayList<OverlayItem>();
			ArrayList<OverlayItem> activityOverlays = new ArrayList<OverlayItem>();
			// Each venue goes to exactly one layer, and addVenues is called in the same order as
			// the items are added. This keeps MyOverlay's tap index pointing at the right venue.
			for (Venues v : allData) {
				OverlayItem item1 = new OverlayItem(v.getGeoPoint(), "item1",
						"item1");
				if (mApplication.allSunActs != null
						&& mApplication.allSunActs.containsKey(v.id)) {
					activityOverlays.add(item1);
					activityOverlay.addVenues(v);
				} else {
					allOverlays.add(item1);
					itemOverlay.addVenues(v);
				}
			}
			itemOverlay.addItem(allOverlays);
			activityOverlay.addItem(activityOverlays);
			mMapView.refresh();
		}
	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
	}

	/**
	 * 创建圆圈覆盖物
	 * 
	 * @param geoPoint
	 */
	private void initCircleOVerlay(GeoPoint geoPoint) {
		// Uses currRadius as the circle radius. The fill colour uses alpha 50 so the map stays
		// visible under the circle.
		Geometry circleGeometry = new Geometry();
		circleGeometry.setCircle(geoPoint, currRadius);
		if (circleSymbol == null) {
			circleSymbol = new Symbol();
			Symbol.Color circleColorColor = circleSymbol.new Color();
			// 125,187,249
			circleColorColor.red = 125;
			circleColorColor.green = 187;
			circleColorColor.blue = 249;
			circleColorColor.alpha = 50;
			circleSymbol.setSurface(circleColorColor, 1, 3);
		}
		Graphic circleGraphic = new Graphic(circleGeometry, circleSymbol);

		// Only one circle overlay is kept; later calls clear it and set the new graphic.
		if (circleOverlay == null) {
			circleOverlay = new GraphicsOverlay(mMapView);
			circleOverlay.setData(circleGraphic);
			mMapView.getOverlays().add(circleOverlay);
		} else {
			circleOverlay.removeAll();
			circleOverlay.setData(circleGraphic);
		}
		mMapView.refresh();
	}

	/** 地图检索监听 */
	private MKSearchListener searchListener = new MKSearchListener() {
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			// A null result only shows a toast; otherwise any earlier route is removed and the
			// first route of the first plan is drawn.
			if (arg0 != null) {
				if (routeOverlay != null) {
					mMapView.getOverlays().remove(routeOverlay);
				}
				routeOverlay = new RouteOverlay(BaiduMapActivity.this, mMapView);
				routeOverlay.setData(arg0.getPlan(0).getRoute(0));
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
			} else {
				Toast.makeText(getApplicationContext(), "未搜索到相关数据", Toast.LENGTH_SHORT).show();
			}
			// 有无路线都关闭等待框
			if (mPreDialog != null && mPreDialog.isShowing()) {
				mPreDialog.dismiss();
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}
	};

	/**
	 * Toggles between NORMAL_MODE and SEARCH_MODE. From the starting value 1, which is neither
	 * mode, the first call yields NORMAL_MODE, because only SEARCH_MODE maps to NORMAL_MODE.
	 */
	private void changeMode() {
		currentMode = (currentMode == SEARCH_MODE) ? NORMAL_MODE : SEARCH_MODE;
		// Normal mode hides the result list and disables the input, so typed text cannot be edited
		// while browsing the map.
		if (currentMode == NORMAL_MODE) {
			mMapView.setVisibility(View.VISIBLE);
			seatchResultView.setVisibility(View.GONE);
			clickView.setVisibility(View.VISIBLE);
			searchInputView.setVisibility(View.GONE);
			searchInputView.setEnabled(false);
			posView.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 强制隐藏键盘
			imm.hideSoftInputFromWindow(searchInputView.getWindowToken(), 0);
		} else {
			// Search mode gives focus to the result list and forces the soft keyboard open with
			// both showSoftInput and toggleSoftInput.
			mMapView.setVisibility(View.VISIBLE);
			seatchResultView.setVisibility(View.VISIBLE);
			clickView.setVisibility(View.GONE);
			searchInputView.setVisibility(View.VISIBLE);
			searchInputView.setEnabled(true);
			searchInputView.requestFocus();
			posView.setVisibility(View.GONE);
			seatchResultView.setFocusable(true);
			seatchResultView.setFocusableInTouchMode(true);
			seatchResultView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 强制显示键盘
			imm.showSoftInput(seatchResultView, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before its manager, the manager reference is cleared, and this
		// screen's location listener is removed from the application scanner.
		if (mMapView != null) {
			mMapView.destroy();
		}
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		mApplication.stopLoctionScan(myLoctionListener);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The manager is stopped on pause and restarted on resume, paired with the map view's own
		// pause and resume calls.
		if (mMapView != null) {
			mMapView.onPause();
		}
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	private void showMapDetailPop(Venues venues) {
		// Popup sizes follow the screen. For example, a 1280 px height gives 1280 / 3.4 = 376
		// after truncation, and a 720 px width gives 720 * 17 / 24 = 510.
		int popHeight = (int) (mApplication.screenHight / 3.4);
		int markHeight = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_distance)).getBitmap().getHeight();
		// The popup and its views are built once and reused. Later calls only refresh the dots,
		// the name and the pager adapter.
		if (detailMapPop == null) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.map_pop, null);
			popPager = (ViewPager) view.findViewById(R.id.mp_pager);
			fenyePointLayout = (LinearLayout) view
					.findViewById(R.id.mp_pointLayout);
			venuesNameView = (TextView) view.findViewById(R.id.mp_venuesView);
			detailMapPop = new PopupWindow(view,
					mApplication.screenWidth * 17 / 24, popHeight, true);
			detailMapPop.setOutsideTouchable(true);
			// 设置空的背景可以确保点击board之外的区域可以消失
			detailMapPop.setBackgroundDrawable(new BitmapDrawable());
			popPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					// The selected page's dot gets dot_nor and every other dot gets dot_pre,
					// matching the initial state where dot 0 is dot_nor.
					int childNum = fenyePointLayout.getChildCount();
					for (int i = 0; i < childNum; i++) {
						ImageView imgview = (ImageView) fenyePointLayout
								.getChildAt(i);
						if (i == index) {
							imgview.setImageResource(R.drawable.dot_nor);
						} else {
							imgview.setImageResource(R.drawable.dot_pre);
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		fenyePointLayout.removeAllViews();
		// Old pages must be removed because MapPopPagerAdapter reuses existing children by
		// position instead of inflating new ones.
		popPager.removeAllViews();
		// Page dots appear only with two or more activities; the venue name appears with at least
		// one activity.
		if (venues.activities != null && venues.activities.size() > 1) {
			fenyePointLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < venues.activities.size(); i++) {
				ImageView imView = new ImageView(getApplicationContext());
				imView.setImageResource((i == 0) ? R.drawable.dot_nor
						: R.drawable.dot_pre);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llp.leftMargin = 10;
				llp.rightMargin = 10;
				llp.topMargin = 10;
				llp.bottomMargin = 10;
				imView.setPadding(5, 0, 5, 10);
				llp.gravity = Gravity.CENTER_VERTICAL;
				fenyePointLayout.addView(imView, llp);
			}
		} else {
			fenyePointLayout.setVisibility(View.GONE);
		}
		if (venues.activities != null && venues.activities.size() != 0) {
			venuesNameView.setVisibility(View.VISIBLE);
			venuesNameView.setText(venues.venuesName);
		} else {
			venuesNameView.setVisibility(View.GONE);
		}
		pagerAdapter = new MapPopPagerAdapter(venues);
		popPager.setAdapter(pagerAdapter);
		// Shown centred on the map and shifted up by half the popup plus three quarters of the
		// marker height, e.g. popHeight 376 and marker 40 give -188 - 30 = -218 px, so it sits
		// above the centred marker.
		detailMapPop.showAtLocation(mMapView, Gravity.CENTER, 0, -popHeight
				/ 2 - markHeight * 3 / 4);
	}

	/**
	 * 自定义的覆盖物
	 * 
	 */
	class MyOverlay extends ItemizedOverlay<OverlayItem> {

		/** 当前覆盖物对应的数据源 */
		private List<Venues> mineDate = new ArrayList<Venues>();

		/**
		 * Item layer that keeps, in mineDate, the venue for each item at the same index, so onTap
		 * can map an item index to its venue.
		 */
		public MyOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		public void addVenues(Venues v) {
			mineDate.add(v);
		}

		@Override
		protected boolean onTap(int index) {
			BaseLog.printLog(this, "onTap index ===>" + index);
			OverlayItem item = getAllItem().get(index);
			mMapView.getController().animateTo(item.getPoint());
			mMapView.refresh();
			Venues venues = mineDate.get(index);

			if (mApplication.allSunActs != null) {
				venues.activities = mApplication.allSunActs.get(venues.id);
				showMapDetailPop(venues);
			} else {
				NormalAsyncTask task = new NormalAsyncTask(BaiduMapActivity.this,
						"活动信息", "正在加载场馆活动信息,请稍等...");
				task.commandId = 18;
				// The venue's place in mapVenues travels as the task tag so the callback can store
				// the loaded venue there; -1 when this layer's venue is not in mapVenues.
				task.tag = mApplication.mapVenues == null ? -1 : mApplication.mapVenues.indexOf(venues);
				BaseBo bo = BaseBo.newInstance(Command.getVenuesDetail(venues.id));
				task.execute(bo);
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Runs the base tap handling but always returns false, whatever the base call reports.
			super.onTap(pt, mapView);
			return false;
		}
	}

	/**
	 * 根据tag判断加载哪个场馆信息
	 * */
	public void afterVenuesDetailCallBack(Venues parseObject, Object tag) {
		// The tag is the index stored on the detail task. -1 or an index outside mapVenues leaves
		// the list untouched; otherwise the loaded venue replaces the old entry. The popup is
		// shown in every case.
		int index = Integer.parseInt(tag.toString());
		if (index != -1 && index < mApplication.mapVenues.size()) {
			mApplication.mapVenues.set(index, parseObject);
		}
		showMapDetailPop(parseObject);
	}

	public void afterSearchCallBack(List<Venues> venues,
			List<SunActivity> activity) {
		// Both lists empty shows a dialog whose confirm hides the list and toggles the mode;
		// cancel just closes it.
		if (venues.size() == 0 && activity.size() == 0) {
			AlertDialog dialog = new AlertDialog.Builder(BaiduMapActivity.this)
					.setTitle("数据").setMessage("未搜索到相关数据")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							seatchResultView.setVisibility(View.GONE);
							changeMode();
						}
					}).create();
			dialog.show();
		} else {
			// The adapter is created on the first result and then refilled in place, so the list
			// keeps the same adapter object.
			if (venuesAdapter == null) {
				venuesAdapter = new MapVenuesAdapter(BaiduMapActivity.this,
						venues, activity);
				seatchResultView.setAdapter(venuesAdapter);
			} else {
				venuesAdapter.setData(venues);
				venuesAdapter.setActData(activity);
				venuesAdapter.notifyDataSetChanged();
			}
		}
	}

	public List<Venues> getVenuesByLimit(List<Venues> venueses, int limit,
			double lat, double lng) {
		// Keeps, in their original order, the venues whose CommonUtil.getDistance from (lat, lng)
		// is at most limit; a venue exactly at the limit is kept.
		List<Venues> newVenues = new ArrayList<Venues>();
		for (Venues v : venueses) {
			double distance = CommonUtil.getDistance(lat, lng, v.lat, v.log);
			if (distance <= limit) {
				newVenues.add(v);
			}
		}
		return newVenues;
	}

	/**
	 * One page per activity of the venue, or a single venue page when it has none. Pages are never
	 * removed from the container because destroyItem(ViewGroup, ...) does nothing.
	 */
	class MapPopPagerAdapter extends PagerAdapter {

		private Venues mVenues;
		private int height;
		private int width;

		public MapPopPagerAdapter(Venues venues) {
			mVenues = venues;
			// Every page image is sized to the map_pop_default bitmap, so loaded pictures fill a
			// fixed box.
			BitmapDrawable drawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.map_pop_default);
			height = drawable.getBitmap().getHeight();
			width = drawable.getBitmap().getWidth();
			BaseLog.printLog(BaiduMapActivity.this, "pop的图片大小 宽度:" + width
					+ "  高度:" + height);
		}

		@Override
		public int getCount() {
			// Never returns 0, e.g. null or empty activities give 1 page and 3 activities give 3.
			return (mVenues.activities != null && mVenues.activities.size() > 0) ? mVenues.activities
					.size() : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view;
			int childNum = container.getChildCount();
			// A new page is inflated only while the container has fewer children than getCount.
			// This relies on pages being created in position order; otherwise the existing child
			// at that position is returned.
			if (childNum < getCount()) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.map_pop_detail, null);
				ViewGroup.LayoutParams glp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				container.addView(view, glp);
				PageHolder holder = new PageHolder();
				BaseUtil.initViews(getApplicationContext(), view, holder, "mpd_?");
				ViewGroup.LayoutParams vlp = holder.imgView.getLayoutParams();
				vlp.height = height;
				vlp.width = width;
				holder.imgView.setLayoutParams(vlp);
				// An activity page shows the activity's phone, time and name with the venue's
				// address. The fallback page shows only venue fields and loads the venue
				// attachment image.
				if (mVenues.activities != null && mVenues.activities.size() > 0) {
					SunActivity act = mVenues.activities.get(position);
					holder.phoneView.setText(act.acitvityPhone);
					holder.addressView.setText(mVenues.venuesAddress);
					holder.timeView.setText(act.activityTime);
					holder.nameView.setText(act.activityName);
					if (act.attachment != null && act.attachment.filePath != null) {
						mApplication.mImageLoader.displayImage(
								act.attachment.filePath, holder.imgView, true);
					} else {
						holder.imgView
								.setBackgroundResource(R.drawable.map_default);
					}
				} else {
					holder.phoneView.setText(mVenues.venuesTel);
					holder.addressView.setText(mVenues.venuesAddress);
					holder.timeView.setText(mVenues.businessTime);
					holder.nameView.setText(mVenues.venuesName);
					mApplication.mImageLoader.displayImage(
							mVenues.attachment.filePath, holder.imgView, true);
				}
				holder.arriveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 根据规则获取路线
						BaseLog.printLog(MapPopPagerAdapter.this, "正在请求规划路径");
						// 还没有定位时路线没有起点
						if (myLocationOverlay == null) {
							Toast.makeText(getApplicationContext(), "正在获取我的位置,请稍等...", Toast.LENGTH_SHORT).show();
							return;
						}
						showMyDialog("正在请求规划路径,请稍等...");
						// The start point is the last location fix, scaled to microdegrees. The
						// time-first driving result comes back through
						// searchListener.onGetDrivingRouteResult, which also closes the dialog
						// opened here.
						MKPlanNode start = new MKPlanNode();
						start.pt = new GeoPoint(
								(int) (myLocationOverlay.getMyLocation().latitude * 1e6),
								(int) (myLocationOverlay.getMyLocation().longitude * 1e6));
						MKPlanNode end = new MKPlanNode();
						end.pt = mVenues.getGeoPoint();
						mMKSearch.setDrivingPolicy(MKSearch.ECAR_TIME_FIRST);
						mMKSearch.drivingSearch(null, start, null, end);
						mMapView.getController().animateTo(start.pt);
						// The popup is closed so the route is visible once it is drawn.
						if (detailMapPop != null && detailMapPop.isShowing()) {
							detailMapPop.dismiss();
						}
					}
				});
			} else {
				view = container.getChildAt(position);
			}
			return view;
		}
	}

	/**
	 * Each call builds a new dialog and replaces mPreDialog, so only the newest dialog can be
	 * dismissed by the location and route callbacks.
	 */
	private void showMyDialog(String info) {
		View view = LayoutInflater.from(BaiduMapActivity.this).inflate(
				R.layout.pre_dialog, null);
		TextView dialogInfo = (TextView) view.findViewById(R.id.pd_info);
		mPreDialog = new Dialog(BaiduMapActivity.this, R.style.dialog);
		dialogInfo.setText(info);
		mPreDialog.show();
		mPreDialog.setContentView(view);
	}

	/**
	 * View references for one popup page, filled by BaseUtil.initViews from the inflated
	 * map_pop_detail layout.
	 */
	class PageHolder {
		ImageView imgView;
		TextView addressView;
		TextView nameView;
		TextView phoneView;
		TextView timeView;
		Button arriveBtn;
	}

	public void afterGetActivityCallBack(List<SunActivity> sunActivityList) {
		
	}
}
