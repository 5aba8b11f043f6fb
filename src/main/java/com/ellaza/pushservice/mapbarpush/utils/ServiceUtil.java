/*
 * Helpers that ask Android system services about the push service and the device: whether a
 * service class is running and in which package, and whether a network is available. They can also
 * start or stop a service found by class name, or test whether a package owns the foreground task.
 * Each method gets a fresh manager from the given Context on every call. Apart from the log tag,
 * they share no state.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.pushservice.mapbarpush.PushConfigs;

import java.util.List;

/**
 * 说明：检查推送后台服务是否已经被开启
 * 类名：ServiceUtil
 */
public class ServiceUtil {

private static final String LOGTAG = LogUtil.makeLogTag(ServiceUtil.class);
	
	/**
	 * 说明：检查后台服务是否已经在运行
	 * @param classPath 运行的服务类所在包路径
	 * @return true 已经在运行
	 */
	public static boolean isRunningService(String classPath, Context context){
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "isRunningService()");
		}
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 100 running services are returned, so a match beyond that limit is reported
		// as not running.
		List<RunningServiceInfo> infoList = manager.getRunningServices(100);
		for (RunningServiceInfo i : infoList) {
			String name = i.service.getClassName();
			// The match is on the fully qualified class name only. The same class running in
			// another app's process also counts.
			if (name.equals(classPath)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 说明：检查后台服务是否已经在运行 返回包名
	 * @param classPath 运行的服务类所在包路径
	 * @return 返回运行的包路径 
	 */
	public static String getRunningServicePackage(String classPath, Context context){
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "getRunningServicePackage()");
		}
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> infoList = manager.getRunningServices(100);
		for (RunningServiceInfo i : infoList) {
			String name = i.service.getClassName();
			if (name.equals(classPath)) {
				// Returns the package of the first matching entry. If several apps run the same
				// class name, this may not be the caller's own package.
				return i.service.getPackageName();
			}
		}
		// Callers get an empty string, not null, when nothing matches.
		return "";
	}
	
	/**
	 * 说明：服务未开启情况下开启推送服务
	 */
	public static void startPushService(String serviceName,Context context){
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "startPushService()====" + serviceName);
		}
		try {
			// An unknown class name is only printed. No service starts, and the caller gets no
			// signal of the failure.
			Class<?> serviceClass= Class.forName(serviceName);
			Intent pushService = new Intent(context,serviceClass);
			context.startService(pushService);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 说明：停止推送服务
	 */
	public static void stopPushService(String serviceName,Context context){
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "startPushService()====" + serviceName);
		}
		try {
			Class<?> serviceClass= Class.forName(serviceName);
			Intent pushService = new Intent(context,serviceClass);
			// Stopping a service that is not running does nothing.
			context.stopService(pushService);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 说明：检查网络连接情况
	 * @return
	 * true 网络连接正常可用
	 * 
	 */
	public static boolean checkNet(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// The active network is null when there is no default network, so this yields false. A
		// network that is still connecting counts as online.
		boolean isOnline = (networkInfo != null && networkInfo.isConnectedOrConnecting());
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "checkNet() is it connected :"+isOnline);
		}
		return isOnline;
	}
	
	/**
	 * 说明：检查当前的activity是否在前台
	 * @return
	 * true 在前台
	 * 
	 */
	public static boolean checkCurrentActivity(Context context,String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns only the frontmost task. baseActivity is that task's root
		// activity, so the check is whether the given package started the foreground task.
		List<RunningTaskInfo> list = am.getRunningTasks(1);
		for (RunningTaskInfo info : list) {
			ComponentName cn = info.baseActivity;
		    String name = cn.getPackageName();
		    if (packageName.equals(name)) {
		    	return true;
			}
		}
		return false;
	}
}
