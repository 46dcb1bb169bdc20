/*
 * Shows a mixed list of venues and activities as nearby rows, binding each row by the runtime type
 * of its item. getView reuses recycled rows through a TagHolder kept as the view's tag, so every
 * bind must overwrite everything the last item set. Each row's distance text and icon open the map
 * screen for just that row's venue, passed through the application object rather than the intent.
 * getIDs turns the venues in the list into a repeated "ids" query string.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.SunActivity;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.ui.BaiduMapActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的地方list适配器
 * 
 */
public class NearbyListAdapter extends BaseAdapter {
	private MainActivity context;
	/**
	 * Can hold Venues and SunActivity objects side by side; no type is checked when it is stored.
	 */
	List<? extends Object> allDate;

	public NearbyListAdapter(MainActivity mMainActivity,
			List<? extends Object> allDate) {
		this.context = mMainActivity;
		this.allDate = allDate;
	}

	@Override
	public int getCount() {
		return allDate.size();
	}

	@Override
	public Object getItem(int position) {
		return allDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only Venues entries count; other items are skipped. Venues with ids 3 and 7 give
	 * "ids=3&ids=7", and a list with no venues gives an empty string.
	 */
	public String getIDs(){
		StringBuffer sb=new StringBuffer();
		for(Object o:allDate){
			if(o instanceof Venues){
				Venues v=(Venues) o;
				if(sb.length()==0){
					sb.append("ids="+v.id);
				}
				else{
					sb.append("&ids="+v.id);
				}
			}
		}
		
		return sb.toString();
	}
	
	public List getAllDate(){
		return allDate;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setAllDate(List<? extends Object> allDate){
		this.allDate=allDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagHolder tagHolder;
		// A null convertView means a fresh row, so the holder is built once and stored as the tag;
		// recycled rows read it back instead of searching the views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nearbylist_item, null);
			tagHolder = new TagHolder(convertView);
			convertView.setTag(tagHolder);
		} else {
			tagHolder = (TagHolder) convertView.getTag();
		}

		Object obj = getItem(position);
		// Built new for each bind and captured by the listener, so a click always maps this row's
		// venue, never one from an item the view showed before. It holds one venue, or none for an
		// activity without a venue.
		final List<Venues> venues = new ArrayList<Venues>();
		View.OnClickListener mclickLister = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map screen reads the venues from the shared application object, so they must
				// be set there before the activity starts.
				context.mApplication.mapVenues = venues;
				Intent intent = new Intent(context, BaiduMapActivity.class);
				intent.putExtra("type",BaiduMapActivity.TYPE_SHOW_ONE);
				context.startActivity(intent);
			}
		};
		if (obj instanceof Venues) {
			Venues mVenues = (Venues) obj;
			venues.add(mVenues);
			// Both attachment and filePath are checked because either can be null; the default
			// picture is used when there is no image path.
			if (mVenues.attachment != null && mVenues.attachment.filePath != null) {
				context.mApplication.mImageLoader.displayImage(
						mVenues.attachment.filePath, tagHolder.imageView,
						true);
			} else {
				// 复用的行: 上一条还在载入的图不再显示到这里
				context.mApplication.mImageLoader.displayImage(null, tagHolder.imageView, true);
				tagHolder.imageView.setBackgroundResource(R.drawable.defaultpic);
			}
			tagHolder.nameView.setText(mVenues.venuesName);
			tagHolder.placeView.setText(mVenues.venuesAddress);
			tagHolder.distanceView.setText(CommonUtil.formatDistanceStr(mVenues.distance));
			tagHolder.distanceIcon.setBackgroundResource(R.drawable.icon_distance);
			tagHolder.distanceView.setOnClickListener(mclickLister);
			tagHolder.distanceIcon.setOnClickListener(mclickLister);

		} else if (obj instanceof SunActivity) {
			SunActivity mSunActivity = (SunActivity) obj;
			// An activity falls back to its venue's picture, and then to the map placeholder.
			if (mSunActivity.attachment != null && mSunActivity.attachment.filePath != null) {
				context.mApplication.mImageLoader.displayImage(
						mSunActivity.attachment.filePath, tagHolder.imageView,
						true);
			} else if (mSunActivity.venues != null && mSunActivity.venues.attachment != null
					&& mSunActivity.venues.attachment.filePath != null) {
				context.mApplication.mImageLoader.displayImage(
						mSunActivity.venues.attachment.filePath,
						tagHolder.imageView, true);
			} else {
				context.mApplication.mImageLoader.displayImage(null, tagHolder.imageView, true);
				tagHolder.imageView
						.setBackgroundResource(R.drawable.map_default);
			}

			tagHolder.nameView.setText(mSunActivity.activityName);
			// With no venue the listener below still opens the map, but with an empty venue list.
			if(mSunActivity.venues != null){
				venues.add(mSunActivity.venues);
				tagHolder.distanceView.setText(CommonUtil.formatDistanceStr(mSunActivity.venues.distance));
				tagHolder.distanceIcon.setBackgroundResource(R.drawable.icon_distance_activity);
				tagHolder.placeView.setText(mSunActivity.venues.venuesAddress);
			}else{
				tagHolder.distanceView.setText("未知");
				tagHolder.placeView.setText("未知");
				tagHolder.distanceIcon.setBackgroundResource(R.drawable.icon_distance_activity);
				tagHolder.imageView.setBackgroundResource(R.drawable.defaultpic);
			}

			// Listeners are set again on each bind because recycled rows still hold the previous
			// item's listener. Items that are neither type leave the row as inflated or as last
			// bound.
			tagHolder.distanceView.setOnClickListener(mclickLister);
			tagHolder.distanceIcon.setOnClickListener(mclickLister);
		}

		return convertView;
	}

	class TagHolder {
		ImageView imageView;
		TextView nameView;
		TextView placeView;
		TextView distanceView;
		ImageView distanceIcon;

		public TagHolder(View convertView) {
			imageView = (ImageView) convertView.findViewById(R.id.hbli_smallImage);
			nameView = (TextView) convertView.findViewById(R.id.hbli_actionName);
			placeView = (TextView) convertView.findViewById(R.id.hbli_actionPlace);
			distanceView = (TextView) convertView.findViewById(R.id.hbli_actionDistance);
			distanceIcon=(ImageView) convertView.findViewById(R.id.hbli_distance_icon);
			
		}
	}
}
