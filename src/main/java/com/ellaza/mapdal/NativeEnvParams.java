/*
 * Holds the settings passed to the native environment as public mutable fields, filled by one of
 * four constructors. The shorter constructors fill what they lack with fixed defaults: no extra
 * wget data, sdkAuthOfflineOnly false, the music audio stream, and PacketLocation.auto when no
 * packetLoc is given.
 */
package com.ellaza.mapdal;

import android.media.AudioManager;

import com.ellaza.mapdal.NativeEnv.AuthCallback;

public final class NativeEnvParams {

	public String appPath;
	public String appName;
	public int dpi;
	public int packetLoc;
	public String key;
	public NativeEnv.AuthCallback callback;
	public String wgetAdditionalData;
	public boolean sdkAuthOfflineOnly;
	public int audioStreamType;

	/**
	 * Uses the same defaults as the short form, but keeps the caller's packetLoc.
	 */
	public NativeEnvParams(String appPath, String appName, int dpi,
			int packetLoc, String key, AuthCallback callback) {
		super();
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.packetLoc = packetLoc;
		this.key = key;
		this.callback = callback;
		this.wgetAdditionalData = null;
		this.sdkAuthOfflineOnly = false;
		this.audioStreamType = AudioManager.STREAM_MUSIC;
	}

	public NativeEnvParams(String appPath, String appName, int dpi, String key,
			AuthCallback callback) {
		super();
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.key = key;
		this.callback = callback;
		this.wgetAdditionalData = null;
		// Constructors without a packetLoc argument use PacketLocation.auto.
		this.packetLoc = NativeEnv.PacketLocation.auto;
		this.sdkAuthOfflineOnly = false;
		this.audioStreamType = AudioManager.STREAM_MUSIC;
	}

	public NativeEnvParams(String appPath, String appName, int dpi, String key,
			AuthCallback callback, String wgetAdditionalData) {
		// Chains to the five-argument constructor and then sets wgetAdditionalData; the three
		// lines after it store the same values that constructor already set.
		this(appPath, appName, dpi, key, callback);
		this.wgetAdditionalData = wgetAdditionalData;
		this.packetLoc = NativeEnv.PacketLocation.auto;
		this.sdkAuthOfflineOnly = false;
		this.audioStreamType = AudioManager.STREAM_MUSIC;
	}

	/**
	 * The only constructor that takes every field, so nothing is defaulted.
	 */
	public NativeEnvParams(String appPath, String appName, int dpi,
			int packetLoc, String key, AuthCallback callback,
			String wgetAdditionalData, boolean sdkAuthOfflineOnly, int audioStreamType) {
		super();
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.packetLoc = packetLoc;
		this.key = key;
		this.callback = callback;
		this.wgetAdditionalData = wgetAdditionalData;
		this.sdkAuthOfflineOnly = sdkAuthOfflineOnly;
		this.audioStreamType = audioStreamType;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("NativeEnvParams [appPath=").append(appPath)
				.append(", appName=").append(appName).append(", dpi=")
				.append(dpi).append(", packetLoc=").append(packetLoc)
				.append(", key=").append(key).append(", callback=")
				.append(callback).append(", wgetAdditionalData=")
				.append(wgetAdditionalData).append(", sdkAuthOfflineOnly=")
				.append(sdkAuthOfflineOnly).append(", audioStreamType=")
				.append(audioStreamType).append("]");
		return builder.toString();
	}
}
