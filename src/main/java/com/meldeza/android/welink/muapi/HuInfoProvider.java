/*
 * Read-only view of the head-unit session: state, readiness and ready time, reported config and
 * codec mode, phone profile and capability, pause, audio, platform and dumpsys mode.
 */
package com.meldeza.android.welink.muapi;

import com.meldeza.android.welink.model.ConnectionState;
import com.meldeza.android.welink.model.HostInfo;
import com.meldeza.android.welink.model.VideoConfig;

/**
 * Read-only state of the head-unit session, for HuApi.
 */
public interface HuInfoProvider {
	int getHuState();

	ConnectionState getHuConfig();

	int getHuCodecMode();

	HostInfo getDeviceInfo();

	boolean isPaused();

	boolean isAudioAllowed();

	String getPlatform();

	VideoConfig getCapability();

	long getHuReadyTime();

	int getDumpsysMode();

	boolean isHuReady();
}
