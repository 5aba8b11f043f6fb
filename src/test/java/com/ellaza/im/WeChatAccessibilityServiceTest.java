/*
 * Feeds notification accessibility events to WeChatAccessibilityService and checks that only the
 * messaging app's ones reach the WLMuManager listener as messages. Sender id comes from the
 * content intent's extras; friend name and content come from the notification text. A second test
 * starts WeChatMonitor and checks two things: using a bubble while its timer thread is still in
 * set-up fails instead of crashing, and the same call succeeds once set-up ends. The
 * ReadablePendingIntent shadow returns the saved intent, so the app can read a notification's
 * content intent under Robolectric.
 */
package com.ellaza.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.meldeza.android.welink.model.MsgInfo;
import com.meldeza.android.welink.muapi.MessageDbHelper;
import com.meldeza.android.welink.muapi.WLMuHelperListener;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeChatAccessibilityServiceTest.ReadablePendingIntent.class)
public class WeChatAccessibilityServiceTest {

	/** Plays a platform that lets the app read a notification's content intent (hidden getIntent). */
	@Implements(PendingIntent.class)
	public static class ReadablePendingIntent extends ShadowPendingIntent {
		@Implementation
		protected Intent getIntent() {
			// Returns the Intent the PendingIntent was created with, so a reflective getIntent
			// call sees the notification's target.
			return getSavedIntent();
		}
	}

	private AccessibilityEvent event(String pkg, Notification n) {
		// A notification-state event carrying the notification as parcelable data, the shape the
		// service receives.
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName(pkg);
		e.setParcelableData(n);
		return e;
	}

	private Notification notification(Intent content, String ticker, String title) {
		Application app = RuntimeEnvironment.getApplication();
		Notification n = new Notification.Builder(app).setContentTitle(title).setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(app, 0, content, PendingIntent.FLAG_IMMUTABLE)).build();
		return n;
	}

	@Test
	public void weChatNotificationBecomesAMessageAndOtherAppsAreIgnored() {
		final List<MsgInfo> msgs = new ArrayList<MsgInfo>();
		// Set on the application-wide singleton, which receives the messages the service hands on.
		WLMuManager.getInstance(RuntimeEnvironment.getApplication()).setOnWLMuHelperListener(new WLMuHelperListener() {
			public void onDataReceive(String d) {
			}

			public void onDebugText(String text) {
			}

			public void onMsgReceive(MsgInfo msg) {
				msgs.add(msg);
			}

			public void onError(int code, Object info) {
			}

			public void onTouchReceive(int x, int y, int action) {
			}

			public void onStateChanged(int state, Object info) {
			}
		});
		WeChatAccessibilityService service = Robolectric.setupService(WeChatAccessibilityService.class);

		// The extras mark a new-message notification; the user extra comes back as the sender id.
		Intent wx = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
				.putExtra("MainUI_User_Last_Msg_Type", 1).putExtra("nofification_type", "new_msg_nofification")
				.putExtra("Main_User", "wxid_friend1");
		service.onAccessibilityEvent(event("com.tencent.mm", notification(wx, "张三: 今晚吃饭吗", "张三")));
		Intent sms = new Intent().setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
		// Same shape from another package: it must produce no message.
		service.onAccessibilityEvent(event("com.android.mms", notification(sms, "10086: 余额提醒", "10086")));

		assertEquals(1, msgs.size());
		MsgInfo msg = msgs.get(0);
		assertEquals("wxid_friend1", msg.getSenderID());
		assertEquals("张三", msg.getSenderName());
		assertEquals("张三", msg.getFriendName());
		// Content is the ticker text after the first colon, with its leading space kept.
		assertEquals(" 今晚吃饭吗", msg.getContent());
		assertEquals(IMCode.MSG_TYPE_WECHAT, msg.getType());
		// The parser itself returns null for the other app's notification, not just the service
		// dropping it.
		assertNull(new NotificationParser().parseNotification(notification(sms, "10086: 余额提醒", "10086"),
				System.currentTimeMillis()));

		// below KitKat the friend name of a one-to-one chat comes from the ticker
		Notification old = notification(wx, "李四: 到了", "李四");
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is faked for one event only and restored in finally, since it is a static seen
		// by all later code.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		try {
			service.onAccessibilityEvent(event("com.tencent.mm", old));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(2, msgs.size());
		assertEquals("李四", msgs.get(1).getFriendName());
	}

	@Test
	public void aBubbleUsedWhileTheMonitorTurnsOnDoesNotCrash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		// The app is installed and the service enabled in secure settings, so starting the monitor
		// finds both.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				app.getPackageName() + "/" + WeChatAccessibilityService.class.getName());
		final CountDownLatch seen = new CountDownLatch(1);
		WeChatMonitor monitor = WeChatMonitor.getInstance();
		monitor.setListener(new WeChatMonitor.MonitorListener() {
			public void onEvent(int event, Object info) {
				// This event, with true, is the signal awaited before the bubble is used.
				if (event == 2 && Boolean.TRUE.equals(info)) {
					seen.countDown();
				}
			}

			public void onTopPackage(String name) {
			}

			public void onDrawPoints(ArrayList<PointInfo> points, int delay) {
			}
		});
		NewsRemind voice = new NewsRemind();
		voice.setType(IMCode.MSG_TYPE_WECHAT);
		voice.setAttachment(app.getCacheDir() + "/none.silk");
		try {
			// the timer thread is held in its set-up (MessageDbHelper.init) while the bubble is used
			synchronized (MessageDbHelper.class) {
				monitor.start(app, app.getFilesDir().getPath());
				assertTrue(seen.await(5, TimeUnit.SECONDS));
				// A short pause gives the timer thread time to reach the held lock and block.
				Thread.sleep(200);
				// While set-up is blocked, showBubble returns false instead of throwing.
				assertFalse(monitor.showBubble(voice, 0, 0));
				monitor.hideBubble(voice);
			}
			boolean shown = false;
			// Once the lock is released, retries for up to about 2 seconds (100 × 20 ms) until
			// set-up completes and the bubble shows.
			for (int i = 0; i < 100 && !shown; i++) {
				Thread.sleep(20);
				shown = monitor.showBubble(voice, 0, 0);
			}
			assertTrue(shown);
			monitor.hideBubble(voice);
		} finally {
			// Stopping the monitor and clearing its listener keeps the singleton from carrying
			// state into other tests.
			monitor.stop();
			monitor.setListener(null);
		}
	}
}
