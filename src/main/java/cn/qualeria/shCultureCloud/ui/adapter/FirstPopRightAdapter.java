/*
 * Adds nothing to SecondPopAdapter; it only passes the screen and the item texts to the parent
 * constructor.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import cn.qualeria.shCultureCloud.ui.MainActivity;

/**
 * 附近页分类菜单的右列(场馆或活动的二级类型)，默认选中"全部"，显示与单列菜单相同。
 */
public class FirstPopRightAdapter extends SecondPopAdapter {

	public FirstPopRightAdapter(MainActivity mainActivity, String[] items) {
		super(mainActivity, items);
	}
}
