/*
 * Lists friends grouped by the first letter of nameLetter, showing a letter header only on the
 * first friend of each group, with the nickname and avatar on every row. A new row is inflated for
 * each call and its child views are bound by BaseUtil.initViews with the "fcli_?" pattern. The
 * header test scans the list for the first index with the same letter, so a group shows its header
 * once only when its members sit next to each other in friendsList.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import java.util.List;

public class MyFriendsAdapter extends BaseAdapter {

	private List<Friend> friendsList;
	private ImageLoader mImageLoader;
	private Context context;

	public MyFriendsAdapter(Context context, List<Friend> friendsList, ImageLoader mImageLoader) {
		super();
		this.context = context;
		this.friendsList = friendsList;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Friend getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every bind inflates a fresh row and no earlier state carries
		// over.
		View view = LayoutInflater.from(context).inflate(R.layout.friends_content_listitem, null);
	    TagHolder mTagHolder = new TagHolder();
		BaseUtil.initViews(context, view, mTagHolder, "fcli_?");
		Friend friends = friendsList.get(position);
		// The section is the char code of nameLetter's first character, e.g. "B" gives 66.
		int section = getSectionForPosition(position);// 按字母分组
		
		// The header shows only when this row is the first index whose letter matches the section,
		// e.g. friends B, B, C show headers at positions 0 and 2.
		if (position == getPositionForSection(section)) {
			mTagHolder.mLetter.setVisibility(View.VISIBLE);
			mTagHolder.mLetter.setText(friends.nameLetter);
		} else {
			mTagHolder.mLetter.setVisibility(View.GONE);
		}

		mTagHolder.mName.setText(friendsList.get(position).nickName);
		// 显示好友头像
		if (friends.filePath != null && !friends.filePath.equals("")) {
			mImageLoader.displayImage(friends.filePath, mTagHolder.mAvatar, true);
		} else {
			// Without a path the default face is set as the background and the image loader is not
			// called.
			mTagHolder.mAvatar.setBackgroundResource(R.drawable.face_default);
		}
		return view;
	}

	class TagHolder {
		TextView mLetter;// 标签
		RoundImageView mAvatar;// 头像
		TextView mName;// 名称
	}

	public void setMyFriendsList(List<Friend> friendsList) {
		this.friendsList = friendsList;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		return friendsList.get(position).nameLetter.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the start, run once per row bind; it returns -1 when no entry matches,
		// so that row shows no header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = friendsList.get(i).nameLetter;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String value) {
		String sortStr = value.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	public Object[] getSections() {
		return null;
	}

}
