/*
 * Reports scrolling to one listener: onScroll on every change while between the edges, and onTop
 * or onBottom only when the position first reaches that edge.
 */
package cn.qualeria.shCultureCloud.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可以得知滚动到顶部/底部的ScrollView,用于分页加载图片
 */
public class LazyScrollView extends ScrollView {

	public interface OnScrollListener {
		/** 滚动到底部 */
		void onBottom();
		/** 滚动到顶部 */
		void onTop();
		/** 在中间滚动 */
		void onScroll();
	}

	private OnScrollListener mListener;
	/** 内容视图(第一个子视图) */
	private View mView;
	/** 当前所在位置: 0 中间, 1 顶部, 2 底部;只在进入顶部/底部时通知一次 */
	private int mEdge = 1;
	/** 布局时ScrollView会把越界的位置收回(如换成较短的一页),那不是用户的滚动,不通知 */
	private boolean mInLayout;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取得内容视图,用来判断是否到底 */
	public View getView() {
		// onScrollChanged fetches the child only while mView is null; calling this again refreshes
		// the cached child.
		mView = getChildAt(0);
		return mView;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInLayout = true;
		super.onLayout(changed, l, t, r, b);
		mInLayout = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Position changes made during layout update nothing, not even mEdge.
		if (mListener == null || mInLayout) return;
		if (mView == null) getView();
		// Example: with content 3000 px tall and a view 800 px tall, t 2200 reaches 3000 and
		// counts as the bottom; t 0 counts as the top.
		int edge = t <= 0 ? 1 : (mView != null && t + getHeight() >= mView.getMeasuredHeight() ? 2 : 0);
		if (edge == 0) mListener.onScroll();
		else if (edge != mEdge) {
			if (edge == 1) mListener.onTop();
			else mListener.onBottom();
		}
		mEdge = edge;
	}
}
