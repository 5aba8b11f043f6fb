/*
 * Delegates to the platform decoder, which throws IllegalArgumentException on bad input.
 */
package com.ellaza.android.ingest.ntp.util;

public class Base64 {
	/**
	 * Decodes the first length bytes of data, standard alphabet with '=' padding.
	 */
	public static byte[] decode(byte[] data, int length) {
		return android.util.Base64.decode(data, 0, length, android.util.Base64.DEFAULT);
	}
}
