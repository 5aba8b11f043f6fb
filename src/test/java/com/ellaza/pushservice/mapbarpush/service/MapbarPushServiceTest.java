/*
 * Starts MapbarPushService the way the system does: MapbarPushInterface.init, a boot broadcast and
 * a sticky connectivity broadcast. It runs against PushServerStandIn's socket and HTTP ports and
 * checks logins, app-list reports, acknowledgements, notifications, message broadcasts, sound,
 * vibration, reconnects and permission callbacks. Every wait uses pump(), which drains the main
 * looper, sleeps 20 ms and turns false once the 20 s deadline set in setUp has passed, so the
 * loops end quietly and the assertions after them report any failure. forgetApp runs before and
 * after each test, because the push singletons hold the previous test's context and database.
 */
package com.ellaza.pushservice.mapbarpush.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.ellaza.jniclient.JniClientChannel;
import com.ellaza.pushservice.mapbarpush.MapbarPushInterface;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.PushServerStandIn;
import com.ellaza.pushservice.mapbarpush.ServiceManager;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.db.AppSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.db.SQLMode;
import com.ellaza.pushservice.mapbarpush.messageback.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.messagehandle.MessageHandleFactory;
import com.ellaza.pushservice.mapbarpush.receiver.MapbarPushServiceReceiver;

@RunWith(RobolectricTestRunner.class)
public class MapbarPushServiceTest {
	private PushServerStandIn server;
	private Application app;
	private ServiceController<MapbarPushService> service;
	private String deviceId;
	private long deadline;

