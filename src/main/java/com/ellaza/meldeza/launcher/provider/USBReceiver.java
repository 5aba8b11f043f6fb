/*
 * Reacts to USB and power broadcasts for a phone link, using the activity registered through
 * setActivity, which must be a MainActivity for the casts to succeed. Nothing happens until
 * MainApplication has an instance. A USB state change with adb off prompts the user by voice, a
 * power loss while connected tears the link down, and an accessory detach only clears the
 * connected flag.
 */
package com.ellaza.meldeza.launcher.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.meldeza.android.welink.muapi.WLMuManager;

public class USBReceiver extends BroadcastReceiver {
	private static Activity mAct;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isAdbOpen = false;
		MainApplication app =MainApplication.getInstance();
		if(app == null){
			return ;
		}
		if(intent.getAction().equals("android.hardware.usb.action.USB_STATE")){
			if(mAct != null && !mAct.isFinishing()){
				// ADB_ENABLED defaults to 0 when unset, so a missing setting counts as disabled
				// and triggers the spoken request to turn on USB debugging.
				isAdbOpen = Settings.Secure.getInt(mAct.getContentResolver(),Settings.Secure.ADB_ENABLED,0) > 0;
				if(!isAdbOpen){
					((MainActivity)mAct).playtext("请在手机上打开USB调试模式",null,1,null);		
				}			
			}
		}else if(intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")){
			if(app.isConnect){
				// Cleared before teardown, so a repeated power-disconnect broadcast skips this
				// block. The flag stays false even when no live activity is available and teardown
				// is skipped.
				app.isConnect = false;
				// Any exception during teardown is swallowed, so once one step fails the later
				// steps are silently skipped.
				try{
					if(mAct != null && !mAct.isFinishing()){
						((MainActivity)mAct).closeWarnPage();
						((MainActivity)mAct).exitUnexpected();
						WLMuManager.getInstance(context).stopWeLink();
						MainApplication.getInstance().welinkStatusStop();
					}
				}catch(Exception e){
					
				}
			}
		}else if(intent.getAction().equals("android.hardware.usb.action.USB_ACCESSORY_DETACHED")){
			app.isConnect = false;
			try{
				if(mAct != null && !mAct.isFinishing()){
				}
			}catch(Exception e){
				
			}				
		}
		
	}
	
	public static void setActivity(Activity act) {
		mAct = act;
	}
}
