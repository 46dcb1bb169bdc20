/*
 * Checks three side-menu contents against the test server. The messages list shows ten rows per
 * page, newest first: a footer loads the next page in place of the first, and a pull-down at the
 * top reloads page one. The notices list shows the hot list the home content holds; a local proxy
 * holds hot/list answers until a latch opens, so the notices can be opened before that data
 * exists. The shares list shows its delete buttons after a long press, removes a row on delete,
 * and hides the buttons on a tap.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.custom.MyListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The messages, notices and shares contents of the side menu. */
public class MessagesTest extends AppTestBase {

	/**
	 * Unlike a timed idle, idle() runs only the tasks already due, without moving the looper clock
	 * forward.
	 */
	private static void open(MainActivity main, int menuId) {
		main.findViewById(R.id.main_navLeftBtn).performClick();
		main.findViewById(menuId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads data.id from a server answer; an answer without a data object makes getString run on
	 * null and throw.
	 */
	private static String id(String answer) {
		return JSON.parseObject(answer).getJSONObject("data").getString("id");
	}

	private static String text(ListView list, int position, int viewId) {
		// position counts data rows only, so the header count is added to reach the adapter's own
		// position; getView with a null convertView builds a fresh row, which makes the result
		// independent of what is on screen.
		return ((TextView) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list)
				.findViewById(viewId)).getText().toString();
	}

	/** 10 friend requests, the welcome and a praise of my share: 12 messages, 10 a page, newest first. */
	@Test
	public void messagesArePagedAndRefreshGoesBackToPageOne() throws Exception {
		MainActivity main = startLoggedIn("13800000017", "secret17", MainActivity.class);
		String me = server.findUser("13800000017").getString("id");
		String share = id(call("user/release?userId=" + me + "&content=hello"));
		String other = null;
		// Ten users are registered with the loop index as the last phone digit, and each sends a
		// friend request; the last one registered, with 9 as its last digit, is kept in other and
		// sends the praise, making the praise the newest message.
		for (int i = 0; i < 10; i++) {
			other = id(call("user/register?phone=1390000017" + i + "&password=secret17"));
			call("friend/add?userId=" + other + "&addUserId=" + me);
		}
		call("hot/praise?userId=" + other + "&id=" + share + "&isPraised=true");

		open(main, R.id.sm_msg);
		MyListView list = main.findViewById(R.id.news_content_mList);
		waitUntil(() -> list.getAdapter() != null);
		// Worked count: 10 requests plus the welcome plus the praise make 12 messages, so page one
		// holds 10 rows; the 2 subtracted are the header and footer rows the adapter includes.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Row 0 is the praise, named after its sender; row 1 is that same user's friend request,
		// shown under the system sender name.
		assertEquals("13900000179", text(list, 0, R.id.nci_mName));
		assertEquals("系统消息", text(list, 1, R.id.nci_mName));
		assertEquals("13900000179 请求添加您为好友", text(list, 1, R.id.nci_mDetail));

		// scrolled to the end, the footer loads page 2
		list.setSelection(list.getCount() - 1);
		// Selecting the last row brings the footer into view, and idling lets it draw its page
		// info, page 1 of 2 with 12 messages in all.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前第1/2页,共12条数据", ((TextView) list.findViewById(R.id.mf_info)).getText().toString());
		// Tapping the footer loads page 2, which replaces the rows rather than appending them: 12
		// minus 10 leaves 2, the first request and the welcome.
		list.findViewById(R.id.mf_content).performClick();
		waitUntil(() -> list.getAdapter().getCount() - 2 == 2);
		assertEquals("13900000170 请求添加您为好友", text(list, 0, R.id.nci_mDetail));
		// On the last page the footer's load area is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.mf_content).getVisibility());

		// a new request arrives; pulling down at the top shows page 1 again, with it first
		call("friend/add?userId=" + id(call("user/register?phone=13900000189&password=secret17")) + "&addUserId=" + me);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The down event sits at y 100, the moves go to 200 and 400, and the up event stays at
		// 400: a 300 px drag downward from the top of the list, which is what starts the refresh.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// The refresh goes back to page one with 10 rows: the new request first, then the praise,
		// which moves to row 1.
		waitUntil(() -> list.getAdapter().getCount() - 2 == 10);
		assertEquals("13900000189 请求添加您为好友", text(list, 0, R.id.nci_mDetail));
		assertEquals("13900000179", text(list, 1, R.id.nci_mName));
	}

	/**
	 * The notices show what the venues published: the hot list's items. Opened before the hot list's
	 * first answer, they show it once it has come and 通知 is shown again, and follow its next page.
	 */
	@Test
	public void noticesShowTheHotListItems() throws Exception {
		// The real server address is kept so that it can be restored afterwards, since the proxy
		// replaces it in the system property.
		String target = System.getProperty(Command.SERVER_KEY);
		// One countdown opens the latch, and after that every held or later hot/list answer passes
		// through.
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer proxy = holdingHotList(target, answer);
		try {
			MainActivity main = startLoggedIn("13800000018", "secret18", MainActivity.class);
			open(main, R.id.sm_notice);
			ListView list = main.findViewById(R.id.notice_noticeList);
			// The hot list answer is still held, so the notices have nothing to show yet.
			assertEquals(0, list.getCount());
			answer.countDown();
			// The home content's hot adapter appearing means the released answer has reached the
			// app.
			waitUntil(() -> main.getMainSMenuContent().getMainSMenuHotContent().adapter != null);
			// Showing another item and then the notices again is what makes them take up the hot
			// list that has now arrived.
			open(main, R.id.sm_main);
			open(main, R.id.sm_notice);
			// The latch is open, so this direct call gets page one without waiting and gives the
			// expected rows.
			JSONObject page1 = JSON.parseObject(call("hot/list?pageNo=1"));
			JSONArray hots = page1.getJSONArray("data");
			assertEquals(hots.size(), list.getCount());
			assertEquals(hots.getJSONObject(0).getJSONObject("company").getString("companyName"),
					text(list, 0, R.id.ntli_title));
			assertEquals(hots.getJSONObject(0).getString("publishedContent"), text(list, 0, R.id.ntli_describe));

			// the hot list's next page, asked for just before 通知 is shown, comes while it shows
			open(main, R.id.sm_main);
			// The footer tap asks the hot list for its next page; the notices are shown again
			// before that answer arrives.
			main.findViewById(R.id.htc_hotListView).findViewById(R.id.mf_content).performClick();
			open(main, R.id.sm_notice);
			// The notices reaching the server's recordCount means the page that came while they
			// were shown has been added to them.
			waitUntil(() -> list.getCount() == page1.getJSONObject("page").getIntValue("recordCount"));
		} finally {
			// Restoring the property and stopping the proxy even when an assert fails means later
			// tests reach the server directly.
			System.setProperty(Command.SERVER_KEY, target);
			proxy.stop(0);
		}
	}

	/** Passes the app's calls on to the server, holding hot/list answers until the latch opens. */
	private static HttpServer holdingHotList(String target, CountDownLatch answer) throws Exception {
		// Port 0 on the loopback address lets the system pick a free port, which is read back when
		// the property is set.
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			// The request URI minus its leading slash is appended to target, which ends with a
			// slash. The upstream call is made before any wait, so the server handles it at once
			// and only the reply to the app is held.
			try (InputStream in = new URL(target + ex.getRequestURI().toString().substring(1)).openStream()) {
				if (ex.getRequestURI().getPath().equals("/hot/list")) {
					// This blocks only the handler thread for this exchange; the cached pool set
					// below serves other calls meanwhile, so the login and other requests are not
					// held.
					answer.await();
				}
				byte[] body = in.readAllBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} catch (InterruptedException e) {
				// If the wait is interrupted, the app gets a 500 with no body, since -1 means no
				// response body.
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		proxy.setExecutor(Executors.newCachedThreadPool());
		proxy.start();
		// The app reads its server address from this property, so it must be set before the
		// activity starts, as the notices test does.
		System.setProperty(Command.SERVER_KEY, "http://localhost:" + proxy.getAddress().getPort() + "/");
		return proxy;
	}

	/** A long press shows the delete buttons, a delete lowers the count, a tap hides them. */
	@Test
	public void sharesDeleteAfterLongPress() throws Exception {
		MainActivity main = startLoggedIn("13800000019", "secret19", MainActivity.class);
		open(main, R.id.sm_share);
		ListView list = main.findViewById(R.id.shares_content_mListView);
		assertEquals(5, list.getCount());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msli_dellBt).getVisibility());
		// The listener is called directly with position and id 1, then the looper is idled so the
		// list redraws with the delete button on that row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View delete = list.getChildAt(1).findViewById(R.id.msli_dellBt);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete takes effect locally and the list drops from 5 rows to 4.
		assertEquals(4, list.getCount());
		// An ordinary tap on any row hides the delete buttons again and shows a toast.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("隐藏关闭按钮", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msli_dellBt).getVisibility());
	}
}
