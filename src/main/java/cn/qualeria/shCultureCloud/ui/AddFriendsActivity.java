/*
 * Shows a list of friend candidates fetched from the server and lets the user filter it by
 * nickname or phone text. initialize starts an async request that posts a comma-separated mobile
 * string. afteAddFriendListCallBack then stores the response in mAddFriendList and creates or
 * refreshes the adapter. A search copies matching entries from that stored list into a new list
 * for the adapter and sets isSearch, which stops onResume from reloading or restoring the full
 * list. getAllContacts separately reads phone numbers from the device contacts.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.adapter.AddFriendsAdapter;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于显示匹配的或新添加的好友
 */
public class AddFriendsActivity extends BaseActivity{
	/**
	 * BaseActivity binds this field to the view with id addfriends_mList; the same "addfriends_?"
	 * pattern gives addfriends_mSearchView and addfriends_mSearchBtn below.
	 */
	@AutoInitialize(idFormat="addfriends_?")
	private ListView mList;
	@AutoInitialize(idFormat="addfriends_?")
	private EditText mSearchView;
	/**
	 * BaseActivity also attaches the listener held in the mClick field here, so addListener needs
	 * no code.
	 */
	@AutoInitialize(idFormat="addfriends_?")
	@AutoOnClick(clickSelector="mClick")
	private Button mSearchBtn; // 搜索按钮
	
	private AddFriendsAdapter mAddFriendsAdapter;
	/**
	 * The full, unfiltered list from the last server response; searchFriends reads it without
	 * changing it.
	 */
	private List<Friend> mAddFriendList;
	/**
	 * Set once a search shows matches, so onResume keeps the filtered view instead of resetting
	 * it.
	 */
	private boolean isSearch;
	
