/*
 * Null-or-empty check; a string holding only spaces counts as not empty.
 */
package com.ellaza.pushservice.mapbarpush.utils;

public class StringUtils {

	/**
	 * null或空字符串时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
