/*
 * Shows the signed-in user's friend list as a paged pull-to-refresh list and lets the user filter
 * it locally by nickname or phone number. initialize fetches page 0 through requestSearchFriends;
 * the results arrive in afterSearchFriendsCallBack, which stores them in mSearchFriendList, binds
 * or updates the adapter and updates the footer from mPage. onRefresh and onLoadMore reuse the
 * same request with PRE_TASK_DONOTHING so that the callback stops the list indicators.
 * searchFriends only filters the already loaded list and sets isSearch, which keeps onResume from
 * rebinding the full list.
 */
package cn.qualeria.shCultureCloud.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.dto.Page;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.service.BaseAsyncTask;
import cn.qualeria.shCultureCloud.service.BaseService;
import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.service.NormalAsyncTask;
import cn.qualeria.shCultureCloud.ui.adapter.SearchFriendsAdapter;
import cn.qualeria.shCultureCloud.ui.custom.MyListView;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoInitialize;
import cn.qualeria.shCultureCloud.util.base.annotation.AutoOnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchFriendsActivity extends BaseActivity implements MyListView.MyListViewListener{
    /**
     * The ? appears to be replaced by the field name, as R.id.searchfriends_mSearchBtn in the
     * click handler suggests.
     */
    @AutoInitialize(idFormat = "searchfriends_?")
    private MyListView mList;
    
    @AutoInitialize(idFormat = "searchfriends_?")
    @AutoOnClick(clickSelector = "mClick")
    private Button mSearchBtn;
    
    @AutoInitialize(idFormat = "searchfriends_?")
    private EditText mSearchView;

    /**
     * Set on each friend-list response; refreshTimeSet turns it into the text shown as the last
     * refresh time.
     */
    private Date lastReflashDate;    //列表最后刷新时间
    
    /**
     * Shared paging state: initialize and onRefresh reset pageNo to 0, onLoadMore advances it, and
     * setViewPage reads it to decide whether loading more is possible.
     */
    public Page mPage;  //分页对象
    
    private List<Friend> mSearchFriendList;  //好友列表数据源
    
    /**
     * Becomes true once a local search shows results, and only initialize sets it back to false.
     */
    private boolean isSearch;
    
    private SearchFriendsAdapter mSearchFriendsAdapter;
    
    private View.OnClickListener mClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.searchfriends_mSearchBtn:
                String query = mSearchView.getText().toString();
                if(query != null && !query.equals("")) {
                    // The search cannot run before any friends have loaded, so an empty source
                    // list is reported as "no such friend" without filtering.
                    if(mSearchFriendList.size() == 0) {
                        Toast.makeText(SearchFriendsActivity.this, "没有此好友！！！", Toast.LENGTH_SHORT).show();
                    } else {
                        searchFriends(query);
                    }
                } else {
                    Toast.makeText(SearchFriendsActivity.this, "请输入呢称/手机号！！！", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
            }
        }
    };
    
    @Override
    protected void initialize() {
        showNavBar("查找朋友", null, null);
        mSearchFriendList = new ArrayList<Friend>();
        isSearch = false;
        mPage = new Page();
        // The first request uses PRE_TASK_NORMAL, so the callback does not stop the refresh or
        // load-more indicators for it.
        mPage.pageNo = 0;
        requestSearchFriends(mPage, BaseAsyncTask.PRE_TASK_NORMAL);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // When the screen returns while no search is active, an empty list is fetched again and a
        // loaded list is re-bound. Before the first response, mSearchFriendsAdapter is null and
        // nothing happens.
        if(!isSearch) {
            if(mSearchFriendsAdapter != null) {
                if(mSearchFriendList.size() == 0) {
                    requestSearchFriends(mPage, BaseAsyncTask.PRE_TASK_NORMAL);
                } else {
                    mSearchFriendsAdapter.setSearchFriendList(mSearchFriendList);
                    mSearchFriendsAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * taskStyle is both the task mode and the task tag. The callbacks compare their atg with
     * PRE_TASK_DONOTHING before stopping the list indicators.
     */
    public void requestSearchFriends(Page mPage, byte taskStyle) {
        NormalAsyncTask task = new NormalAsyncTask(this, "好友列表",
                "正在请求好友列表,请稍等...", taskStyle,
                BaseService.REQUEST_GET);
        task.commandId = 12;
        task.tag = taskStyle;
        BaseBo bo = BaseBo.newInstance(Command.getQueryFriendListUrl(mApplication.loginUser.id, mPage));
        task.execute(bo);
    }
    
    private void searchFriends(String query) {
        // This local list shadows the mList field; it collects the matches and is handed to the
        // adapter, while mSearchFriendList stays the full source.
        List<Friend> mList = new ArrayList<Friend>();
        for (Friend friends : mSearchFriendList) {
            // This is a case-sensitive substring match. For query "138", a friend with phone
            // "13800001111" matches, and a friend whose nickname and phone both match is added
            // once because of the else-if.
            if(friends.nickName != null && friends.nickName.contains(query)) {
                mList.add(friends);
            } else if(friends.phone != null && friends.phone.contains(query)) {
                mList.add(friends);
            }
        }
        // When nothing matches, the adapter keeps its current rows and isSearch is unchanged.
        if(mList.size() == 0) {
            Toast.makeText(this, "没有要查询的信息！！！", Toast.LENGTH_SHORT).show();
        } else {
            mSearchFriendsAdapter.setSearchFriendList(mList);
            mSearchFriendsAdapter.notifyDataSetChanged();
            isSearch = true;
            
        }
    }

    @Override
    protected void addListener() {
        mList.setMyListViewListener(this);
    }

    @Override
    public void notifyObserver(Object obj, Object arg) {

    }
    
    /**
     * Collects every non-empty phone number from the device contacts, ordered by display name. A
     * contact with several numbers adds several entries, duplicates are kept, and if there are no
     * contacts the result is an empty list.
     */
    public List<String> getAllContacts(){
        List<String> list = new ArrayList<String>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (cur.moveToFirst()) {
            int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            do {
                String contactId = cur.getString(idColumn);
                cur.getString(displayNameColumn);
                int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (phoneCount > 0) {
                    // Phone rows are queried for each contact whose HAS_PHONE_NUMBER is positive,
                    // filtered by CONTACT_ID; each cursor is closed after its rows are read.
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                                    .CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = " + contactId,null, null);
                    if (phones.moveToFirst()) {
                        do {
                            String mobile = phones.getString(phones.getColumnIndex
                                                        (ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (mobile != null && !"".equals(mobile)) {
                                list.add(mobile);
                            }
                        } while (phones.moveToNext());
                    }
                    phones.close();
                }
            }while (cur.moveToNext());
        }
        cur.close();
        return list;
    }
    
    public void afterSearchFriendsCallBack(List<Friend> lists, Object atg) {
        System.out.println("------------------");
        System.out.println(lists);
        System.out.println("------------------");
        mSearchFriendList = lists;
        lastReflashDate = new Date();
        // The adapter is created lazily on the first response and set on the list once; later
        // responses only swap its data.
        if (mSearchFriendsAdapter == null) {
            mSearchFriendsAdapter = new SearchFriendsAdapter(this, mSearchFriendList, mApplication.mImageLoader);
            mList.setAdapter(mSearchFriendsAdapter);
        } else {
            mSearchFriendsAdapter.setSearchFriendList(mSearchFriendList);
            mSearchFriendsAdapter.notifyDataSetChanged();
        }
        // 关闭 footer 视图
        if (null != atg) {
            // atg must print as a byte value, or Byte.parseByte throws NumberFormatException.
            if (Byte.parseByte(atg.toString()) == BaseAsyncTask.PRE_TASK_DONOTHING) {
                mList.stopRefresh();
                mList.stopLoadMore();
            }
        }
        setViewPage();
    }
    
    /**
     * 设置 MyListView footer 上的提示内容
     */
    private void setViewPage() {
        // On the last page, pull-to-load is turned off; otherwise it is turned on and the footer
        // shows mPage's text.
        if (mPage.isLastIndex()) {
            mList.setPullLoadEnable(false);
        } else {
            mList.setPullLoadEnable(true);
            mList.setFootViewInfo(mPage.toString());
        }
    }
    
    @Override
    public void onRefresh() {
        BaseLog.printLog(this, "listView 刷新~~");
        // 将页码置为 0
        
        mPage.pageNo = 0;
        requestSearchFriends(mPage, BaseAsyncTask.PRE_TASK_DONOTHING);
        // 刷新时间显示
        mList.setRefreshTime("刚刚");
    }
    
    @Override
    public void onLoadMore() {
        BaseLog.printLog(this, "listView 加载更多~~");
        // 未到最后一页时请求下一页
        if (!mPage.isLastIndex()) {
            // On the last page the page number stays the same and no request is sent.
            mPage.pageNo = mPage.pageNo + 1;
            requestSearchFriends(mPage, BaseAsyncTask.PRE_TASK_DONOTHING);
        }
    }
    
    @Override
    public void refreshTimeSet() {
        BaseLog.printLog(this, "设置listView 刷新时间");
        mList.setRefreshTime(CommonUtil.getReflashTime(lastReflashDate));
    }
    
    public void requestSearchFriendsCheckList(String addUserId) {
        // A null id does nothing; otherwise the check request combines the login user's id with
        // addUserId.
        if(addUserId != null) {
            NormalAsyncTask task = new NormalAsyncTask(this, "消息列表",
                    "正在加载我的信息,请稍等...", BaseAsyncTask.PRE_TASK_NORMAL,
                    BaseService.REQUEST_GET);
            task.commandId = 14;
            BaseBo bo = BaseBo.newInstance(Command.getCheckFriendUrl(mApplication.loginUser.id, addUserId));
            task.execute(bo);
        }
    }
    
    public void afterSearchFriendsCheckedCallBack(List<Friend> lists, Object atg) {
        // This mirrors afterSearchFriendsCallBack but leaves lastReflashDate unchanged.
        mSearchFriendList = lists;
        if (mSearchFriendsAdapter == null) {
            mSearchFriendsAdapter = new SearchFriendsAdapter(this, mSearchFriendList, mApplication.mImageLoader);
            mList.setAdapter(mSearchFriendsAdapter);
        } else {
            mSearchFriendsAdapter.setSearchFriendList(mSearchFriendList);
            mSearchFriendsAdapter.notifyDataSetChanged();
        }

        // 关闭 footer 视图
        if (null != atg) {
            if (Byte.parseByte(atg.toString()) == BaseAsyncTask.PRE_TASK_DONOTHING) {
                mList.stopRefresh();
                mList.stopLoadMore();
            }
        }
        setViewPage();
    }
    
}
