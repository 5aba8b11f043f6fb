/*
 * Listens for sound-command broadcasts whose extra carries JSON, and acts only on commands
 * addressed to the MeldeZa module. Each such command's method name goes to KuwoMusicController
 * first. naviPlaySoundBegin and naviPlaySoundEnd then also set or clear the application's
 * isSendBroadToNews flag and lower or raise voice output through AitalkManager.
 */
package com.ellaza.meldeza.launcher.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.control.KuwoMusicController;
import com.ellaza.meldeza.launcher.service.AitalkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles navigation voice-command broadcasts for the MeldeZa module only.
 */
public class SoundReceiver extends BroadcastReceiver {
	private static Activity mAct;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is dereferenced directly, so an intent without an action throws
		// NullPointerException; an intent without extras fails the same way on the next line.
		if (action.equals("com.meldeza.action.SOUND_COMMAND_SEND")) {
			String commandData = intent.getExtras().getString("com.meldeza.extra.COMMAND_DATA");
			try {
				// Malformed JSON or a missing moduleName, command or method key raises
				// JSONException, which is caught and logged before any state changes.
				JSONObject jobj = new JSONObject(commandData);
				String moduleName = jobj.getString("moduleName");
				if ("MeldeZa".equals(moduleName)) {
					JSONObject command = jobj.getJSONObject("command");
					String method = command.getString("method");
					KuwoMusicController.receiveLogic(method);
					MainApplication app =  MainApplication.getInstance();
					if ("naviPlaySoundBegin".equals(method)) {
						if(app != null){
							app.isSendBroadToNews = true ;
						}
						// The voice level is lowered even when no application instance exists to
						// carry the flag.
						AitalkManager.getAitalkManager().setLowVoice();
					} else if ("naviPlaySoundEnd".equals(method)) {
						if(app != null){
							app.isSendBroadToNews = false ;
						}
						AitalkManager.getAitalkManager().setHeighVoice();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setActivity(Activity act) {
		mAct = act;
	}
}
