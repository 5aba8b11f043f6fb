/*
 * Sends logging through two switches. isDebug sends each message to Android logcat. isWriteLog
 * appends each message to a file on external storage. The stream is opened on first use and kept
 * in a static field until destroy closes it.
 */
package com.ellaza.android.model;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Log {

	public static boolean isDebug = false;
	
	public static boolean isWriteLog = false;
	
	/**
	 * Shared by all callers and opened lazily; null means no log file is open yet.
	 */
	public static OutputStream mOs = null;
	
	public static void e(String tag, String message) {
		writeLog(tag, message, false);
	}
	
	public static void e(String tag, String message, boolean isClose) {
		writeLog(tag, message, isClose);
	}
	
	/**
	 * Only msg goes into the file; the tag is used only for logcat.
	 */
	public static void writeLog(String tag,
			String msg, boolean isClose) {
		if (isDebug) {
			android.util.Log.e(tag, msg);
		}
		
		if (isWriteLog) {
			try {
				File file = null;
				// The file opens only when no stream exists and external storage is mounted, so
				// the file holds all lines until destroy.
				if(null == mOs && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
					"situmap"+File.separator + "log" + "/";
					File dir = new File(logDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file name is the current time in milliseconds, so each opened stream
					// writes a new file.
					file = new File(logDir + System.currentTimeMillis() + ".txt");
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					mOs = new FileOutputStream(file);
				}
				if(null != mOs){
					String content = msg + "\n";
					mOs.write(content.getBytes());
					// Flushes after every line so each message reaches the file before the call
					// returns.
					mOs.flush();
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Resets mOs to null so the next write opens a new file; if close throws, mOs stays set.
	 */
	public static void destroy() {
		if (null != mOs) {
			try {
				mOs.close();
				mOs = null;
			} catch (Exception e) {
				
			}
		}
	}
	
}
