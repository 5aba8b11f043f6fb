package com.ellaza.pushservice.mapbarpush.messagehandle;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

/**
 * Base for message handlers. Subclasses share the push preferences and the notification manager.
 */
public abstract class BaseMessageHandle {
	
	public abstract void handleMessage(Intent messageIntent);
	
	private NotificationManager mNotificationManager;
	private Context mContext;
	private SharedPreferences sharedPreferences;
	
	
	public BaseMessageHandle(Context context){
		mContext = context;
		sharedPreferences =  mContext.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}
	protected SharedPreferences getSharedPreferences(){
		return sharedPreferences;
	}
	
	protected NotificationManager getNotificationManager(){
		return mNotificationManager;
	}

	
	/**
	 * 获取默认跳转的intent
	 * @return
	 */
	public PendingIntent getDefalutIntent(int flags){
		// Request code 1 and an empty Intent give every call the same PendingIntent identity. The
		// flags decide whether an existing one is reused, updated or replaced.
		return PendingIntent.getActivity(mContext, 1, new Intent(), flags);
	}
	
	 /**
     * 获取notification的图标
     * @return
     */
    public int getNotificationIcon() {
    	ApplicationInfo applicationInfo = mContext.getApplicationInfo();
    	// The host app's own icon is used as the small icon.
    	return applicationInfo.icon;
    }
    
	
	/**
	 * Get a boolean value indicating whether we should display notification
	 * alerts for new messages in the app.
	 */
	protected boolean isNotificationEnabled() {
		// The notification switches default to on while the preference is unset.
		return sharedPreferences.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
	}

	/**
	 * Get a boolean value indicating whether we should play the sound indicator
	 * for notifications.
	 */
	protected boolean isNotificationSoundEnabled() {
		return sharedPreferences.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	/**
	 * Get a boolean value indicating whether we should vibrate for
	 * notifications.
	 */
	protected boolean isNotificationVibrateEnabled() {
		return sharedPreferences.getBoolean("SETTINGS_VIBRATE_ENABLED",true);
	}
	
	
	
}