	@Before
	public void startAsTheSystemDoes() throws Exception {
		// One 20 s budget covers setUp's waits and the test's waits together.
		deadline = System.currentTimeMillis() + 20000;
		app = RuntimeEnvironment.getApplication();
		forgetApp();
		server = new PushServerStandIn();
		PushConfigs.ESB_ADDRESS = "127.0.0.1:" + server.getSocketPort();
		PushConfigs.HOST_ADDRESS = "http://push.example:" + server.getHttpPort() + "/sendbox/push/push-web/";
		// The database goes under this test application's cache directory.
		SQLMode.DB_NAME = new File(app.getCacheDir(), "wedrivemessage.db").getPath();
		MapbarPushInterface.init(app);
		// Waits for the service that init starts and removes that intent from the queue, so the
		// next intent read after the boot broadcast is the one the broadcast started.
		while (shadowOf(app).getNextStartedService() == null && pump()) {
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MapbarPushService.class.getName(), started.getComponent().getClassName());
		// Sent sticky, so a receiver registered later while the service is created still gets it.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		service = Robolectric.buildService(MapbarPushService.class, started).create().startCommand(0, 1);
		// Read after create(); the tests compare the server's logins and reports with this value.
		deviceId = app.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, 0).getString("deviceId", null);
		// Reports of kind 5 carry the app list; setUp returns only once one has arrived or the
		// deadline has passed.
		while (server.reports(5).isEmpty() && pump()) {
		}
	}

	@After
	public void tearDown() throws Exception {
		service.destroy();
		JniClientChannel.getInstence().close();
		server.stop();
		forgetApp();
	}

	/** the push classes keep the test's context in singletons; the next test has a new one */
	public static void forgetApp() throws Exception {
		// reset returns the field's previous value, so the old helper can be closed after it has
		// been detached.
		AppSQLiteHelper helper = (AppSQLiteHelper) reset(AppSQLiteHelper.class, "dbHelper", null);
		if (helper != null) {
			helper.close();
		}
		reset(ServiceManager.class, "instance", null);
		reset(PushAppDao.class, "mPushAppDao", null);
		reset(MessageCallbackManager.class, "instance", null);
		// Reset to a new empty map, not to null.
		reset(MessageHandleFactory.class, "mMessageMap", new HashMap<Integer, Object>());
	}

	private static Object reset(Class<?> c, String name, Object value) throws Exception {
		// Only works for static fields: Field.get(null) on an instance field throws
		// NullPointerException.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	private boolean pump() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
		return System.currentTimeMillis() < deadline;
	}

	private MessageBean messageBroadcast(String messageId) {
		// Iterates over a copy, so broadcasts sent while the list is being scanned do not disturb
		// the loop.
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			MessageBean bean = (MessageBean) i.getSerializableExtra("messageBean");
			if (i.getAction().equals("com.ellaza.android.pushservice.action.MESSAGE") && bean != null
					&& messageId.equals(bean.getMessageId())) {
				return bean;
			}
		}
		return null;
	}

	@Test
	public void noticeBecomesNotificationBroadcastAndAcknowledgement() throws Exception {
		assertEquals(deviceId, server.logins().get(0));
		JSONObject appList = server.reports(5).get(0);
		assertEquals(deviceId, appList.getString("deviceId"));
		assertEquals(1, appList.getJSONArray("appList").getJSONObject(0).getInt("status"));

		String id = server.push(1, "限行提醒", "明天尾号3和8限行", "{}");
		while (server.reports(3).isEmpty() && pump()) {
		}
		JSONObject ack = server.reports(3).get(0);
		assertEquals(id, ack.getString("messageId"));
		assertEquals(deviceId, ack.getString("deviceId"));
		assertEquals(1, messageBroadcast(id).getMessageType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("限行提醒", shadowOf(n).getContentTitle().toString());
		assertEquals("明天尾号3和8限行", shadowOf(n).getContentText().toString());
	}

	@Test
	public void informationGoesOutAsMessageBroadcastWithItsBean() throws Exception {
		String id = server.push(2, "天气", "晴转多云", "{\"city\":\"北京\"}");
		while (messageBroadcast(id) == null && pump()) {
		}
		MessageBean bean = messageBroadcast(id);
		assertEquals(2, bean.getMessageType());
		assertEquals("晴转多云", bean.getContent());
		assertEquals("{\"city\":\"北京\"}", bean.getCustomContent());
	}

	@Test
	public void messagesRingAndVibrateOnlyAsTheirFlagsAsk() throws Exception {
		// The array lets the anonymous provider count each data source the player is given, that
		// is, each time a sound is played.
		final int[] sounds = new int[1];
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				sounds[0]++;
				// Reports each source as 100 ms long with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		receive(server.push(2, "天气", "晴转多云", "{}"));
		assertEquals(0, sounds[0]);
		assertFalse(shadowOf(vibrator).isVibrating());

		// The raw message needs the app's apiKey, taken from the app-list report, to reach the
		// app.
		String apiKey = server.reports(5).get(0).getJSONArray("appList").getJSONObject(0).getString("apiKey");
		server.pushRaw(new JSONObject().put("messageId", "loud").put("messageType", 2).put("apiKey", apiKey)
				.put("content", "雨").put("customContent", "{}").put("shakeable", 1).put("bellable", 1).toString());
		receive("loud");
		assertEquals(1, sounds[0]);
		assertTrue(shadowOf(vibrator).isVibrating());
		// One second of looper time is enough for the vibration to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(vibrator).isVibrating());

		// With vibration turned off, the type 1 notification is expected to have no default
		// effects at all.
		MapbarPushInterface.setVibratePermission(app, false);
		receive(server.push(1, "限行提醒", "明天尾号3和8限行", "{}"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The type 2 messages before it made no notification, so get(0) is this message's
		// notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().get(0).defaults);
	}

	@Test
	public void appRecordChangeReachesObservers() throws Exception {
		final List<Object> changes = new ArrayList<Object>();
		PushAppDao.getInstance(app).addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				changes.add(o);
			}
		});
		// delivered as the system would: this manifest filter with a data scheme is not matched here
		new MapbarPushServiceReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
		assertFalse(changes.isEmpty());
	}

	/** waits until the app acknowledges the message, that is, until its receiver has handled it */
	private void receive(String messageId) throws Exception {
		boolean acknowledged = false;
		// Ends quietly when the deadline passes, so the caller's assertions report a missing
		// acknowledgement.
		while (!acknowledged && pump()) {
			for (JSONObject ack : server.reports(3)) {
				// The |= keeps the flag true once any acknowledgement report matches.
				acknowledged |= messageId.equals(ack.getString("messageId"));
			}
		}
	}

	@Test
	public void droppedLinkIsRetried() throws Exception {
		// After the server drops the connection, a second login with the same deviceId must
		// follow, and pushes must be acknowledged again on the new connection.
		server.drop();
		while (server.logins().size() < 2 && pump()) {
		}
		assertEquals(deviceId, server.logins().get(1));
		String id = server.push(1, "t", "c", "");
		while (server.reports(3).isEmpty() && pump()) {
		}
		assertEquals(id, server.reports(3).get(0).getString("messageId"));
	}

	@Test
	public void permissionRequestAnswerIsBroadcast() throws Exception {
		// Turning the permission off sends an HTTP request with permissionType=2 and an empty
		// apiKey. The answer comes back as a CALLBACK broadcast with REQUEST_CODE 0, RESPONSE_CODE
		// 200 and the server's JSON body.
		MapbarPushInterface.setPushServicePermission(app, false);
		Intent callback = null;
		while (callback == null && pump()) {
			// Scans the whole list on every pump and keeps the last matching intent.
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (i.getAction().equals("com.ellaza.android.pushservice.action.CALLBACK")) {
					callback = i;
				}
			}
		}
		assertNotNull(callback);
		assertTrue(server.requests().get(0).endsWith("/device/permission?deviceId=" + deviceId + "&apiKey=&permissionType=2"));
		assertEquals(0, callback.getIntExtra("REQUEST_CODE", -1));
		assertEquals(200, callback.getIntExtra("RESPONSE_CODE", -1));
		assertEquals(2, new JSONObject(callback.getStringExtra("RESULT_STR")).getInt("permissionType"));
	}

	@Test
	public void malformedMessageIsDroppedAndServiceGoesOn() throws Exception {
		// The truncated JSON is sent first; only the valid push after it is acknowledged, and a
		// single login shows that the connection stayed up.
		server.pushRaw("{\"messageId\":\"bad\",\"messageType\":");
		String id = server.push(1, "t", "c", "");
		while (server.reports(3).isEmpty() && pump()) {
		}
		assertEquals(1, server.reports(3).size());
		assertEquals(id, server.reports(3).get(0).getString("messageId"));
		assertEquals(1, server.logins().size());
	}
}
