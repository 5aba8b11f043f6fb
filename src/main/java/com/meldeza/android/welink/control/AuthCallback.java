/*
 * Lets WelinkAuthorizer log, send messages, hand over authorised apps, set the authorised flag and
 * read the connect time and device. The session decides whether results may be reported.
 */
package com.meldeza.android.welink.control;

import com.meldeza.android.welink.model.DeviceVersion;

import java.util.ArrayList;

/**
 * What WelinkAuthorizer reports to and asks of the session.
 */
public interface AuthCallback {
	void onLog(String msg);

	void sendMessage(String msg);

	void onAuthApps(ArrayList<String> apps);

	boolean canReportAuthResult();

	boolean canReportOnConnect();

	void setAuthorized(boolean authorized);

	long getConnectStartTime();

	DeviceVersion getDevice();
}
