/*
 * Turns a list of Friend objects into rows for the add-friends screen, each with an avatar, a
 * nickname and an add button. The button's label and style follow the friend's status, and tapping
 * it sends the friend's id back to AddFriendsActivity through requestAddFriendsCheckList.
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
import cn.qualeria.shCultureCloud.ui.AddFriendsActivity;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.Constant;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import java.util.List;

public class AddFriendsAdapter extends BaseAdapter{
    
    private AddFriendsActivity context;
    
    private List<Friend> mAddFriendsList;
    
    private ImageLoader mImageLoader;

    public AddFriendsAdapter(AddFriendsActivity context, List<Friend> mAddFriendsList, ImageLoader mImageLoader) {
        this.context = context;
        this.mAddFriendsList = mAddFriendsList;
        this.mImageLoader = mImageLoader;
    }
    
    /**
     * Only the list reference is swapped; callers must call notifyDataSetChanged for the rows to
     * update.
     */
    public void setAddFriendList(List<Friend> mAddFriendsList) {
        this.mAddFriendsList = mAddFriendsList;
    }
    
    @Override
    public int getCount() {
        return mAddFriendsList.size();
    }

    @Override
    public Friend getItem(int position) {
        return mAddFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and fills a new TagHolder, so convertView is never reused.
        View reView = LayoutInflater.from(context).inflate(R.layout.addfriends_listitem, null);
        TagHolder mTagHolder = new TagHolder();
        // The holder's fields are bound to views in the row using the afli_? id pattern.
        BaseUtil.initViews(context, reView, mTagHolder, "afli_?");
        final Friend findFriend = mAddFriendsList.get(position);
        mTagHolder.mName.setText(findFriend.nickName);
        // A null or empty filePath shows the default face; otherwise the image loader loads the
        // avatar.
        if(findFriend.filePath == null || findFriend.filePath.equals("")) {
            mTagHolder.mAvatar.setBackgroundResource(R.drawable.face_default);
        } else {
            mImageLoader.displayImage(findFriend.filePath, mTagHolder.mAvatar, true);
        }
        // Only NEWFRIEND_Add and NEWFRIEND_HAS_Add restyle the button; any other status keeps the
        // button's look from the layout.
        if(findFriend.status == Constant.NEWFRIEND_Add) {  //未添加
            mTagHolder.mSelected.setText("+添加");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_add_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (findFriend.status == Constant.NEWFRIEND_HAS_Add) {   //已添加
            mTagHolder.mSelected.setText("已添加");
            mTagHolder.mSelected.setBackgroundResource(R.drawable.newfriends_hasadd_btn);
            mTagHolder.mSelected.setTextColor(Color.parseColor("#8f8f8f"));
        }
        mTagHolder.mSelected.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // NEWFRIEND_ACCEPT is also accepted here, while an already added friend is
                // ignored.
                if(findFriend.status == Constant.NEWFRIEND_Add || findFriend.status == Constant.NEWFRIEND_ACCEPT) {
                    context.requestAddFriendsCheckList(findFriend.id);
                }
            }
        });
        return reView;
    }
    
    class TagHolder {
        
        RoundImageView mAvatar;
        
        TextView mName;
        
        Button mSelected;
    }
}
