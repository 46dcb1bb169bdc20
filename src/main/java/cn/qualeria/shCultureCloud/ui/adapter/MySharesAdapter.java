/*
 * Shows a fixed number of rows from mysharelist_item, given by amount (default 5), with each item
 * being just its position. Rows are recycled through a TagHolder kept as the view tag. The delete
 * button's visibility follows isShowBt; when shown, a tap calls MySharesContent.deleteAdapterItems
 * with the row position. Changing amount or isShowBt does not redraw the list until the owner
 * refreshes it.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.fragment.MySharesContent;

public class MySharesAdapter extends BaseAdapter {
	private MySharesContent context;
	private boolean isShowBt = false;
	/**
	 * Public as well as behind its setter; getCount returns it as is, so it sets the row count
	 * directly.
	 */
	public int amount = 5;

	public MySharesAdapter(MySharesContent context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return amount;
	}

	@Override
	public Object getItem(int position) {
		// There is no data object; the boxed position is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TagHolder tagHolder;
		if (convertView == null) {
			// Inflates with the fragment's mMainActivity, since MySharesContent is passed in place
			// of a Context.
			convertView = LayoutInflater.from(context.mMainActivity).inflate(
					R.layout.mysharelist_item, null);
			tagHolder = new TagHolder(convertView);
			convertView.setTag(tagHolder);
		} else {
			tagHolder = (TagHolder) convertView.getTag();
		}

		if (isShowBt) {
			tagHolder.dellBt.setVisibility(View.VISIBLE);
			// The listener is set again on each bind with the final position it captures, so a
			// recycled row deletes its current position, not the one it showed before.
			tagHolder.dellBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.deleteAdapterItems(position);
				}
			});
		} else {
			// Only hidden; a listener from an earlier bind stays on the button but can't be tapped
			// while it is gone.
			tagHolder.dellBt.setVisibility(View.GONE);
		}

		return convertView;
	}

	class TagHolder {
		ImageView mImageView;
		TextView mTitle;
		Button dellBt;

		/**
		 * Looks up the row's three child views once per inflated layout.
		 */
		public TagHolder(View convertView) {
			mImageView = (ImageView) convertView
					.findViewById(R.id.msli_imageView);
			mTitle = (TextView) convertView.findViewById(R.id.msli_titleView);
			dellBt = (Button) convertView.findViewById(R.id.msli_dellBt);
		}
	}

	public boolean isShowBt() {
		return isShowBt;
	}

	public void setShowBt(boolean isShowBt) {
		this.isShowBt = isShowBt;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

}
