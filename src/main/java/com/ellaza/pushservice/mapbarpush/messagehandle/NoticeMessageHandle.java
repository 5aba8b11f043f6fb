/*
 * Turns a received notice message into a system notification. handleMessage reads the MessageBean
 * extra, and showNotification builds the notification, choosing sound and vibration from both the
 * user's switches and the message's flags. Tapping it sends a one-shot broadcast carrying the
 * message and an Intent for the activity named in preferences, rather than opening that activity
 * directly.
 */
package com.ellaza.pushservice.mapbarpush.messagehandle;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.util.Random;

/*
 * 通知消息的处理
 * 
 */
public class NoticeMessageHandle extends BaseMessageHandle {

	private NotificationManager notificationManager;
	private Context mContext;
	private SharedPreferences sharedPreferences;
	/**
	 * Seeded once per class load; each value it gives serves as both the PendingIntent request
	 * code and the notification id.
	 */
	private static final Random random = new Random(System
			.currentTimeMillis());
	private static final String LOGTAG = LogUtil
			.makeLogTag(NoticeMessageHandle.class);

	public NoticeMessageHandle(Context context) {
		super(context);
		mContext = context;
		sharedPreferences = getSharedPreferences();
		notificationManager = getNotificationManager();
	}

	@Override
	public void handleMessage(Intent messageIntent) {
		MessageBean messageBean = (MessageBean) messageIntent.getSerializableExtra("messageBean");
		showNotification(messageBean);
	}

	/**
	 * 显示通知
	 * 
	 * @param messageBean
	 */
	@SuppressLint("NewApi")
	private void showNotification(MessageBean messageBean) {
		// When the master switch is off, nothing is built and only a warning is logged.
		if (isNotificationEnabled()) {
			Notification.Builder builder = new Notification.Builder(mContext);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(getNotificationIcon());
			builder.setContentTitle(messageBean.getTitle());
			builder.setContentText(messageBean.getContent());
			builder.setTicker(messageBean.getTitle());
			// A clearable flag of 1 only raises the priority; auto-cancel is set for every notice.
			if (messageBean.getClearable() == 1) {// 是否允许清除
				builder.setPriority(Notification.PRIORITY_HIGH);
			} else {
				builder.setPriority(Notification.PRIORITY_DEFAULT);
			}
			builder.setAutoCancel(true);
			builder.setOngoing(false);
			int shakeable = messageBean.getShakeable();
			int bellable = messageBean.getBellable();
			// The message's own flags decide within the switches that are on. If neither flag is
			// 1, no defaults are set.
			if(isNotificationSoundEnabled() && isNotificationVibrateEnabled()){
				// Example: with both switches on, shakeable 1 and bellable 0 gives DEFAULT_VIBRATE
				// only.
				if (shakeable == 1 && bellable == 1) {
					// 1：震动；0：不震动
					builder.setDefaults(Notification.DEFAULT_ALL);// 开启震动和铃声
				} else if (shakeable == 1) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				} else if (bellable == 1) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
			}else{
				// Here at most one switch is on, so at most one of these two setDefaults calls
				// runs and neither overwrites the other.
				if(isNotificationSoundEnabled() && bellable == 1){
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				if(isNotificationVibrateEnabled() && shakeable == 1){
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				}
			}
			
			try{
				String activityName = sharedPreferences.getString(PushConfigs.WHAT_ACTIVITY_NAME, "");
				// If the stored activity name does not resolve to a class, ClassNotFoundException
				// is caught and the notification is not posted.
				Class<?> cls = Class.forName(activityName);
			    Intent realIntent = new Intent(mContext,cls);
			    realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    
				//点击事件重新处理
			    Intent realActionIntent = new Intent();
			    realActionIntent.putExtra("realIntent", realIntent);
			    Bundle bundle = new Bundle();
				bundle.putSerializable("messageBean", messageBean);
				realActionIntent.putExtras(bundle);
			    // A fresh random code per notice keeps the PendingIntents distinct, so one
			    // notice's extras do not replace another's, and reusing it as the notification id
			    // lets several notices show side by side.
			    int randomPendingIntentCode=random.nextInt();
			    realActionIntent.setAction("com.ellaza.android.pushservice.action.notification.CLICK");
			    // FLAG_ONE_SHOT lets the click broadcast fire only once.
			    PendingIntent broadcast = PendingIntent.getBroadcast(mContext, randomPendingIntentCode, realActionIntent, PendingIntent.FLAG_ONE_SHOT);
				builder.setContentIntent(broadcast);
			    
				notificationManager
				.notify(randomPendingIntentCode, builder.build());
			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
		} else {
			LogUtil.w(LOGTAG, "Notificaitons disabled.");
		}
	}

}
