package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sibling apps (voice, navigation, music, OBD) are played here through their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SiblingAppsTest {
	private static final String AITALK_SEND = "com.meldeza.aitalk.action.AITALK_COMMAND_SEND";
	private static final String MUSIC_SEND = "com.meldeza.action.MUSIC_COMMAND_SEND";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Application app;

	@Before
	public void setUp() throws Exception {
		MainActivityTest.grantManifestPermissions();
		app = RuntimeEnvironment.getApplication();
		controller = MainActivityTest.start();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		if (!activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	private void send(String app, String method, String extData) {
		Intent intent = new Intent("com.meldeza.action." + app + "_COMMAND_RESULT");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA",
				"{\"moduleName\":\"MeldeZa\",\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}");
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The commands the launcher broadcast on action, oldest first. */
	private List<JSONObject> sent(String action) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				list.add(new JSONObject(intent.getStringExtra("com.meldeza.extra.COMMAND_DATA")).getJSONObject("command"));
			}
		}
		return list;
	}

	private JSONObject last(String action) throws Exception {
		List<JSONObject> list = sent(action);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void commandResultsDriveHomePage() throws Exception {
		send("NAVI", "notifyGuideNodeInfo", "{\"name\":\"长安街\",\"remainDistance\":\"3.2km\",\"icon\":7}");
		assertEquals("3.2km", text(R.id.navi_remain_dis));
		send("NAVI", "stopNavi", "{}");
		assertEquals("", text(R.id.navi_curroad_name));
		assertEquals("0.0km", text(R.id.navi_remain_dis));

		ViewPager widgets = (ViewPager) activity.findViewById(R.id.viewpager);
		send("AITALK", "onDiscernResult", "{\"index\":66}");
		assertEquals(1, widgets.getCurrentItem());
		send("AITALK", "onDiscernResult", "{\"index\":66}");
		assertEquals("轻导航已经打开，请问您是否需要别的服务？", last(AITALK_SEND).getJSONObject("extData").getString("text"));

		send("OBD", "notifyOBDInfo", "{\"countOfBadDriving\":3,\"tripLength\":12345,\"tripTime\":125000}");
		assertEquals("3", text(R.id.tv_countofbad));
		assertEquals("您行驶了12.3公里，历行2分钟", text(R.id.tv_trip_info));

		send("AITALK", "onStartSpeek", "{}");
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv_current_time)).getCurrentTextColor());
		send("AITALK", "onStartDiscern", "{}");
		assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.tv_current_time)).getCurrentTextColor());

		send("NAVI", "updateRouteTmc", "{\"text\":\"二环畅通\",\"icon\":\"\"}");
		assertEquals("二环畅通", text(R.id.tv_tmc_info));
	}

	@Test
	public void musicCardFollowsAndCommandsMusicApp() throws Exception {
		send("MUSIC", "updateMusicList", "{\"musicList\":[{\"songName\":\"晴天\"},{\"songName\":\"稻香\"}],\"currentIndex\":1,\"state\":2}");
		assertEquals("稻香", text(R.id.music_title));
		ImageView action = (ImageView) activity.findViewById(R.id.btn_play_action);
		assertEquals(R.drawable.btn_play_pause, shadowOf(action.getDrawable()).getCreatedFromResId());
		send("MUSIC", "nextPlayMusic", "{}");
		assertEquals("晴天", text(R.id.music_title));
		send("MUSIC", "specifyPlayMusic", "{\"currentIndex\":1}");
		assertEquals("稻香", text(R.id.music_title));

		// On the music page of the top pager the buttons, media keys and voice drive the music app.
		((ViewPager) activity.findViewById(R.id.top_toolbar_viewpager)).setCurrentItem(1);
		action.performClick();
		assertEquals("pausePlayMusic", last(MUSIC_SEND).getString("method"));
		send("MUSIC", "pausePlayMusic", "{}");
		assertEquals(R.drawable.btn_play, shadowOf(action.getDrawable()).getCreatedFromResId());
		action.performClick();
		assertEquals("rePlayMusic", last(MUSIC_SEND).getString("method"));
		activity.findViewById(R.id.btn_play_prev).performClick();
		assertEquals("prevPlayMusic", last(MUSIC_SEND).getString("method"));
		send("AITALK", "onDiscernResult", "{\"index\":26}");
		assertEquals("nextPlayMusic", last(MUSIC_SEND).getString("method"));
		send("AITALK", "onDiscernResult", "{\"index\":68}");
		assertEquals("stopPlayMusic", last(MUSIC_SEND).getString("method"));

		// The list is saved and shown again at the next start.
		controller.pause().stop().destroy();
		controller = MainActivityTest.start();
		activity = controller.get();
		assertEquals("稻香", text(R.id.music_title));
	}

	@Test
	public void malformedOrUnknownCommandChangesNothing() throws Exception {
		send("NAVI", "notifyGuideNodeInfo", "{\"name\":\"长安街\"}");
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		send("NAVI", "notifyGuideNodeInfo", "{\"name\":\"西单\"");
		send("NAVI", "flyToMoon", "{\"name\":\"西单\"}");
		send("AITALK", "onDiscernResult", "{\"index\":\"x\"}");
		assertEquals("长安街", text(R.id.navi_curroad_name));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(broadcasts + 3, shadowOf(app).getBroadcastIntents().size());
	}
}
