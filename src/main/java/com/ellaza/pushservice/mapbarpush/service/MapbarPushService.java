/*
 * Core push service that keeps a socket connection open through the IPushSocketConn object and
 * relays traffic both ways. Incoming server messages are parsed into MessageBean objects and
 * rebroadcast to apps. Outgoing data is the list of changed apps, sent after a connection succeeds
 * or on a health check, and the current city, sent on location updates. The flag isSocketSuccess
 * gates every send; it is set only after openSocketConn succeeds, so nothing is sent before the
 * first successful connect.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.jni.IPushSocketConn;
import com.ellaza.pushservice.mapbarpush.jni.IPushSocketConnListener;
import com.ellaza.pushservice.mapbarpush.jni.PushSocketConn;
import com.ellaza.pushservice.mapbarpush.location.CellLocation;
import com.ellaza.pushservice.mapbarpush.location.ICellLocation;
import com.ellaza.pushservice.mapbarpush.messageback.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.receiver.CommandReceiver;
import com.ellaza.pushservice.mapbarpush.utils.JsonUtil;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.util.List;

/**
 * 推送服务的核心，调用jni的socket连接<br>
 * 创建时加载jni动态库<br>
 * socket断开时进行三次重连<br>
 * 位置变化时发送位置信息给服务器
 * 
 */
