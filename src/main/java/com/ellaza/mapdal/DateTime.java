/*
 * Holds a calendar time as six short fields, taken either from arguments or from the current GMT
 * clock, with months counted 1 to 12. toTimestamp passes the fields to a native routine, isValid
 * checks the ranges and the Gregorian leap rule, and toString prints the fields zero-padded.
 */
package com.ellaza.mapdal;

import android.text.format.Time;

public final class DateTime {
    private static final short UNIX_BASIC_YEAR = 1970;
    /**
     * Index 0 is padding so that months 1 to 12 index directly; isValid raises February's 28 to 29
     * in leap years.
     */
    private static final short DAYS_OF_MONTH[] = 
        new short[] {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public short hours;
    public short minutes;
    public short seconds;

    public short year;
    public short month;
    public short day;

    public DateTime(short hours, short minutes, short seconds, short year,
            short month, short day) {
        set(hours, minutes, seconds, year, month, day);
    }
    
	//判断当前的时间，将此时间设置成当前的时间
	public DateTime(){
		Time time = new Time("GMT");
		time.setToNow();
		hours = (short) time.hour;
		minutes = (short) time.minute;
		seconds = (short) time.second;
		year = (short) time.year;
		// Time counts months from 0, so adding 1 gives the 1-based month the rest of the class
		// uses.
		month = (short) (time.month + 1);
		day = (short) time.monthDay;
	}
	
    public void set(short hours, short minutes, short seconds, short year,
            short month, short day) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.year = year;
        this.month = month;
        this.day = day;
    }
    
    public long toTimestamp() {
        return toTimestamp(false);
    }
    
    /**
     * The native result is in seconds; inMillis scales it by 1000.
     */
    public long toTimestamp(boolean inMillis) {
    	long timestamp = nativeToTimestamp(hours, minutes, seconds, year, month, day);
        if (inMillis) {
        	timestamp *= 1000;
        }
        return timestamp;
    }
    
    private boolean isLeapYear() {
        // A year is leap if divisible by 400, or by 4 but not by 100: 2000 is leap, 1900 is not.
        return (year % 400 == 0 || (year % 4 == 0) && (year % 100 != 0));
    }
    
    public boolean isValid() {
		// The month is checked before the table lookup, so DAYS_OF_MONTH is never indexed out of
		// range.
		if (month < 1 || month > 12) {
			return false;
		}
		int lday = DAYS_OF_MONTH[month];
		if (month == 2 && isLeapYear()) {
			lday++;
		}
		// Years before 1970 are rejected along with out-of-range fields.
		return !(year < UNIX_BASIC_YEAR || month < 1 || month > 12 || day < 1
				|| day > lday || hours < 0 || hours > 23 || minutes < 0
				|| minutes > 59 || seconds < 0 || seconds > 59);
    }
    
    /**
     * Pads values below 10 to two digits, so 7 gives "07".
     */
    private String stuffZero(short i) {
        if (i >= 10) {
            return "" + i;
        } else {
            return "0" + i;
        }
    }
    
    @Override
    public String toString() {
    	return new StringBuilder().append(year).append("/").append(stuffZero(month)).append("/")
    			.append(stuffZero(day)).append(" ").append(stuffZero(hours)).append(":")
    			.append(stuffZero(minutes)).append(":").append(stuffZero(seconds)).toString();
    			
    }
    
    private static native long nativeToTimestamp(short hours, short minutes, short seconds, short year,
            short month, short day);
}
