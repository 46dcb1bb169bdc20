/*
 * Shows user messages in rows chosen by message type. System messages get a fixed title, the
 * formatted time, a system icon and the content, with the action button hidden. Praise messages
 * show the friend's nickname, time, a praise button, a background from the first attachment of the
 * friend's release, and the friend's avatar. Messages of type SYSTEM_PRAISE_MSG get nothing bound
 * beyond the freshly inflated layout. A new row is inflated on each call, with views bound by
 * BaseUtil.initViews using "nci_?".
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.UserMessage;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.BaseUtil;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import java.util.List;

public class MyNewsAdapter extends BaseAdapter {

	private List<UserMessage> mListMessage;
	private ImageLoader mImageLoader;
	private Context  context;
	
	public MyNewsAdapter(Context context,List<UserMessage> mListMessage, ImageLoader mImageLoader) {
		super();
		this.context = context;
		this.mListMessage = mListMessage;
		this.mImageLoader = mImageLoader;
	}
	
	
	/**
	 * Only swaps the reference; the list refreshes once the caller calls notifyDataSetChanged.
	 */
	public void setMessageList(List<UserMessage> mListMessage){
		this.mListMessage = mListMessage;
	}

	@Override
	public int getCount() {
		return mListMessage.size();
	}

	@Override
	public UserMessage getItem(int position) {
		return mListMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each row starts from the layout's defaults and needs no reset
		// of earlier types.
		View view =  LayoutInflater.from(context).inflate(R.layout.news_content_item, null);
		final TagHolder mTagHolder = new TagHolder();
		BaseUtil.initViews(context, view, mTagHolder, "nci_?");
		UserMessage message = mListMessage.get(position);
		// Writes every bound message to standard output on each bind.
		System.out.println("------------------------");
		System.out.println(message);
		System.out.println("------------------------");
		if(message.type == UserMessage.SYSTEM_MSG){
			mTagHolder.mName.setText("系统消息");
			// The created value is turned into display text by CommonUtil.getReflashTime, as in
			// the praise branch.
			mTagHolder.mTime.setText(CommonUtil.getReflashTime(message.created));
			mTagHolder.mIconBtn.setVisibility(View.GONE);
			mTagHolder.mAvatar.setImageResource(R.drawable.news_sys);
			mTagHolder.mDetail.setText(message.content);
			
		}else if(message.type == UserMessage.SYSTEM_PRAISE_MSG){
			
			
		}else if(message.type == UserMessage.PRAISE_MSG){
			mTagHolder.mIconBtn.setVisibility(View.VISIBLE);
			mTagHolder.mDetail.setVisibility(View.VISIBLE);
			mTagHolder.mName.setText(message.frindMobileUser.nickname);
			mTagHolder.mTime.setText(CommonUtil.getReflashTime(message.created));
			mTagHolder.mIconBtn.setBackgroundResource(R.drawable.news_praise_nor);
			// A null attachment list shows the default news background; otherwise the first
			// attachment's filePath is loaded.
			if(message.frindUserRelease.attachments == null){
				mTagHolder.mViewBg.setBackgroundResource(R.drawable.news_bg01);
			}else{
				mImageLoader.displayImage(message.frindUserRelease.attachments.get(0).filePath, mTagHolder.mViewBg, true);
			}
			// Needs frindMobileUser and its attachment to be non-null, because filePath is read
			// without a check.
			mImageLoader.displayImage(message.frindMobileUser.attachment.filePath, mTagHolder.mAvatar, false);
		}
		
		// Attached for every message type; a tap only swaps to the pressed drawable on this view,
		// which a later bind replaces with a fresh row.
		mTagHolder.mIconBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTagHolder.mIconBtn.setBackgroundResource(R.drawable.news_praise_pre);
			}
		});
		
		
		return view;
	}
	
	
	/**
	 * Fields are filled by BaseUtil.initViews rather than a constructor.
	 */
	class TagHolder{
		ImageView mViewBg;
		RoundImageView mAvatar;
		TextView mName;
		TextView mTime;
		TextView mDetail;
		ImageButton mIconBtn;
	}

}
