/*
 * Tests the venue map that the main screen's position button opens, using seeded venues and the
 * location client's fix posted on the main looper. openMap waits until the markers are placed and
 * the dialog is gone. markers() flattens every marker layer, and popup() returns the latest popup
 * window only while it shows. The tests cover several flows: a marker tap leading to the detail
 * popup and a driving route, a route request with no fix, empty, unmatched and matching searches,
 * and the five-second limit on position requests.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.BaiduMapActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The venue map opened by the nav position button. The fix is People's Square (the default setting);
 * five seed venues lie within 2.5 km of it, four farther.
 */
public class VenueMapTest extends AppTestBase {

	/**
	 * Set by openMap, or directly in routeBeforeAnyFixWaitsForIt. JUnit builds a new instance for
	 * each test, so nothing carries across tests.
	 */
	private BaiduMapActivity map;
	private MapView mapView;

	/** Taps the position button and waits for the fix. */
	private void openMap(String phone) throws Exception {
		MainActivity main = venuesStored(phone);
		main.navPosBtn.performClick();
		map = next(main, BaiduMapActivity.class);
		mapView = map.findViewById(R.id.baidumap_mMapView);
		// isShowing is called only once five markers exist, so by then the map must have shown a
		// dialog, or getLatestDialog() would return null.
		waitUntil(() -> markers().size() == 5 && !ShadowDialog.getLatestDialog().isShowing());
	}

