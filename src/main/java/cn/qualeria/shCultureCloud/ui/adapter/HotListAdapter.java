/*
 * Binds a list of Hot posts to recycled hotlist_item rows, keeping each row's child views in a
 * TagHolder stored as the view tag. Each bind restores the row's expanded or collapsed text from
 * the item's own isDown flag. It loads the top image and the company avatar through the activity's
 * shared image loader and colours the praise counter by checking praiseList for the item id. One
 * click listener per bind serves four child views. Image taps open HotBigImageLayoutActivity with
 * the attachment paths, and praise taps go to the main activity's hot content through
 * setPraise(position, ...), leaving praiseList itself unchanged here.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Hot;
import cn.qualeria.shCultureCloud.ui.HotBigImageLayoutActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;

import java.util.List;

public class HotListAdapter extends BaseAdapter{

	private MainActivity context;
	List<Hot> hotList;
	/**
	 * Ids of praised posts; may be null, which every check here treats as nothing praised.
	 */
	List<String> praiseList;
	/**
	 * Pixel height given to each row's top image, fixed once in the constructor.
	 */
	int listHeight;

	public HotListAdapter(MainActivity mMainActivity,List<Hot> hotList,List<String> praiseList) {
		context = mMainActivity;
		this.hotList = hotList;
		this.praiseList = praiseList;
		// The cast expects hot1_bg to be a bitmap drawable, since only a bitmap exposes its pixel
		// height.
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.hot1_bg)).getBitmap();
		// Integer scale to 13/23 of the background height, multiplied first so little is lost: a
		// 460 px bitmap gives 460*13/23 = 260 px.
		listHeight = bitmap.getHeight()*13/23;
	}

	@Override
	public int getCount() {
		return hotList.size();
	}

	@Override
	public Hot getItem(int position) {
		return hotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<Hot> getHotList() {
		return hotList;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so rows refresh only when
	 * the caller asks for it.
	 */
	public void setHotList(List<Hot> hotList) 
	{
		this.hotList = hotList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagHolder holder;
		final Hot hotItem = hotList.get(position);
		// A new row inflates the layout and caches its child views; a recycled row reads them back
		// from the tag, so its old content stays until overwritten below.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.hotlist_item, null);
			holder = new TagHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (TagHolder) convertView.getTag();
		}
		
		
		// The state lives on the Hot item rather than on the view, so an expanded post stays
		// expanded after its row is recycled for another position; 100 lines stands for "show
		// all", 2 for collapsed.
		if(hotItem.isDown){
			holder.descriptionView.setMaxLines(100);
			holder.expand.setBackgroundResource(R.drawable.hotitem_expand_shang);
		}else{
			holder.descriptionView.setMaxLines(2);
			holder.expand.setBackgroundResource(R.drawable.hotitem_expand_xia);
		}
		
		// Created for every bind so that it captures this row's holder and hotItem; onClick picks
		// its action by the id of the tapped view.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.hli_background:
					// The same check as the count badge below: a post with one or more attachments
					// opens the viewer, otherwise a toast is shown.
					if(getItem(position).attachmentList!=null&&getItem(position).attachmentList.size()>=1){
							jumpToImages(position);
							
					}else{
							Toast.makeText(context, "附件图片为空", 300).show();
					}
					break;
				case R.id.hli_imageNumb:
					if(getItem(position).attachmentList!=null&&getItem(position).attachmentList.size()>=1){
							jumpToImages(position);
					}else{
							Toast.makeText(context, "附件图片为空", 300).show();
					}
					break;
				// Flips isDown and updates the visible views at once without notifying the
				// adapter, so only this row changes.
				case R.id.hli_expand:
					if(!hotItem.isDown){
						holder.descriptionView.setMaxLines(100);
						holder.expand.setBackgroundResource(R.drawable.hotitem_expand_shang);
						hotItem.isDown = true;
					}else{
						holder.descriptionView.setMaxLines(2);
						holder.expand.setBackgroundResource(R.drawable.hotitem_expand_xia);
						hotItem.isDown = false;
					}
					break;
				case R.id.hli_thumb:
					// Passes true when the id is not yet praised and false to undo; the icon here
					// changes only when the row is bound again.
					if(praiseList==null||!praiseList.contains(getItem(position).id)){
						context.getMainSMenuContent().getMainSMenuHotContent().setPraise(position,true);
					}else{
						context.getMainSMenuContent().getMainSMenuHotContent().setPraise(position,false);
					}
					break;
				default:
					break;
				}
			}

			private void jumpToImages(int position) {
				// Copies each attachment's filePath in order into the "datalist" string array
				// extra, e.g. three attachments give a three-element array.
				int size = getItem(position).attachmentList.size();
				String[] urlStrings = new String[size];
				for(int i = 0;i<size;i++){
					urlStrings[i] = getItem(position).attachmentList.get(i).filePath;
				}
				Intent intent = new Intent(context,HotBigImageLayoutActivity.class);
				intent.putExtra("datalist", urlStrings);
				context.startActivity(intent);
			}
		};
		
		holder.expand.setOnClickListener(click);
		holder.imageView.setOnClickListener(click);
		holder.imageNumb.setOnClickListener(click);
		holder.thumbView.setOnClickListener(click);
		
		
		
		// The height is fixed to listHeight only when a top attachment exists. Otherwise the image
		// view is hidden, as in a new row, while the title and text below are left as the previous
		// bind set them when their values are null.
		holder.imageView.setVisibility(hotItem.topAttachment!=null?View.VISIBLE:View.GONE);
		if(hotItem.topAttachment!=null){
			holder.imageView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
			context.mApplication.mImageLoader.displayImage(hotItem.topAttachment.filePath, holder.imageView,false);
		}
		
		if(hotItem.company!=null&&hotItem.company.attachment!=null){
			context.mApplication.mImageLoader.displayImage(hotItem.company.attachment.filePath, holder.photoView,
					true);
		}else{
			// 没有头像: 换成默认图,上一条的头像也不再载入
			context.mApplication.mImageLoader.displayImage(null, holder.photoView, true);
		}
		
		if(hotItem.company!=null){
			holder.titleView.setText(hotItem.company.companyName);
		}
		
		if(hotItem.publishedContent!=null){
			holder.descriptionView.setText(hotItem.publishedContent);
		}
		
		
		// The badge appears only for two or more images; a post with exactly one hides it, yet
		// tapping its image still opens the viewer.
		if(hotItem.attachmentList!=null&&hotItem.attachmentList.size()>1){
			holder.imageNumb.setVisibility(View.VISIBLE);
			holder.imageNumb.setText(String.valueOf(hotItem.attachmentList.size()));
		}else{
			holder.imageNumb.setVisibility(View.GONE);
		}
		
		holder.thumbView.setText(String.valueOf(hotItem.pointCount));
		
		// Praised posts get the filled icon and teal text, others the plain icon and white text,
		// both set on every bind so recycled rows don't keep the old look.
		if(praiseList==null||!praiseList.contains(getItem(position).id)){
			holder.thumbView.setBackgroundResource(R.drawable.icon_support_nor);
			holder.thumbView.setTextColor(Color.WHITE);
		}else{
			holder.thumbView.setBackgroundResource(R.drawable.icon_support);
			holder.thumbView.setTextColor(Color.parseColor("#09a7a7"));
		}
		
		return convertView;
	}
	
	/**
	 * Looks up each row's child views once per inflated layout, so getView can skip findViewById
	 * on recycled rows.
	 */
	class TagHolder{
		
		RelativeLayout wordsView;
		ImageView expand;
		RoundImageView photoView;
		ImageView imageView;
		TextView titleView;
		TextView descriptionView;
		TextView imageNumb;
		TextView thumbView;
		TextView smileView;
		
		public TagHolder(View convertView) {
			wordsView = (RelativeLayout) convertView.findViewById(R.id.hli_wordsView);
			expand = (ImageView) convertView.findViewById(R.id.hli_expand);
			photoView = (RoundImageView) convertView.findViewById(R.id.hli_photo);
			imageView = (ImageView) convertView.findViewById(R.id.hli_background);
			titleView = (TextView) convertView.findViewById(R.id.hli_title);
			imageNumb = (TextView) convertView.findViewById(R.id.hli_imageNumb);
			descriptionView = (TextView) convertView.findViewById(R.id.hli_describe);
			thumbView = (TextView) convertView.findViewById(R.id.hli_thumb);
		}
		
	}
}
