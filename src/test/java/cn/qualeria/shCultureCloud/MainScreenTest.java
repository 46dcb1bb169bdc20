/*
 * Drives a logged-in user's main activity through its side menu under Robolectric. It checks that
 * each menu item installs its own content, copies its label into the title bar and hides the
 * position button, and that returning to the first item brings back the very same home content.
 * Along the way it checks several more behaviours: the header buttons start the map and publish
 * screens, and the settings avatar popup passes on only a successful album result. The friends
 * content fetches its count again each time it is shown, and the back key closes the menu before
 * it finishes the activity.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.BaiduMapActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.ReleaseActivity;
import cn.qualeria.shCultureCloud.ui.fragment.BaseMainContent;
import cn.qualeria.shCultureCloud.ui.fragment.MainSMenuContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyFriendsContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyNewsContent;
import cn.qualeria.shCultureCloud.ui.fragment.MyNoticeContent;
import cn.qualeria.shCultureCloud.ui.fragment.MySharesContent;
import cn.qualeria.shCultureCloud.ui.fragment.PersonalSetupContent;

import com.alibaba.fastjson.JSON;

import java.time.Duration;

import org.junit.Test;

/** The main screen after login and its side menu. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void sideMenuSwitchesContents() throws Exception {
		// The home content is checked first, while nothing has been switched yet, so that later
		// asserts can compare against this exact instance.
		MainActivity main = startLoggedIn("13600000001", "secret1", MainActivity.class);
		BaseMainContent home = main.getCurrentContent();
		assertTrue(home instanceof MainSMenuContent);
		assertEquals("首页", title(main));
		assertTrue(main.findViewById(R.id.htc_hotListView).isShown());
		main.findViewById(R.id.main_navPosBtn).performClick();
		// Robolectric's getNextStartedActivity removes the intent it returns from the queue, so
		// the check after the next click sees only the intent that click started.
		assertEquals(BaiduMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_publicTitleView).performClick();
		assertEquals(ReleaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A newly registered user's nickname is the phone number it registered with.
		assertEquals("13600000001", app().loginUser.nickname);
		// kinds and items are parallel arrays: index i pairs a menu item id with the content class
		// it must install, so both need the same length and order.
		Class<?>[] kinds = { MyFriendsContent.class, MyNewsContent.class, MyNoticeContent.class, MySharesContent.class, PersonalSetupContent.class };
		int[] items = { R.id.sm_friends, R.id.sm_msg, R.id.sm_notice, R.id.sm_share, R.id.sm_setting };
		for (int i = 0; i < items.length; i++) {
			menu(main, items[i]);
			assertTrue(kinds[i].isInstance(main.getCurrentContent()));
			// The expected title is read from the tapped menu item itself, so the title must equal
			// the item's label.
			assertEquals(((TextView) main.findViewById(items[i])).getText().toString(), title(main));
			// The position button is hidden on every non-home content; the return to the home item
			// further down checks that it comes back.
			assertEquals(View.GONE, main.findViewById(R.id.main_navPosBtn).getVisibility());
		}

		// 设置页: 取消的结果不交给content, 相册的结果交给它去裁剪
		main.findViewById(R.id.psc_mAvatar).performClick();
		// The popup is taken from the application's shadow because Robolectric records popup
		// windows there, not on the activity.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pscp_mAlbum).performClick();
		Intent album = shadowOf(main).getNextStartedActivity();
		// The album intent was just taken from the queue, so a cancelled result that starts
		// nothing leaves the queue empty and the next read returns null.
		shadowOf(main).receiveResult(album, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		// An OK result carrying a content Uri must lead the settings content to start a crop
		// request.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("com.android.camera.action.CROP", shadowOf(main).getNextStartedActivity().getAction());

		// 每次显示好友页都重新取数: 别处新加的好友在返回时计入, content仍是同一个
		menu(main, R.id.sm_friends);
		// Kept so that showing the friends item again can be checked to reuse this instance rather
		// than build a new one.
		BaseMainContent friends = main.getCurrentContent();
		TextView number = main.findViewById(R.id.friends_content_mNumber);
		// The count arrives from an asynchronous server call, so it is polled instead of read
		// once; a new user starts at 0 friends.
		waitUntil(() -> "0".equals(number.getText().toString()));
		String me = app().loginUser.id;
		// The second user and the two-way friend link are made directly through the server's API,
		// outside the app, so only a fresh fetch can show them.
		String other = JSON.parseObject(call("user/register?phone=13600000002&password=secret1")).getJSONObject("data").getString("id");
		call("friend/add?userId=" + other + "&addUserId=" + me);
		call("friend/add?userId=" + me + "&addUserId=" + other);
		// Leaving for another item and coming back is what makes the friends content fetch again;
		// the count must then go from 0 to 1.
		menu(main, R.id.sm_msg);
		menu(main, R.id.sm_friends);
		assertSame(friends, main.getCurrentContent());
		waitUntil(() -> "1".equals(number.getText().toString()));

		menu(main, R.id.sm_main);
		assertSame(home, main.getCurrentContent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_navPosBtn).getVisibility());

		// 返回键先收起菜单, 再退出
		main.findViewById(R.id.main_navLeftBtn).performClick();
		// The first back press only closes the menu; idling one second of main-looper time lets
		// the close finish before visibility is checked.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(main.findViewById(R.id.sm_main).isShown());
		assertFalse(main.isFinishing());
		// With the menu closed, the second back press finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.main_titleView)).getText().toString();
	}

	/** Opens the side menu and taps one of its items. */
	private static void menu(MainActivity main, int item) {
		// The left nav button opens the menu; advancing the looper clock by a second lets the
		// slide-in finish.
		main.findViewById(R.id.main_navLeftBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Asserting the item is shown first makes a tap on a menu that never opened fail here
		// rather than pass silently.
		assertTrue(main.findViewById(item).isShown());
		main.findViewById(item).performClick();
	}
}
