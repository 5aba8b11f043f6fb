/*
 * Holds a data version as vendor name, year, month and build, and leaves both parsing and
 * formatting to native code.
 */
package com.ellaza.mapdal;

public class NaviDataVersion {
	public String vendorName;
	public int year;
	public int month;
	public int build;

	public NaviDataVersion(String vendorName, int year, int month, int build) {
		super();
		this.vendorName = vendorName;
		this.year = year;
		this.month = month;
		this.build = build;
	}

	public NaviDataVersion(String str) {
		super();
		// The native call receives this object and fills its fields from str.
		nativeDataVersionFromString(this, str);
	}

	@Override
	public String toString() {
		// Formatting is native, and toEncryptedString passes the same four fields to a second
		// native formatter.
		return nativeDataVersionToString(vendorName, year, month, build);
	}

	public String toEncryptedString() {
		return nativeDataVersionToEncryptedString(vendorName, year, month,
				build);
	}

	private static native String nativeDataVersionToString(String vendorName,
			int year, int month, int build);

	private static native String nativeDataVersionToEncryptedString(
			String vendorName, int year, int month, int build);

	private static native void nativeDataVersionFromString(
			NaviDataVersion version, String str);
}
