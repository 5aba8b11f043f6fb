/*
 * Covers the about, login and call pages and the activity's account and version calls, using the
 * same fresh-process start as MainActivityTest. Server answers arrive asynchronously. A page
 * pushed in front of home records each ProviderResult in a slot indexed by action number, and
 * await polls the main looper until that slot fills. Each test starts its own local servers,
 * points the URL statics at them, and stops them in finally.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.model.UserInfo;
import com.ellaza.android.model.VersionInfo;
import com.ellaza.android.provider.UrlHelper;
import com.ellaza.android.provider.UserServer;
import com.meldeza.android.welink.control.AppConfig;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.android.welink.stub.HeadUnitClient;
import com.meldeza.android.welink.stub.LicenseServer;
import com.meldeza.welink.gw.launcher.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** About, login and call pages, and the host's account and version calls against the user service. */
@RunWith(RobolectricTestRunner.class)
public class PagesAndAccountTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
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

	private int position() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getCurrentPageObj().getPosition();
	}

	private View find(int id) {
		return activity.getCurrentPageObj().getView().findViewById(id);
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aboutPageShowsVersionAndHeadUnitEngine() throws Exception {
		LicenseServer licence = new LicenseServer(0);
		AppConfig.authUrlPrefix = licence.urlPrefix();
		// The head unit client connects on the channel port that freshProcess picked for this
		// test.
		HeadUnitClient hu = new HeadUnitClient(AppConfig.msgChannelPort);
		try {
			// the head unit's Bluetooth is the WeLink one, so no warning page covers the home page
			MainActivity.BT_CONNECTED_STATUS = 1;
			// Sends onHuReady, then requestWeLink carrying a huVersion. The loop then waits about
			// five seconds at most for the manager to report that version as its engine version.
			hu.sendCommand("WeLinkMu", "onHuReady", new JSONObject("{\"width\":800,\"height\":480,\"codecMode\":3}"));
			hu.sendCommand("WeLinkMu", "requestWeLink",
					new JSONObject("{\"mac\":\"11:22:33:44:55:66\",\"vers\":{\"huVersion\":\"WeLink_V2.0.1\"}}"));
			for (int i = 0; i < 250 && !"WeLink_V2.0.1".equals(WLMuManager.getInstance(activity).getEngineVersion()); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			find(R.id.btn_set).performClick();
			find(R.id.rl_setting_about).performClick();
			assertEquals(35, position());
			assertEquals("版本号：v1.0", ((TextView) find(R.id.text_version)).getText().toString());
			assertEquals("引擎号：WeLink_V2.0.1", ((TextView) find(R.id.text_engineVersion)).getText().toString());
		} finally {
			hu.close();
			licence.stop();
		}
	}

	@Test
	public void loginChecksBothFieldsAndShowsTheUserAtHome() {
		// showPage(1, 2, null) opens the login page from home, and back returns to position 1.
		activity.showPage(1, 2, null);
		assertEquals(2, position());
		back();
		assertEquals(1, position());

		activity.showPage(1, 2, null);
		assertEquals(2, position());
		// An empty username is rejected first, then an empty password. The page stays at position
		// 2 until both fields are filled.
		find(R.id.btn_login).performClick();
		assertEquals("请输入手机号或昵称", alert());
		((EditText) find(R.id.et_username)).setText("driver1");
		find(R.id.btn_login).performClick();
		assertEquals("请输入密码", alert());
		assertEquals(2, position());
		((EditText) find(R.id.et_password)).setText("secret");
		find(R.id.btn_login).performClick();
		assertEquals(1, position());
		// A successful login returns home and shows the label_temp_username string, not the name
		// that was typed.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_user_icon).getVisibility());
		assertEquals(activity.getString(R.string.label_temp_username),
				((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void callPageHighlightsTheChosenOptionAndReturns() {
		activity.showPage(1, 4, null);
		assertEquals(4, position());
		// Clicking tv_3 and then tv_2 checks that choosing another option returns the previous one
		// to the default color of setting_text_color.
		find(R.id.tv_3).performClick();
		find(R.id.tv_2).performClick();
		assertEquals(Color.parseColor("#31EBFA"), ((TextView) find(R.id.tv_2)).getCurrentTextColor());
		assertEquals(activity.getResources().getColorStateList(R.drawable.setting_text_color).getDefaultColor(),
				((TextView) find(R.id.tv_3)).getCurrentTextColor());
		back();
		assertEquals(1, position());
	}

	@Test
	public void accountAndVersionAnswersReachTheCurrentPage() throws Exception {
		UserServer server = new UserServer(0, "1.2", 3, "http://127.0.0.1/launcher.apk");
		UrlHelper.SERVER_IP = server.url();
		// Eight slots indexed by action number. Actions 1 to 6 are used below.
		final ProviderResult[] got = new ProviderResult[8];
		View view = new View(activity);
		// Pushed at position 9, this page becomes the current page, so provider responses are
		// delivered to it and stored by action.
		activity.pushPage(new PageObject(9, view, new BasePage(activity, view, activity) {
			@Override
			public void onProviderResponse(int mapView, int action, ProviderResult result) {
				got[action] = result;
			}
		}), 0, null);
		try {
			UserInfo info = new UserInfo();
			info.setPhone("13800000000");
			info.setNickName("driver1");
			info.setPwd("secret");
			activity.doRegister(1, info);
			assertEquals("1", await(got, 1).getObject());

			info.setUserId("driver1");
			info.setPwd("wrong");
			activity.doLogin(2, info);
			// A wrong password answers with response code 0 and leaves no user signed in.
			assertEquals(0, await(got, 2).getResponseCode());
			assertNull(activity.getUserInfo());
			info.setPwd("secret");
			activity.doLogin(3, info);
			assertEquals("13800000000", ((UserInfo) await(got, 3).getObject()).getPhone());
			assertEquals("driver1", activity.getUserInfo().getNickName());

			activity.checkVersion(4);
			// The version number 3 comes from the server's third constructor argument. The alert
			// shows the version name 1.2 from its second.
			assertEquals(3, ((VersionInfo) await(got, 4).getObject()).getVersionno());
			assertEquals("版本1.2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			activity.doLoginOut(5);
			assertNull(activity.getUserInfo());
		} finally {
			server.stop();
		}
		// The server has stopped but SERVER_IP still points at it, so this login fails with the
		// network-error reason.
		activity.doLogin(6, new UserInfo());
		assertEquals("网络异常，请检查您的网络！", await(got, 6).getReason());
	}

	/**
	 * Polls up to 500 times at 20 ms, about ten seconds, idling the main looper so responses
	 * posted to it reach the page. Returns null if the slot never fills, and the caller then
	 * fails.
	 */
	private ProviderResult await(ProviderResult[] got, int action) throws Exception {
		for (int i = 0; i < 500 && got[action] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return got[action];
	}
}
