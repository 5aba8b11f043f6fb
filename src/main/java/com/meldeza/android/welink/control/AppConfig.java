/*
 * Holds the session settings as statics: the channel port, the module name, the server prefixes,
 * and file names under the app's files directory. getInstance creates the single instance, and
 * only its constructor sets appPath. Call getInstance before the path getters, or they build on an
 * empty appPath; getUpdateDir would then give just a separator plus "update". The port and server
 * strings are public and mutable, so they can be changed before use.
 */
package com.meldeza.android.welink.control;

import android.content.Context;

import java.io.File;

/**
 * The WeLink session's settings: the channel port, the module name and where its files and servers are.
 */
public class AppConfig {
	static final String MODULE_NAME = "WeLinkMu";

	/** Port of the head unit's message channel (MsgChannelController's server). */
	public static int msgChannelPort = 10106;
	/** Licence server; the fixed address of WelinkAuthorizer.authUrl is the default. */
	public static String authUrlPrefix = "http://192.168.85.64:8082/getEncryptedAuthsV2.do?platform=android&mac=";
	public static String updateServer = "http://update.welink.example:8084/welink/";

	private static AppConfig instance;
	private static String appPath = "";

	private AppConfig(Context context) {
		// Uses the application context's files directory, so the path does not depend on which
		// Context was passed in; it ends in a "welink" subdirectory.
		appPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "welink";
	}

	/**
	 * Synchronized, so two concurrent first calls still create one instance. Later calls ignore
	 * the context they pass.
	 */
	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	public int getMsgChannelPort() {
		return msgChannelPort;
	}

	public String getModuleName() {
		return MODULE_NAME;
	}

	public static String getAppPath() {
		return appPath;
	}

	public static String getUpdateDir() {
		return appPath + File.separator + "update";
	}

	public static String getUpdateFileName() {
		return "welink_update.zip";
	}

	/**
	 * The returned URL ends with "androidTag=", so the caller appends the tag value directly.
	 */
	public static String getUpdateCheckUrl() {
		return updateServer + "checkUpdate.do?androidTag=";
	}

	/**
	 * The same base as the update check. Download paths are appended to it.
	 */
	public static String getDownloadBaseUrl() {
		return updateServer;
	}

	public static String getDumpDir() {
		return appPath + File.separator + "dump";
	}

	public static String getDumpFileName() {
		return "hu_dump.dat";
	}

	public static String getLicenseFileName() {
		return "license.dat";
	}

	public static String getActivationFileName() {
		return "activation.dat";
	}

	public static String getAuthUrlPrefix() {
		return authUrlPrefix;
	}

	public static String getPresetApplistFileName() {
		return "preset_applist.dat";
	}
}
