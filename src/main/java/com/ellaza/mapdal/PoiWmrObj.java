/*
 * Holds an id, a rectangle and a distance. The constructor is private and builds the Rect from
 * four corner coordinates.
 */
package com.ellaza.mapdal;

import android.graphics.Rect;

public class PoiWmrObj {
	public int id;       /* id */
	public Rect area;      /* 矩形区域 */
	public int distance; /* 与中心点的距离 */

	/* 创建一个 PoiWmrObj 对象 */
	private PoiWmrObj(int id, int x0, int y0, int x1, int y1, int distance) {
		this.id = id;
		// Rect takes x0, y0 as left and top and x1, y1 as right and bottom, and does not reorder
		// them.
		this.area = new Rect(x0, y0, x1, y1);
		this.distance = distance;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PoiWmrObj [id=").append(id).append(", area=")
				.append(area).append(", distance=").append(distance).append("]");
		return builder.toString();
	}
}
