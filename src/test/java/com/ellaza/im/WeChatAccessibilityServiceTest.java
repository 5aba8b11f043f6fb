package com.ellaza.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.meldeza.android.welink.model.MsgInfo;
import com.meldeza.android.welink.muapi.WLMuHelperListener;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeChatAccessibilityServiceTest.ReadablePendingIntent.class)
public class WeChatAccessibilityServiceTest {

	/** Plays a platform that lets the app read a notification's content intent (hidden getIntent). */
	@Implements(PendingIntent.class)
	public static class ReadablePendingIntent extends ShadowPendingIntent {
		@Implementation
		protected Intent getIntent() {
			return getSavedIntent();
		}
	}

	private AccessibilityEvent event(String pkg, Notification n) {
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

		Intent wx = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
				.putExtra("MainUI_User_Last_Msg_Type", 1).putExtra("nofification_type", "new_msg_nofification")
				.putExtra("Main_User", "wxid_friend1");
		service.onAccessibilityEvent(event("com.tencent.mm", notification(wx, "张三: 今晚吃饭吗", "张三")));
		Intent sms = new Intent().setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
		service.onAccessibilityEvent(event("com.android.mms", notification(sms, "10086: 余额提醒", "10086")));

		assertEquals(1, msgs.size());
		MsgInfo msg = msgs.get(0);
		assertEquals("wxid_friend1", msg.getSenderID());
		assertEquals("张三", msg.getSenderName());
		assertEquals("张三", msg.getFriendName());
		assertEquals(" 今晚吃饭吗", msg.getContent());
		assertEquals(IMCode.MSG_TYPE_WECHAT, msg.getType());
		assertNull(new NotificationParser().parseNotification(notification(sms, "10086: 余额提醒", "10086"),
				System.currentTimeMillis()));
	}
}
