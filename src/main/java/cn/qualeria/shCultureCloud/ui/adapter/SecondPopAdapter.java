/*
 * Backs a one-column text menu: getView builds each row from the string array and styles the row
 * at selectItem differently from the rest, and changes to the selection or data only show after
 * the caller refreshes the list.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.MainActivity;

/**
 * 附近页弹出的单列文字菜单(区域)，选中行高亮。
 */
public class SecondPopAdapter extends BaseAdapter {
	private String[] items;
	/** 选中的行，默认第0行(全部) */
	protected int selectItem = 0;
	private MainActivity context;

	public SecondPopAdapter(MainActivity mainActivity, String[] items) {
		this.context = mainActivity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 只替换数据，由调用者刷新列表 */
	public void setData(String[] items) {
		this.items = items;
	}

	public int getSelectItem() {
		return selectItem;
	}

	/**
	 * Stores the highlighted row without redrawing; rows pick it up on their next getView, so
	 * callers refresh the list after setting it.
	 */
	public void setSelectItem(int position) {
		this.selectItem = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 行布局的根就是TextView
		TextView itemView = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.ttf_item1, parent, false));
		// 与FirstPopAdapter一致：选中行深色背景青色字，其余白字
		if (position == selectItem) {
			// Both branches set background and text colour because a recycled row would otherwise
			// keep the styling of the row it showed before.
			itemView.setBackgroundColor(Color.parseColor("#e507161c"));
			itemView.setTextColor(Color.parseColor("#00ffff"));
		} else {
			itemView.setBackgroundResource(R.drawable.signmenu_text_bg);
			itemView.setTextColor(Color.WHITE);
		}
		itemView.setText(items[position]);
		return itemView;
	}
}
