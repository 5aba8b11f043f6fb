package com.ellaza.tool;

/**
 * Stand-in for the vendor's licence file encryption. It always refuses: nothing is saved and no
 * file reads back as a licence.
 */
public class MBDecrypt {

	public static boolean save(String path, String data) {
		return false;
	}

	public static String load(String path) {
		return null;
	}
}
