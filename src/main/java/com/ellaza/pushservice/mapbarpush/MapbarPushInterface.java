/*
 * Static entry points an app calls to control the push service. Lifecycle, push-switch and tag
 * calls fetch the shared ServiceManager singleton and delegate to it. The sound and vibrate flags
 * and the push-switch query read or write the private preference file directly. init is meant to
 * run first, because the singleton keeps the Context it was first created with.
 */
package com.ellaza.pushservice.mapbarpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: MapbarPushInterface
 * @Description: 推送服务外部接口
 */
public class MapbarPushInterface {

	/**
	 * init( 推荐放在application中的onCreate中) . <br>
	 * @param context 上下文
	 */
	public static void init(Context context){
		// Returns at once; the manager does the registration and service start on a new background
		// thread.
		ServiceManager serviceManager = ServiceManager.getInstance(context);
		serviceManager.startWork();
	}
	
	/**
	 * stop( 停止推送服务)
	 */
	public static void stop(Context context){
		ServiceManager serviceManager = ServiceManager.getInstance(context);
		serviceManager.stopWork();
	}
	
	/**
	 * setDebug( 设置是否开启调试信息)
	 */
	public static void setDebug(boolean flag){
		// Process-wide static flag that gates the manager's debug logging; it is not persisted, so
		// it resets with the process.
		PushConfigs.isDebug = flag;
	}
	
	/**
	 * setPushServicePermission( 设置是否开启推送服务)
	 */
	public static void setPushServicePermission(Context context, boolean active){
		// The registration check runs on the caller's thread, and the stored switch changes only
		// once ServiceManager handles a reply whose body contains "200".
		ServiceManager serviceManager = ServiceManager.getInstance(context);
		serviceManager.setPushPermission(active);
	}
	
	/**
	 * getPushServicePermission( 查询是否开启推送服务)
	 * @param context
	 * @return 是否开启推送服务
	 */
	public static boolean getPushServicePermission(Context context){
		System.out.println("getPushServicePermission()");
		// Defaults to true, so push counts as on until a reply has saved a value under this key.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(
				PushConfigs.SETTINGS_NOTIFICATION_ENABLED, true);
	}
	
	/**
	 * setSoundPermission( 设置声音权限)
	 */
	public static void setSoundPermission(Context context, boolean active){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored when this returns; the getter below
		// defaults to true when nothing was saved.
		sharedPreferences.edit().putBoolean(
				PushConfigs.SETTINGS_SOUND_ENABLED, active).commit();
	}
	
	/**
	 * getSoundPermission( 获取声音权限)
	 * @return 是否开启声音
	 */
	public static boolean getSoundPermission(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(
				PushConfigs.SETTINGS_SOUND_ENABLED, true);
	}
	
	/**
	 * setVibratePermission( 设置震动权限)
	 */
	public static void setVibratePermission(Context context, boolean active){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(
				PushConfigs.SETTINGS_VIBRATE_ENABLED, active).commit();
	}
	
	/**
	 * getVibratePermission( 获取震动权限)
	 * @return 是否开启震动
	 */
	public static boolean getVibratePermission(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(
				PushConfigs.SETTINGS_VIBRATE_ENABLED, true);
	}
	
	/**
	 * setPushTag( 设置标签)
	 * @param context
	 * @param tag
	 */
	public static void setPushTag(Context context, String tag){
		ServiceManager serviceManager = ServiceManager.getInstance(context);
		serviceManager.setTag(tag);
	}
	
	/**
	 * deletePushTag( 删除标签)
	 */
	public static void deletePushTag(Context context, String tag){
		ServiceManager serviceManager = ServiceManager.getInstance(context);
		serviceManager.delTag(tag);
	}
	
	/**
	 * getPushTagList( 获得用户标签列表)
	 */
	public static void getPushTagList(Context context){
		// The method is void, so no tag list comes back to the caller through this call.
		ServiceManager serviceManager = ServiceManager.getInstance(context);
		serviceManager.getTags();
	}

}
