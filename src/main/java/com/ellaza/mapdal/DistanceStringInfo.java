/*
 * Plain holder: two public strings read and written directly, with no accessors.
 */
package com.ellaza.mapdal;

/**
 * 距离的格式化结果(数值文字与单位文字)，由引擎创建。
 */
public final class DistanceStringInfo {
	public String distance;
	public String unit;
}
