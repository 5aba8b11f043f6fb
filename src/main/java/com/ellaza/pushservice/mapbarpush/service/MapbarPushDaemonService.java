/*
 * Keeps MapbarPushService alive. Whenever startPushDeamonService is called, it checks whether that
 * service is running and starts it only if it is not, so repeated calls never launch a second
 * copy.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.content.Intent;
import android.os.IBinder;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

public class MapbarPushDaemonService extends BasePushService {

	private final static String LOGTAG = LogUtil.makeLogTag(MapbarPushDaemonService.class);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.d(LOGTAG, "守护服务---------");
		super.onCreate();
	}

	@Override
	public void startPushDeamonService() {
		// The check and the start both identify the target by this fully qualified class name
		// string, so renaming or moving MapbarPushService requires updating both literals.
		boolean runningService = ServiceUtil.isRunningService(
				"com.ellaza.pushservice.mapbarpush.service.MapbarPushService", this);
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "runningService===" + runningService);
		}
		if (!runningService) {
			ServiceUtil.startPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService",
					this);
		}
	}

}
