/*
 * Plain holder of two public strings, read and written directly.
 */
package com.ellaza.mapdal;

/**
 * 一个离线数据包，由引擎创建。
 */
public final class NaviDataEntity {
	public String name;
	public String dataId;
}
