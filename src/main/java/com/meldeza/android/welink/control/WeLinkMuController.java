/*
 * Routes text between a car head unit, a set of sub-controllers and one WeLinkListener, and picks
 * the video codec for mirroring. The constructor loads a per-phone profile from the "devices"
 * asset, then builds each sub-controller with this object as its callback, so they report back
 * through the interfaces implemented here. Incoming head-unit text flows onHuData to
 * handleModuleMessage, and anything that method does not accept goes on to listener.onDataReceive.
 * Outgoing JSON flows sendMessage to handleWeLinkMessage, which consumes some commands locally and
 * hands the rest to the mirror controller. start() resets the session flags and starts the
 * controllers; exit() and reset() both end it through stop().
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ellaza.im.WeChatMonitor;
import com.meldeza.android.welink.model.ConnectionState;
import com.meldeza.android.welink.model.DeviceVersion;
import com.meldeza.android.welink.model.HostInfo;
import com.meldeza.android.welink.model.MsgInfo;
import com.meldeza.android.welink.model.VideoConfig;
import com.meldeza.android.welink.muapi.HuApi;
import com.meldeza.android.welink.muapi.HuInfoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeLinkMuController  implements ApplistManager.ApplistHelperListener,
		AuthCallback, HuStateCallback, TouchController.ScreenListener,ChannelListener,UpdateCallback,HuInfoProvider{

	private Context context;
	private MirrorController mirrorController;
	private HuController huController;
	private ApplistManager applistManager;
	private ConnectController connectController;
	private WeLinkListener listener;
	/**
	 * Despite its name, this is the TouchController that handles message categories, replies,
	 * touches and screen-off.
	 */
	private TouchController msgManager;
	private Handler handler;
	private String platform;
	/**
	 * Every incoming JSON message is compared by its "moduleName" against this value; only equal
	 * names are handled as protocol commands.
	 */
	private String moduleName = "";
	/**
	 * Stays null when no profile matches or the matching entry lacks codecMode or commond;
	 * negotiateCodec then skips the profile checks.
	 */
	private HostInfo deviceInfo;
	private String curActivity;
	private String userId;
	/**
	 * Last mode reported by updateStatus. Starting at STATUS_AVAIL_TRUE means a first "foreground
	 * but not visible" call dispatches nothing.
	 */
	private int displayMode = WelinkCode.STATUS_AVAIL_TRUE;
	/**
	 * Zero unless the matched profile supplies dumpsysMode.
	 */
	private int dumpsysMode;
	/**
	 * Starts as the phone's pixel size and is replaced by the head unit's size in negotiateCodec
	 * when both of its dimensions are non-zero.
	 */
	private int screenWidth;
	private int screenHeight;
	private boolean started;
	/**
	 * Set by negotiateCodec and cleared by start/stop. It gates the resend of the display size on
	 * onHuReady and whether auth results may be reported.
	 */
	private boolean huReady;
	private VideoConfig capabilityInfo;
	private DeviceVersion displayInfo;
	private boolean connecting = false;
	/**
	 * Set by the first onHuReady after start, so onFirstHuReady runs once per session.
	 */
	private boolean initialized = false;
	/**
	 * Set once the display size has been sent, which stops negotiateCodec from sending it again.
	 */
	private boolean welinkStarted = false;
	private boolean bluetoothEnabled = false;
	private boolean replyMsgActive = false;
	/**
	 * Cleared only in start(), not in stop(), so audio stays disallowed after an exit until the
	 * next start.
	 */
	private boolean welinkExited = false;
	/**
	 * Empty unless enableBluetooth() was called before a requestWeLink that carried
	 * "bluetooth_add".
	 */
	private String bluetoothAddr = "";
	private AppConfig appConfig = null;
	private HuApi huApi;
	private ProjectionController projectionController;
	/**
	 * Time of the first onHuReady. stop() keeps it; only reset() clears it.
	 */
	private long huReadyTime = 0;
	private boolean authorized = false;

	public WeLinkMuController(Context context, WeLinkListener listener) {
		this.platform = "android";
		this.context = context;
		this.listener = listener;

		this.handler = new Handler();
		this.appConfig = AppConfig.getInstance(context);

		// Phone screen size is captured before any sub-controller exists. negotiateCodec may later
		// overwrite it with the head unit's size.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		// The profile is loaded before the sub-controllers are built.
		this.loadDeviceProfile();

		this.mirrorController = new MirrorController(context, this);
		this.huController = new HuController(context, this);
		this.connectController = new ConnectController(context, this);
		this.applistManager = new ApplistManager(context, this);
		this.msgManager = new TouchController(context, this);
		this.huApi = new HuApi(context, this);
		this.projectionController = new ProjectionController(context, this);

		this.moduleName = AppConfig.getInstance(context).getModuleName();
		this.capabilityInfo = new VideoConfig();
		this.displayInfo = new DeviceVersion();
	}

	// Reads the "devices" asset and picks the profile matching this phone's brand and model.
	private void loadDeviceProfile() {
		// Picks the first entry whose manufacturer and model equal Build.BRAND and Build.MODEL
		// exactly (case-sensitive). If either build value is empty, nothing is read.
		try {
			String manufacturer = Build.BRAND;
			String model = Build.MODEL;
			if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model))
				return;

			InputStream istr = context.getAssets().open("devices");
			int buffersize = istr.available();
			byte[] buff = new byte[buffersize];
			istr.read(buff);
			istr.close();
			String json = new String(buff);
			JSONObject obj = new JSONObject(json);
			if (obj.has("devices")) {
				JSONArray array = obj.getJSONArray("devices");
				int count = array.length();
				for (int i = 0; i < count; i++) {
					obj = array.getJSONObject(i);
					String devManu = null;
					String devModel = null;
					if (obj.has("manufacturer")) {
						devManu = obj.getString("manufacturer");
						// An entry with a matching brand but no "model" key is skipped, as is any
						// entry without "manufacturer".
						if (!manufacturer.equals(devManu) || !obj.has("model")) {
							continue;
						}
						devModel = obj.getString("model");
						if (!model.equals(devModel))
							continue;
					} else {
						continue;
					}

					// dumpsysMode is kept even if this entry then lacks codecMode or commond,
					// because the break below leaves deviceInfo null without discarding it.
					if (obj.has("dumpsysMode")) {
						this.dumpsysMode = obj.getInt("dumpsysMode");
					}

					int codecMode = -1;
					if (obj.has("codecMode")) {
						codecMode = obj.getInt("codecMode");
					} else {
						// A matching but incomplete entry stops the search; later entries for the
						// same phone are never tried.
						break;
					}

					String cmd = null;
					if (obj.has("commond")) {
						cmd = obj.getString("commond");
					} else {
						break;
					}

					String wlVersion = null;
					if (obj.has("wlVer")) {
						// wlVer is optional. When it is null, negotiateCodec skips its version
						// check.
						wlVersion = obj.getString("wlVer");
					}

					this.deviceInfo = new HostInfo();
					this.deviceInfo.setBrand(devManu);
					this.deviceInfo.setModel(devModel);
					this.deviceInfo.setCodecMask(codecMode);
					this.deviceInfo.setCommand(cmd);
					this.deviceInfo.setWlVersion(wlVersion);
					break;
				}
			}
		} catch (Exception e) {
			// A missing asset or malformed JSON leaves deviceInfo null and dumpsysMode at zero.
			e.printStackTrace();
		}

	}

	@Override
	public void onHuData(String message) {
		// handleModuleMessage returns false for other modules and also when parsing throws, so
		// such messages reach the listener unchanged.
		if (!this.handleModuleMessage(message)) {
			if (listener != null) {
				listener.onDataReceive(message);
			}
		}
	}

	@Override
	public void onHuStateChanged(int state, Object info) {
		switch (state) {
		case WelinkCode.STATUS_MSG_REPLY:
			// For STATUS_MSG_REPLY, info must be a non-null Integer or the unboxing cast throws. Each path
			// dispatches the state exactly once.
			switch ((Integer) info) {
			case 2:
			case 3:
			case 5:
			case 6:
				// Delays the app-list resume by 500 ms; STATUS_MSG_FINISH_REPLY does the same below.
				this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						applistManager.resumeFromWeChat();
					}
				}, 500);
				this.dispatchState(state, info);
				return;
			default:
				this.dispatchState(state, info);
				return;
			}
		// Posts the same delayed resume, then falls through to the single dispatch at the end.
		case WelinkCode.STATUS_MSG_FINISH_REPLY:
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					applistManager.resumeFromWeChat();
				}

			}, 500);
			break;
		default:
			break;
		}
		this.dispatchState(state, info);
	}

	@Override
	public void notifyState(int state) {
		this.dispatchState(state, null);
	}

	private void dispatchState(int state, Object info) {
		if (listener != null) {
			listener.onStateChanged(state, info);
		}
	}

	@Override
	public void onTopPackage(String topPackage) {
		this.curActivity = topPackage;
	}

	@Override
	public void onLastApp(String userId) {
		this.userId = userId;
	}

	public void setSourceType(int type) {
		this.connectController.setSourceType(type);
	}

	public void setMsgCategory(int category) {
		this.msgManager.setMsgCategory(category);
	}

	public void clearMsgFlag(int type) {
		this.msgManager.clearMsgFlag(type);
	}

	public void setWeChatReady(boolean ready) {
		WeChatMonitor.getInstance().setReady(ready);
	}

	public String getUserId() {
		return this.userId;
	}

	@Override
	public void setVideoEnabled(boolean enabled) {
		this.huController.setVideoEnabled(enabled);
	}

	public void setAppFilter(String pkgName) {
		this.applistManager.addApp(pkgName);
	}

	public void start() {

		// A second start() is ignored until stop() clears started.
		if (started) {
			return;
		}

		this.platform = "android";
		this.curActivity = null;
		this.connecting = false;
		this.huReady = false;
		this.initialized = false;
		this.welinkStarted = false;
		this.welinkExited = false;

		this.started = true;
		// Always true at this point, so the mirror and head-unit controllers are started before
		// the connect, app-list, touch and projection controllers.
		if (started) {
			mirrorController.start();
			huController.start();
			onLog("start WeLink.\n");
		}

		this.connectController.start();
		this.applistManager.start();
		this.msgManager.start();
		this.projectionController.start();
	}

	/**
	 * exit() passes false and reset() passes true. Only true stops the mirror controller;
	 * huController.stop receives the inverse, and applistManager.stop receives the flag as given.
	 */
	private void stop(boolean resetSource) {
		this.platform = "android";
		this.curActivity = null;
		this.connecting = false;
		this.huReady = false;
		this.initialized = false;
		this.welinkStarted = false;

		// The exit log is written only when a session was actually running.
		boolean wasStarted = started;
		started = false;
		this.started = false;
		if (wasStarted) {
			this.onLog("WelinkMuController:send exit welink from phone.\n");
		}
		if (resetSource) {
			this.mirrorController.stop();
		}
		this.huController.stop(!resetSource);
		this.connectController.stop();
		this.applistManager.stop(resetSource);
		this.msgManager.stop();

		this.projectionController.stop();
	}

	public void exit() {
		this.stop(false);
	}

	public void reset() {
		// Clearing the timestamp lets the next onHuReady record a fresh connect time.
		this.huReadyTime = 0;
		this.huApi.reset();
		this.stop(true);
	}

	/**
	 * Returns true for any message carrying our moduleName, even with an unknown method. A missing
	 * key throws, and the catch then returns false, so the message is passed to the listener.
	 */
	private boolean handleModuleMessage(String message) {
		try {
			JSONObject obj = new JSONObject(message);
			String module = obj.getString("moduleName");
			// Logs every message that parses and has a moduleName, including those of other
			// modules.
			onLog(message);
			if (this.moduleName.equals(module)) {
				if (obj.has("platform")) {
					this.platform = obj.getString("platform");
				}

				obj = obj.getJSONObject("command");
				String function = obj.getString("method");
				if(function.equals("onHuReady")){
					// Only the first onHuReady of a connection sets the time.
					if(huReadyTime == 0){
                    	huReadyTime = System.currentTimeMillis();
                    }
					JSONObject extra = obj.getJSONObject("extData");
					this.capabilityInfo.parseJson(extra);
					// The head unit's size is handed to huController before any display size is
					// sent.
					this.huController.setHuSize(capabilityInfo.getWidth(),capabilityInfo.getHeight());
					// If negotiateCodec has already run, the phone's screen size is sent again.
					// Otherwise negotiateCodec sends it once initialized is true, so whichever of
					// the two arrives second triggers the send.
					if (this.huReady) {
						this.sendDisplaySize();
					}
					if (!this.initialized) {
						this.initialized = true;
						this.huController.onFirstHuReady();
					}
				} else if(function.equals("requestWeLink")){
					// With the head unit in STATUS_NONE, the request is answered straight away and
					// none of the version data is read.
					if (this.huController.getState() == WelinkCode.STATUS_NONE) {
						// Raw state code 33 is dispatched before the immediate reply.
						this.dispatchState(33, null);
						this.sendMessage(DeviceIdentity.buildWeLinkReply(this.huController.getState(),
								0, 0, true, "", 0));
						return true;
					}
					JSONObject extra = obj.getJSONObject("extData");
					if (extra.has("vers")) {
						JSONObject versions = extra.getJSONObject("vers");
						if (versions.has("muVersion")) {
							String muVersion = versions.getString("muVersion");
							String current = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).versionName;
							// When isNewerVersion(installed versionName, muVersion) holds,
							// STATUS_LAUNCHER_UPDATE is dispatched, a reply carrying 3 is sent, and the device version
							// is not stored.
							if (CommonUtils.isNewerVersion(current, muVersion)) {
								this.dispatchState(WelinkCode.STATUS_LAUNCHER_UPDATE, null);
								this.sendMessage(DeviceIdentity.buildWeLinkReply(
										this.huController.getState(),
										0, 3, true,
										"", 0));
								return true;
							}
						}

						if (versions.has("huVersion")) {
							String huVersion = versions.getString("huVersion");
							this.displayInfo.setHuVersion(huVersion);
						}
					}
					// Runs after the huVersion from "vers" is stored; the parsed version is then
					// handed to the connect controller.
					this.displayInfo.parseJson(extra);
					this.connectController.setDeviceVersion(this.displayInfo);
					// Raw state code 38 marks a handled requestWeLink.
					this.dispatchState(38, null);
					// The address is captured only if enableBluetooth() ran earlier;
					// onBluetoothReady uses it later.
					if (this.bluetoothEnabled) {
						if (extra.has("bluetooth_add")) {
							this.bluetoothAddr = extra
									.getString("bluetooth_add");
						}
					}
				} else if(function.equals("onHuSourceChange")){
					JSONObject extra = obj.getJSONObject("extData");
					if(extra.has("status")){
						String status = extra.getString("status");
						// Only the strings "0" and "1" change the app list; any other status is
						// ignored.
						if("0".equals(status)){
							applistManager.disableApplist();
						} else if("1".equals(status)){
							applistManager.enableApplist();
						}
					}
				} else if(function.equals("reqHeartbeat")){
					JSONObject extra = obj.getJSONObject("extData");
					if(extra.has("heartbeatType")){
						String heartbeatType = extra.getString("heartbeatType");
						if("0".equals(heartbeatType)){
							mirrorController.onHeartbeatTypeZero();
						} else if("1".equals(heartbeatType)){
							mirrorController.onHeartbeatTypeOne();
						}
					}
				} else if(function.equals("getCurActivity")){
					// The reply is routed like sendMessage: it is either consumed by
					// handleWeLinkMessage or sent through the mirror controller.
					this.handleActivityJson(DeviceIdentity.buildCurActivity(this.curActivity));
				} else if(function.equals("result")){
					JSONObject extra = obj.getJSONObject("extData");
					String methodName = extra.getString("methodName");
					if("onCommand".equals(methodName)){
						String key = extra.getString("key");
						JSONArray results = extra.getJSONArray("results");
						ArrayList<String> resultArr = new ArrayList<String>();
						int count = results.length();
						for(int i=0;i<count;i++){
							String result = results.getString(i);
							resultArr.add(result);
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Filters outgoing JSON. It returns true only for an onCommand of type 1 on our module, whose
	 * "comms" entries go one by one to huController instead of the mirror link. "WeLink" module
	 * messages only update local flags and return false, so they are still forwarded.
	 */
	private boolean handleWeLinkMessage(String message) {
		try {
			JSONObject obj = new JSONObject(message);
			String module = obj.getString("moduleName");
			if (this.moduleName.equals(module)) {
				JSONObject command = obj.getJSONObject("command");
				String method = command.getString("method");
				if (method.equals("onCommand")) {
					JSONObject extData = command.getJSONObject("extData");
					int type = extData.getInt("type");
					if (type == 1) {
						JSONArray array = extData.getJSONArray("comms");
						int size = array.length();
						for (int i = 0; i < size; i++) {
							String comm = array.getString(i);
							this.huController.sendCommand(comm);
						}
						return true;
					}
				}
			} else if ("WeLink".equals(module)) {
				String method = obj.getJSONObject("command").getString("method");
				if (method.equals("screenOff")) {
					// Screen-off reaches the touch controller only while a reply session started
					// by onStartReplyMsg is active.
					if (this.replyMsgActive) {
						this.msgManager.onScreenOff(0);
					}
					return false;
				} else if (method.equals("onStartReplyMsg")) {
					this.replyMsgActive = true;
					return false;
				} else if (method.equals("onBackLauncher")) {
					this.replyMsgActive = false;
					return false;
				} else if (method.equals("onExitWelink")) {
					// isAudioAllowed stays false until the next start().
					this.welinkExited = true;
					return false;
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public String getHuMac() {
		return this.displayInfo.getMac();
	}

	public String getWlVersion() {
		return this.displayInfo.getHuVersion();
	}

	@Override
	public int getDumpsysMode() {
		return this.dumpsysMode;
	}

	@Override
	public void onLog(String msg) {
		if (this.listener != null) {
			this.listener.onDebugText(msg);
		}
	}

	@Override
	public void saveDump(byte[] data) {
		try {
			// mkdir creates only the last directory level. Each dump overwrites the same file, and
			// any I/O failure is silently dropped.
			File dump = new File(AppConfig.getDumpDir());
			if (!dump.exists()) {
				dump.mkdir();
			}
			File dumpFile = new File(AppConfig.getDumpDir() + File.separator
					+  AppConfig.getDumpFileName());
			FileOutputStream fos = new FileOutputStream(dumpFile);
			fos.write(data, 0, data.length);
			fos.close();
		} catch (Exception e) {
		}
	}

	public void enableBluetooth() {
		this.bluetoothEnabled = true;
	}

	/**
	 * Synchronized because both onHuReady handling and negotiateCodec call it. Setting
	 * welinkStarted stops negotiateCodec from repeating the send.
	 */
	private synchronized void sendDisplaySize() {
		this.sendMessage(DeviceIdentity.buildScreenSize(screenWidth, screenHeight));
		this.welinkStarted = true;
	}

	@Override
	public void negotiateCodec() {
		int huWidth = -1, huHeight = -1;
		// Marks the head unit ready before the connect and projection controllers are notified, so
		// both see isHuReady() as true.
		this.huReady = true;
		this.connectController.onHuReady();
		this.projectionController.onHuReady();
		ConnectionState config = this.huController.getConnectionState();
		huWidth = config.getWidth();
		huHeight = config.getHeight();
		// For example, a head unit reporting 1280x720 replaces the phone's size. If either
		// dimension is 0, the phone's size is kept.
		if (huWidth != 0 && huHeight != 0) {
			screenWidth = huWidth;
			screenHeight = huHeight;
		}
		boolean isOk = true ;
		int codecMod = -1;
		HostInfo info = this.deviceInfo;
		if (info != null) {
			String wlVersion = info.getWlVersion();
			// Forces codec 0 when the profile's wlVer is set and isNewerVersion(head-unit version,
			// wlVer) holds.
			if (!TextUtils.isEmpty(wlVersion) && CommonUtils.isNewerVersion(config.getWlVersion(), wlVersion))
			{
				this.huController.setCodecMode(0);
				isOk = false;
			}
			// codecMode from the profile is a bit mask ANDed with the head unit's codecMask. For
			// example, codecMask 3 and profile 1 give 1; codecMask 2 and profile 1 give 0, which forces
			// codec 0.
			if ((config.getCodecMask() & info.getCodecMask()) == 0) {
				this.huController.setCodecMode(0);
				isOk = false;
			}
			// Computed even when the AND is zero; in that case it is not used, because isOk is
			// already false.
			codecMod = config.getCodecMask() & info.getCodecMask();
		}
		
		// When a profile check failed, codec 0 has already been set and the capability mask is not
		// consulted.
		if (!isOk) {
		} else {
			// The head unit's own capability mask is ANDed in as well. For example, codecMask 3,
			// capability 3 and profile 1 give 1. With no profile, codecMod is -1 and is skipped.
			int codecVal = this.capabilityInfo.getCodecMode();
			int codecMod2 = config.getCodecMask() & codecVal;
			if (codecMod != -1) {
				codecMod2 = codecMod2 & codecMod;
			}
			this.onLog("welink codec mode: " + codecMod2);
			// When both bits survive (DATA_CODEC_JPEG_VEDIO), DATA_CODEC_VEDIO is chosen.
			if (codecMod2 == WelinkCode.DATA_CODEC_JPEG_VEDIO) {
				codecMod2 = WelinkCode.DATA_CODEC_VEDIO;
			}
			this.huController.setCodecMode(codecMod2);
		}

		// Sends the display size only if onHuReady has already arrived and the size has not yet
		// been sent.
		if (this.initialized && !this.welinkStarted) {
			this.sendDisplaySize();
		}
	}

	@Override
	public void sendToHu(String command) {
		this.huController.sendCommand(command);
	}

	@Override
	public void forwardToHu(String command, boolean flag) {
		this.huController.forward(command, flag);
	}

	@Override
	public void sendAppList(final ArrayList<String> apps) {
		// The list is stored first, so a listener reacting to STATUS_ON_GET_APPLIST can read it
		// through getAppList().
		this.applistManager.setApps(apps);
		this.dispatchState(WelinkCode.STATUS_ON_GET_APPLIST, null);
	}

	 @Override
	public void updateStatus(boolean foreground, boolean visible, String packageName) {
		// Foreground and visible leaves the mode unchanged. The STATUS_AVAIL_* modes double as the
		// state codes dispatched, and a state is dispatched only when the mode changes.
		int newMod = this.displayMode;
		if (foreground && !visible) {
			newMod = WelinkCode.STATUS_AVAIL_TRUE;
		} else if (!foreground && visible) {
			newMod = WelinkCode.STATUS_AVAIL_FALSE;
		} else if (!foreground && !visible) {
			newMod = WelinkCode.STATUS_AVAIL_LIMIT;
		}

		if (newMod != this.displayMode) {
			this.displayMode = newMod;
			this.dispatchState(newMod, null);
		}

		// huController is told of every call, whether or not the mode changed.
		if (foreground) {
			this.huController.onForeground(packageName);
		} else {
			this.huController.onBackground(visible, 0, packageName);
		}
	}

	@Override
	public boolean isHuReady() {
		return this.huReady;
	}

	@Override
	public void onBluetoothReady() {
		this.dispatchState(WelinkCode.STATUS_CONNECTED, null);
		// The Bluetooth connect is attempted only when requestWeLink supplied an address, and the
		// address is upper-cased first.
		if ("".equals(this.bluetoothAddr) == false) {
			this.huApi.connectBluetooth(CommonUtils.toUpper(bluetoothAddr),
					context, platform);
		}
	}

	public String getHuWlVersion() {
		ConnectionState config = this.huController.getConnectionState();
		String wlVersion = config.getWlVersion();
		// Returns "" rather than null when the head unit has reported no version.
		if (!TextUtils.isEmpty(wlVersion)) {
			return wlVersion;
		}
		return "";
	}

	public ArrayList<String> getAppList() {
		return this.applistManager.getApps();
	}

	public void clearApps() {
		this.applistManager.removeWeChatOrigin();
	}

	public void handleActivityJson(String json) {
		if (!this.handleWeLinkMessage(json)) {
			this.mirrorController.send(json);
		}
	}

	@Override
	public void onCheckStart() {
		this.huController.checkStart();
	}

	@Override
	public void sendMessage(String json) {
		if (!this.handleWeLinkMessage(json)) {
			this.mirrorController.send(json);
		}
	}

	public void sendMsg(MsgInfo info) {
		this.msgManager.sendMsg(info);
	}

	/**
	 * The MsgInfo and app list are captured by the runnable and used 1000 ms later, after the app
	 * list has been paused.
	 */
	public void sendMsgDelayed(final MsgInfo info, final String appList) {
		// The app list is paused before the 1000 ms delayed reply; it is resumed from the
		// STATUS_MSG_REPLY/STATUS_MSG_FINISH_REPLY handling in onHuStateChanged.
		this.applistManager.pauseForWeChat();
		this.handler.postDelayed(new Runnable() {
			public void run() {
				msgManager.replyMsg(info, appList);
			}
		}, 1000);
	}

	public boolean dispatchTouch(MsgInfo info, float x, float y) {
		return this.msgManager.dispatchTouch(info, x, y);
	}

	public boolean isAccessibilityEnabled() {
		return WeChatMonitor.getInstance().isAccessibilityEnabled();
	}

	@Override
	public String getForegroundPackage() {
		return this.curActivity;
	}

	@Override
	public void startProjection() {
		this.projectionController.startProjection(null);
	}

	@Override
	public void stopProjection() {
		this.projectionController.stopProjection();
	}

	@Override
	public void onStopped() {
		this.huController.onStopped();
	}

	@Override
	public int getHuState() {
		return this.huController.getState();
	}

	@Override
	public ConnectionState getHuConfig() {
		return this.huController.getConnectionState();
	}

	@Override
	public int getHuCodecMode() {
		return this.huController.getCodecMode();
	}

	@Override
	public HostInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	@Override
	public boolean isPaused() {
		// Always reports not paused.
		return false;
	}

	@Override
	public boolean isAudioAllowed() {
		// False from an onExitWelink message until the next start().
		return !welinkExited;
	}

	@Override
	public String getPlatform() {
		return this.platform;
	}

	@Override
	public VideoConfig getCapability() {
		return this.capabilityInfo;
	}

	@Override
	public long getHuReadyTime() {
		return this.huReadyTime;
	}

	@Override
	public void onMessage(String msg) {
		// Routed the same way as head-unit data, through onHuData.
		this.onHuData(msg);
	}

	@Override
	public void onBinaryMessage(byte[] data) {
		// Every binary message is written to the single dump file.
		this.saveDump(data);
	}

	@Override
	public void onAuthApps(ArrayList<String> apps) {
		this.sendAppList(apps);
	}

	@Override
	public boolean canReportAuthResult() {
		return this.huReady;
	}

	@Override
	public boolean canReportOnConnect() {
		// True once the stored device version holds a non-empty MAC.
		return !TextUtils.isEmpty(this.displayInfo.getMac());
	}

	@Override
	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	@Override
	public long getConnectStartTime() {
		// Same value as getHuReadyTime, the time of the first onHuReady.
		return this.huReadyTime;
	}

	@Override
	public DeviceVersion getDevice() {
		return this.displayInfo;
	}

	@Override
	public ConnectionState getConnectionState() {
		return this.huController.getConnectionState();
	}

	@Override
	public void onUpdateAvailable(String path, boolean alreadyNewer) {
		// Only the path is passed on, as the state's info; the alreadyNewer flag is not used.
		this.dispatchState(WelinkCode.STATUS_LAUNCHER_UPDATE, path);
	}

	@Override
	public int getSdkVersion() {
		return CommonUtils.getSdkVersion();
	}

	@Override
	public HuController getCodecInfo() {
		// Returns the HuController itself rather than a copy of its codec data.
		return this.huController;
	}

	/**
	 * Receives every dispatched state code with its optional info, debug text from onLog, and
	 * head-unit messages that handleModuleMessage did not accept.
	 */
	static public interface WeLinkListener{

		void onStateChanged(int state, Object obj);

		void onDebugText(String text);

		void onDataReceive(String message);
	}
}
