/*
 * Builds the JSON text messages the phone sends. Every one goes through build, which wraps a
 * method name and an extData object in a fixed envelope with version 0 and platform "android". The
 * helpers fill extData with a package name, a set of result fields or a screen size. JSON errors
 * are swallowed: a failed put leaves that key out, and a failure inside build returns an empty
 * string, which callers must be ready to send or skip.
 */
package com.meldeza.android.welink.control;

import com.meldeza.android.welink.model.DeviceVersion;

import org.json.JSONObject;

/**
 * Builds the messages the phone sends to the head unit:
 * {"moduleName","version","platform","command":{"method","extData"}}.
 */
public final class DeviceIdentity {

	private static String build(String method, JSONObject extData) {
		try {
			JSONObject command = new JSONObject();
			command.put("method", method);
			command.put("extData", extData);
			JSONObject obj = new JSONObject();
			obj.put("moduleName", AppConfig.MODULE_NAME);
			obj.put("version", 0);
			obj.put("platform", "android");
			obj.put("command", command);
			return obj.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A null pkg leaves packageName out, because JSONObject.put with a null value removes the key.
	 */
	private static String buildPackage(String method, String pkg) {
		JSONObject extData = new JSONObject();
		try {
			extData.put("packageName", pkg);
		} catch (Exception e) {
		}
		return build(method, extData);
	}

	/**
	 * Writes all seven keys into one flat extData. For example, buildAuthMessage(device, 2, 5,
	 * true, "x", 7) gives mac, state 2, errCode 5, code 0, finished true, errText "x" and
	 * errorCode 7. A null errText drops that key.
	 */
	private static String buildResult(String method, String mac, int state, int errCode, int code,
			boolean finished, String errText, int errorCode) {
		JSONObject extData = new JSONObject();
		try {
			extData.put("mac", mac);
			extData.put("state", state);
			extData.put("errCode", errCode);
			extData.put("code", code);
			extData.put("finished", finished);
			extData.put("errText", errText);
			extData.put("errorCode", errorCode);
		} catch (Exception e) {
		}
		return build(method, extData);
	}

	/** The heartbeat. */
	public static String getIdentity() {
		// The heartbeat carries an empty extData object.
		return build("heartbeat", new JSONObject());
	}

	public static String buildResumeMessage(String pkg) {
		return buildPackage("onAppResume", pkg);
	}

	public static String buildPauseMessage(String pkg) {
		return buildPackage("onAppPause", pkg);
	}

	public static String buildCurActivity(String pkg) {
		return buildPackage("onCurActivity", pkg);
	}

	public static String buildWeLinkReply(int huState, int errCode, int code, boolean finished, String errText,
			int errorCode) {
		// replyWeLink always sends an empty mac and puts huState in the state field.
		return buildResult("replyWeLink", "", huState, errCode, code, finished, errText, errorCode);
	}

	public static String buildAuthMessage(DeviceVersion device, int state, int errCode, boolean finished,
			String errText, int errorCode) {
		// onAuthResult takes the device's mac and always sends code 0.
		return buildResult("onAuthResult", device.getMac(), state, errCode, 0, finished, errText, errorCode);
	}

	public static String buildScreenSize(int width, int height) {
		JSONObject extData = new JSONObject();
		try {
			extData.put("width", width);
			extData.put("height", height);
		} catch (Exception e) {
		}
		return build("onScreenSize", extData);
	}
}
