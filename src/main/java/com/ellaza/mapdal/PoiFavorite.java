/*
 * Holds one favourite point of interest: a type code, a position, a display position and several
 * text fields. The constructors that take a GPS point set every text field to an empty string
 * except the name. They also copy that point into two new Points, so the object never shares the
 * caller's instance. The full constructor takes separate GPS and display coordinates and turns
 * each null or single-space string into an empty string.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

public class PoiFavorite {
	public int   type;               /* 收藏点类型 */
	public Point pos;                /* 位置 */
	public Point displayPos;         /* 显示坐标 */
	public String name;              /* 名称 */
	public String address;           /* 地址 */
	public String phoneNumber;       /* 电话号码 */
	public String regionName;        /* 地区 */
	public String typeName;          /* 类型名称 */

	/**
	 * Always builds two separate Points, so changing pos later does not move displayPos. Type is
	 * reset to 0.
	 */
	private void setDefault(Point pos, String name) {
		this.type      = 0;
		// With no position, both points stay null, and toString prints them as "null".
		if (pos == null) {
			this.pos = null;
			this.displayPos = null;
		}
		else {
			this.pos       = new Point(pos.x, pos.y);
			this.displayPos = new Point(pos.x, pos.y);
		}
		// A null name becomes empty here. Unlike set, this path keeps a name that is a single
		// space.
		if (name == null)
			this.name = "";
		else
			this.name = name;
		this.address     = "";
		this.phoneNumber = "";
		this.regionName  = "";
		this.typeName    = "";
	}

	public PoiFavorite() {
		setDefault(null, null);
	}
	
	public PoiFavorite(Point gpsPos) {
		setDefault(gpsPos, null);
	}
	
	public PoiFavorite(Point gpsPos, String name) {
		setDefault(gpsPos, name);
	}

	/**
	 * Every string given here goes through set, which turns null or " " into an empty string.
	 */
	public PoiFavorite(int type, int gpsX, int gpsY, int displayX, int displayY, 
	                   String name, String address, String phoneNumber,
	                   String regionName, String typeName) {
		set(type, gpsX, gpsY, displayX, displayY, 
			name, address, phoneNumber, regionName, typeName);  
	}

	private void set(int type, int gpsX, int gpsY, int displayX, int displayY, 
                     String name, String address, String phoneNumber,
                     String regionName, String typeName) {
		this.type        = type;
		this.pos         = new Point(gpsX, gpsY);
		this.displayPos  = new Point(displayX, displayY);
		// A single space is treated like null, so ("A", " ", null) gives name "A", and both
		// address and phoneNumber become empty strings.
		this.name        = name        == null || name.equals(" ")        ? "" : name;
		this.address     = address     == null || address.equals(" ")     ? "" : address;
		this.phoneNumber = phoneNumber == null || phoneNumber.equals(" ") ? "" : phoneNumber;
		this.regionName  = regionName  == null || regionName.equals(" ")  ? "" : regionName;
		this.typeName    = typeName    == null || typeName.equals(" ")    ? "" : typeName;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PoiFavorite [type=").append(type)
			   .append(", pos=").append(pos)
			   .append(", displayPos=").append(displayPos)
			   .append(", name=").append(name)
			   .append(", address=").append(address)
			   .append(", phoneNumber=").append(phoneNumber)
			   .append(", regionName=").append(regionName)
			   .append(", typeName=").append(typeName)
			   .append("]");
		return builder.toString();
	}
}