	@Override
	protected void initialize() {
		showNavBar("添加朋友", null, null);

		mAddFriendList = new ArrayList<Friend>();
		
		isSearch = false;
		requestAddFriends();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 模糊查询，返回列表后防止刷新数据
		if (!isSearch) {
			// A null adapter means no response has arrived yet, so nothing is restored and no new
			// request is made here.
			if (mAddFriendsAdapter != null) {
				// An empty stored list is requested again; otherwise the full list is put back
				// into the adapter.
				if (mAddFriendList.size() == 0) {
					requestAddFriends();
				} else {
					mAddFriendsAdapter.setAddFriendList(mAddFriendList);
					mAddFriendsAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void addListener() {
		
	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
	}

	/**
	 * 处理搜索事件
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addfriends_mSearchBtn:
				String name = mSearchView.getText().toString();
				if(name == null || name.equals("")){
					Toast.makeText(AddFriendsActivity.this, "请输入呢称/手机号！！！", Toast.LENGTH_SHORT).show();
				} else {
					// Searching works only on data already loaded; with no loaded friends the user
					// is told there is no such friend and no filtering runs.
					if (mAddFriendList.size() == 0) {
						Toast.makeText(AddFriendsActivity.this, "没有此好友！！！", Toast.LENGTH_SHORT).show();
					} else {
						searchFriends(name);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求好友列表
	 */
	public void requestAddFriends(){
		// Builds nine comma-separated entries: the first appended as a literal, then for i from 2
		// to 9 a comma plus the fixed prefix followed by the digit i.
		StringBuffer sb = new StringBuffer();
		for (int i =1;i<10;i++){
			if(sb.length()>0){
				sb.append(",1888888888"+i);
			}else{
				sb.append("18888888881");
			}
		}
		System.out.println(sb);

		NormalAsyncTask task = new NormalAsyncTask(this, "好友列表", "正在请求好友列表,请稍等...");
		// Command id 13 tells the shared task which request this is.
		task.commandId = 13;
		BaseBo bo = BaseBo.newInstance(Command.getNewFriendListUrl(mApplication.loginUser.id));
		bo.putValue("mobiles", sb.toString());
		task.execute(bo);
	}
	
	/**
	 * list中模糊查询好友
	 * @param name
	 */
	private void searchFriends(String name) {
		// This local list hides the mList field. Matching is a case-sensitive substring test: text
		// "138" matches phone "13800001111" even when nickName is null.
		List<Friend>mList = new ArrayList<Friend>();
		for (Friend friends : mAddFriendList) {
			// A friend whose nickname and phone both contain the text is added once.
			if (friends.nickName!=null&&friends.nickName.contains(name)) {
				mList.add(friends);
			} else if (friends.phone!=null&&friends.phone.contains(name)) {
				mList.add(friends);
			}
		}
		// With no match the adapter keeps what it showed and isSearch stays as it was.
		if(mList.size() == 0){
			Toast.makeText(this, "没有要查询的信息！！！", Toast.LENGTH_SHORT).show();
		} else {
			
			mAddFriendsAdapter.setAddFriendList(mList);
			mAddFriendsAdapter.notifyDataSetChanged();
			isSearch = true;
		}
		
	}
	
	// 获取手机通讯录里的所有数据
	public List<String> getAllContacts() {
		// Queries all contacts sorted by display name, and for each one with HAS_PHONE_NUMBER
		// above zero runs a second query for its phone rows, keeping the non-empty numbers. A
		// contact with several numbers adds several entries.
		List<String> mobiles = new ArrayList<String>();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				// Get the field values
				String contactId = cur.getString(idColumn);
				@SuppressWarnings("unused")
				String disPlayName = cur.getString(displayNameColumn);

				// Get all phone numbers.
				int phoneColumn = cur
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

				int phoneNum = cur.getInt(phoneColumn);
				if (phoneNum > 0) {
					// Query and loop for every phone number of the contact
					Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phoneCursor.moveToFirst()) {
						do {
							String phoneNumber = phoneCursor
									.getString(phoneCursor
											.getColumnIndex(Phone.NUMBER));
							if (phoneNumber != null && !"".equals(phoneNumber)) {
								mobiles.add(phoneNumber);
							}

						} while (phoneCursor.moveToNext());
					}
					// Each contact's phone cursor is closed inside the loop, so cursors don't pile
					// up across contacts.
					phoneCursor.close();
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return mobiles;
	}
	
	/**
	 * Replaces the stored list, which also changes what later searches and onResume use; the
	 * adapter is created and bound on the first call and only refreshed afterwards.
	 */
	public void afteAddFriendListCallBack(List<Friend> mAddFriendsList, Object tag) {
		System.out.println("------------------");
		System.out.println(mAddFriendsList);
		System.out.println("------------------");
		mAddFriendList = mAddFriendsList;
		if (mAddFriendsAdapter==null) {
			mAddFriendsAdapter = new AddFriendsAdapter(this, mAddFriendList, mApplication.mImageLoader);
			mList.setAdapter(mAddFriendsAdapter);
		} else {
			mAddFriendsAdapter.setAddFriendList(mAddFriendList);
			mAddFriendsAdapter.notifyDataSetChanged();
		}
	}

	public void requestAddFriendsCheckList(String addUserId){
		// Passes an explicit task type and the GET method, where requestAddFriends uses the
		// shorter constructor; command id is 14.
		NormalAsyncTask task = new NormalAsyncTask(this, "消息列表", "正在加载我的信息,请稍等...", BaseAsyncTask.PRE_TASK_NORMAL, BaseService.REQUEST_GET);
		task.commandId = 14;
		BaseBo bo = BaseBo.newInstance(Command.getAddFriendUrl(mApplication.loginUser.id,addUserId));
		task.execute(bo);
	}

	/**
	 * Shows the given list without storing it in mAddFriendList, so later searches and onResume
	 * still use the earlier full list.
	 */
	public void afterAddFriendsCheckedCallBack(List<Friend> list) {
		if (mAddFriendsAdapter==null) {
			mAddFriendsAdapter = new AddFriendsAdapter(this, list, mApplication.mImageLoader);
			mList.setAdapter(mAddFriendsAdapter);
		} else {
			mAddFriendsAdapter.setAddFriendList(list);
			mAddFriendsAdapter.notifyDataSetChanged();
		}
	}
}
