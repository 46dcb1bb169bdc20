// Stand-in for the Baidu map SDK class Symbol (the real map renderer can't be had here): the colour
// and line style a Graphic is drawn with.
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	public Color color;
	/** 1 填充, 0 只画边 */
	public int status;
	public int lineWidth;

	public void setSurface(Color color, int status, int lineWidth) {
		this.color = color;
		this.status = status;
		this.lineWidth = lineWidth;
	}
}
