/*
 * Wraps a native pinyin input engine behind an opaque long handle. The constructor creates the
 * handle, and open loads data from a CSV file path. Queries pass the handle and the input string
 * to native code. Every method skips the native call and returns null while the handle is 0.
 * finalize releases the handle and sets it back to 0.
 */
package com.ellaza.mapdal;

public class PinyinIme {
	private static final String TAG = "[PinyinIme]";
	/**
	 * Zero means no native engine exists, either because creation returned 0 or because finalize
	 * has already destroyed it.
	 */
	private long   mHandle = 0;
	
	public PinyinIme() {
		mHandle = nativeCreate();
	}
	
	public void open(String csvFilePath) {
		if (mHandle != 0) {
			nativeOpen(mHandle, csvFilePath);
		}
	}
	
	public String[] getPySuggestions(String pinyinStr, final int number) {
		String[] result = null;
		// A count of zero or less returns null without calling into native code.
		if (mHandle != 0 && number > 0) {
			result = nativeGetPySuggestions(mHandle, pinyinStr, number);
		}
		return result;
	}
	
	public boolean[] getKeySuggestions(String pinyinStr) {
		boolean[] result = null;
		if (mHandle != 0) {
			result = nativeGetKeySuggestions(mHandle, pinyinStr);
		}
		return result;
	}
	
	public String lookupPyStr(String pyStr) {
		String result = null;
		if (mHandle != 0) {
			result = nativeLookupPyStr(mHandle, pyStr);
		}
		return result;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Resetting the handle keeps nativeDestroy from running twice on the same handle, and
		// later calls then return null.
		if (mHandle != 0) {
			nativeDestroy(mHandle);
			mHandle = 0;
		}
		super.finalize();
	}

	private static native long     nativeCreate ();
	private static native void     nativeDestroy(long handle);
	private static native void     nativeOpen   (long handle, String csvFilePath);
	private static native String[] nativeGetPySuggestions(long handle, String pinyinStr, int number);
	private static native boolean[] nativeGetKeySuggestions(long handle, String pinyinStr);
	private static native String   nativeLookupPyStr(long handle, String pyStr);
}
