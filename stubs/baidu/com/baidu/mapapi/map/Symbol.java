// Stand-in for the Baidu map SDK class Symbol (the real map renderer can't be had here): the colour
// and line style a Graphic is drawn with; nothing is drawn, so setSurface keeps none of it.
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	public void setSurface(Color color, int status, int lineWidth) {
	}
}
