// Stand-in for the Baidu map SDK class ItemizedOverlay (the real map renderer can't be had here): a
// layer of markers. A tap on the map at a point is onTap(GeoPoint, MapView); it finds the nearest
// marker within TAP_RANGE and calls onTap(index) for it.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** 点中一个标记的范围, 微度(约50米) */
	public static final int TAP_RANGE = 500;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		super(mapView);
	}

	public void addItem(List<Item> items) {
		mItems.addAll(items);
	}

	public ArrayList<Item> getAllItem() {
		return mItems;
	}

	/** 点中了第index个标记 */
	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		int hit = -1;
		long best = (long) TAP_RANGE * TAP_RANGE;
		for (int i = 0; i < mItems.size(); i++) {
			GeoPoint p = mItems.get(i).getPoint();
			long dLat = p.getLatitudeE6() - pt.getLatitudeE6();
			long dLng = p.getLongitudeE6() - pt.getLongitudeE6();
			long d = dLat * dLat + dLng * dLng;
			if (d <= best) {
				best = d;
				hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}
}
