/*
 * Distance-menu adapter whose only change is the default highlighted row, set to the last entry.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import cn.qualeria.shCultureCloud.ui.MainActivity;

/**
 * 附近页的距离菜单。默认选中最后一项(最大范围)，与未打开菜单时按3km加载一致。
 */
public class SecondPopAdapter2 extends SecondPopAdapter {

	public SecondPopAdapter2(MainActivity mainActivity, String[] items) {
		super(mainActivity, items);
		// An empty array gives -1, so no row is highlighted.
		selectItem = items.length - 1;
	}
}
