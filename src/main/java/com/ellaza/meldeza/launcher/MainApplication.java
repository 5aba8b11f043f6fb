/*
 * Sets up process-wide services when the process starts: image loading, the sound manager,
 * preferences and the crash handler. It then publishes itself through a static instance, so
 * getInstance and getSharedPreferenced return null until onCreate has run. Every command is a JSON
 * envelope with moduleName, a version key, platform and a command object holding method and
 * extData. A phone number arriving through onReceive is kept in static fields and sent at once:
 * SendPhoneNumberToSV wraps it with toPhoneWelink and hands it to WLMuManager.sendData. Some
 * status methods call KuwoMusicController.receiveLogic before they broadcast, so that controller
 * sees the event before any receiver of the broadcast does.
 */
package com.ellaza.meldeza.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ellaza.android.sound.MSoundManager;
import com.ellaza.android.sound.OnSoundStateListener;
import com.ellaza.meldeza.launcher.control.KuwoMusicController;
import com.ellaza.meldeza.launcher.util.MyPreferenceManager;
import com.ellaza.meldeza.launcher.view.SettingVehicalPage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application singleton for the launcher. It keeps process-wide static state and builds two kinds
 * of JSON command strings. "WeLink" messages go to WLMuManager or are returned to the caller.
 * "MeldeZa" status messages are sent as local broadcasts.
 */
