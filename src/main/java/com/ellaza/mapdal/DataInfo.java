/*
 * Pairs a string id with an expiry DateTime built from six short fields; set replaces both and
 * creates a new DateTime each time.
 */
package com.ellaza.mapdal;

public final class DataInfo {
	public String id;
	public DateTime expiredTime;
	
	public DataInfo(String id, short hours, short minutes, short seconds, short years, 
			short months, short days) {
		set(id, hours, minutes, seconds, years, months, days);
	}
	
	public void set(String id, short hours, short minutes, short seconds, short years,
			short months, short days) {
		this.id = id;
		// Arguments are passed in the DateTime constructor's order: time of day first, then year,
		// month and day.
		expiredTime = new DateTime(hours, minutes, seconds, years, months, days);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataInfo [id=");
		builder.append(id);
		builder.append(", expiredTime=");
		builder.append(expiredTime);
		builder.append("]");
		return builder.toString();
	}
}
