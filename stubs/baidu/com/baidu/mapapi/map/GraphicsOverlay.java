// Stand-in for the Baidu map SDK class GraphicsOverlay (the real map renderer can't be had here): a
// layer of Graphics.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

	private final List<Graphic> mGraphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		super(mapView);
	}

	/** @return 该图形在本层的序号 */
	public long setData(Graphic graphic) {
		mGraphics.add(graphic);
		return mGraphics.size() - 1;
	}

	public void removeAll() {
		mGraphics.clear();
	}
}
