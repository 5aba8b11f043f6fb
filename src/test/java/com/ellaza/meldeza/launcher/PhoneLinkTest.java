/*
 * Runs the launcher's phone-link session end to end under Robolectric. Each test starts the
 * activity and opens a HeadUnitClient on AppConfig.msgChannelPort. It then plays head-unit and
 * phone commands as JSON and checks the result through system settings, stream volume, the wake
 * lock, the page position, broadcasts recorded by the shadow application and messages the client
 * gets back. setUp points AppConfig at local licence and update servers before anything starts, so
 * the order is setUp, then open(), then connect(). pump and received mix idling the shadow main
 * looper with real waiting, because socket traffic runs in real time while posted launcher work
 * only runs when the looper is idled.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.control.KuwoMusicController;
import com.ellaza.meldeza.launcher.provider.CommandReceive;
import com.ellaza.meldeza.launcher.provider.SafeDrivingEngine;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.view.SettingPage;
import com.meldeza.android.welink.control.AppConfig;
import com.meldeza.android.welink.stub.HeadUnitClient;
import com.meldeza.android.welink.stub.LicenseServer;
import com.meldeza.android.welink.stub.UpdateServer;
import com.meldeza.welink.gw.launcher.R;

import cn.zenrevik.autosdk.api.KWAPI;
import cn.zenrevik.autosdk.api.PlayState;
import cn.zenrevik.autosdk.api.PlayerStatus;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone-link session in the running launcher: the head unit played by HeadUnitClient over the
 * session's message channel, the platform by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkTest {
	/**
	 * Bluetooth address the phone reports in BTAddr; it also serves as the shadow adapter's remote
	 * device, and tests compare the saved preference against it.
	 */
	private static final String PHONE = "AA:BB:CC:DD:EE:01";
	private MainApplication app;
	private ContentResolver cr;
	/**
	 * Both servers are created fresh in every setUp and stopped in tearDown, whatever the test
	 * did.
	 */
	private LicenseServer licence;
	private UpdateServer update;
	/**
	 * Stays null until open(), which is why tearDown checks it before closing.
	 */
	private HeadUnitClient hu;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		// The licence server is built with 0 and its URL prefix is read back from it, so the auth
		// prefix always names the running instance.
		licence = new LicenseServer(0);
		AppConfig.authUrlPrefix = licence.urlPrefix();
		// UpdateServer takes an explicit port, so a free one is found first and the same number is
		// written into AppConfig.updateServer.
		int port = freePort();
		update = new UpdateServer(port);
		AppConfig.updateServer = "http://update.welink.example:" + port + "/welink/";
		MainActivityTest.freshProcess();
		// Manual mode, brightness 200 and timeout 60000 are the baseline that later assertions
		// expect back once a session ends.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		MainActivityTest.grantManifestPermissions();
	}

	@After
	public void tearDown() throws Exception {
		// A test that exits by double back leaves the activity finishing; its lifecycle is then
		// not driven again.
		if (activity != null && !activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
		if (hu != null) {
			hu.close();
		}
		// The servers are stopped only after the client has been closed.
		update.stop();
		licence.stop();
	}

	/**
	 * Binding port 0 makes the OS choose a free port, which is read and released at once so
	 * UpdateServer can bind it.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private void open() throws Exception {
		controller = MainActivityTest.start();
		activity = controller.get();
		// The client is created after the activity has started and connects to the port AppConfig
		// holds at that moment.
		hu = new HeadUnitClient(AppConfig.msgChannelPort);
	}

	/**
	 * Each step advances the looper clock 20 ms and also sleeps 20 ms. ms / 20 is integer
	 * division: pump(300) runs 15 steps, pump(30) runs 1, and anything under 20 runs none.
	 */
	private void pump(int ms) throws Exception {
		for (int i = 0; i < ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** The head unit asks for WeLink; the session reaches state 2 with the licence refused. */
	private void connect() throws Exception {
		// The screen size and codec go first in onHuReady, then requestWeLink with the head unit's
		// mac and version.
		hu.sendCommand("WeLinkMu", "onHuReady", new JSONObject("{\"width\":800,\"height\":480,\"codecMode\":3}"));
		hu.sendCommand("WeLinkMu", "requestWeLink",
				new JSONObject("{\"mac\":\"11:22:33:44:55:66\",\"vers\":{\"huVersion\":\"WeLink_V1.2.0\"}}"));
		// Polls for about 5 s (250 × 20 ms), then asserts, so a session that never comes up fails
		// here rather than in later checks.
		for (int i = 0; i < 250 && !app.isConnect; i++) {
			pump(20);
		}
		assertTrue(app.isConnect);
	}

	/** A command of the phone's WeLink module, as the head unit relays it. */
	private void phone(String method, String extData) throws Exception {
		// extData is spliced in verbatim, so callers pass a JSON literal; a fixed 300 ms pump then
		// lets the launcher react.
		hu.send("{\"moduleName\":\"WeLink\",\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}");
		pump(300);
	}

	private void key(int cmd) throws Exception {
		// The key code is sent as a string, e.g. {"cmd":"<code>"}.
		phone("onHuChannel", "{\"cmd\":\"" + cmd + "\"}");
	}

	/** The extData of the next message the head unit receives with this method. */
	private JSONObject received(String method) throws Exception {
		String msg = null;
		// Up to 250 rounds of idle plus a 20 ms await, about 5 s. It takes the next message with
		// that method, so a test that wants a later one must first consume an earlier one.
		for (int i = 0; i < 250 && msg == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			msg = hu.await(method, 20);
		}
		assertNotNull(method + " not received", msg);
		// Only the extData object is returned; the module name is not checked.
		return new JSONObject(msg).getJSONObject("command").getJSONObject("extData");
	}

	/** Methods sent on OS_COMMAND_SEND under the given extra, in order. */
	private List<String> sent(String extra) throws Exception {
		List<String> methods = new ArrayList<String>();
		// The shadow keeps every broadcast since the test began, so results accumulate; callers
		// compare sizes or sublists taken before an action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.meldeza.action.OS_COMMAND_SEND".equals(i.getAction()) && i.hasExtra(extra)) {
				JSONObject command = new JSONObject(i.getStringExtra(extra)).getJSONObject("command");
				// The method name is joined with extData's keycode. optString gives "" without
				// one, so status broadcasts read "connectWelink" while key broadcasts read e.g.
				// "onKeyDown21".
				methods.add(command.getString("method") + command.optJSONObject("extData").optString("keycode"));
			}
		}
		return methods;
	}

	private List<String> statuses() throws Exception {
		return sent("com.meldeza.extra.LAUNCHER.welinkStatus");
	}

	/**
	 * Idling first lets a page switch posted to the main looper take effect before the position is
	 * read.
	 */
	private int position() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getCurrentPageObj().getPosition();
	}

	private int setting(String name) throws Exception {
		return Settings.System.getInt(cr, name);
	}

	private int volume() {
		return ((AudioManager) app.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private int maxVolume() {
		return ((AudioManager) app.getSystemService(AudioManager.class)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Reads KuwoMusicController's static status by reflection, for comparison with PlayerStatus
	 * values.
	 */
	private Object music() {
		return ReflectionHelpers.getStaticField(KuwoMusicController.class, "status");
	}

	@Test
	public void connectedStateStartsSafeDrivingScreenHandlingAndLockStatus() throws Exception {
		open();
		// Checked before connect so the later connectWelink is known to come from the session, not
		// from start-up.
		assertFalse(statuses().contains("connectWelink"));
		connect();
		assertTrue(statuses().contains("connectWelink"));
		assertTrue(SafeDrivingEngine.getInstance().isBusying());
		// The timeout is replaced for the session; the 60000 baseline only returns when the
		// session ends.
		assertEquals(999999999, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(maxVolume(), volume());
		assertEquals("unlock", received("LockScreen").getString("cmd"));
	}

	@Test
	public void phoneCommandsReachTheLauncher() throws Exception {
		open();
		connect();
		int before = statuses().size();
		// The music is set playing first so that PowerState 0 has something to pause.
		KWAPI.createKWAPI(app, null).setPlayState(app, PlayState.STATE_PLAY);
		phone("PowerState", "{\"cmd\":0}");
		assertEquals(PlayerStatus.PAUSE, music());
		phone("PowerState", "{\"cmd\":1}");
		assertEquals(PlayerStatus.PLAYING, music());
		phone("onIntoWelink", "{\"cmd\":\"exit\"}");
		phone("onIntoWelink", "{\"cmd\":\"into\"}");
		phone("onEndReplyMsg", "{\"type\":0}");
		// Only broadcasts after `before` are compared. Five commands give four statuses in order,
		// so onEndReplyMsg with type 0 adds none.
		assertEquals("[welinkPowerOff, welinkPowerOn, backWelink, intoWelink]",
				statuses().subList(before, statuses().size()).toString());

		// Consumes the LockScreen that connect() caused, so the next received() sees the one
		// prompted by BTAddr.
		received("LockScreen");
		phone("BTAddr", "{\"addr\":\"" + PHONE + "\"}");
		assertEquals(PHONE, new SharedPreferencesUtil(app).read("shared_welink_bluetooth_address", null));
		assertEquals("unlock", received("LockScreen").getString("cmd"));
		// After 1.5 s the brightness has been lowered below the 200 baseline.
		pump(1500);
		assertTrue(setting(Settings.System.SCREEN_BRIGHTNESS) < 200);

		// BTAddr leaves page 61 on screen; onExitWelink returns to page 1, restores every baseline
		// setting and releases the wake lock.
		assertEquals(61, position());
		phone("onExitWelink", "{}");
		assertEquals(1, position());
		assertTrue(statuses().contains("stopWelink"));
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(SafeDrivingEngine.getInstance().isBusying());
	}

	@Test
	public void knobAndKeysMoveThroughHomePopupAndSettings() throws Exception {
		open();
		// Works without connect(): one left turn from start selects item 9 with the widget switch
		// button selected.
		key(MainActivity.CMD_WELINK_KNOB_LEFT);
		assertEquals(9, activity.mMainController.getSelectedItemId());
		assertTrue(activity.findViewById(R.id.btn_change_widget).isSelected());
		// Six right turns from item 9 reach btn_arround, and a press opens the nearby-search
		// popup.
		for (int i = 0; i < 6; i++) {
			key(MainActivity.CMD_WELINK_KNOB_RIGHT);
		}
		assertTrue(activity.findViewById(R.id.btn_arround).isSelected());
		key(MainActivity.CMD_WELINK_KNOB_PRESS);
		assertTrue(activity.mMainController.mMainPage.nearSearchTypeView.isShowing());
		key(MainActivity.CMD_WELINK_KNOB_LEFT);
		// Inside the popup the knob moves the checked type instead, so a left turn gives 7; home
		// closes the popup.
		assertEquals(7, activity.mMainController.mMainPage.nearSearchTypeView.getCheckedPosition());
		key(MainActivity.CMD_WELINK_KEY_HOME);
		assertFalse(activity.mMainController.mMainPage.nearSearchTypeView.isShowing());

		key(MainActivity.CMD_WELINK_KNOB_RIGHT);
		key(MainActivity.CMD_WELINK_KNOB_PRESS);
		// Right then press opens page 3; three rights move SettingPage to 2; press opens page 32;
		// home goes back to 1.
		assertEquals(3, position());
		for (int i = 0; i < 3; i++) {
			key(MainActivity.CMD_WELINK_KNOB_RIGHT);
		}
		assertEquals(2, SettingPage.getCurrentPosition());
		key(MainActivity.CMD_WELINK_KNOB_PRESS);
		assertEquals(32, position());
		key(MainActivity.CMD_WELINK_KEY_HOME);
		assertEquals(1, position());

		// Home on page 1 hides WeLink: the head unit gets HideWelink with cmd 0 and a hideWelink
		// status is broadcast.
		key(MainActivity.CMD_WELINK_KEY_HOME);
		assertEquals(0, received("HideWelink").getInt("cmd"));
		assertTrue(statuses().contains("hideWelink"));
		key(MainActivity.CMD_WELINK_KEY_BACK);
		assertEquals(activity.getString(R.string.return_toast_string),
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		// Every key also goes out as one COMMAND_DATA broadcast, in order, even when it changes a
		// page. The codes are Android key codes: left 21, right 22, press 23, home 3, back 4.
		assertEquals("[onKeyDown21, onKeyDown22, onKeyDown22, onKeyDown22, onKeyDown22, onKeyDown22, onKeyDown22, "
				+ "onKeyDown23, onKeyDown21, onKeyDown3, onKeyDown22, onKeyDown23, onKeyDown22, onKeyDown22, onKeyDown22, "
				+ "onKeyDown23, onKeyDown3, onKeyDown3, onKeyDown4]", sent("com.meldeza.extra.COMMAND_DATA").toString());
	}

	@Test
	public void commandsToThePhoneAndDialUpLimit() throws Exception {
		open();
		connect();
		// Each call here answers on its own channel: btError as a status, UpperUnlimit cmd 1 to
		// the head unit.
		app.sendBTErrorToDianping();
		assertTrue(statuses().contains("btError"));
		app.welinkUpperUnlimit(1);
		assertEquals(1, received("UpperUnlimit").getInt("cmd"));
		// The dial intent goes straight into app.onReceive, and its telephone extra reaches the
		// head unit as the dialup number.
		Intent dial = new Intent();
		dial.putExtra("telephone", "10086");
		dial.putExtra("dpPackName", "com.meldeza.welink.gw.dianping");
		app.onReceive(dial);
		assertEquals("10086", received("dialup").getString("number"));
		// An idle call state plus the phone-state broadcast makes the launcher send CancelLimit
		// cmd 1 type 0 and clear isGetDPBroad.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		pump(100);
		JSONObject cancel = received("CancelLimit");
		assertEquals(1, cancel.getInt("cmd"));
		assertEquals(0, cancel.getInt("type"));
		assertFalse(MainApplication.isGetDPBroad);
	}

	@Test
	public void bluetoothProfilesDecideTheWarningPages() throws Exception {
		// The proxies are set before open() so the activity sees them from start: the headset
		// proxy lists PHONE as connected, the A2DP proxy lists nothing.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(PHONE);
		BluetoothHeadset headsetProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headsetProxy).addConnectedDevice(device);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
		open();
		// BT_CONNECTED_STATUS is static; it reads -2 at start and -4 once BTAddr names a device
		// connected for headset only.
		assertEquals(-2, MainActivity.BT_CONNECTED_STATUS);
		assertEquals(1, position());
		connect();
		phone("BTAddr", "{\"addr\":\"" + PHONE + "\"}");
		assertEquals(-4, MainActivity.BT_CONNECTED_STATUS);
		assertEquals(61, position());
		// bt_ok moves from page 61 to 60, whose icons show A2DP disconnected and headset
		// connected.
		activity.getCurrentPageObj().getView().findViewById(R.id.bt_ok).performClick();
		assertEquals(60, position());
		ImageView a2dpIcon = (ImageView) activity.getCurrentPageObj().getView().findViewById(R.id.iv_a2dp_status);
		ImageView icon = (ImageView) activity.getCurrentPageObj().getView().findViewById(R.id.iv_headset_status);
		assertEquals(R.drawable.ic_disconnect, shadowOf(a2dpIcon.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_connect, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// ll_bt_set tells the phone TipsOperOnMobile and opens the Bluetooth settings screen.
		activity.getCurrentPageObj().getView().findViewById(R.id.ll_bt_set).performClick();
		received("TipsOperOnMobile");
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		Intent a2dp = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		a2dp.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
		a2dp.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		// The A2DP broadcast arrives while paused: status 1 and the icon update at once, but the
		// page only changes to 1 on resume, with CancelLimit cmd 2.
		controller.pause();
		activity.sendBroadcast(a2dp);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MainActivity.BT_CONNECTED_STATUS);
		assertEquals(R.drawable.ic_connect, shadowOf(a2dpIcon.getDrawable()).getCreatedFromResId());
		controller.resume();
		assertEquals(1, position());
		assertEquals(2, received("CancelLimit").getInt("cmd"));
	}

	@Test
	public void screenAndPowerWhileLinked() throws Exception {
		open();
		// Read before connect, because the session raises the volume to its maximum.
		int volume = volume();
		connect();
		// After 5.5 s linked, the brightness is down to 1.
		pump(5500);
		assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS));
		received("LockScreen");
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals("lock", received("LockScreen").getString("cmd"));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals("unlock", received("LockScreen").getString("cmd"));

		// With ADB off, a USB state broadcast makes the launcher speak a prompt containing
		// "USB调试".
		Settings.Secure.putInt(cr, Settings.Secure.ADB_ENABLED, 0);
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastPlayText().contains("USB调试"));
		// Losing power ends the session and restores brightness, volume, timeout and the wake
		// lock.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isConnect);
		assertTrue(statuses().contains("stopWelink"));
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(volume, volume());
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// isConnect is forced true by hand to show that an accessory detach alone clears it.
		app.isConnect = true;
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_ACCESSORY_DETACHED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isConnect);
	}

	/**
	 * Keeps the text of the last launcherPlayText among all voice broadcasts; null when none was
	 * sent.
	 */
	private String lastPlayText() throws Exception {
		String text = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.meldeza.aitalk.action.AITALK_COMMAND_SEND".equals(i.getAction())) {
				JSONObject command = new JSONObject(i.getStringExtra("com.meldeza.extra.COMMAND_DATA")).getJSONObject("command");
				if ("launcherPlayText".equals(command.getString("method"))) {
					text = command.getJSONObject("extData").getString("text");
				}
			}
		}
		return text;
	}

	@Test
	public void safeDrivingReminderAfterTheDrivingTime() throws Exception {
		open();
		connect();
		// The warning page is closed before time is advanced.
		activity.closeWarnPage();
		// One minute short of DRIVE_LIMIT there is no prompt yet; the next minute crosses the
		// limit.
		ShadowLooper.idleMainLooper(SafeDrivingEngine.DRIVE_LIMIT - 60000, TimeUnit.MILLISECONDS);
		assertEquals(null, lastPlayText());
		ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
		assertEquals("温馨提示:您已驾驶4小时，建议就近休息20分钟", ShadowToast.getTextOfLatestToast());
		assertTrue(lastPlayText().contains("已驾驶4小时"));
		assertTrue(SafeDrivingEngine.getInstance().isBusying());
	}

	@Test
	public void exitByDoubleBackTellsThePhoneAndRestores() throws Exception {
		open();
		int volume = volume();
		connect();
		KWAPI.createKWAPI(app, null).setPlayState(app, PlayState.STATE_PLAY);
		activity.closeWarnPage();
		// A single back does not finish the activity; a second back does.
		key(MainActivity.CMD_WELINK_KEY_BACK);
		assertFalse(activity.isFinishing());
		key(MainActivity.CMD_WELINK_KEY_BACK);
		assertTrue(activity.isFinishing());
		received("onExitWelink");
		assertTrue(statuses().contains("exitWelink"));
		assertEquals(PlayerStatus.STOP, music());
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(volume, volume());
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(SafeDrivingEngine.getInstance().isBusying());
		// After exit no CommandReceive is left registered with the application.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof CommandReceive);
		}
	}

	@Test
	public void unparsableUnknownAndUnconnectedCommandsChangeNothing() throws Exception {
		open();
		// Truncated JSON sent raw, without a pump, followed by the unknown key 100107.
		hu.send("{\"moduleName\":\"WeLink\",\"command\":");
		key(100107);
		assertEquals(0, activity.mMainController.getSelectedItemId());
		// Of the two messages, one key broadcast results, and it has no keycode.
		assertEquals("[onKeyDown]", sent("com.meldeza.extra.COMMAND_DATA").toString());
		// Without a session, BTAddr is still saved, but the page and timeout stay put.
		phone("BTAddr", "{\"addr\":\"" + PHONE + "\"}");
		assertEquals(PHONE, new SharedPreferencesUtil(app).read("shared_welink_bluetooth_address", null));
		assertEquals(1, position());
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		// Without a session, losing power sends no stopWelink.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(statuses().contains("stopWelink"));
		// The knob still works afterwards: one right turn moves the selection from 0 to 1.
		key(MainActivity.CMD_WELINK_KNOB_RIGHT);
		assertEquals(1, activity.mMainController.getSelectedItemId());
	}
}