public class MapbarPushService extends Service implements
		IPushSocketConnListener, LocationListener {
	private static final String LOGTAG = LogUtil
			.makeLogTag(MapbarPushService.class);
	/**
	 * Becomes true on the first successful openSocketConn and is never reset here, so later sends
	 * rely on getConnStatus to detect a dropped link.
	 */
	private boolean isSocketSuccess = false;
	/**
	 * Set after each successful connect so the next location fix is reported at once, bypassing
	 * the time throttle.
	 */
	private boolean isFirstLocation = false;
	private CommandReceiver commandReceiver;
	private IPushSocketConn pushSocketConn;
	private SharedPreferences sharedPreferences;
	/**
	 * Time of the last reported location; starts at service creation and drives the
	 * DEFAULT_LOCATION_TIME throttle.
	 */
	private long startTimeMillis;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.i(LOGTAG, "pushservice is onCreate");
		init();
		initReceiver();
		super.onCreate();
	}

	private void init() {
		// The native library is loaded before the PushSocketConn object is created.
		System.loadLibrary("mapbardevinterface");
		sharedPreferences = getSharedPreferences(
				"mapbarpush_preferences", MODE_PRIVATE);
		pushSocketConn = new PushSocketConn();
		pushSocketConn.setOnPushSocketConnListener(this);
		// This service is passed in as the LocationListener, so location updates arrive in
		// onLocationChanged.
		ICellLocation mCellLocation = new CellLocation(this, this);
		mCellLocation.enableLocation();
		startTimeMillis = System.currentTimeMillis();
	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("com.ellaza.android.pushservice.action.SUCCEED");
		intentFilter.addAction("com.ellaza.android.pushservice.action.LOCATION");
		intentFilter.addAction("com.ellaza.android.pushservice.action.ONBIND");
		intentFilter.addAction(PushConfigs.SEND_APP_LIST_ACTION);
		commandReceiver = new CommandReceiver(this);
		// The receiver is registered once here and released in onDestroy.
		registerReceiver(commandReceiver, intentFilter);
	}

	@Override
	public void onDisconnectCall() {
		LogUtil.i(LOGTAG, "the socket is disconnected !");
		// This makes at most three reconnect attempts and stops as soon as the status is
		// non-negative. Attempt 0 runs immediately, and attempts 1 and 2 each sleep 1000 ms first,
		// so the calling thread can block for about 2 s. The logged status is the one read before
		// that attempt.
		for (int i = 0; i < 3; i++) {
			int connStatus = getConnStatus();
			if (connStatus >= 0) {
				break;
			}
			try {
				if (i != 0) {
					Thread.sleep(1000);
				}
				openSocketConn();
				LogUtil.i(LOGTAG, "第" + i + "次重连 connStatus==" + connStatus);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 如果网络没有问题，检查socket的连接状态<br>
	 * 同时检查手机上绑定的应用是否有变化,如果有将变化后的应用信息发送至服务器
	 */
	public void checkSocket() {
		// Both the network check and a prior successful connect are required; otherwise nothing is
		// checked or sent.
		if (ServiceUtil.checkNet(this) && isSocketSuccess) {
			int connStatus = getConnStatus();
			LogUtil.i(LOGTAG, "connStatus=" + connStatus);
			if (connStatus >= 0) {
				String messageCallback = checkAppList();
				if (!TextUtils.isEmpty(messageCallback)) {
					sendMessage(messageCallback);
				}
			}
		}
	}

	private int getConnStatus() {
		return pushSocketConn.getConnStatus();
	}

	/**
	 * 当接收到服务器的消息时,通知相应的应用
	 * 
	 * @param message
	 */
	@Override
	public void onMessageReceived(String message) {
		LogUtil.i(LOGTAG, "onMessageReceived()" + message);
		// Messages that do not parse to a bean are silently dropped.
		MessageBean messageBean = JsonUtil.json2bean(message);
		if (messageBean != null) {
			sendPushBroadcast(messageBean);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param messageCallback
	 */
	public void sendMessage(String messageCallback) {
		LogUtil.d(LOGTAG, "sendMessage()");
		if (ServiceUtil.checkNet(this) && isSocketSuccess) {
			int connStatus = getConnStatus();
			// A negative status means the socket is down, so the message is logged and discarded
			// rather than queued.
			if (connStatus < 0) {
				LogUtil.e(LOGTAG, "the socket is disconnected ! "
						+ "the connStatus is " + connStatus
						+ " ,send failed !\n");
			} else if (TextUtils.isEmpty(messageCallback)) {
				LogUtil.e(LOGTAG, "messageCallback is null,send failed !\n");
			} else {
				LogUtil.i(LOGTAG, "sendMessage()" + messageCallback);
				pushSocketConn.sendMessage(messageCallback);
			}
		}
	}

	/**
	 * 开启socket的连接<br>
	 * 需要重点考虑是否有网络
	 */
	public void openSocketConn() {
		if (ServiceUtil.checkNet(this)) {
			String deviceId = sharedPreferences.getString(
					"deviceId", "");
			// No connection is attempted until a non-empty deviceId has been stored under this
			// preferences key.
			if (TextUtils.isEmpty(deviceId)) {
				LogUtil.e(LOGTAG,
						"The deviceid is null,mapbarpush can not connect !\n");
			} else {
				System.err.println("=======");
				int openSocketConnect = pushSocketConn.openSocketConnect(
						PushConfigs.ESB_ADDRESS, deviceId);
				LogUtil.i(LOGTAG, "the socket is connected , status is "
						+ openSocketConnect + "!\n");
				// On success, any pending app changes are pushed first. Then the next location fix
				// is flagged to be sent immediately.
				if (openSocketConnect >= 0) {
					isSocketSuccess = true;
					String messageCallback = checkAppList();
					if (!TextUtils.isEmpty(messageCallback)) {
						sendMessage(messageCallback);
					}
					isFirstLocation = true;
				}
			}
		}
	}

	public String checkAppList() {
		String messageCallback = null;
		PushAppDao pushAppDao = PushAppDao.getInstance(this);
		List<AppBean> appList = pushAppDao.queryChangedApps();
		// An empty result means nothing changed, and the method returns null, so callers skip
		// sending.
		if (appList.size() != 0) {
			messageCallback = MessageCallbackManager.getInstance(this)
					.createAppListMessage(appList);
			// The message is built before the rows are rewritten, so it reflects exactly what
			// queryChangedApps returned.
			for (AppBean appBean : appList) {
				pushAppDao.updateAppInfo(appBean.getApiKey(), "",
						appBean.getVersionCode(), appBean.getStatus(), true);
			}
		}
		return messageCallback;
	}

	/**
	 * 把从服务器收到的消息以广播发给相应的应用
	 * 
	 * @param messageBean
	 */
	private void sendPushBroadcast(MessageBean messageBean) {
		Intent intent = new Intent();
		// Apps listen for this action and find the parsed message under the extra key messageBean.
		intent.setAction("com.ellaza.android.pushservice.action.MESSAGE");
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageBean", messageBean);
		intent.putExtras(bundle);
		this.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (commandReceiver != null) {
			unregisterReceiver(commandReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 当位置改变时，把所在城市发给服务器
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (ServiceUtil.checkNet(this) && isSocketSuccess && location != null
				&& location.getExtras() != null) {
			long currentTimeMillis = System.currentTimeMillis();
			// A fix is reported if it is the first after a connect or if DEFAULT_LOCATION_TIME ms
			// have passed. For example, with a limit of 600000, a fix 599999 ms after the last
			// report is ignored, while one at 600000 is sent and resets the timer.
			if (isFirstLocation
					|| (currentTimeMillis - startTimeMillis) >= PushConfigs.DEFAULT_LOCATION_TIME) {
				isFirstLocation = false;
				startTimeMillis = currentTimeMillis;
				// The city is read from the location extras under the key city.
				String city = location.getExtras().get("city").toString();
				MessageCallbackManager messageCallbackManager = MessageCallbackManager
						.getInstance(this);
				String messageCallback = messageCallbackManager
						.createLocationMessage(city);
				sendMessage(messageCallback);
			}
		}
	}

	/**
	 * Provider and status changes are ignored; only location updates matter here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