public class MainApplication extends Application implements
		OnSoundStateListener {
	/**
	 * Written only by onReceive. This becomes null when the incoming intent lacks the "telephone"
	 * extra.
	 */
	public static String telephoneNumber = "";
	/**
	 * Holds the "dpPackName" extra from the last onReceive, and is null if that extra was absent.
	 */
	public static String fromPackageName = "";
	public static boolean isSendBroadToNews = false;
	/**
	 * Set to true by onReceive and never reset in this class, so it only records that at least one
	 * such intent arrived since the process started.
	 */
	public static boolean isGetDPBroad = false;
	public boolean isConnect = false;
	private MSoundManager mSoundManager;
	/**
	 * Assigned in onCreate, which lets code holding no Context reach this application and its
	 * command builders.
	 */
	private static MainApplication instance;

	/**
	 * Static handle to the private "userinfo" preferences file, opened once in onCreate.
	 */
	private static SharedPreferences mSharedPreferences;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Static flag on another class, cleared each time the process starts.
		SettingVehicalPage.onlySave = false;
		// ImageLoader must be initialised before any image request is made, so this runs first.
		initImageLoader(getApplicationContext());
		instance = this;
		mSoundManager = MSoundManager.getInstance(this);
		// Registers this object as the sound manager's OnSoundStateListener. The callback it
		// implements, playSoundCallBack, has an empty body.
		mSoundManager.setOnSoundStateListener(this);
		MyPreferenceManager.init(this);
		mSharedPreferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		CrashHandler.getInstance().init(this);
	}

	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY is 5, so image loading threads run at priority 3, below normal
		// work.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps only one decoded size per image URI in the memory cache, instead of one entry for
		// each requested size.
		config.denyCacheImageMultipleSizesInMemory();
		// Disk cache file names are the MD5 hash of the image URI, so arbitrary URLs map to safe,
		// fixed-length file names.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// LIFO means the most recently queued image request is served first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}

	public static SharedPreferences getSharedPreferenced() {
		return mSharedPreferences;
	}

	public void playSound(String text) {
	}

	private void playSound(final byte[] buffer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSoundManager.play(buffer);
			}
		}).start();
	}

	@Override
	public void playSoundCallBack() {

	}

	

	/**
	 * Builds an "onExitWelink" command with an empty extData object and returns it unsent. The
	 * result has the form
	 * {"moduleName":"WeLink","version":0,"platform":"android|ios|ce","command":{"method":"onExitWelink","extData":{}}}.
	 * On a JSONException it returns an empty string.
	 */
	public String toExitWelink() {

		String jsonString = "";
		JSONObject object2Send = new JSONObject();
		try {
			object2Send.put("moduleName", "WeLink");
			object2Send.put("version", 0);
			object2Send.put("platform", "android|ios|ce");
			JSONObject extComd = new JSONObject();
			extComd.put("method", "onExitWelink");
			JSONObject extData = new JSONObject();

			extComd.put("extData", extData);
			object2Send.put("command", extComd);

			jsonString = object2Send.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Takes an intent passed in by the caller; the method itself is not registered as a receiver.
	 * If "telephone" is missing, phone is null, and JSONObject.put with a null value removes the
	 * key, so extData goes out as {}.
	 */
	public void onReceive(Intent intent) {
		isGetDPBroad = true;
		telephoneNumber = intent.getStringExtra("telephone");
		fromPackageName = intent.getStringExtra("dpPackName");
		SendPhoneNumberToSV(telephoneNumber);
	}
	
	/**
	 * Sends "btError" in the MeldeZa envelope. The message goes out as a broadcast through
	 * sendBroadcastWelinkStatus, not through WLMuManager.
	 */
	public void sendBTErrorToDianping(){
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "btError");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getFromPackageName() {
		return fromPackageName;
	}

	/**
	 * Builds the message through the static instance, which is this same object once onCreate has
	 * run. If building fails, the empty string returned by toPhoneWelink is still passed to
	 * sendData.
	 */
	public void SendPhoneNumberToSV(String phone) {
		WLMuManager
				.getInstance(this)
				.sendData(MainApplication.getInstance().toPhoneWelink(phone));
	}

	/**
	 * Puts the number under extData.number with method "dialup". For "12345" the command part is
	 * {"method":"dialup","extData":{"number":"12345"}}.
	 */
	public String toPhoneWelink(String phone) {
		String jsonString = "";
		JSONObject object2Send = new JSONObject();
		try {
			object2Send.put("moduleName", "WeLink");
			object2Send.put("version", 0);
			object2Send.put("platform", "android|ios|ce");
			JSONObject extComd = new JSONObject();
			extComd.put("method", "dialup");
			JSONObject extData_DialUp = new JSONObject();
			extData_DialUp.put("number", phone);
			extComd.put("extData", extData_DialUp);
			object2Send.put("command", extComd);
			jsonString = object2Send.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Maps true to extData.cmd "unlock" and false to "lock" under method "LockScreen". It returns
	 * the string without sending it, or an empty string on failure.
	 */
	public String toScreenStatus(boolean bNormal) {
		JSONObject object2Send = new JSONObject();
		try {
			object2Send.put("moduleName", "WeLink");
			object2Send.put("version", 0);
			object2Send.put("platform", "android|ios|ce");
			JSONObject extComd = new JSONObject();
			extComd.put("method", "LockScreen");
			JSONObject extData = new JSONObject();
			if (bNormal) {
				extData.put("cmd", "unlock");
			} else {
				extData.put("cmd", "lock");
			}
			extComd.put("extData", extData);
			object2Send.put("command", extComd);
			return object2Send.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String toHideWelink() {
		JSONObject object2Send = new JSONObject();
		// This notification runs before the JSON is built, so KuwoMusicController is told
		// "hideWelink" even if building fails. Calling welinkStatusHide does not notify it.
		KuwoMusicController.receiveLogic("hideWelink");

		String jsonString = "";
		try {
			object2Send.put("moduleName", "WeLink");
			object2Send.put("version", 0);
			object2Send.put("platform", "android|ios|ce");
			JSONObject extComd = new JSONObject();
			extComd.put("method", "HideWelink");
			JSONObject extData = new JSONObject();
			// 0表示隐藏welink
			extData.put("cmd", 0);
			extComd.put("extData", extData);
			object2Send.put("command", extComd);
			jsonString = object2Send.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Returns a "TipsOperOnMobile" command with empty extData for the caller to send. Nothing is
	 * sent here.
	 */
	public String toTipsOnMobile() {
		JSONObject object2Send = new JSONObject();
		String jsonString = "";
		try {
			object2Send.put("moduleName", "WeLink");
			object2Send.put("version", 0);
			object2Send.put("platform", "android|ios|ce");
			JSONObject extComd = new JSONObject();
			extComd.put("method", "TipsOperOnMobile");
			JSONObject extData = new JSONObject();
			extComd.put("extData", extData);
			object2Send.put("command", extComd);
			jsonString = object2Send.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * MeldeZa-envelope status broadcast. The into, exit, power-on and power-off variants also
	 * notify KuwoMusicController. Connect, stop, hide and back do not.
	 */
	public void welinkStatusConnect() {
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "connectWelink");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void welinkStatusInto() {
		// The controller is notified before the try block, so it is notified even when the
		// broadcast cannot be built.
		KuwoMusicController.receiveLogic("intoWelink");
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "intoWelink");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void welinkStatusStop() {
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "stopWelink");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void welinkStatusHide() {
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "hideWelink");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void welinkStatusExit() {
		try {
			// Here the controller call is the first statement inside the try, so it still runs
			// before any JSON is built.
			KuwoMusicController.receiveLogic("exitWelink");
			JSONObject jComd = new JSONObject();
			jComd.put("method", "exitWelink");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The command broadcast is "backWelink", not "exitWelink", and KuwoMusicController is not
	 * notified.
	 */
	public void welinkStatusExitCommand() {
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "backWelink");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void welinkStatusPowerOn() {
		try {
			KuwoMusicController.receiveLogic("welinkPowerOn");
			JSONObject jComd = new JSONObject();
			jComd.put("method", "welinkPowerOn");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void welinkStatusPowerOff() {
		try {
			KuwoMusicController.receiveLogic("welinkPowerOff");
			JSONObject jComd = new JSONObject();
			jComd.put("method", "welinkPowerOff");
			jComd.put("extData", new JSONObject());
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "MeldeZa");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			sendBroadcastWelinkStatus(jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent straight to WLMuManager instead of being broadcast. extData carries both arguments:
	 * type 1 with cmd 0 gives {"cmd":0,"type":1}.
	 */
	public void welinkCancelLimit(int type, int cmd) {
		try {
			JSONObject jComd = new JSONObject();
			jComd.put("method", "CancelLimit");
			JSONObject exbody = new JSONObject();
			exbody.put("cmd", cmd);
			exbody.put("type", type);
			jComd.put("extData", exbody);
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("moduleName", "WeLink");
			jsonobj.put("verison", 0);
			jsonobj.put("platform", "android/ios");
			jsonobj.put("command", jComd);
			WLMuManager.getInstance(MainApplication.this).sendData(
					jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends "UpperUnlimit" with extData {"cmd":cmd} straight to WLMuManager, using the same
	 * envelope keys as the to* builders.
	 */
	public void welinkUpperUnlimit(int cmd) {
		JSONObject object2Send = new JSONObject();
		try {
			object2Send.put("moduleName", "WeLink");
			object2Send.put("version", 0);
			object2Send.put("platform", "android|ios|ce");
			JSONObject objCommand = new JSONObject();
			objCommand.put("method", "UpperUnlimit");
			JSONObject objextData = new JSONObject();
			objextData.put("cmd", cmd);
			objCommand.put("extData", objextData);
			object2Send.put("command", objCommand);
			WLMuManager.getInstance(MainApplication.this).sendData(
					object2Send.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every MeldeZa status message leaves through this method. A receiver must register for action
	 * "com.meldeza.action.OS_COMMAND_SEND" and read the JSON from the
	 * "com.meldeza.extra.LAUNCHER.welinkStatus" string extra.
	 */
	private void sendBroadcastWelinkStatus(String jsonStr) {

		Context context = getApplicationContext();
		// The intent names no component, so any receiver registered for the action can receive it.
		Intent broadcast = new Intent();
		broadcast.setAction("com.meldeza.action.OS_COMMAND_SEND");
		broadcast.putExtra("com.meldeza.extra.LAUNCHER.welinkStatus", jsonStr);
		// Uses the application context, so the broadcast does not depend on any activity being
		// alive.
		context.sendBroadcast(broadcast);

	}

}
