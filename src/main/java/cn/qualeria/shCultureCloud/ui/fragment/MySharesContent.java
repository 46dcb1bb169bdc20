/*
 * Shows a list of shares with a delete mode toggled by touch. onCreateView builds the long-click
 * and click listeners, and onStart attaches them, the adapter and the position listener to the
 * list, so onCreateView must run first. A long press turns the adapter's buttons on; a tap turns
 * them off if they are shown, and otherwise only shows a toast. deleteAdapterItems lowers the
 * adapter's item amount by one per call.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.adapter.MySharesAdapter;
import cn.qualeria.shCultureCloud.ui.custom.ExtendedListView;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

public class MySharesContent extends BaseMainContent implements
		ExtendedListView.OnPositionChangedListener {
	public MySharesContent(MainActivity mMainActivity) {
		super(mMainActivity);
	}

	@AutoInitialize(idFormat = "shares_content_?")
	private ExtendedListView mListView;
	private MySharesAdapter mMySharesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		longClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mMySharesAdapter.setShowBt(true);
				mMySharesAdapter.notifyDataSetChanged();
				Toast.makeText(mMainActivity, "长点击事件处理", 300).show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		};
		clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While the buttons are shown, a tap only hides them and is not handled as a
				// normal item click.
				if (mMySharesAdapter.isShowBt()) {
					mMySharesAdapter.setShowBt(false);
					mMySharesAdapter.notifyDataSetChanged();
					Toast.makeText(mMainActivity, "隐藏关闭按钮", 300).show();
				} else {
					Toast.makeText(mMainActivity, "点击事件处理", 300).show();
				}
			}
		};
		return inflater.inflate(R.layout.share_content, container, false);
	}

	@Override
	public void onStart() {
		// Built once with this content as its owner, then reattached on every start.
		if (mMySharesAdapter == null) {
			mMySharesAdapter = new MySharesAdapter(this);
		}
		mListView.setAdapter(mMySharesAdapter);
		mListView.setOnPositionChangedListener(this);
		mListView.setOnItemLongClickListener(longClickListener);
		mListView.setOnItemClickListener(clickListener);
	}

	@Override
	public void onResumeDoing() {

	}

	@Override
	public void onLeaveDoing() {
	}

	@Override
	public boolean onKeyBackDoing() {
		return false;
	}

	@Override
	public void onPositionChanged(ExtendedListView listView,
			int firstVisiblePosition, View scrollBarPanel) {
		((TextView) scrollBarPanel).setText("  2014/2/14 ");
	}

	/**
	 * The id is not used; each call drops one item from the count, so 3 becomes 2, and at 0
	 * nothing changes.
	 */
	public void deleteAdapterItems(int id) {
		int amount = mMySharesAdapter.getAmount();
		if (amount > 0) {
			mMySharesAdapter.setAmount(amount - 1);
			mMySharesAdapter.notifyDataSetChanged();
		}
	}

	AdapterView.OnItemLongClickListener longClickListener;

	AdapterView.OnItemClickListener clickListener;

	ScrollView scrollView;
}
