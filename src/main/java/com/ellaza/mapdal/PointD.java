/*
 * Mutable point; the no-argument constructor leaves both coordinates at 0.0.
 */
package com.ellaza.mapdal;

/**
 * 双精度点(经度x, 纬度y)。
 */
public final class PointD {
	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
