/*
 * Drives MainActivity in Robolectric through its pages, its data and broadcast entry points, and
 * the back key. The static helpers freshProcess, grantManifestPermissions and start are shared
 * with the other launcher tests and are meant to run in that order before each activity: reset the
 * statics Robolectric keeps between tests, grant permissions, then build and show the activity.
 * Each test reads the page on screen from the position of getCurrentPageObj, which is 1 right
 * after start.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.util.ClickFilter;
import com.ellaza.meldeza.launcher.view.BluetoothWarnPage;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.ellaza.meldeza.launcher.view.NoticeWarnPage;
import com.ellaza.meldeza.launcher.view.SettingPage;
import com.ellaza.pushservice.mapbarpush.db.SQLMode;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushServiceTest;
import com.meldeza.android.welink.control.AppConfig;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.gw.launcher.R;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** Grants what the manifest asks for, as installing on the head unit does. */
	static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Every permission the manifest requests is granted, so startup never takes a
		// denied-permission path.
		shadowOf(app).grantPermissions(permissions);
	}

	/**
	 * Gives the launcher's statics the values a new process has (Robolectric keeps them from one test to the
	 * next, its clock starts anew) and a channel port of its own, so that no head unit of another test reaches it.
	 */
	static void freshProcess() throws Exception {
		ClickFilter.lastClickTime = 0;
		MainActivity.BT_CONNECTED_STATUS = 0;
		MainActivity.BluetoothIsConnectA2dp = false;
		MainActivity.BluetoothIsConnectHeadset = false;
		MainActivity.isToSetBluetooth = false;
		MainActivity.mShowNewApp = false;
		// These fields are set by reflection, unlike the ones above, which are assigned directly.
		ReflectionHelpers.setStaticField(MainActivity.class, "mShowNewMessage", false);
		ReflectionHelpers.setStaticField(MainActivity.class, "connectedBT", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "wl", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "bWakeLock", false);
		NoticeWarnPage.isShowed = false;
		BluetoothWarnPage.isShowed = false;
		SettingPage.isShowed = false;
		MainPage.bPlayWeather = false;
		// Clearing the singleton makes the next getInstance call build a new manager instead of
		// returning the previous test's.
		ReflectionHelpers.setStaticField(WLMuManager.class, "instance", null);
		ServerSocket free = new ServerSocket(0);
		// Binding port 0 makes the system choose a free port. The socket is closed right away so
		// the launcher's channel can bind that number itself.
		AppConfig.msgChannelPort = free.getLocalPort();
		free.close();
		SQLMode.DB_NAME = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wedrivemessage.db").getPath();
		MapbarPushServiceTest.forgetApp();
	}

	@Before
	public void setUp() throws Exception {
		freshProcess();
		grantManifestPermissions();
		controller = start();
		activity = controller.get();
	}

	/** Closes the activity and with it the WeLink session that onResume started. */
	@After
	public void tearDown() {
		// Skips the lifecycle teardown when the test itself finished the activity, as
		// backTwiceOnHomePageFinishes does.
		if (!activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts MainActivity and makes its window visible, as the head unit's window manager does. */
	static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		// The service count is taken before the build, so the loop below can tell when the push
		// registration has added one.
		int started = shadowOf(app).getAllStartedServices().size();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() already runs create, start, resume and visible. dispatchAppVisibility also tells
		// the view root that the app is visible, so isShown and drawing behave as on a device.
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		// the push registration runs on a thread of its own and ends by starting the push service
		long deadline = System.currentTimeMillis() + 10000;
		// Busy-waits for at most ten seconds. If no service starts in that time, the controller is
		// returned anyway, and only tests that need the push service fail later.
		while (shadowOf(app).getAllStartedServices().size() == started && System.currentTimeMillis() < deadline) {
			Thread.yield();
		}
		return controller;
	}

	private int position() {
		// Idles the main looper first, so a page switch posted by a click or a key has taken
		// effect before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getCurrentPageObj().getPosition();
	}

	private void click(int id) {
		activity.getCurrentPageObj().getView().findViewById(id).performClick();
	}

	private void back() {
		// Sends only an ACTION_DOWN event, straight to onKeyDown, with no matching key-up.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homePageShowsClockAppRowsAndWidgets() {
		assertEquals(1, position());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.launcher_main).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.tv_current_time)).getText().toString().matches(".*\\d:\\d\\d.*"));
		assertEquals(4, ((ViewGroup) activity.findViewById(R.id.app_list)).getChildCount());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void settingsPagesOpenAndReturn() {
		click(R.id.btn_set);
		assertEquals(3, position());
		// Leaving home hides launcher_main itself, rather than just covering it.
		assertTrue(activity.findViewById(R.id.launcher_main).getVisibility() != View.VISIBLE);
		click(R.id.rl_setting_about);
		// Back from the about page returns to the settings page it was opened from. The home icon
		// goes straight to position 1.
		assertEquals(35, position());
		back();
		assertEquals(3, position());
		click(R.id.rl_setting_about);
		assertEquals(35, position());
		click(R.id.iv_setting_homepage);
		assertEquals(1, position());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.launcher_main).getVisibility());
	}

	@Test
	public void sentDataReachesHomePage() {
		activity.onSendData(1, 2, "3和8");
		// The launcher re-spaces the text around the separator in the third argument. Non-breaking
		// spaces are turned into plain ones so the comparison does not depend on which space
		// character was used.
		assertEquals("今日限行: 3 和 8",
				((TextView) activity.findViewById(R.id.weather_limt_num)).getText().toString().replace('\u00a0', ' '));
	}

	@Test
	public void navigationGuidanceBroadcastReachesWidget() {
		Intent intent = new Intent("com.meldeza.action.NAVI_COMMAND_RESULT");
		// The command is a JSON envelope with moduleName, command.method and command.extData. The
		// widget takes the road name from extData.name.
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", "{\"moduleName\":\"MeldeZaNavi\",\"command\":"
				+ "{\"method\":\"notifyGuideNodeInfo\",\"extData\":{\"name\":\"长安街\",\"icon\":7}}}");
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("长安街", ((TextView) activity.findViewById(R.id.navi_curroad_name)).getText().toString());
	}

	@Test
	public void backTwiceOnHomePageFinishes() {
		back();
		// The first back on home only shows the return toast. The test reads that toast's text
		// from the first child of its view.
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.return_toast_string),
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		back();
		assertTrue(activity.isFinishing());
	}
}
