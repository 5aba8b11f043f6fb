/*
 * Both storage-state queries return an empty string, whatever the state of the storage.
 */
package norderex.babe.android;

public class NorderexEnvironment {
	
	public static String getExternalUDiskStorageState() {
		return "";
	}
	
	public static String getExternalStorageState() {
		return "";
	}

}
