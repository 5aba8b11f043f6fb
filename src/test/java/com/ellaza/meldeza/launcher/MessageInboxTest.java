/*
 * Checks how the launcher stores, announces and lists incoming messages from SMS, from chat
 * messages relayed by the phone, and from the push service. Phone is an in-memory ContentProvider
 * registered under both the sms and contacts authorities, so inserting an SMS notifies the
 * launcher and a number lookup can find a contact. What the launcher asked to be spoken is read
 * back from the broadcasts the app sent. The inbox dialog fills on a background load, so rows()
 * polls the main looper until the expected number of rows appears. Each test registers the
 * providers first, then starts the activity through MainActivityTest's helpers.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.aitalk.MessageDialog;
import com.ellaza.im.NewsRemind;
import com.ellaza.meldeza.launcher.bean.PushMessageBean;
import com.ellaza.meldeza.launcher.provider.PushMessageDao;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.jniclient.JniClientChannel;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.PushServerStandIn;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushServiceTest;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageInboxTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Application app;

	/** The phone's SMS inbox and contacts, as the system's providers keep them. */
	public static class Phone extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// Passing null opens an in-memory database, which lasts only as long as this provider
			// instance.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date LONG, type INT, read INT)");
			db.execSQL("CREATE TABLE contacts(number TEXT, display_name TEXT)");
			return true;
		}

		private String table(Uri uri) {
			return "sms".equals(uri.getAuthority()) ? "sms" : "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if ("sms".equals(table(uri))) {
				return db.query("sms", projection, selection, args, null, null, order);
			}
			// A contact lookup ignores the selection it is given and matches the last path segment
			// of the URI against number, the way a phone-lookup URI carries the number.
			return db.query("contacts", projection, "number=?", new String[] { uri.getLastPathSegment() }, null, null, null);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert(table(uri), null, values);
			// notifyChange is what lets observers registered on the URI, the launcher's among
			// them, react to a new SMS.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// The launcher marks an SMS read through this method. The first test then reads read
			// back as 1.
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both authorities are registered before the activity is built, so the launcher can reach
		// them from the moment it starts.
		Robolectric.setupContentProvider(Phone.class, "sms");
		Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
		MainActivityTest.freshProcess();
		MainActivityTest.grantManifestPermissions();
		controller = MainActivityTest.start();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		if (!activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * In the assertions below, index 0 of the store is always the newest message.
	 */
	private List<PushMessageBean> store() {
		return PushMessageDao.getInstance(app).queryAllMessage();
	}

	/** the texts the launcher asked the voice app to speak, and the name of the toast each carries */
	private List<String> spoken() throws Exception {
		// Scans every broadcast sent since the test began, so index 0 is the first thing spoken.
		// Each entry is text|showname, and optString leaves showname empty when the command has
		// none.
		List<String> texts = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.meldeza.aitalk.action.AITALK_COMMAND_SEND".equals(i.getAction())) {
				JSONObject command = new JSONObject(i.getStringExtra("com.meldeza.extra.COMMAND_DATA")).getJSONObject("command");
				if ("launcherPlayText".equals(command.getString("method"))) {
					JSONObject extData = command.getJSONObject("extData");
					texts.add(extData.getString("text") + "|" + extData.optString("showname"));
				}
			}
		}
		return texts;
	}

	/** the inbox's rows once its background load has brought n of them */
	private ViewGroup rows(MessageDialog dialog, int n) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds, and finds the list again each time
		// in case a reload replaced it. If the count never arrives, the list is returned anyway so
		// the caller's assertion reports the actual count.
		ViewGroup list = (ViewGroup) dialog.findViewById(R.id.lv_message);
		for (int i = 0; i < 250 && list.getChildCount() != n; i++) {
			Thread.sleep(20);
			idle();
			list = (ViewGroup) dialog.findViewById(R.id.lv_message);
		}
		return list;
	}

	private boolean redIcon() {
		TextView button = (TextView) activity.findViewById(R.id.btn_message);
		// Compound drawables come in the order left, top, right, bottom, so index 1 is the top
		// icon. The red state is the one created from footer_ic_news.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.footer_ic_news;
	}

	private void intoWelink() {
		// Sends the launcher the module command for entering a session. The SMS and chat tests
		// call it before the messages that are supposed to be spoken.
		activity.onDataReceive("{\"moduleName\":\"WeLink\",\"command\":{\"method\":\"onIntoWelink\",\"extData\":{\"cmd\":\"into\"}}}");
	}

	private void sms(String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		// type 1 is a received message in the SMS table, and read 0 marks it unread.
		v.put("type", 1);
		v.put("read", 0);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		// Idling runs the change notification that the insert posted to the main looper.
		idle();
	}

	@Test
	public void newSmsIsStoredMarkedReadAndSpokenForAContactElseFlagged() throws Exception {
		ContentValues contact = new ContentValues();
		contact.put("number", "13800000001");
		contact.put("display_name", "张三");
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/phone_lookup"), contact);
		intoWelink();

		// The sender has a +86 prefix, yet the stored messageId is the bare number and the
		// contact's name is found. So the launcher strips the prefix before the lookup.
		sms("+8613800000001", "今晚吃饭吗", 1000L);
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "read" }, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		assertEquals("13800000001", store().get(0).getMessageId());
		assertEquals("张三", store().get(0).getTitle());
		assertEquals(1, store().get(0).getMessageType());
		assertEquals("好友张三说:今晚吃饭吗|张三", spoken().get(0));
		// The contact's SMS was spoken rather than flagged, so the message icon stays plain.
		assertFalse(redIcon());

		// an unknown sender is stored under its number and only flagged
		sms("10086", "余额提醒", 2000L);
		assertEquals("10086", store().get(0).getTitle());
		// There is still only one spoken entry, because the unknown sender added none.
		assertEquals(1, spoken().size());
		assertTrue(redIcon());

		// SMS read-out switched off on the message settings page: a contact's SMS is flagged too
		activity.showPage(1, 32, null);
		idle();
		click(activity.getCurrentPageObj().getView(), R.id.btn_duanxiaoxi_zhijie_yuyin_bofang);
		sms("13800000001", "到了", 3000L);
		assertEquals("到了", store().get(0).getContent());
		assertEquals(1, spoken().size());
	}

	@Test
	public void weChatMessageFromThePhoneIsStoredAndAnnounced() throws Exception {
		intoWelink();
		NewsRemind remind = new NewsRemind();
		remind.setSenderId("123@chatroom");
		remind.setSenderName("李四");
		remind.setFriendName("家人群");
		remind.setContent("到家了吗");
		remind.setAvatarPath("/data/avatar.png");
		remind.setTime(5000L);
		WLMuManager.getInstance(app).receiveMsg(remind);
		PushMessageBean stored = store().get(0);
		assertEquals(0, stored.getMessageType());
		assertEquals("李四", stored.getTitle());
		assertEquals("家人群", stored.getCustomContent());
		assertEquals("/data/avatar.png", stored.getIcon());
		// Chat read-out starts off, so the first chat message is stored and flagged but not
		// spoken.
		assertTrue(spoken().isEmpty());
		assertTrue(redIcon());

		activity.showPage(1, 32, null);
		idle();
		// Turning chat read-out on and then going home makes the next message from the same sender
		// spoken.
		click(activity.getCurrentPageObj().getView(), R.id.btn_weixin_zhijie_yuyin_bofang);
		click(activity.getCurrentPageObj().getView(), R.id.iv_setting_homepage);
		remind.setContent("快了");
		WLMuManager.getInstance(app).receiveMsg(remind);
		assertEquals("好友李四说:快了|李四", spoken().get(0));
	}

	@Test
	public void inboxListsPlaysAndDeletesMessagesAndOpensTheUpdatePage() throws Exception {
		// The message button sits outside the current page's view, so the click is sent through
		// the decor view.
		click(activity.getWindow().getDecorView(), R.id.btn_message);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, rows(dialog, 0).getChildCount());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_message_default).getVisibility());

		// onNewSMSResult stores the message directly, without the SMS provider. The newer one,
		// date 2000, is listed first with one unread message.
		activity.onNewSMSResult("10086", null, "余额提醒", 1000L, false);
		activity.onNewSMSResult("10010", null, "流量提醒", 2000L, false);
		ViewGroup list = rows(dialog, 2);
		assertEquals(2, list.getChildCount());
		assertEquals("10010", ((TextView) list.getChildAt(0).findViewById(R.id.msg_weixin_name)).getText().toString());
		assertEquals("1条未读消息", ((TextView) list.getChildAt(0).findViewById(R.id.msg_weixin_str)).getText().toString());

		// Play speaks the row with an empty showname, resets its unread count to 0 and reloads the
		// list. After the reload the row's unread text is empty.
		click(list.getChildAt(0), R.id.msg_play_btn);
		assertEquals("好友10010说:流量提醒|", spoken().get(0));
		assertEquals(0, store().get(0).getCount());
		list = rows(dialog, 2);
		assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.msg_weixin_str)).getText().toString());

		// Deleting the second row, the older message, leaves one message in the store and one row
		// in the list.
		click(list.getChildAt(1), R.id.msg_del_btn);
		assertEquals(1, store().size());
		assertEquals(1, rows(dialog, 1).getChildCount());

		// With the update flag saved as 1, refreshing the dialog makes the system-update entry
		// open page position 5.
		new SharedPreferencesUtil(activity).save("shared_app_update_exits", "1");
		dialog.updateMessageDialog();
		click(dialog.getWindow().getDecorView(), R.id.ll_message_sys_update);
		assertEquals(5, activity.getCurrentPageObj().getPosition());

		// the toasts of a spoken message and of an app update
		activity.showPage(5, 1, null);
		idle();
		activity.showSMSDialog("张三", "2026/12/16", "10:00", 10, "");
		Dialog toast = ShadowDialog.getLatestDialog();
		assertEquals("张三", ((TextView) toast.findViewById(R.id.msg_weixin_name)).getText().toString());
		click(toast.getWindow().getDecorView(), R.id.msg_back_btn);
		assertFalse(toast.isShowing());
		activity.mMainController.messageAppUpdateToastShow();
		toast = ShadowDialog.getLatestDialog();
		assertTrue(toast.isShowing());
		click(toast.getWindow().getDecorView(), R.id.btn_back_btn);
		assertFalse(toast.isShowing());

		// the next start empties the store
		controller.pause().stop().destroy();
		controller = MainActivityTest.start();
		activity = controller.get();
		assertTrue(store().isEmpty());
	}

	@Test
	public void inboxTapsDuringAReloadAndClosingItBeforeTheReloadEnds() throws Exception {
		activity.onNewSMSResult("10086", null, "余额提醒", 1000L, false);
		activity.onNewSMSResult("10010", null, "流量提醒", 2000L, false);
		click(activity.getWindow().getDecorView(), R.id.btn_message);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		ViewGroup list = rows(dialog, 2);
		// play reloads the list; a delete tapped before that ends removes the row it was tapped on
		list.getChildAt(0).findViewById(R.id.msg_play_btn).performClick();
		list.getChildAt(1).findViewById(R.id.msg_del_btn).performClick();
		assertEquals(1, rows(dialog, 1).getChildCount());
		assertEquals("10010", store().get(0).getMessageId());

		// closed while a reload runs: the reload ends without touching the closed dialog
		dialog.updateMessageDialog();
		dialog.findViewById(R.id.msg_return).performClick();
		final CountDownLatch reloaded = new CountDownLatch(1);
		// Tasks on AsyncTask's SERIAL_EXECUTOR run one after another. Once this runnable counts
		// down, every task queued before it has run, and idling then delivers their results to the
		// main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				reloaded.countDown();
			}
		});
		assertTrue(reloaded.await(5, TimeUnit.SECONDS));
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void messageSwitchesSaveTheirKeys() {
		click(activity.getWindow().getDecorView(), R.id.btn_set);
		click(activity.getCurrentPageObj().getView(), R.id.rl_setting_message);
		assertEquals(32, activity.getCurrentPageObj().getPosition());
		// ids and keys are parallel arrays. Each switch saves its state under
		// shared_setting_message_ followed by the key at the same index.
		int[] ids = { R.id.btn_yunxu_weixin_tongzhi, R.id.btn_weixin_zhijie_yuyin_bofang, R.id.btn_yunxu_duanxin_tongzhi,
				R.id.btn_duanxiaoxi_zhijie_yuyin_bofang, R.id.btn_yunxu_xitong_xiaoxi_tongzhi };
		String[] keys = { "yunxu_weixin_tongzhi", "weixin_zhijie_yuyin_bofang", "yunxu_duanxin_tongzhi",
				"duanxiaoxi_zhijie_yuyin_bofang", "yunxu_xitong_xiaoxi_tongzhi" };
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(activity);
		for (int i = 0; i < ids.length; i++) {
			View button = activity.getCurrentPageObj().getView().findViewById(ids[i]);
			// The current state is read from the background drawable. A click must save the
			// opposite value as 1 or 0 and swap the background to match what was saved.
			String shown = shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.bt_setting_on ? "1" : "0";
			button.performClick();
			String saved = prefs.read("shared_setting_message_" + keys[i], "");
			assertEquals(shown.equals("1") ? "0" : "1", saved);
			assertEquals(saved.equals("1") ? R.drawable.bt_setting_on : R.drawable.bt_setting_off,
					shadowOf(button.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void pushedMessageIsStoredAndListedInTheInbox() throws Exception {
		// Runs MapbarPushService in this JVM against a local PushServerStandIn. The push statics
		// are set before the service is built, because the service reads them when it connects.
		PushServerStandIn server = new PushServerStandIn();
		ServiceController<MapbarPushService> service = null;
		try {
			PushConfigs.ESB_ADDRESS = "127.0.0.1:" + server.getSocketPort();
			PushConfigs.HOST_ADDRESS = "http://push.example:" + server.getHttpPort() + "/sendbox/push/push-web/";
			// the launcher's start registered with the push service, which the system then starts
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(MapbarPushService.class.getName(), started.getComponent().getClassName());
			// A sticky broadcast also reaches receivers that register later, so the service sees a
			// connectivity change when it is created.
			app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			service = Robolectric.buildService(MapbarPushService.class, started).create().startCommand(0, 1);
			// Waits up to ten seconds, 500 times 20 ms, until server.reports(5) is non-empty, and
			// only then pushes.
			for (int i = 0; i < 500 && server.reports(5).isEmpty(); i++) {
				Thread.sleep(20);
				idle();
			}
			server.push(2, "限行提醒", "明天尾号3和8限行", "{\"appMessageId\":\"p1\",\"assistField\":\"0\",\"time\":9000}");
			for (int i = 0; i < 500 && store().isEmpty(); i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals("明天尾号3和8限行", store().get(0).getContent());

			click(activity.getWindow().getDecorView(), R.id.btn_message);
			ViewGroup list = rows((MessageDialog) ShadowDialog.getLatestDialog(), 1);
			assertEquals("限行提醒", ((TextView) list.getChildAt(0).findViewById(R.id.msg_weixin_name)).getText().toString());
		} finally {
			if (service != null) {
				service.destroy();
			}
			// Closes the channel singleton and forgets the app, so a later test does not start on
			// this connection.
			JniClientChannel.getInstence().close();
			server.stop();
			MapbarPushServiceTest.forgetApp();
		}
	}
}
