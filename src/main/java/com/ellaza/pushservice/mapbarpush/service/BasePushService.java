/*
 * Service base that calls the subclass's startPushDeamonService on every start command. It returns
 * START_STICKY, so Android restarts the service after its process is killed.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.app.Service;
import android.content.Intent;

/**
 * 守护服务的基类，每次启动时检查推送服务
 */
public abstract class BasePushService extends Service {

	public abstract void startPushDeamonService();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startPushDeamonService();
		return START_STICKY;
	}
}
