/*
 * Reports the outcome of a tag or permission request by sending a broadcast with the action
 * com.ellaza.android.pushservice.action.CALLBACK. Callers pass one of the code constants below as
 * command, and receivers read it back from the REQUEST_CODE extra.
 */
package com.ellaza.pushservice.mapbarpush.messageback;

import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

/**
 * 发送网络请求 后的回调
 *
 */
public class HttpCallbackFactory {

	public static final int SET_PERMISSION_CODE = 0;//用于设置权限的回调
	public static final int SET_TAG_CODE = 1;//用于设置标签的回调
	public static final int DEL_TAG_CODE = 2;//用于删除标签的回调
	public static final int GET_TAGS_CODE = 3;//用于设取标签列表的回调
	private static final String LOGTAG = LogUtil.makeLogTag(HttpCallbackFactory.class);

	/**
	 * 创建网络请求后的回调
	 *@param context
	 *@param command 指令类型
	 *@param apikey 当前应用的apikey
	 *@param tagid 标签id
	 *@param responseCode 返回码
	 *@param result 返回结果
	 */
	public static void createCallbackBroadcast(Context context, int command, String apikey, String tagid, int responseCode, String result){
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "createCallbackBroadcast()command="+ command + ";apikey="+ apikey + ";tagid="+ tagid + ";responseCode="+ responseCode + ";result="+ result);
		}
		// No component or package is set, so every receiver registered for this action gets it;
		// tagid travels under the key name and the result string under RESULT_STR.
		Intent callbackBroadcast = new Intent();
		callbackBroadcast.putExtra("apiKey",apikey);
		callbackBroadcast.putExtra("RESPONSE_CODE", responseCode);
		callbackBroadcast.putExtra("REQUEST_CODE", command);
		callbackBroadcast.putExtra("name", tagid);
		callbackBroadcast.putExtra("RESULT_STR", result);
		callbackBroadcast.setAction("com.ellaza.android.pushservice.action.CALLBACK");
		context.sendBroadcast(callbackBroadcast);
	}
}
