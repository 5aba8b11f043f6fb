/*
 * Listens to call-related broadcasts and, when the phone becomes idle while
 * MainApplication.isGetDPBroad is set, starts a 3.5-second one-shot timer. The timer thread posts
 * an empty Message to timerhandler, which calls welinkCancelLimit(0,1), clears isGetDPBroad and
 * tears the timer down. The timer fields are held on this receiver instance.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ellaza.meldeza.launcher.MainApplication;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneReceiver  extends BroadcastReceiver{
	
	private Timer Chaoshitimer = null;
	private Mytimertask timertask;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Outgoing-call broadcasts are ignored; only other actions go on to check the call state.
		if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) { 
			try {
				MainApplication mMain  = MainApplication.getInstance();
				TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tManager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					    if (mMain!= null&&MainApplication.isGetDPBroad) {
					    	// Any pending timer is cancelled first, so repeated idle events
					    	// restart the 3.5 s delay instead of stacking.
					    	if (Chaoshitimer != null) {
								StopTimer();
							}
							Chaoshitimer = new Timer();
							timertask = new Mytimertask();
							//延迟3.5秒执行
							Chaoshitimer.schedule(timertask, 3500);
						}
					break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Does nothing when no timer is pending. Nulling the fields lets the next idle event see that
	 * no timer exists.
	 */
	public void StopTimer(){
		if (Chaoshitimer != null) {
            Chaoshitimer.cancel();  
            Chaoshitimer = null;  
        }  
        if (timertask != null) {  
            timertask.cancel();  
        	timertask = null;  
        }
	}
	
	class Mytimertask extends TimerTask{

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the work is handed to the Handler and
			// runs on that Handler's thread.
			Message message = new Message();
			timerhandler.sendMessage(message);
		}
	}
	Handler  timerhandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainApplication mMain  = MainApplication.getInstance();
			if (mMain != null) {
				mMain.welinkCancelLimit(0,1);
				// Once the flag is cleared, later idle states start no timer until the flag is set
				// true again.
				MainApplication.getInstance().isGetDPBroad = false;
			}
			StopTimer();
		};
	};

}
