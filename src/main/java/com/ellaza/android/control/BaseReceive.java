/*
 * Receives command broadcasts whose JSON payload is in the com.meldeza.extra.COMMAND_DATA extra,
 * parses it into a CommandInfo and dispatches on its method. startInteraction and endInteraction
 * are handled here: each sets the state on the sender from createDataSender to 1 or 2 and then
 * calls onInteractionStateChanged. Any other non-empty method goes to onCommandReceive, whose
 * behaviour subclasses supply along with the sender and the state callback.
 */
package com.ellaza.android.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.model.CommandInfo;

import org.json.JSONObject;

/**
 * 控制接口
 * 只处理两个通用方法：startInteraction，endInteraction
 */
public abstract class BaseReceive extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String extra = intent
				.getStringExtra("com.meldeza.extra.COMMAND_DATA");
		Log.e("BaseReceive", "action=" + action + ",extra=" + extra);
		// A missing or empty extra, JSON that fails to parse, or a missing method drops the
		// broadcast without any callback.
		if (!TextUtils.isEmpty(extra)) {
			CommandInfo info = parseCommand(extra);
			if(info!=null){
				String method = info.getMethod();
				if (!TextUtils.isEmpty(method)) {
					if(method.equals("startInteraction")){
						// The state is set on whatever createDataSender returns, so
						// onInteractionStateChanged sees the change only through that same sender
						// object.
						BaseDataSender dataSender = createDataSender();
						dataSender.setInteractionState(1);
						onInteractionStateChanged();
					}else if(method.equals("endInteraction")){
						BaseDataSender dataSender = createDataSender();
						dataSender.setInteractionState(2);
						onInteractionStateChanged();
					}else{
						onCommandReceive(context, info);
					}
				}
				
			}
		}
	}
	/**
	 * Keys absent from the JSON leave their fields unset, and any parse error returns null. For
	 * example, {"command":{"method":"endInteraction"}} gives an info with only method set, and a
	 * version that can't be read as an int makes the whole result null. extData is kept as the raw
	 * JSON value.
	 */
	private static CommandInfo parseCommand(String command) {
		try {
			JSONObject root = new JSONObject(command);
			CommandInfo info = new CommandInfo();
			if (root.has("moduleName")) {
				info.setModuleName(root.getString("moduleName"));
			}
			if (root.has("version")) {
				info.setVersion(root.getInt("version"));
			}
			if (root.has("platform")) {
				info.setPlatform(root.getString("platform"));
			}
			if (root.has("command")) {
				JSONObject objCmd = root.getJSONObject("command");
				if (objCmd.has("method")) {
					info.setMethod(objCmd.getString("method"));
				}
				if (objCmd.has("extData")) {
					info.setExtData(objCmd.get("extData"));
				}
			}
			return info;
		} catch (Exception e) {

		}
		return null;
	}

	public abstract Intent createIntent(Context context);
	public abstract BaseDataSender createDataSender();
	public abstract void onCommandReceive(Context context,CommandInfo command);
	public abstract void onInteractionStateChanged();
}
