/*
 * Drives the friend screens from login onward. Each test first creates users and friend links by
 * direct server calls: user wraps register plus updateSetting, and befriend wraps friend/add plus
 * friend/check. It then logs in with startLoggedIn, moves through the side menu and buttons, and
 * waits until the list views match. The helpers rows and texts read a ListView through its
 * adapter, so each assertion compares one compact string such as "[+添加:13900000111]" instead of
 * walking the view tree. Screens reload from the server asynchronously, so checks that follow a
 * click go through waitUntil rather than asserting at once.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.AddFriendsActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.NewFriendsActivity;
import cn.qualeria.shCultureCloud.ui.SearchFriendsActivity;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My friends, search friends, new friends, add friends, each from the app's start. */
public class FriendsTest extends AppTestBase {

	/** Each test starts with an empty server, so lists and pages are exact. */
	@Before
	public void freshServer() throws Exception {
		// Restarting drops users and requests made by earlier tests, which would otherwise add
		// rows and change totals such as 共11条.
		stopServer();
		startServer();
	}

	@Test
	public void myFriendsSortedByPinyinWithLetters() throws Exception {
		// Nickname null keeps the phone as the shown name; the id is needed only to link friends.
		String me = user("13900000000", null);
		String[] nicks = { "张三", "李四", "安娜", "刘备", "007", "_小" };// 后两个都归入#, 保持服务端的先后
		for (int i = 0; i < nicks.length; i++) {
			// Phones run 13900000010 to 13900000015, one per nickname, all distinct from
			// 13900000000.
			befriend(user("1390000001" + i, nicks[i]), me);
		}
		call("friend/add?userId=" + user("13900000099", "陌生人") + "&addUserId=" + me);// 未接受的不算朋友
		MainActivity main = startLoggedIn("13900000000", "123456", MainActivity.class);
		ListView list = friends(main);
		TextView number = main.findViewById(R.id.friends_content_mNumber);
		// The count must read 6, not 7: the stranger's unaccepted request is left out of both the
		// rows and the number.
		waitUntil(() -> rows(list).size() == 6 && "6".equals(number.getText().toString()));
		// A letter shows only on the first row of its group, so 刘备 after 李四 (both L) renders its
		// hidden letter view as '-', and the two # names keep server order.
		assertEquals("[A:安娜, L:李四, -:刘备, Z:张三, #:007, -:_小]", texts(list, R.id.fcli_mLetter, R.id.fcli_mName).toString());
		main.findViewById(R.id.friends_content_mSearchBtn).performClick();
		// getNextStartedActivity removes the intent it returns, so the check on the next line sees
		// only the new-friends click.
		assertEquals(SearchFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.friends_content_newFriendView).performClick();
		assertEquals(NewFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFriendsPagesAndSendsRequest() throws Exception {
		user("13900000000", null);
		for (int i = 1; i <= 11; i++) {
			// Zero padding keeps every phone 11 digits: i=1 gives 13900000101 and i=11 gives
			// 13900000111.
			user("139000001" + (i < 10 ? "0" : "") + i, null);
		}
		SearchFriendsActivity search = search(startLoggedIn("13900000000", "123456", MainActivity.class));
		ListView list = search.findViewById(R.id.searchfriends_mList);
		// Twelve users exist, but the list holds 10 rows: the search leaves out the logged-in user
		// and pages by 10, so 11 results make two pages.
		waitUntil(() -> rows(list).size() == 10);
		TextView footer = search.findViewById(R.id.mf_info);
		assertEquals("当前第1/2页,共11条数据", footer.getText().toString());
		// The footer loads page 2, which replaces the rows instead of appending them, so the list
		// drops to the single 11th user.
		search.findViewById(R.id.mf_content).performClick();
		waitUntil(() -> rows(list).size() == 1);
		// With no nickname set, the name column shows the phone.
		assertEquals("[+添加:13900000111]", texts(list, R.id.sfli_mSelected, R.id.sfli_mName).toString());
		rows(list).get(0).findViewById(R.id.sfli_mSelected).performClick();
		waitUntil(() -> "[已添加:13900000111]".equals(texts(list, R.id.sfli_mSelected, R.id.sfli_mName).toString()));
		String other = server.findUser("13900000111").getString("id");
		// The tap sent a request to the other user, who sees it in newList as pending from
		// 13900000000 with status 22.
		String asked = JSON.parseObject(call("friend/newList?userId=" + other)).getJSONArray("data").getJSONObject(0).toString();
		assertTrue(asked, asked.contains("\"phone\":\"13900000000\"") && asked.contains("\"status\":22"));
	}

	@Test
	public void searchBoxFiltersLoadedPage() throws Exception {
		user("13900000000", null);
		user("13900000201", "李雷");
		user("13900000202", "韩梅梅");
		user("13900000203", "李华");
		SearchFriendsActivity search = search(startLoggedIn("13900000000", "123456", MainActivity.class));
		ListView list = search.findViewById(R.id.searchfriends_mList);
		waitUntil(() -> rows(list).size() == 3);
		EditText box = search.findViewById(R.id.searchfriends_mSearchView);
		Button go = search.findViewById(R.id.searchfriends_mSearchBtn);
		// An empty box only raises a toast and does no filtering.
		go.performClick();
		assertEquals("请输入呢称/手机号！！！", ShadowToast.getTextOfLatestToast());
		box.setText("王");
		go.performClick();
		assertEquals("没有要查询的信息！！！", ShadowToast.getTextOfLatestToast());
		// A search with no match keeps all three loaded rows instead of clearing them.
		assertEquals(3, rows(list).size());
		box.setText("李");
		go.performClick();
		// "李" matches two nicknames, kept in load order.
		assertEquals("[李雷, 李华]", texts(list, R.id.sfli_mName).toString());
		box.setText("0202");
		// "0202" matches by phone, since 13900000202 contains it.
		go.performClick();
		assertEquals("[韩梅梅]", texts(list, R.id.sfli_mName).toString());
	}

	/** Three users: A and C ask B; B accepts A in the app; then B and A each list the other. */
	@Test
	public void newFriendsAcceptMakesBothFriends() throws Exception {
		String a = user("13900000301", "阿甘"), b = user("13900000302", "贝贝"), c = user("13900000303", "陈晨");
		// A and C ask B; neither is a friend of B until B accepts.
		call("friend/add?userId=" + a + "&addUserId=" + b);
		call("friend/add?userId=" + c + "&addUserId=" + b);
		MainActivity main = startLoggedIn("13900000302", "123456", MainActivity.class);
		ListView myList = friends(main);
		main.findViewById(R.id.friends_content_newFriendView).performClick();
		NewFriendsActivity newFriends = next(main, NewFriendsActivity.class);
		ListView list = newFriends.findViewById(R.id.newfriends_mList);
		waitUntil(() -> rows(list).size() == 2);
		assertEquals("[接 受:阿甘, 接 受:陈晨]", texts(list, R.id.nfli_mSelected, R.id.nfli_mName).toString());
		// Row 0 is 阿甘; accepting it leaves 陈晨's request pending.
		rows(list).get(0).findViewById(R.id.nfli_mSelected).performClick();
		waitUntil(() -> "[已添加:阿甘, 接 受:陈晨]".equals(texts(list, R.id.nfli_mSelected, R.id.nfli_mName).toString()));
		newFriends.onBackPressed();
		// Leaving the friends view and opening it again makes it reload. myList was found before,
		// and the same view now holds only 阿甘.
		main.findViewById(R.id.sm_main).performClick();
		friends(main);
		waitUntil(() -> texts(myList, R.id.fcli_mName).toString().equals("[阿甘]"));
		waitUntil(() -> "1".equals(((TextView) main.findViewById(R.id.friends_content_mNumber)).getText().toString()));
		// A new process with A's login checks that the friendship was stored on the server for
		// both sides, not only in B's screen.
		endProcess();
		ListView aList = friends(startLoggedIn("13900000301", "123456", MainActivity.class));
		waitUntil(() -> texts(aList, R.id.fcli_mName).toString().equals("[贝贝]"));
	}

	/**
	 * The side menu's 添加朋友 starts AddFriendsActivity. It sends the fixed mobiles 18888888881..9
	 * (its getAllContacts is never called).
	 */
	@Test
	public void addFriendsListsRegisteredMobilesFiltersAndAdds() throws Exception {
		String me = user("13900000400", null), x = user("18888888881", "小明"), y = user("18888888882", null);
		call("friend/add?userId=" + y + "&addUserId=" + me);// 22: 待我接受,按钮仍是"+添加"
		// Registered, but not among the fixed mobiles, so this user never appears in the list.
		user("13900000401", "不在通讯录");
		MainActivity main = startLoggedIn("13900000400", "123456", MainActivity.class);
		main.findViewById(R.id.main_navLeftBtn).performClick();
		main.findViewById(R.id.sm_addFriends).performClick();
		AddFriendsActivity add = next(main, AddFriendsActivity.class);
		ListView list = add.findViewById(R.id.addfriends_mList);
		// Two rows, because only 18888888881 and 18888888882 of the fixed mobiles are registered.
		waitUntil(() -> rows(list).size() == 2);
		assertEquals("[+添加:小明, +添加:18888888882]", texts(list, R.id.afli_mSelected, R.id.afli_mName).toString());
		((EditText) add.findViewById(R.id.addfriends_mSearchView)).setText("88882");
		// The filter matches "88882" against the phone, leaving only y.
		add.findViewById(R.id.addfriends_mSearchBtn).performClick();
		assertEquals("[18888888882]", texts(list, R.id.afli_mName).toString());
		// y had already asked me, so this tap accepts, and y's friend list then contains my phone.
		rows(list).get(0).findViewById(R.id.afli_mSelected).performClick();
		// After the tap the list reloads in full, so the filter is gone and 小明 is row 0 again for
		// the next tap.
		waitUntil(() -> texts(list, R.id.afli_mSelected, R.id.afli_mName).toString().equals("[+添加:小明, 已添加:18888888882]"));
		assertTrue(call("friend/list?userId=" + y).contains("13900000400"));
		rows(list).get(0).findViewById(R.id.afli_mSelected).performClick();
		waitUntil(() -> texts(list, R.id.afli_mSelected, R.id.afli_mName).toString().equals("[已添加:小明, 已添加:18888888882]"));
		// 小明 never asked me, so the tap sends a new request, which shows in his newList.
		assertTrue(call("friend/newList?userId=" + x).contains("13900000400"));
	}

	/** 20 add, 21 added, 22 accept: the buttons follow the server's codes and a 22 tap accepts. */
	@Test
	public void statusCodesDecideButtons() throws Exception {
		String me = user("13900000500", null);
		String asked = user("13900000501", "已申请"), friend = user("13900000502", "好友"), asker = user("13900000503", "待接受");
		user("13900000504", "陌生");
		call("friend/add?userId=" + me + "&addUserId=" + asked);
		befriend(friend, me);
		call("friend/add?userId=" + asker + "&addUserId=" + me);
		SearchFriendsActivity search = search(startLoggedIn("13900000500", "123456", MainActivity.class));
		ListView list = search.findViewById(R.id.searchfriends_mList);
		// The four other users appear in registration order, which the button string at the next
		// line relies on.
		waitUntil(() -> rows(list).size() == 4);
		assertEquals("[已添加:已申请, 已添加:好友, +添加:待接受, +添加:陌生]", texts(list, R.id.sfli_mSelected, R.id.sfli_mName).toString());
		// Index 2 is 待接受; tapping its "+添加" accepts, which the asker's friend list then confirms.
		rows(list).get(2).findViewById(R.id.sfli_mSelected).performClick();
		waitUntil(() -> texts(list, R.id.sfli_mSelected, R.id.sfli_mName).toString().equals("[已添加:已申请, 已添加:好友, 已添加:待接受, +添加:陌生]"));
		assertTrue(call("friend/list?userId=" + asker).contains("13900000500"));
	}

	// ---------- helpers ----------

	/** Registers a user (as their own phone would) and sets the nickname; returns the id. */
	private static String user(String phone, String nick) throws Exception {
		// Password 123456 matches what the tests pass to startLoggedIn.
		String id = JSON.parseObject(call("user/register?phone=" + phone + "&password=123456")).getJSONObject("data").getString("id");
		if (nick != null) {
			// The nickname is URL-encoded because it is Chinese text in a query string; sex=1 is
			// sent along with it.
			call("user/updateSetting?id=" + id + "&sex=1&nickname=" + URLEncoder.encode(nick, "UTF-8"));
		}
		return id;
	}

	/** Other asks me, I accept: done on the server, as the two phones would. */
	private static void befriend(String other, String me) throws Exception {
		// The request must exist before friend/check, or there is nothing for me to accept.
		call("friend/add?userId=" + other + "&addUserId=" + me);
		call("friend/check?userId=" + me + "&addUserId=" + other);
	}

	/** Side menu -> friends; returns the friend list view. */
	private static ListView friends(MainActivity main) {
		main.findViewById(R.id.sm_friends).performClick();
		return main.findViewById(R.id.friends_content_mList);
	}

	/** Friends -> search button. */
	private static SearchFriendsActivity search(MainActivity main) {
		// Opens the friends view first, because the search button lives on it.
		friends(main);
		main.findViewById(R.id.friends_content_mSearchBtn).performClick();
		return next(main, SearchFriendsActivity.class);
	}

	/**
	 * Builds each row by calling getView with no convertView, so rows are fresh views bound to the
	 * current data and not the ones on screen. Unwrapping HeaderViewListAdapter keeps the page
	 * footer out of the count, and a null adapter gives an empty list.
	 */
	private static List<View> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			rows.add(a.getView(i, null, list));
		}
		return rows;
	}

	/** Each row as its texts joined by ':'; a hidden view shows as '-'. */
	private static List<String> texts(ListView list, int... ids) {
		List<String> out = new ArrayList<>();
		for (View row : rows(list)) {
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				TextView t = row.findViewById(id);
				// A separator goes only before the second and later ids: letter and name give
				// "L:李四", or "-:刘备" when the letter is hidden (invisible or gone).
				sb.append(sb.length() > 0 ? ":" : "").append(t.getVisibility() == View.VISIBLE ? t.getText() : "-");
			}
			out.add(sb.toString());
		}
		return out;
	}
}
