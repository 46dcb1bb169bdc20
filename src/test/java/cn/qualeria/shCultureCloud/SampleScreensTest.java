/*
 * Drives two screens with Robolectric, each started from an explicit intent that the manifest must
 * resolve. One test clicks the protocol screen's back button and expects the activity to finish.
 * The other checks the sample screen's navigation title and button toasts, then opens and closes
 * its sliding menu with synthetic swipes, checking menu state, visibility and the content view's
 * horizontal offset.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.ProtocolActivity;
import cn.qualeria.shCultureCloud.ui.TestActivity;
import cn.qualeria.shCultureCloud.ui.SlibingMenuLib.SlidingMenu;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The protocol and sample screens, started as an intent would start them. */
public class SampleScreensTest extends AppTestBase {

	/**
	 * Fails early if the manifest lacks the activity. setup() runs the lifecycle through resume
	 * and makes the window visible, so views are laid out, shown and clickable.
	 */
	private <T extends Activity> T start(Class<T> cls) {
		Intent intent = new Intent(app(), cls);
		assertNotNull(app().getPackageManager().resolveActivity(intent, 0));// 清单中已声明
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A finger goes down at x1, moves to x2 and lifts, then the slide animation runs. */
	private static void touch(View v, float x1, float x2) {
		// All three events share down time t and y = 200, so they form one gesture; only the event
		// times and x move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 200, 0));
		// Advancing the main looper clock by a full second lets the menu's posted animation steps
		// finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void protocolBackButtonCloses() {
		ProtocolActivity protocol = start(ProtocolActivity.class);
		assertTrue(protocol.findViewById(R.id.protocol_contentView).isShown());
		protocol.findViewById(R.id.protocol_backBt).performClick();
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void sampleNavToastsAndSlidingMenu() {
		TestActivity test = start(TestActivity.class);
		// The menu sits as the content frame's only child, holding the behind view at index 0 and
		// the content above at index 1.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
		View behind = menu.getChildAt(0), above = menu.getChildAt(1);
		assertEquals("测试标题", ((TextView) above.findViewById(R.id.navigation_title)).getText().toString());
		above.findViewById(R.id.navigation_right).performClick();
		assertEquals("导航栏右边按钮", ShadowToast.getTextOfLatestToast());
		above.findViewById(R.id.test_btn).performClick();
		assertEquals("按钮点击", ShadowToast.getTextOfLatestToast());
		assertNotNull(behind.findViewById(R.id.test_btn));// 菜单是test布局
		assertFalse(behind.isShown());
		// A drag from near the left edge to x = 250 opens the menu.
		touch(menu, 20, 250);
		assertTrue(menu.isMenuShowing());
		assertTrue(behind.isShown());
		// The open offset is the menu width minus a tenth of the screen width, within 1 px; for
		// example a 480 px menu on a 480 px screen gives 480 - 48 = 432.
		assertEquals(menu.getWidth() - test.mApplication.screenWidth / 10, above.getTranslationX(), 1);
		// A tap with no movement 5 px inside the right edge lands on the strip of content still
		// exposed, which closes the menu.
		touch(menu, menu.getWidth() - 5, menu.getWidth() - 5);
		assertFalse(menu.isMenuShowing());
		assertFalse(behind.isShown());
		assertEquals(0, above.getTranslationX(), 0);
	}
}
