/*
 * Shows friend search results with an avatar, a nickname and an add button styled by each result's
 * status. The buttons hand the friend's id to the search activity, which issues the check request.
 * Rows are inflated fresh on each call, with no view recycling.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Friend;
import cn.qualeria.shCultureCloud.ui.SearchFriendsActivity;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.Constant;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import java.util.List;

/**
 * 搜索朋友Adapter
 */
public class SearchFriendsAdapter extends BaseAdapter {
    private SearchFriendsActivity context;
    /**
     * Replaced through setSearchFriendList; notifyDataSetChanged must follow for the list to
     * refresh.
     */
    private List<Friend> mSearchFriendsList;
    private ImageLoader mImageLoader;

    public SearchFriendsAdapter(SearchFriendsActivity context, List<Friend> mSearchFriendsList,ImageLoader mImageLoader) {
        this.context = context;
        this.mSearchFriendsList = mSearchFriendsList;
        this.mImageLoader = mImageLoader;
    }

    public void setSearchFriendList(List<Friend> mSearchFriendsList) {
        this.mSearchFriendsList = mSearchFriendsList;

    }

    @Override
    public int getCount() {
        return mSearchFriendsList.size();
    }

    @Override
    public Friend getItem(int position) {
        return mSearchFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.searchfriends_listitem, null);
        TagHolder mTagHolder = new TagHolder();
        // Fills the holder with the views whose ids match the "sfli_" pattern; the fields are used
        // immediately after.
        BaseUtil.initViews(context, view, mTagHolder, "sfli_?");

        final Friend findFriend = mSearchFriendsList.get(position);
        mTagHolder.mName.setText(findFriend.nickName);
        //显示头像
        if(findFriend.filePath!=null && !findFriend.filePath.equals("")){
        	mImageLoader.displayImage(findFriend.filePath,mTagHolder.mAvatar, true);
        }else{
        	mTagHolder.mAvatar.setBackgroundResource(R.drawable.face_default);
        }
        // Only the add and already-added states are styled here; a result in any other state keeps
        // the layout's default button.
        if (findFriend.status == Constant.NEWFRIEND_Add) {//点击添加好友
            mTagHolder.mSelected.setText("+添加");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_add_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (findFriend.status == Constant.NEWFRIEND_HAS_Add) {//已添加
            mTagHolder.mSelected.setText("已添加");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_hasadd_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#8f8f8f"));
        }
        mTagHolder.mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept status is checked here as well, so a result in that state still sends
                // a request even though it got no styling above.
                if (findFriend.status == Constant.NEWFRIEND_Add||findFriend.status==Constant.NEWFRIEND_ACCEPT) {
                    context.requestSearchFriendsCheckList(findFriend.id);
                }
            }
        });
        return view;
    }

    class TagHolder {
        RoundImageView mAvatar;
        TextView mName;
        Button mSelected;
    }
}
