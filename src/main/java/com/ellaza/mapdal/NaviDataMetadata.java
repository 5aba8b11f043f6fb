/*
 * Carries metadata about a navigation data file as public fields, returned by
 * NaviCore.getNaviDataMetadata.
 */
package com.ellaza.mapdal;

import java.util.Arrays;

public class NaviDataMetadata {
	public boolean fileExist;
	public byte[] guid;
	public NaviDataVersion[] dataVersions;
	public NaviDataVersion mapbarVersion;
	public DateTime compileTime;

	/**
	 * Private, so instances come only from inside this class or from native code. The six time
	 * parts arrive as separate shorts and are packed into one DateTime.
	 */
	@Internal
	private NaviDataMetadata(boolean fileExist, byte[] guid,
			NaviDataVersion[] dataVersions, NaviDataVersion mapbarVersion,
			short hours, short minutes, short seconds, short year, short month,
			short day) {
		super();

		this.fileExist = fileExist;
		this.guid = guid;
		this.dataVersions = dataVersions;
		this.mapbarVersion = mapbarVersion;
		this.compileTime = new DateTime(hours, minutes, seconds, year, month,
				day);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Arrays.toString prints the array contents rather than identity hashes.
		builder.append("NaviDataMetadata [fileExist=").append(fileExist)
				.append(", guid=").append(Arrays.toString(guid))
				.append(", dataVersions=").append(Arrays.toString(dataVersions))
				.append(", mapbarVersion=").append(mapbarVersion)
				.append(", compileTime=").append(compileTime).append("]");
		return builder.toString();
	}
}
