package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.BaiduMapActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The nearby tab lists the venues within 3 km of the fix (People's Square, the default setting) and
 * the server's activities for them, nearest first; its menus filter the list. Seed venues lie 264 m to 6.8 km away.
 */
public class NearbyTest extends AppTestBase {

	private MainActivity main;

	/** Logs in, waits until the hot tab has stored the venues, then opens the nearby tab, which asks for the fix. */
	private ListView nearbyTab(String phone) throws Exception {
		main = venuesStored(phone);
		main.findViewById(R.id.mc_nearByLayout).performClick();
		return main.findViewById(R.id.nbl_nearbyList);
	}

	private ListView openNearby(String phone) throws Exception {
		ListView list = nearbyTab(phone);
		waitUntil(() -> rows(list).size() == 11);
		return list;
	}

	/** Name and distance of each row as the list draws it (the header and footer left out). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.isEnabled(i)) {
				View row = a.getView(i, null, list);
				rows.add(text(row, R.id.hbli_actionName) + " " + text(row, R.id.hbli_actionDistance));
			}
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** Opens a menu and taps its rows: one for region and distance, left then right for the style menu. */
	private void pick(int menu, int... rows) {
		main.findViewById(menu).performClick();
		View content = popup().getContentView();
		for (int i = 0; i < rows.length; i++) {
			ListView l = content instanceof ListView ? (ListView) content
					: content.findViewById(i == 0 ? R.id.firstpop_leftList : R.id.firstpop_rightList);
			l.performItemClick(null, rows[i], rows[i]);
		}
	}

	@Test
	public void nearbyListsVenuesAndActivitiesByDistanceAndOpensTheMap() throws Exception {
		ListView list = openNearby("13800000011");
		assertEquals(List.of("上海博物馆 264m", "古代青铜器特展 264m", "书画鉴赏讲座 264m", "上海大剧院 325m", "交响音乐会 325m",
				"上海美术馆旧址 395m", "青年油画展 395m", "上海展览中心 1.8km", "上海书展 1.8km", "孙中山故居纪念馆 1.8km", "故居导览 1.8km"),
				rows(list));
		list.performItemClick(null, 4, 4);// 第4行(表头之后): 上海大剧院
		next(main, BaiduMapActivity.class);
		waitUntil(() -> popup() != null);
		View pop = popup().getContentView();
		ViewPager pager = pop.findViewById(R.id.mp_pager);
		assertEquals("上海大剧院", text(pop, R.id.mp_venuesView));
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("交响音乐会", text(pager.getChildAt(0), R.id.mpd_nameView));
	}

	@Test
	public void menusFilterByStyleRegionAndDistance() throws Exception {
		ListView list = openNearby("13800000012");
		pick(R.id.nbl_styleText, 1, 4);// 文化场馆 / 名人故居
		assertEquals(List.of("孙中山故居纪念馆 1.8km"), rows(list));
		pick(R.id.nbl_distanceText, 0);// 1km以内
		assertEquals(List.of(), rows(list));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("你选择的类型[名人故居] 区域[上海全市] 范围是[1公里以内]未搜索到相关数据!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pick(R.id.nbl_styleText, 2, 5);// 文化活动 / 展览
		assertEquals(List.of("古代青铜器特展 264m", "青年油画展 395m"), rows(list));
		pick(R.id.nbl_styleText, 0);// 全部
		pick(R.id.nbl_distanceText, 2);// 3km以内
		pick(R.id.nbl_regionText, 12);// 黄浦区
		assertEquals(List.of("上海博物馆 264m", "古代青铜器特展 264m", "书画鉴赏讲座 264m", "上海大剧院 325m", "交响音乐会 325m",
				"上海美术馆旧址 395m", "青年油画展 395m", "孙中山故居纪念馆 1.8km", "故居导览 1.8km"), rows(list));
	}

	/** A style picked before the first fix (no activities loaded yet) waits for it, then lists that type's activities. */
	@Test
	public void stylePickedBeforeTheFixWaitsForIt() throws Exception {
		ListView list = nearbyTab("13800000013");
		pick(R.id.nbl_styleText, 2, 5);// 文化活动 / 展览, the fix not yet come
		waitUntil(() -> rows(list).size() == 2);
		assertEquals(List.of("古代青铜器特展 264m", "青年油画展 395m"), rows(list));
	}

	/** Pull-to-refresh fetches the venues again and shows them: one this phone had not stored appears. */
	@Test
	public void refreshShowsTheVenuesFetchedAgain() throws Exception {
		main = venuesStored("13800000014");
		app().mDatabaseHelper.getVenuesDao().delete(app().mDatabaseHelper.getVenuesById("v2"));// 上海大剧院, added on the server since
		main.findViewById(R.id.mc_nearByLayout).performClick();
		ListView list = main.findViewById(R.id.nbl_nearbyList);
		waitUntil(() -> rows(list).size() == 9);
		list.setSelection(0);
		pull(list);
		waitUntil(() -> rows(list).contains("上海大剧院 325m"));
	}
}
