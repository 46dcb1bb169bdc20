/*
 * Gives a pager one full-size image view per address, built in code rather than inflated. Each
 * view closes the hosting screen when tapped, and its image is loaded through the application's
 * image loader. Pages are added to and removed from the container directly, with each view as its
 * own key.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.qualeria.shCultureCloud.ui.HotBigImageLayoutActivity;

/**
 * 热门大图适配器: 每个地址一页, 图片由 ImageLoader 加载; 点击图片关闭大图界面。
 */
public class HotBigImageAdapter extends PagerAdapter {
	private String[] imagesUrl;
	private HotBigImageLayoutActivity context;

	public HotBigImageAdapter(String[] imagesUrl, HotBigImageLayoutActivity context) {
		this.imagesUrl = imagesUrl;
		this.context = context;
	}

	@Override
	public int getCount() {
		// 没有传入图片地址时没有页面
		return imagesUrl == null ? 0 : imagesUrl.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// FIT_CENTER keeps the whole image visible at its own aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.closeActivity();
			}
		});
		context.mApplication.mImageLoader.displayImage(imagesUrl[position], imageView, false);
		// The page fills the container in both directions.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
