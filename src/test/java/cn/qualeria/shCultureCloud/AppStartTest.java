/*
 * Launches the guide screen, checks that it opens on the first of three pages, prints a one-line
 * summary of the page number, dot count and every visible text, and checks that firstLoad is true.
 */
package cn.qualeria.shCultureCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.ui.GuideActivity;

import org.junit.Test;

/** The app starts as its launcher does; prints what the first screen shows. */
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherShowsGuideFirstPage() {
		GuideActivity guide = launch(GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.guide_viewPage);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		System.err.println("First screen: " + guide.getClass().getSimpleName() + ", page "
				+ (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount() + ", dots "
				+ ((ViewGroup) guide.findViewById(R.id.guide_dotsLayout)).getChildCount() + describe(guide.getWindow().getDecorView()));
		assertTrue(app().mSetting.firstLoad);
	}

	/**
	 * Walks the view tree depth first, adding each shown, non-empty text as , "text" so the result
	 * appends to the summary line.
	 */
	private static String describe(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			sb.append(", \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(describe(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
