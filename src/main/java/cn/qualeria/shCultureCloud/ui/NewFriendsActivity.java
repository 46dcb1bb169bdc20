/*
 * Shows the signed-in user's new-friend requests in a ListView. initialize sets the nav bar title
 * and sends a GET task tagged command 15, with a URL built from the login user's id.
 * requestNewFriendsCheckList sends a similar task tagged 14 for one added user. Both result
 * methods take a list of Friend: the first result creates the NewFriendsAdapter, and later results
 * only swap its data and refresh, so the ListView keeps a single adapter. onResume re-applies data
 * only once an adapter exists.
 */
package cn.qualeria.shCultureCloud.ui;

import android.view.View;
import android.widget.ListView;

import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.adapter.NewFriendsAdapter;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;

import java.util.List;

public class NewFriendsActivity extends BaseActivity {
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	@AutoInitialize(idFormat="newfriends_?")
	private ListView mList;
    private NewFriendsAdapter mNewFriendsAdapter;
    private List<Friend> mNewFriendList;;
	@Override
	protected void initialize() {
		showNavBar("新的朋友", null, null);
		requestNewFriendsList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		 // Does nothing until the first result has built the adapter; after that, a null stored
		 // list triggers a new server request instead of a refresh.
		 if(mNewFriendsAdapter!=null){
			 if(mNewFriendList==null) requestNewFriendsList();
			 else {
				 mNewFriendsAdapter.setNewFriendList(mNewFriendList);
				 mNewFriendsAdapter.notifyDataSetChanged();
			 }
		 }
	}
	
	@Override
	protected void addListener() {
	}

	@Override
	public void notifyObserver(Object oldObj, Object newObj) {
	}
	
	
	
	private void requestNewFriendsList(){
		NormalAsyncTask mGetNewFriendListTask = new NormalAsyncTask(this,"消息列表","正在加载我的信息,请稍等...",BaseAsyncTask.PRE_TASK_NORMAL,BaseService.REQUEST_GET);
		// Command id 15 sets this task apart from the check request, which uses 14.
		mGetNewFriendListTask.commandId=15;
		//指定我的user
		BaseBo myBo = BaseBo.newInstance(Command.getNewFriendListUrl(mApplication.loginUser.id));
		mGetNewFriendListTask.execute(myBo);
	}
	public void requestNewFriendsCheckList(String addUserId){
		// A null id sends no request.
		if(addUserId!=null){
		NormalAsyncTask mGetNewFriendsCheckedTask = new NormalAsyncTask(this,"消息列表","正在加载我的信息,请稍等...",BaseAsyncTask.PRE_TASK_NORMAL,BaseService.REQUEST_GET);
		mGetNewFriendsCheckedTask.commandId=14;
		//指定我的user
		BaseBo myBo = BaseBo.newInstance(Command.getCheckFriendUrl(mApplication.loginUser.id,addUserId));
		mGetNewFriendsCheckedTask.execute(myBo);
		}
	}
	public void afterNewFriendsCallBack(List<Friend> newFriend){
			// The first list to arrive builds the adapter with the shared image loader and
			// attaches it to the ListView; later lists reuse that adapter and only refresh it.
			if(mNewFriendsAdapter==null){
				mNewFriendsAdapter = new NewFriendsAdapter(this, newFriend,mApplication.mImageLoader);
				mList.setAdapter(mNewFriendsAdapter);
			}else{
				//刷新数据源
				mNewFriendsAdapter.setNewFriendList(newFriend);
				mNewFriendsAdapter.notifyDataSetChanged();
			}
		
	}
	public void afterNewFriendsCheckedCallBack(List<Friend> newfriendsChecked){
		// Same create-or-refresh rule as afterNewFriendsCallBack, so whichever result arrives
		// first sets up the adapter.
		if(mNewFriendsAdapter==null){
			mNewFriendsAdapter = new NewFriendsAdapter(this, newfriendsChecked,mApplication.mImageLoader);
			mList.setAdapter(mNewFriendsAdapter);
		}else{
		//刷新数据源
			mNewFriendsAdapter.setNewFriendList(newfriendsChecked);
		     mNewFriendsAdapter.notifyDataSetChanged();
			
		}
	}
}
