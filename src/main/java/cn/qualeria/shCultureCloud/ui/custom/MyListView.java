/*
 * Adds a collapsible header and a footer around the list and drives both from onTouchEvent.
 * Dragging down at the top grows the header; releasing it past its full height calls onRefresh,
 * and the header stays open until stopRefresh. Dragging up at the last row, or tapping the footer,
 * calls onLoadMore once until stopLoadMore. mRefreshing and mLoading block new requests, so
 * callers must call the matching stop method when their work ends.
 */
package cn.qualeria.shCultureCloud.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView
 */
public class MyListView extends ListView {

	public interface MyListViewListener {
		/** 下拉松开后刷新 */
		void onRefresh();
		/** 加载更多 */
		void onLoadMore();
		/** 开始下拉时,由使用者设置上次刷新时间 */
		void refreshTimeSet();
	}

	/** 手指移动距离与头部拉开高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离松开即加载更多(像素) */
	private static final int PULL_LOAD_DISTANCE = 50;

	private MyListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/** 头部完全显示时的高度 */
	private int mHeaderHeight;
	private View mFooterContent;
	private TextView mFooterHint, mFooterInfo;
	private ProgressBar mFooterProgress;

	/**
	 * -1 marks that no touch is being tracked.
	 */
	private float mLastY = -1;
	/**
	 * Upward finger travel accumulated at the end of the list, in raw pixels.
	 */
	private float mPullUp;
	private boolean mPulling, mRefreshing, mLoading, mPullLoadEnable;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.mylistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.mh_content);
		mHeaderHint = (TextView) header.findViewById(R.id.mh_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.mh_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.mh_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.mh_progressbar);
		// Read from the layout params before collapsing, so the header layout needs a fixed
		// height; match and wrap values are negative constants.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added as not selectable, so it cannot be chosen as an item.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.mylistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.mf_content);
		mFooterHint = (TextView) footer.findViewById(R.id.mf_textview);
		mFooterInfo = (TextView) footer.findViewById(R.id.mf_info);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.mf_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setMyListViewListener(MyListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 回调的position去掉头部,与adapter中的下标一致
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header, the first adapter row arrives as position 1 and is
				// passed on as 0.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	/** 是否可以加载更多,不可以时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		// Resets the footer text only when no load is running, so a loading label is kept.
		if (enable && !mLoading) setFooterState(false, false);
	}

	/** 底部显示的分页信息 */
	public void setFootViewInfo(String info) {
		mFooterInfo.setText(info);
	}

	/** 头部显示的刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.mylistview_header_last_time) + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderState(false);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		setFooterState(false, false);
	}

	private void startLoadMore() {
		if (!mPullLoadEnable || mLoading || mListener == null) return;
		mLoading = true;
		setFooterState(false, true);
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts tracking when this view did not see ACTION_DOWN, so the first move has a zero
		// delta.
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// Pulls while the first row shows and the header is already open or the finger moves
			// down; once the header is open, moving up shrinks it back toward 0.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				// 开始下拉时让使用者设置上次刷新时间
				if (!mPulling && mListener != null) mListener.refreshTimeSet();
				mPulling = true;
				// Example: 90 px of finger movement opens the header by 50 px, since 90 / 1.8 =
				// 50.
				setHeaderHeight(Math.max(0, (int) (visible + deltaY / OFFSET_RADIO)));
				setHeaderState(false);
				// Keeps the list at the top so the header stays in view while it grows.
				setSelection(0);
			} else if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || deltaY < 0)) {
				// Moving up raises mPullUp and moving down lowers it, never below 0.
				mPullUp = Math.max(0, mPullUp - deltaY);
				setFooterState(mPullUp > PULL_LOAD_DISTANCE, false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// Only a header taller than its full height starts a refresh on release; anything
				// shorter collapses.
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					setHeaderState(true);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// mPullUp above 50 starts a load; startLoadMore still checks the enable, loading and
			// listener flags.
			if (mPullUp > PULL_LOAD_DISTANCE) startLoadMore();
			else if (!mLoading && mPullLoadEnable) setFooterState(false, false);
			mPullUp = 0;
			break;
		}
		// Events are always passed on so normal list scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	/** 头部状态: 下拉刷新 / 松开刷新 / 正在刷新 */
	private void setHeaderState(boolean loading) {
		// ready means the pull has gone past the full height, which selects the up arrow and the
		// release hint.
		boolean ready = !loading && mHeaderContent.getLayoutParams().height > mHeaderHeight;
		mHeaderProgress.setVisibility(loading ? VISIBLE : GONE);
		mHeaderArrow.setVisibility(loading ? GONE : VISIBLE);
		mHeaderArrow.setImageResource(ready ? R.drawable.arrow_up : R.drawable.arrow_down);
		mHeaderHint.setText(loading ? R.string.mylistview_header_loading
				: ready ? R.string.mylistview_header_ready : R.string.mylistview_header_normal);
	}

	/** 底部状态: 查看更多 / 松开载入更多 / 正在加载 */
	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
		mFooterHint.setText(loading ? R.string.mylistview_footer_load
				: ready ? R.string.mylistview_footer_ready : R.string.mylistview_footer_normal);
	}
}
