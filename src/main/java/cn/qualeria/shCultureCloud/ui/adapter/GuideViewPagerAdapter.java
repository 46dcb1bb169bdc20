/*
 * Gives a pager one page per image resource id. Each page inflates the guide page layout, sets its
 * image and is added to the container, then removed when the pager discards it. The page view
 * itself serves as the key object.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.GuideActivity;

/**
 * 引导页适配器: 每张图片一页; 进入按钮在 guide.xml 中, 由 GuideActivity 在最后一页显示。
 */
public class GuideViewPagerAdapter extends PagerAdapter {
	private GuideActivity context;
	private int[] imageResId;

	public GuideViewPagerAdapter(GuideActivity context, int[] imageResId) {
		this.context = context;
		this.imageResId = imageResId;
	}

	@Override
	public int getCount() {
		// A null array throws here; an empty one gives no pages.
		return imageResId.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Not attached on inflate, so the container's layout params apply while the explicit
		// addView below does the attaching.
		View page = LayoutInflater.from(context).inflate(R.layout.guide_layout_viewpager, container, false);
		((ImageView) page.findViewById(R.id.guide_img)).setImageResource(imageResId[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself.
		return view == object;
	}
}
