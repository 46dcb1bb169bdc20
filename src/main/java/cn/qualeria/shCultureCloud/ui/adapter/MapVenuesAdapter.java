/*
 * Shows venues followed by activities as one list: positions below data.size() map to venues, the
 * rest to activities offset by data.size(). Each row is a plain white TextView built in code, and
 * its tag holds the bound Venues or SunActivity, so a click handler can read the object back from
 * the view.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.dto.SunActivity;
import cn.qualeria.shCultureCloud.dto.Venues;

import java.util.List;

public class MapVenuesAdapter extends BaseAdapter{
	
	Context ctx;
	List<Venues> data;
	List<SunActivity> actData;

	public MapVenuesAdapter(Context ctx, List<Venues> data, List<SunActivity> actData) {
		super();
		this.ctx = ctx;
		this.data = data;
		this.actData = actData;
	}
	
	public List<Venues> getData() {
		return data;
	}

	public void setData(List<Venues> data) {
		this.data = data;
	}
	
	public List<SunActivity> getActData() {
		return actData;
	}

	public void setActData(List<SunActivity> actData) {
		this.actData = actData;
	}

	@Override
	public int getCount() {
		// Both lists must be non-null, since their sizes are added directly.
		return data.size() + actData.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 venues and 2 activities, position 4 is at or past 3, so it returns actData.get(4
		// - 3) = actData.get(1).
		return  position >= data.size()?actData.get(position - data.size()): data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView infoView;
		// Colour, size and padding are set only on new views; recycled TextViews keep them and
		// only get new text and tag.
		if(convertView== null){
			infoView = new TextView(ctx);
			infoView.setTextColor(Color.WHITE);
			infoView.setTextSize(17);
			infoView.setPadding(40, 25, 20, 25);
		}else{
			infoView = (TextView)convertView;
		}
		Object obj = getItem(position);
		if(obj instanceof Venues){
			Venues v = (Venues)obj;
			infoView.setText(v.venuesName);
		}else{
			SunActivity act = (SunActivity)obj;
			infoView.setText(act.activityName);
		}
		
		infoView.setTag(obj); 
		return infoView;
	}

}
