/*
 * Turns a JSON command carried in a broadcast extra into a CommandInfo and dispatches its method
 * to MainApplication. Dispatch happens only while a fixed launcher package is the top activity of
 * one of the recent running tasks. "UpperUnlimit" and "CancelLimit" are the only methods acted on;
 * empty extras, parse failures and other methods are ignored.
 */
package com.ellaza.meldeza.launcher.provider;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.MainApplication;

import java.util.List;

import org.json.JSONObject;

public class MusicReceiver extends BroadcastReceiver{

	/**
	 * Upper bound on how many running tasks checkRunningActivity inspects.
	 */
	private static int MaxValue = 20;
	@Override
	public void onReceive(Context context, Intent intent) {
		String extra = intent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
		
		if (!TextUtils.isEmpty(extra)) {  
			CommandInfo commandInfo = parseCommandInfo(extra);
			if (commandInfo != null) {
				 String method = commandInfo.getMethod();
				if (!TextUtils.isEmpty(method)) {
					String packageName = "com.meldeza.welink.gw.launcher";
					// This brace-less if guards the whole if/else-if chain below, so neither call
					// runs unless the package is on top.
					if(checkRunningActivity(context, packageName))
					if (method.equals("UpperUnlimit")) {
						MainApplication.getInstance().welinkUpperUnlimit(1);
					} else if (method.equals("CancelLimit")) {
						MainApplication.getInstance().welinkCancelLimit(1,3);
					}
				}
			}
			 
		}
	}
	
	/**
	 * 功能说明: 从Json串中解析CommandInfo对象
	 * @param commandData 接收的广播数据
	 * @return 对应的CommandInfo对象 */
	private static CommandInfo parseCommandInfo(String commandData) {
		// Returns null when the string is not valid JSON. Missing keys just leave fields unset.
		// json is reassigned to the inner "command" object, and extData is kept as the raw JSON
		// value.
		CommandInfo info = null;
		try {
			JSONObject json = new JSONObject(commandData);
			info = new CommandInfo();
			if(json.has("moduleName")){
				info.setModuleName(json.getString("moduleName"));
			}
			if(json.has("version")){
				info.setVersion(json.getInt("version"));
			}
			if(json.has("platform")){
				info.setPlatform(json.getString("platform"));
			}
			if(json.has("command")){
				json = json.getJSONObject("command");
				if(json.has("method")){
					info.setMethod(json.getString("method"));
				}
				if(json.has("extData")){
					info.setExtData(json.get("extData"));
				}
			}
		} catch (Exception e) {
			info = null;
		}

		return info;
	}
	
	// 判断指定包名的应用是否为某个运行任务的栈顶，是则返回true 否则返回false
	private boolean checkRunningActivity(Context context, String packageName){
				
			ActivityManager am = (ActivityManager) context
						.getApplicationContext()
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the 20 most recent tasks are checked, comparing each task's top activity
				// package with the given name.
				List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(MaxValue);
				for (ActivityManager.RunningTaskInfo info : list) {
					if (info.topActivity.getPackageName().equals(packageName)) 
						return true;	
				}
		return false;
	}

}
