/*
 * Checks the main screen's hot tab. Each test may first seed posts and praises through server
 * calls, then logs in and waits for the hot ListView to fill. It then taps rows, the thumb, the
 * picture or the page footer and checks texts, colors, visibility and server counts. items counts
 * only data rows by taking away header and footer views. row scrolls an item into view and idles
 * the main looper, so the child it returns is the one on screen and bound to that item.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.HotBigImageLayoutActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The hot tab of the main screen against a fresh stand-in server (12 seed items, 10 a page). */
public class HotListTest extends AppTestBase {

	@Before
	public void freshServer() throws Exception {
		// A restart drops posts and praises left by earlier tests, so the first page and totals
		// start from the seed items alone.
		stopServer();
		startServer();
	}

	/** Praise list, hot list page 1 with its footer, venues stored; load more; pull-to-refresh. */
	@Test
	public void hotListLoadsPagesAndRefreshes() throws Exception {
		MainActivity main = startLoggedIn("13900000001", "secret1", MainActivity.class);
		ListView list = main.findViewById(R.id.htc_hotListView);
		waitUntil(() -> items(list) == 10);
		assertEquals("当前第1/2页,共12条数据", text(list, R.id.mf_info));
		int venues = JSON.parseObject(call("venues/list")).getJSONArray("data").size();
		// The app stores the venue list in its local database while the list loads. This waits
		// until the stored count equals the server's; storedVenues gives -1 on failure, so polling
		// simply continues.
		waitUntil(() -> storedVenues() == venues);

		// Load more appends page 2, so rows go from 10 to 12 instead of being replaced.
		list.findViewById(R.id.mf_content).performClick();
		waitUntil(() -> items(list) == 12);
		assertEquals("周末亲子美育课程开放报名。", text(row(list, 11), R.id.hli_describe));

		release(user("13900000002"), "新的分享");
		list.setSelection(0);
		// Pulling from the top refreshes back to page 1: 10 rows, the newest post first, and a
		// total of 13.
		pull(list);
		waitUntil(() -> items(list) == 10);
		assertEquals("新的分享", text(row(list, 0), R.id.hli_describe));
		assertEquals("当前第1/2页,共13条数据", text(list, R.id.mf_info));
	}