	private List<GeoPoint> markers() {
		List<GeoPoint> points = new ArrayList<>();
		// Overlay order decides marker order: index 0 is the first item of the first marker layer,
		// and route, location and graphics layers are skipped.
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				for (OverlayItem item : ((ItemizedOverlay<?>) o).getAllItem()) {
					points.add(item.getPoint());
				}
			}
		}
		return points;
	}

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The shadow still returns a popup after it is dismissed, so the isShowing check turns a
		// closed one into null; callers wait for non-null.
		return p != null && p.isShowing() ? p : null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsNearVenuesTheirDetailAndARoute() throws Exception {
		openMap("13800000021");
		GeoPoint museum = new GeoPoint(31228600, 121475500);// 上海博物馆, 264 m from the fix
		assertEquals(museum, markers().get(0));
		// ItemizedOverlay.onTap picks the nearest item within 500 microdegrees (squared distance
		// at most 250000); the museum point matches with distance 0. The loop runs over a copy, so
		// a tap handler that adds or removes overlays cannot break it.
		for (Overlay o : new ArrayList<>(mapView.getOverlays())) {// the map hands a tap to each layer
			if (o instanceof ItemizedOverlay) {
				((ItemizedOverlay<?>) o).onTap(museum, mapView);
			}
		}
		waitUntil(() -> popup() != null);
		View pop = popup().getContentView();
		ViewPager pager = pop.findViewById(R.id.mp_pager);
		assertEquals("上海博物馆", text(pop, R.id.mp_venuesView));
		assertEquals(2, pager.getAdapter().getCount());// the server's two activities there
		// The point layout has one child per pager page, two here.
		assertEquals(2, ((ViewGroup) pop.findViewById(R.id.mp_pointLayout)).getChildCount());
		assertEquals("古代青铜器特展", text(pager.getChildAt(0), R.id.mpd_nameView));

		// The arrive button starts a driving search. MKSearch posts its answer inside a second
		// post, two main-looper turns later, so the route overlay has to be waited for.
		pager.getChildAt(0).findViewById(R.id.mpd_arriveBtn).performClick();
		RouteOverlay[] route = new RouteOverlay[1];
		// A lambda cannot assign a local variable, so the one-slot array holds the last
		// RouteOverlay found.
		waitUntil(() -> {
			for (Overlay o : mapView.getOverlays()) {
				route[0] = o instanceof RouteOverlay ? (RouteOverlay) o : route[0];
			}
			return route[0] != null;
		});
		MKRoute r = route[0].getRoute();
		// The start is the default fix in microdegrees: 31.2304 and 121.4737 times one million
		// give 31230400 and 121473700.
		assertEquals(new GeoPoint(31230400, 121473700), r.getStart());
		assertEquals(museum, r.getEnd());
		assertNull(popup());
	}

	/** The phone has no fix yet: the route button of a searched venue's popup says so instead of crashing. */
	@Test
	public void routeBeforeAnyFixWaitsForIt() throws Exception {
		MainActivity main = venuesStored("13800000024");
		main.navPosBtn.performClick();
		// Only create() runs here, so the test can step the looper until the map's dialog shows
		// and stop the location client before start and resume.
		ActivityController<BaiduMapActivity> opening = Robolectric.buildActivity(BaiduMapActivity.class, shadowOf(main).getNextStartedActivity()).create();
		while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();// until the map has loaded and asked for the fix
		}
		// stop() clears the started flag and removes the queued delivery, and requestLocation then
		// returns 1 without posting, so the map never gets a fix.
		app().mLocationClient.stop();// no fix comes
		map = opening.start().resume().visible().get();
		map.findViewById(R.id.baidumap_clickView).performClick();
		((EditText) map.findViewById(R.id.baidumap_searchInputView)).setText("鲁迅");
		map.findViewById(R.id.baidumap_searchBtn).performClick();
		ListView results = map.findViewById(R.id.baidumap_seatchResultView);
		waitUntil(() -> results.getAdapter() != null);
		// This picks the first result row; the view argument is not needed.
		results.performItemClick(null, 0, 0);
		waitUntil(() -> popup() != null);
		((ViewPager) popup().getContentView().findViewById(R.id.mp_pager)).getChildAt(0).findViewById(R.id.mpd_arriveBtn).performClick();
		assertEquals("正在获取我的位置,请稍等...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchListsVenuesAndActivities() throws Exception {
		openMap("13800000022");
		map.findViewById(R.id.baidumap_clickView).performClick();
		View search = map.findViewById(R.id.baidumap_searchBtn);
		search.performClick();
		// With empty input only a toast appears, and no search runs.
		assertEquals("请输入查询条件!", ShadowToast.getTextOfLatestToast());
		EditText input = map.findViewById(R.id.baidumap_searchInputView);
		input.setText("没有这个");
		search.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("未搜索到相关数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button dismisses the alert, so the next search starts with no dialog open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();

		input.setText("鲁迅");
		search.performClick();
		ListView results = map.findViewById(R.id.baidumap_seatchResultView);
		waitUntil(() -> results.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			rows.add(((TextView) results.getAdapter().getView(i, null, results)).getText().toString());
		}
		assertEquals(List.of("鲁迅故居", "鲁迅作品朗读会"), rows);
		// Row 1 is the activity; its venue opens a popup paged to that activity.
		results.performItemClick(null, 1, 1);// the activity: its venue's detail pops up
		waitUntil(() -> popup() != null);
		View pop = popup().getContentView();
		assertEquals("鲁迅故居", text(pop, R.id.mp_venuesView));
		assertEquals("鲁迅作品朗读会", text(((ViewPager) pop.findViewById(R.id.mp_pager)).getChildAt(0), R.id.mpd_nameView));
		assertFalse(results.isShown());
	}

	@Test
	public void secondPositionRequestWithinFiveSecondsIsRefused() throws Exception {
		openMap("13800000023");
		View pos = map.findViewById(R.id.baidumap_posView);
		pos.performClick();
		// The dialog shown for this request, kept so the refused click can be checked to show no
		// new one.
		Dialog asked = ShadowDialog.getLatestDialog();
		assertEquals("正在获取当前位置,请稍等...", ((TextView) asked.findViewById(R.id.pd_info)).getText().toString());
		waitUntil(() -> !asked.isShowing());// the fix came
		pos.performClick();
		assertEquals("不能请求的太频繁哦!", ShadowToast.getTextOfLatestToast());
		assertSame(asked, ShadowDialog.getLatestDialog());
		// The throttle reads the wall clock (new Date()), which Robolectric's clock does not drive:
		// age the last request by 5 s instead of sleeping.
		Field last = BaiduMapActivity.class.getDeclaredField("lastClickDate");
		last.setAccessible(true);
		// Setting it back 5001 ms puts the last request just past five seconds.
		last.set(map, new Date(((Date) last.get(map)).getTime() - 5001));
		pos.performClick();
		assertNotSame(asked, ShadowDialog.getLatestDialog());
		// The refusal is the only toast in this test; the accepted request adds none.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
