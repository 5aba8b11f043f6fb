/*
 * Keeps one process-wide instance that registers the app locally and drives the push services and
 * the server requests. The first call to startWork, stopWork or any server method runs
 * checkRegister, which collects the API key, device id and device description, saves them to the
 * shared preference file and records the app in the local database. The isRegister flag then makes
 * later calls skip that step. startWork and stopWork start, re-bind or stop the push services from
 * a background thread, while the permission and tag methods send HTTP requests carrying the stored
 * deviceId and apiKey.
 */
package com.ellaza.pushservice.mapbarpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.db.AppSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoProvider;
import com.ellaza.pushservice.mapbarpush.provider.MapbarPushHttpProvider;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.io.File;

/**
 * @ClassName: ServiceManager
 * @Description: 服务管理类
 */
public class ServiceManager {
	
	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);
	

	private SharedPreferences sharedPreferences;
	private Context mContext;
	private static ServiceManager instance;
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; every later Context
	 * argument is ignored.
	 */
	public static synchronized ServiceManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new ServiceManager(ctx);
		}
		return instance;
	}
	
	/**
	 * 构造函数(用户自定义信息)
	 * @param ctx
	 */
	public ServiceManager(Context ctx) {
		this.mContext = ctx;
		sharedPreferences = ctx.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// With the default Object.toString form "Class@hash", this keeps the class name, e.g.
		// "com.app.MyApp@1a2b" gives "com.app.MyApp"; a toString without "@" makes indexOf return
		// -1 and substring throw.
		String whatActivity = ctx.toString().substring(0,
				ctx.toString().indexOf("@"));
		sharedPreferences.edit().putString(PushConfigs.WHAT_ACTIVITY_NAME,
				whatActivity).commit();
	}

	/**
	 * startWork( 开启推送服务前处理准备工作)
	 */
	public void startWork() {
		// Runs on a new thread so the caller (often Application.onCreate) is not blocked by
		// preference, database and service work.
		new Thread() {
			@Override
			public void run() {
				if(PushConfigs.isDebug){
					LogUtil.i(LOGTAG, "startWork()");
				}
				File file = new File(mContext.getFilesDir(), "/mnt/sdcard/mapbar/wedrivemessage.db");
				if (file == null || file.exists() == false) {
					// 数据库不存在时创建
					AppSQLiteHelper.getInstance(mContext);

				}

				boolean isRegister = checkRegister();

				startService(isRegister);
			}
		}.start();

	}

	/**
	 * stopWork( 停止服务)
	 */
	public void stopWork() {
		new Thread() {
			@Override
			public void run() {
				if(PushConfigs.isDebug){
					LogUtil.i(LOGTAG, "stopWork()");
				}
				boolean isRegister = checkRegister();

				stopService(isRegister);
			}
		}.start();
	}

	/**
	 * checkRegister( 判断是否注册以及应用信息操作)
	 * @return 是否已注册
	 */
	private boolean checkRegister() {
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "checkRegister()");
		}
		// Once this flag is true, stored ids are reused and device info is not gathered again.
		boolean isRegister = sharedPreferences.getBoolean("isRegister", false);
		LogUtil.i(LOGTAG, "checkRegister() is " + isRegister);
		if (!isRegister) {
			DeviceInfoProvider provider = new DeviceInfoProvider(mContext);
			String apiKey = provider.getApiKey();
			String deviceId = provider.getDeviceID();
			LogUtil.v(LOGTAG, "应用的apiKey====" + apiKey);
			String packageName = mContext.getPackageName();
			String versionCode = provider.getVersionCode();
			String deviceName = provider.collectDeviceInfo();
			LogUtil.v(LOGTAG, "collectDeviceInfo=" + deviceName);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("apiKey", apiKey);
			editor.putString("deviceId", deviceId);
			editor.putString("deviceName", deviceName);
			// The flag is committed in the same edit as the ids, so a later read of
			// isRegister=true always finds apiKey and deviceId written.
			editor.putBoolean("isRegister", true);
			editor.commit();

			saveAppInfo(deviceId, apiKey, packageName, versionCode);
		}
		// Returns true on every path, so callers' registered branches always run.
		return true;
	}
	
	/**
	 * saveAppInfo( 操作注册推送服务时在本地保存APP的信息)
	 */
	private void saveAppInfo(String deviceId, String apiKey, String packageName, String versionCode) {
		PushAppDao myAppDao = PushAppDao.getInstance(mContext);
		int result = myAppDao.queryByApp(apiKey);
		// queryByApp result 0 inserts a new row and 1 updates the existing one; any other result
		// leaves the table unchanged.
		if (result == 0) {
			myAppDao.insertAppinfo(deviceId, apiKey, packageName, versionCode,
					1);
		}
		if (result == 1) {
			myAppDao.updateAppInfo(apiKey, "", versionCode, 1, false);
		}
	}

	/**
	 * startService( 开启服务)
	 */
	private void startService(boolean register) {
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "startService() is it regist :" + register);
		}
		// 指定的API保存成功后再开启推送服务
		if (register) {
			// 是否正在运行推送服务
			boolean runService = ServiceUtil.isRunningService(
					PushConfigs.PUSH_SERVICE_NAME, mContext);
			if(PushConfigs.isDebug){
				LogUtil.d(LOGTAG, "runningService===" + runService);
			}
			// A new service is started only when none is running; otherwise the ONBIND broadcast
			// below goes to the running one instead of starting a second.
			if (!runService) {
				ServiceUtil.startPushService(PushConfigs.PUSH_SERVICE_NAME,
						mContext);
			} else {
				Intent binding = new Intent();
				binding.setAction("com.ellaza.android.pushservice.action.ONBIND");
				mContext.sendBroadcast(binding);
			}
		}

	}
	
	/**
	 * stopService( 结束服务)
	 */
	private void stopService(boolean register) {
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "startService() is it regist :" + register);
		}
		// 已注册时才停止推送服务
		if (register) {
			// 是否正在运行推送服务
			boolean runService = ServiceUtil.isRunningService(
					PushConfigs.PUSH_SERVICE_NAME, mContext);
			if(PushConfigs.isDebug){
				LogUtil.d(LOGTAG, "runningService===" + runService);
			}
			// Both the push service and the daemon service are stopped, and only when the push
			// service is found running.
			if (runService) {
				ServiceUtil.stopPushService(PushConfigs.PUSH_SERVICE_NAME, mContext);
				ServiceUtil.stopPushService(PushConfigs.PUSH_DAEMON_SERVICE_NAME, mContext);
			} 
		}
	}

	/**
	 * 网络请求回调
	 */
	private MapbarPushHttpProvider.OnHttpProviderListener mOnHttpProviderListener = new MapbarPushHttpProvider.OnHttpProviderListener() {
		
		@Override
		public void onPushHttpResponse(String apiKey, int tag, int errorCode,
				String body) {
			if(errorCode == 200){
				switch (tag) {
				default:
					break;
				}
			}
		}
	};

	/**
	 * setPushPermission( 设置是否开启推送服务)
	 * @param active  
	 */
	public void setPushPermission(final boolean active){
		if(PushConfigs.isDebug){
			LogUtil.i(LOGTAG, "setPushPermission()");
		}
		boolean isRegister = checkRegister();
		if(isRegister){
			// Defaults to "" if the keys are absent, though checkRegister has just written them on
			// first use.
			final String deviceId = sharedPreferences.getString("deviceId", "");
			final String apiKey = sharedPreferences.getString("apiKey", "");
			//发送请求
			MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(mContext);
			httpProvider.setPushPermission(deviceId, apiKey, active);
			// The listener is set after the request call; the switch is saved only on a response
			// whose body contains "200".
			httpProvider.setOnHttpProviderListener(new MapbarPushHttpProvider.OnHttpProviderListener() {
				
				@Override
				public void onPushHttpResponse(String apiKey, int tag, int errorCode,
						String body) {
					if(body.contains("200")){
						//成功后保存推送开关状态
						sharedPreferences.edit().putBoolean(
								PushConfigs.SETTINGS_NOTIFICATION_ENABLED, active).commit();
					}
				}
			});
			
		}
	}

	/**
	 * setTag( 设置标签)
	 * @param tagid  
	 */
	public void setTag(String tagid) {
		if(PushConfigs.isDebug){
			LogUtil.i(LOGTAG, "setTag()");
		}
		boolean isRegister = checkRegister();
		// Empty or null tag ids are dropped without any request; delTag applies the same guard.
		if (isRegister && !TextUtils.isEmpty(tagid)) {
			final String deviceId = sharedPreferences.getString("deviceId", "");
			final String apiKey = sharedPreferences.getString("apiKey", "");
			MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(
					mContext);
			httpProvider.setTag(deviceId, apiKey, tagid);
		}
	}

	/**
	 * delTag( 删除标签)
	 */
	public void delTag(String tagid) {
		if(PushConfigs.isDebug){
			LogUtil.i(LOGTAG, "delTag()");
		}
		boolean isRegister = checkRegister();
		if (isRegister && !TextUtils.isEmpty(tagid)) {
			final String deviceId = sharedPreferences.getString("deviceId", "");
			final String apiKey = sharedPreferences.getString("apiKey", "");
			MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(
					mContext);
			httpProvider.delTag(deviceId, apiKey, tagid);
		}
	}

	/**
	 * getTags( 获取用户标签)
	 */
	public void getTags() {
		if(PushConfigs.isDebug){
			LogUtil.i(LOGTAG, "getTags()");
		}
		// No argument to validate, so only the registration check gates this request.
		boolean isRegister = checkRegister();
		if (isRegister) {
			final String deviceId = sharedPreferences.getString("deviceId", "");
			final String apiKey = sharedPreferences.getString("apiKey", "");
			MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(
					mContext);
			httpProvider.getTags(deviceId, apiKey);
		}
	}
}
