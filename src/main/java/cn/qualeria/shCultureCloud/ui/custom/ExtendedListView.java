/*
 * Shows a floating panel beside the scrollbar thumb while the list scrolls. onScroll works out
 * which row sits under the thumb centre, calls the listener to fill the panel only when that row
 * changes, and lays the panel out next to the thumb; onScrollStateChanged shows the panel and
 * schedules mHidePanel once scrolling stops. The panel is never added as a child, so it is
 * measured, laid out and drawn by hand in dispatchDraw.
 */
package cn.qualeria.shCultureCloud.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.qualeria.shCultureCloud.R;

/**
 * 带滚动条提示面板(layout/scrollbarpanel)的ListView:滚动时面板跟随滚动条滑块显示,
 * 滑块所指的条目改变时通知使用者更新面板内容,停止滚动1秒后隐藏。
 */
public class ExtendedListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPositionChangedListener {
		void onPositionChanged(ExtendedListView listView, int firstVisiblePosition, View scrollBarPanel);
	}

	private OnPositionChangedListener mPositionChangedListener;
	private View mScrollBarPanel;
	/**
	 * -1 means no row has been reported yet, so the first computed row always notifies.
	 */
	private int mLastPosition = -1;

	private final Runnable mHidePanel = new Runnable() {
		@Override
		public void run() {
			mScrollBarPanel.setVisibility(GONE);
			invalidate();
		}
	};

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollBarPanel = LayoutInflater.from(context).inflate(R.layout.scrollbarpanel, this, false);
		mScrollBarPanel.setVisibility(GONE);
		// The list is its own scroll listener; a later setOnScrollListener call replaces it and
		// the panel stops updating.
		super.setOnScrollListener(this);
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mPositionChangedListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Cancels a pending hide so that a panel shown again by new scrolling is not hidden
		// mid-scroll.
		removeCallbacks(mHidePanel);
		if (scrollState == SCROLL_STATE_IDLE) {
			postDelayed(mHidePanel, 1000);
		} else if (mPositionChangedListener != null) {
			mScrollBarPanel.setVisibility(VISIBLE);
			invalidate();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mPositionChangedListener == null || getChildCount() == 0) return;
		// 滚动条滑块中心的位置
		int range = computeVerticalScrollRange(), extent = computeVerticalScrollExtent();
		// Example: range 2000, extent 500, offset 750 and height 800 give (750 + 250) * 800 / 2000
		// = 400, the middle of the list.
		int thumbCenter = range <= extent ? getHeight() / 2
				: (int) ((computeVerticalScrollOffset() + extent / 2f) * getHeight() / range);
		int position = firstVisibleItem;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (thumbCenter >= child.getTop() && thumbCenter < child.getBottom()) {
				position = firstVisibleItem + i;
				break;
			}
		}
		if (position != mLastPosition) {
			mLastPosition = position;
			mPositionChangedListener.onPositionChanged(this, position, mScrollBarPanel);
			measurePanel();
		}
		// 面板放在滚动条左侧,中心对齐滑块
		int w = mScrollBarPanel.getMeasuredWidth(), h = mScrollBarPanel.getMeasuredHeight();
		int left = getWidth() - w - getVerticalScrollbarWidth();
		// Clamped so the panel stays inside the list: with height 800 and a 100 px panel, thumb
		// centre 20 gives top 0 and thumb centre 790 gives top 700.
		int top = Math.max(0, Math.min(getHeight() - h, thumbCenter - h / 2));
		mScrollBarPanel.layout(left, top, left + w, top + h);
	}

	private void measurePanel() {
		measureChild(mScrollBarPanel, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mScrollBarPanel.getVisibility() == VISIBLE) drawChild(canvas, mScrollBarPanel, getDrawingTime());
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mHidePanel);
		super.onDetachedFromWindow();
	}
}