	/** With exactly 20 items the second page is the last: the footer goes, no third page is offered. */
	@Test
	public void lastPageEndsLoadMore() throws Exception {
		String other = user("13900000003");
		for (int i = 1; i <= 8; i++) {
			// 12 seed items plus these 8 make exactly 20, two full pages.
			release(other, "分享" + i);
		}
		MainActivity main = startLoggedIn("13900000004", "secret1", MainActivity.class);
		ListView list = main.findViewById(R.id.htc_hotListView);
		waitUntil(() -> items(list) == 10);
		View footer = list.findViewById(R.id.mf_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitUntil(() -> items(list) == 20);
		assertEquals(View.GONE, footer.getVisibility());
	}

	/** The thumb praises; the list shows the server's count, which includes another user's praise. */
	@Test
	public void thumbPraisesWithServerCount() throws Exception {
		// Another user's praise gives h1 a count of 1 before this user logs in.
		praise(user("13900000005"), "h1", true);
		MainActivity main = startLoggedIn("13900000006", "secret1", MainActivity.class);
		ListView list = main.findViewById(R.id.htc_hotListView);
		waitUntil(() -> items(list) == 10);
		assertEquals("1", text(row(list, 0), R.id.hli_thumb));
		row(list, 0).findViewById(R.id.hli_thumb).performClick();
		waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shown count comes from the server, which now holds both praises, so it reads 2
		// instead of being bumped locally.
		assertEquals(2, server.praiseCount("h1"));
		TextView thumb = row(list, 0).findViewById(R.id.hli_thumb);
		assertEquals("2", thumb.getText().toString());
		assertEquals(Color.parseColor("#09a7a7"), thumb.getCurrentTextColor());
	}

	/** A praise kept on the server shows as praised after a restart; the thumb then un-praises. */
	@Test
	public void thumbUnpraisesKeptPraise() throws Exception {
		// User 7's own praise makes the thumb start out praised; user 8's praise keeps the count
		// at 1 after the un-praise.
		praise(user("13900000007"), "h1", true);
		praise(user("13900000008"), "h1", true);
		MainActivity main = startLoggedIn("13900000007", "secret1", MainActivity.class);
		ListView list = main.findViewById(R.id.htc_hotListView);
		waitUntil(() -> items(list) == 10);
		TextView thumb = row(list, 0).findViewById(R.id.hli_thumb);
		assertEquals(Color.parseColor("#09a7a7"), thumb.getCurrentTextColor());
		thumb.performClick();
		waitUntil(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.praiseCount("h1"));
		thumb = row(list, 0).findViewById(R.id.hli_thumb);
		assertEquals("1", thumb.getText().toString());
		assertEquals(Color.WHITE, thumb.getCurrentTextColor());
	}

	/** An item's image opens its attachments in the pager; an item without any shows a toast. */
	@Test
	public void imageOpensBigImagesOrToasts() throws Exception {
		MainActivity main = startLoggedIn("13900000009", "secret1", MainActivity.class);
		ListView list = main.findViewById(R.id.htc_hotListView);
		waitUntil(() -> items(list) == 10);
		// Row 4 has no attachments, so the tap only toasts and starts no screen.
		row(list, 4).findViewById(R.id.hli_background).performClick();
		assertEquals("附件图片为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		row(list, 0).findViewById(R.id.hli_background).performClick();
		HotBigImageLayoutActivity big = next(main, HotBigImageLayoutActivity.class);
		ViewPager pager = big.findViewById(R.id.hbil_viewPager);
		// Row 0 has three attachments, one pager page each.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Idling runs the page change, so the pager creates the third page before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// After moving to page 2 the pager's last child is taken as that page.
		ImageView third = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		// 服务端画的160x120图片取代了96x64的加载图
		waitUntil(() -> third.getDrawable().getIntrinsicWidth() == 160);
	}

	/** A row the list binds again to an item with no pictures keeps neither the last item's picture nor its face. */
	@Test
	public void reboundRowDropsTheLastItemsPictures() throws Exception {
		release(user("13900000010"), "只有文字");// 没有头像和图片, 排在最前
		MainActivity main = startLoggedIn("13900000011", "secret1", MainActivity.class);
		ListView list = main.findViewById(R.id.htc_hotListView);
		waitUntil(() -> items(list) == 10);
		// Row 1 is a seed item with a face and a picture; the wait lets the face replace the
		// default drawable first.
		View row = row(list, 1);
		ImageView picture = row.findViewById(R.id.hli_background), face = row.findViewById(R.id.hli_photo);
		waitUntil(() -> shadowOf(face.getBackground()).getCreatedFromResId() != R.drawable.defaultpic);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// Rebinds that same view to item 0, the text-only post, passing it as convertView; the
		// position adds the header count because the adapter counts headers.
		list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals(View.GONE, picture.getVisibility());
		assertEquals(R.drawable.defaultpic, shadowOf(face.getBackground()).getCreatedFromResId());
	}

	private int storedVenues() {
		try {
			// Venues ordered from the point 0,0; only the count is used.
			return app().mDatabaseHelper.getVenuesOrderByNear(0, 0).size();
		} catch (Exception e) {
			return -1;
		}
	}

	private static String user(String phone) throws Exception {
		// Password secret1 matches the one the tests pass to startLoggedIn.
		return JSON.parseObject(call("user/register?phone=" + phone + "&password=secret1")).getJSONObject("data").getString("id");
	}

	private static void release(String userId, String content) throws Exception {
		// URL-encoded because the content is Chinese text in a query string.
		call("user/release?userId=" + userId + "&content=" + URLEncoder.encode(content, "UTF-8"));
	}

	private static void praise(String userId, String id, boolean on) throws Exception {
		// on true adds the praise and false removes it; it is sent as "true" or "false".
		call("hot/praise?userId=" + userId + "&id=" + id + "&isPraised=" + on);
	}

	private static int items(ListView list) {
		// Leaves out the header and footer views, so a first page reads 10 with the footer
		// present.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Scrolls the item into view, as a person would, and returns its row. */
	private static View row(ListView list, int item) {
		// Adapter positions include headers, so item 0 sits at the header count.
		int pos = item + list.getHeaderViewsCount();
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes start at the first visible position, hence the subtraction.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}
}
