/*
 * Lists pending friend entries, each with an avatar, a nickname and one action button whose text,
 * background and text colour depend on the friend's status. The add and accept states send a check
 * request back to the owning activity by friend id, and the already-added state does nothing. Each
 * call inflates a new row and ignores convertView, so no row state carries over between items.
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
import cn.qualeria.shCultureCloud.ui.NewFriendsActivity;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.Constant;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import java.util.List;

/**
 * 新朋友Adapter
 */
public class NewFriendsAdapter extends BaseAdapter {
    private NewFriendsActivity context;
    /**
     * Replaced through setNewFriendList; the caller then calls notifyDataSetChanged so getCount
     * sees the new size.
     */
    private List<Friend> mNewFriendList;
    private ImageLoader mImageLoader;
    
    public NewFriendsAdapter(NewFriendsActivity context, List<Friend> mNewFriendList,ImageLoader mImageLoader) {
        this.context = context;
        this.mNewFriendList = mNewFriendList;
        this.mImageLoader = mImageLoader;
    }
    
    public void setNewFriendList(List<Friend> mNewFriendList){
        this.mNewFriendList = mNewFriendList;  
        
    }

    @Override
    public int getCount() {
        return mNewFriendList.size();
    }

    @Override
    public Friend getItem(int position) {
        return mNewFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh inflate on every call, so nothing from an earlier item has to be reset.
        View view = LayoutInflater.from(context).inflate(R.layout.newfriends_listitem, null);
        
        TagHolder mTagHolder = new TagHolder();
        // The holder's fields are read straight after this call, so initViews must fill them from
        // the inflated view.
        BaseUtil.initViews(context, view, mTagHolder, "nfli_?");
        
        final Friend newfriend = mNewFriendList.get(position);
        //显示头像
        if(newfriend.filePath!=null && !newfriend.filePath.equals("")){
        	mImageLoader.displayImage(newfriend.filePath,mTagHolder.mAvatar, true);
        }else{
        	mTagHolder.mAvatar.setBackgroundResource(R.drawable.face_default);
        }
        
        mTagHolder.mName.setText(newfriend.nickName);
        // A status that matches none of the three branches keeps the button as the layout defines
        // it.
        if (newfriend.status == Constant.NEWFRIEND_Add) {//点击添加好友
            mTagHolder.mSelected.setText("+添加");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_add_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (newfriend.status == Constant.NEWFRIEND_HAS_Add) {//已添加
            mTagHolder.mSelected.setText("已添加");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_hasadd_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#8f8f8f"));
        } else if (newfriend.status == Constant.NEWFRIEND_ACCEPT) {//接受
            mTagHolder.mSelected.setText("接 受");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_accapt_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#FFFFFF"));
        }
        mTagHolder.mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend object is captured, so its status is read at click time rather than
                // bind time; an already-added friend sends no request.
                if (newfriend.status == Constant.NEWFRIEND_Add||newfriend.status == Constant.NEWFRIEND_ACCEPT) {
                    context.requestNewFriendsCheckList(newfriend.id);
                }
            }
        });
        return view;
    }
    
    class TagHolder{
        RoundImageView mAvatar;
        TextView mName;
        Button mSelected;
    }
}
