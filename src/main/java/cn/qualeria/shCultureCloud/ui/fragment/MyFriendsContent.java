/*
 * Shows the logged-in user's friends as a list sorted by the pinyin of their nicknames, with a
 * friend count and buttons leading to the search and new-friend screens. onStart and onResumeDoing
 * send the list request (commandId 9), and onResumeDoing also sends the count request (commandId
 * 10); afterFriendListCallBack and afterFriendNumCallBack take their results. Each list result is
 * stored unfiltered, tagged with an index letter by filledData, sorted, and pushed into one
 * adapter that is built on the first result. The parser and comparator are created in onStart, so
 * filledData, filterData and the sort need onStart to have run.
 */
package cn.qualeria.shCultureCloud.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.NewFriendsActivity;
import cn.qualeria.shCultureCloud.ui.SearchFriendsActivity;
import cn.qualeria.shCultureCloud.ui.adapter.MyFriendsAdapter;
import cn.qualeria.shCultureCloud.util.CharacterParser;
import cn.qualeria.shCultureCloud.util.PinyinComparator;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFriendsContent extends BaseMainContent {

	public MyFriendsContent(MainActivity mMainActivity) {
		super(mMainActivity);
	}

	/**
	 * The click selector names the myClick field, which onCreateView assigns before it inflates
	 * the layout.
	 */
	@AutoOnClick(clickSelector = "myClick")
	@AutoInitialize(idFormat = "friends_content_?")
	private RelativeLayout newFriendView;

	@AutoOnClick(clickSelector = "myClick")
	@AutoInitialize(idFormat = "friends_content_?")
	private Button mSearchBtn;

	@AutoInitialize(idFormat = "friends_content_?")
	private ListView mList;

	@AutoInitialize(idFormat = "friends_content_?")
	private TextView mNumber;

	@AutoInitialize(idFormat = "friends_content_?")
	private EditText mSearchText;

	private MyFriendsAdapter mMyFriendsAdapter;

	/**
	 * Raw list from the latest list callback; filterData searches it, and it stays null until the
	 * first result arrives.
	 */
	private List<Friend> friendsList;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (v == mSearchBtn) {

					String searchName = mSearchText.getText().toString();
					if (searchName == null || searchName.equals("")) {
						Toast.makeText(mMainActivity, "请输入姓名", Toast.LENGTH_SHORT).show();
					}
					Intent intent = new Intent();
					intent.setClass(mMainActivity, SearchFriendsActivity.class);
					mMainActivity.startActivity(intent);

				} else if (v == newFriendView) {
					Intent i = new Intent();
					i.setClass(mMainActivity, NewFriendsActivity.class);
					mMainActivity.startActivity(i);
				}
			}
		};
		return inflater.inflate(R.layout.friends_content, container, false);
	}

	@Override
	public void onStart() {
		// Both are built before the request goes out, because the list callback uses them to tag
		// and sort the result.
		characterParser = new CharacterParser();
		pinyinComparator = new PinyinComparator();
		
		requestFriendsList();
	}

	@Override
	public void onResumeDoing() {

		// Each resume clears the search box and reloads both the list and the count.
		mSearchText.setText("");
		
		requestFriendsList();
		
		requestFriendsCountList();

	}

	@Override
	public void onLeaveDoing() {
	}

	@Override
	public boolean onKeyBackDoing() {
		return false;
	}
	
	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<Friend> filledData(List<Friend> list) {
		List<Friend> mSortList = new ArrayList<Friend>();
		// The items added are the caller's own Friend objects, so nameLetter is also set on the
		// entries held in friendsList.
		for (int i = 0; i < list.size(); i++) {
			Friend friends = new Friend();
			friends = list.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).nickName);
			// The index letter is the first character of the pinyin, upper-cased; an empty pinyin
			// string would make substring throw.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				friends.nameLetter = sortString.toUpperCase();
			} else if (sortString.matches("[1-9]")) {
				friends.nameLetter = sortString.toUpperCase();
			} else {
				friends.nameLetter = "#";
			}

			mSortList.add(friends);
		}
		return mSortList;

	}
	
	/**
	 * 根据输入的值来过滤数据
	 * 
	 * @param filterStr
	 */
	private List<Friend> filterData(String filterStr) {
		List<Friend> filterDateList = new ArrayList<Friend>();

		// An empty filter returns friendsList itself, not a copy, so the caller's sort reorders
		// the stored list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = friendsList;
		} else {
			filterDateList.clear();
			for (Friend sortModel : friendsList) {
				String name = sortModel.nickName;
				// A friend matches when the nickname contains the filter or its pinyin starts with
				// it; if the parser gives zhangsan for a name, the filter zhang matches through
				// the pinyin.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		return filterDateList;
	}
	
	/**
	 * 请求用户朋友个数信息
	 */
	public void requestFriendsCountList() {
		// commandId 10 marks this as the count request, as 9 marks the list request below.
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "我的朋友列表", "正在加载我的朋友,请稍等...",
				BaseAsyncTask.PRE_TASK_NORMAL, BaseService.REQUEST_GET);
		task.commandId = 10;
		BaseBo bo = BaseBo.newInstance(Command.getFriendCountUrl(mMainActivity.mApplication.loginUser.id));
		task.execute(bo);
	}
	
	/**
	 * 请求用户朋友个数信息回调
	 */
	public void afterFriendNumCallBack(List<Friend> friendsList) {
		// The count shown is simply the size of the returned list.
		mNumber.setText(friendsList.size()+"");
	}

	/**
	 * 请求用户朋友信息
	 */
	public void requestFriendsList() {
		NormalAsyncTask task = new NormalAsyncTask(mMainActivity, "我的朋友列表", "正在加载我的朋友,请稍等...",
				BaseAsyncTask.PRE_TASK_NORMAL, BaseService.REQUEST_GET);
		task.commandId = 9;
		BaseBo bo = BaseBo.newInstance(Command.getFriendListUrl(mMainActivity.mApplication.loginUser.id));
		task.execute(bo);
	}


	public void afterFriendListCallBack(List<Friend> friendsList) {

		this.friendsList = friendsList;

		// filledData returns a new list holding the same items, so sorting it leaves friendsList
		// in the order it arrived.
		List<Friend> list = filledData(friendsList);
		Collections.sort(list, pinyinComparator);

		// The adapter is built and attached to the ListView once; later results swap its data and
		// redraw.
		if (mMyFriendsAdapter == null) {
			mMyFriendsAdapter = new MyFriendsAdapter(mMainActivity, list, mMainActivity.mApplication.mImageLoader);
			mList.setAdapter(mMyFriendsAdapter);
		} else {
			mMyFriendsAdapter.setMyFriendsList(list);
			mMyFriendsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 搜索好友
	 */
	protected void searchMyFriends(String searchName) {
		// Needs a list result to have arrived first, since mMyFriendsAdapter is null until then.
		List<Friend> searcheList = new ArrayList<Friend>();
		searcheList = filterData(searchName);
		Collections.sort(searcheList, pinyinComparator);
		mMyFriendsAdapter.setMyFriendsList(searcheList);
		mMyFriendsAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener myClick;
}
