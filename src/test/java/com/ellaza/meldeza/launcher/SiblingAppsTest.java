/*
 * Drives the home activity through the broadcast interface its sibling apps use, with no head unit
 * involved. send wraps a method and extData in the COMMAND_DATA extra of an "<APP>_COMMAND_RESULT"
 * intent, broadcasts it and idles the main looper. sent and last read back what the launcher
 * broadcast on an action from the shadow application's record. Each test starts from the activity
 * built in setUp and checks views, shadow drawables, started activities, the shadow TextToSpeech
 * and the music player's status.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.autosdk.api.KWAPI;
import cn.zenrevik.autosdk.api.PlayState;
import cn.zenrevik.autosdk.api.PlayerStatus;

import com.ellaza.meldeza.launcher.model.PlayTextListener;
import com.ellaza.meldeza.launcher.service.AitalkManager;
import com.ellaza.meldeza.launcher.service.PlayTextInfo;
import com.ellaza.meldeza.launcher.sms.SMSDialog;
import com.ellaza.meldeza.launcher.util.ClickFilter;
import com.meldeza.welink.gw.launcher.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The sibling apps (voice, navigation, music, OBD) are played here through their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SiblingAppsTest {
	/**
	 * Prompts are broadcast on AITALK_SEND and music commands on MUSIC_SEND; replies come back
	 * through send().
	 */
	private static final String AITALK_SEND = "com.meldeza.aitalk.action.AITALK_COMMAND_SEND";
	private static final String MUSIC_SEND = "com.meldeza.action.MUSIC_COMMAND_SEND";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Application app;

	@Before
	public void setUp() throws Exception {
		MainActivityTest.freshProcess();
		MainActivityTest.grantManifestPermissions();
		app = RuntimeEnvironment.getApplication();
		controller = MainActivityTest.start();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// controller and activity can be replaced mid-test, so teardown acts on the latest pair.
		if (!activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	private void send(String app, String method, String extData) {
		// The app name picks the action, e.g. "NAVI" gives com.meldeza.action.NAVI_COMMAND_RESULT;
		// extData is spliced in verbatim.
		Intent intent = new Intent("com.meldeza.action." + app + "_COMMAND_RESULT");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA",
				"{\"moduleName\":\"MeldeZa\",\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}");
		activity.sendBroadcast(intent);
		// Idling lets the launcher's receivers run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The commands the launcher broadcast on action, oldest first. */
	private List<JSONObject> sent(String action) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Includes the broadcasts made at start-up, oldest first, and keeps only each command
		// object.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				list.add(new JSONObject(intent.getStringExtra("com.meldeza.extra.COMMAND_DATA")).getJSONObject("command"));
			}
		}
		return list;
	}

	private JSONObject last(String action) throws Exception {
		List<JSONObject> list = sent(action);
		// null when nothing was sent on that action.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void commandResultsDriveHomePage() throws Exception {
		// A guide node fills the distance; stopNavi clears the road name to "" and the distance to
		// "0.0km".
		send("NAVI", "notifyGuideNodeInfo", "{\"name\":\"长安街\",\"remainDistance\":\"3.2km\",\"icon\":7}");
		assertEquals("3.2km", text(R.id.navi_remain_dis));
		send("NAVI", "stopNavi", "{}");
		assertEquals("", text(R.id.navi_curroad_name));
		assertEquals("0.0km", text(R.id.navi_remain_dis));

		ViewPager widgets = (ViewPager) activity.findViewById(R.id.viewpager);
		// Index 66 first switches the widget pager to item 1; the same index again only prompts
		// that light navigation is already open.
		send("AITALK", "onDiscernResult", "{\"index\":66}");
		assertEquals(1, widgets.getCurrentItem());
		send("AITALK", "onDiscernResult", "{\"index\":66}");
		assertEquals("轻导航已经打开，请问您是否需要别的服务？", last(AITALK_SEND).getJSONObject("extData").getString("text"));

		// tripLength 12345 shows as 12.3公里 and tripTime 125000 as 2分钟.
		send("OBD", "notifyOBDInfo", "{\"countOfBadDriving\":3,\"tripLength\":12345,\"tripTime\":125000}");
		assertEquals("3", text(R.id.tv_countofbad));
		assertEquals("您行驶了12.3公里，历行2分钟", text(R.id.tv_trip_info));

		// The clock turns white when speech starts and gray when listening starts.
		send("AITALK", "onStartSpeek", "{}");
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv_current_time)).getCurrentTextColor());
		send("AITALK", "onStartDiscern", "{}");
		assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.tv_current_time)).getCurrentTextColor());

		send("NAVI", "updateRouteTmc", "{\"text\":\"二环畅通\",\"icon\":\"\"}");
		assertEquals("二环畅通", text(R.id.tv_tmc_info));
	}

	@Test
	public void musicCardFollowsAndCommandsMusicApp() throws Exception {
		// currentIndex 1 picks the second song, and state 2 shows the pause drawable.
		send("MUSIC", "updateMusicList", "{\"musicList\":[{\"songName\":\"晴天\"},{\"songName\":\"稻香\"}],\"currentIndex\":1,\"state\":2}");
		assertEquals("稻香", text(R.id.music_title));
		ImageView action = (ImageView) activity.findViewById(R.id.btn_play_action);
		assertEquals(R.drawable.btn_play_pause, shadowOf(action.getDrawable()).getCreatedFromResId());
		// With two songs, next from index 1 goes back to the first.
		send("MUSIC", "nextPlayMusic", "{}");
		assertEquals("晴天", text(R.id.music_title));
		send("MUSIC", "specifyPlayMusic", "{\"currentIndex\":1}");
		assertEquals("稻香", text(R.id.music_title));

		// On the music page of the top pager the buttons, media keys and voice drive the music app.
		((ViewPager) activity.findViewById(R.id.top_toolbar_viewpager)).setCurrentItem(1);
		// A click only sends the command; the icon changes once the music app answers with
		// pausePlayMusic.
		action.performClick();
		assertEquals("pausePlayMusic", last(MUSIC_SEND).getString("method"));
		send("MUSIC", "pausePlayMusic", "{}");
		assertEquals(R.drawable.btn_play, shadowOf(action.getDrawable()).getCreatedFromResId());
		action.performClick();
		assertEquals("rePlayMusic", last(MUSIC_SEND).getString("method"));
		activity.findViewById(R.id.btn_play_prev).performClick();
		assertEquals("prevPlayMusic", last(MUSIC_SEND).getString("method"));
		// Voice index 26 sends next and 68 sends stop.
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

	/**
	 * Records the prompt's name when its playback is reported over.
	 */
	private PlayTextListener listener(final List<String> over, final String name) {
		return new PlayTextListener() {
			@Override
			public void onPlayOver() {
				over.add(name);
			}
		};
	}

	@Test
	public void promptsQueueByPriorityUntilVoiceAppAnswers() throws Exception {
		List<String> over = new ArrayList<String>();
		// The first prompt, priority 1, goes out forced and names the reply action.
		activity.playtext("一", null, 1, listener(over, "一"));
		JSONObject first = last(AITALK_SEND).getJSONObject("extData");
		assertEquals("一", first.getString("text"));
		assertTrue(first.getBoolean("forceFlag"));
		assertEquals("com.meldeza.action.AITALK_COMMAND_RESULT", first.getString("action"));
		// A second priority-1 prompt while one is playing is sent unforced.
		activity.playtext("二", null, 1, listener(over, "二"));
		assertFalse(last(AITALK_SEND).getJSONObject("extData").getBoolean("forceFlag"));
		int count = sent(AITALK_SEND).size();
		// Priority 0 is never sent; its listener runs at once, as the list shows.
		activity.playtext("零", null, 0, listener(over, "零"));
		assertEquals(count, sent(AITALK_SEND).size());
		assertEquals(Arrays.asList("零"), over);

		// A priority-2 SMS prompt is forced and carries the sender as showname. By now the first
		// three listeners have all run, in an order the set comparison leaves open.
		activity.playtext("短信", new SMSDialog("张三", "2026-12-16", "08:00", ""), 2, listener(over, "短信"));
		JSONObject sms = last(AITALK_SEND).getJSONObject("extData");
		assertTrue(sms.getBoolean("forceFlag"));
		assertEquals("张三", sms.getString("showname"));
		assertEquals(new HashSet<String>(Arrays.asList("零", "一", "二")), new HashSet<String>(over));

		// The voice app reports the end of the prompt; the next normal prompt is spoken at once.
		send("AITALK", "result", "{\"methodName\":\"playText\",\"uuid\":\"" + sms.getString("uuid") + "\"}");
		// The result naming the SMS prompt's uuid ends it, so the next priority-1 prompt is forced
		// again.
		assertEquals("短信", over.get(over.size() - 1));
		activity.playtext("三", null, 1, null);
		assertTrue(last(AITALK_SEND).getJSONObject("extData").getBoolean("forceFlag"));
	}

	private PlayTextInfo info(String text) {
		PlayTextInfo info = new PlayTextInfo();
		info.setText(text);
		return info;
	}

	@Test
	public void localSpeechQueueSpeaksInTurnAndYieldsToNaviPrompts() throws Exception {
		AitalkManager aitalk = AitalkManager.getAitalkManager();
		// WeLink is not on top: an item whose dialog cannot show is not spoken and holds up no other; no item names an action
		PlayTextInfo sms = info("好友张三说:你好");
		// The dialog cannot show while WeLink is not on top, so this item is skipped and nothing
		// waits on it.
		sms.setShowInfo(new SMSDialog("张三", "2026-12-16", "08:00", ""));
		aitalk.play(activity, sms);
		aitalk.play(activity, info("前方路口左转"));
		aitalk.play(activity, info("请注意安全"));
		// The engine is initialised by hand through the shadow's listener; queued items are spoken
		// only after SUCCESS.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("前方路口左转", "请注意安全"), tts.getSpokenTextList());
		// Each spoken item is bracketed by Begin and End on SOUND_COMMAND_SEND, so two items give
		// four methods.
		List<String> sound = new ArrayList<String>();
		for (JSONObject command : sent("com.meldeza.action.SOUND_COMMAND_SEND")) {
			sound.add(command.getString("method"));
		}
		assertEquals(Arrays.asList("launcherPlaySoundBegin", "launcherPlaySoundEnd", "launcherPlaySoundBegin",
				"launcherPlaySoundEnd"), sound);

		// A navigation prompt lowers the launcher's voice until it ends.
		float[] volume = new float[2];
		// While a navigation prompt runs, the launcher's player volume is 0.3; it is back at 1.0
		// after the end.
		sendSound("naviPlaySoundBegin");
		com.ellaza.mapdal.TTSManager.getPlayerVolume(volume);
		assertEquals(0.3f, volume[0], 0.001f);
		sendSound("naviPlaySoundEnd");
		com.ellaza.mapdal.TTSManager.getPlayerVolume(volume);
		assertEquals(1.0f, volume[0], 0.001f);
		// Stopping with an item queued stops the engine.
		aitalk.play(activity, info("已到达目的地"));
		aitalk.stop();
		assertTrue(tts.isStopped());
	}

	/**
	 * Unlike send, this goes on SOUND_COMMAND_SEND and carries no extData.
	 */
	private void sendSound(String method) {
		Intent intent = new Intent("com.meldeza.action.SOUND_COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", "{\"moduleName\":\"MeldeZa\",\"command\":{\"method\":\"" + method + "\"}}");
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void powerState(int cmd) {
		// Calls onDataReceive directly, bypassing any socket.
		activity.onDataReceive("{\"command\":{\"method\":\"PowerState\",\"extData\":{\"cmd\":" + cmd + "}}}");
	}

	/**
	 * Reads KWAPI's private status by reflection from the instance created for "auto".
	 */
	private Object player() throws Exception {
		Field status = KWAPI.class.getDeclaredField("status");
		status.setAccessible(true);
		return status.get(KWAPI.createKWAPI(activity, "auto"));
	}

	@Test
	public void musicAppPausedOnlyByLauncherIsResumed() throws Exception {
		// Power off pauses music playing at the time; power on resumes it.
		KWAPI music = KWAPI.createKWAPI(activity, "auto");
		music.setPlayState(activity, PlayState.STATE_PLAY);
		powerState(0);
		assertEquals(PlayerStatus.PAUSE, player());
		powerState(1);
		assertEquals(PlayerStatus.PLAYING, player());

		// Power-off during a navigation prompt pauses once the prompt has ended.
		sendSound("naviPlaySoundBegin");
		// During a navigation prompt the pause is put off.
		powerState(0);
		assertEquals(PlayerStatus.PLAYING, player());
		sendSound("naviPlaySoundEnd");
		// After the prompt ends, the pause comes later; this polls up to 50 × 100 ms, about 5 s.
		for (int i = 0; i < 50 && player() != PlayerStatus.PAUSE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(PlayerStatus.PAUSE, player());
		powerState(1);
		assertEquals(PlayerStatus.PLAYING, player());

		// A pause the user made is left alone.
		music.setPlayState(activity, PlayState.STATE_PAUSE);
		powerState(0);
		powerState(1);
		assertEquals(PlayerStatus.PAUSE, player());
	}

	@Test
	public void fmCardShowsTunerFrequency() {
		// The label starts at "FM 0.0". After it is cleared, the buttons and a tuned broadcast
		// bring it back to "FM 0.0".
		TextView label = (TextView) activity.findViewById(R.id.tv_frequency);
		assertEquals("FM 0.0", label.getText().toString());
		assertEquals("MHZ", text(R.id.tv_fmhz));
		label.setText("");
		activity.findViewById(R.id.btn_fm_next).performClick();
		activity.findViewById(R.id.btn_fm_am).performClick();
		activity.sendBroadcast(new Intent("fm.rx.intent.action.FREQUENCY_TUNED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FM 0.0", label.getText().toString());
	}

	/**
	 * Registers a package that has only a name.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void homePageStartsSiblingAppsAndAnnouncesItself() throws Exception {
		// Start-up broadcasts setModuleName and startInteraction; each resume adds one more voice
		// broadcast.
		assertEquals("setModuleName", last("com.meldeza.action.AITALK_COMMAND_SEND").getString("method"));
		assertEquals("startInteraction", last("com.meldeza.action.COMMAND_SEND").getString("method"));
		int announced = sent("com.meldeza.action.AITALK_COMMAND_SEND").size();
		controller.pause().resume();
		assertEquals(announced + 1, sent("com.meldeza.action.AITALK_COMMAND_SEND").size());

		install("com.meldeza.welink.gw.navigation");
		install("com.meldeza.welink.gw.dianping");
		install("com.meldeza.welink.gw.news");
		// Only the music app gets a launcher activity, so its row starts it by component; the
		// other rows start by data URI.
		install("cn.zenrevik.kwmusiccar");
		ComponentName player = new ComponentName("cn.zenrevik.kwmusiccar", "cn.zenrevik.kwmusiccar.Main");
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, main);

		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.app_list);
		ShadowActivity started = shadowOf(activity);
		rows.getChildAt(0).performClick();
		assertEquals("gw.navigation:", started.getNextStartedActivity().getDataString());
		ClickFilter.lastClickTime = 0;
		rows.getChildAt(1).performClick();
		assertEquals(player, started.getNextStartedActivity().getComponent());
		rows.getChildAt(2).performClick();
		assertEquals("gw.dianping:", started.getNextStartedActivity().getDataString());
		rows.getChildAt(3).performClick();
		Intent news = started.getNextStartedActivity();
		assertEquals("gw.news:", news.getDataString());
		// The news app is also told "naviPlaySoundEnd" in isSendBroadToNews.
		assertEquals("naviPlaySoundEnd", news.getStringExtra("isSendBroadToNews"));

		ClickFilter.lastClickTime = 0;
		activity.findViewById(R.id.btn_arround).performClick();
		// Around-search item 2 starts OutCallActivity with typeName 宾馆住宿.
		activity.mMainController.mMainPage.nearSearchTypeView.setAroundItemSelected(2);
		activity.mMainController.pressTheSelectedItem();
		Intent search = started.getNextStartedActivity();
		assertEquals("com.ellaza.android.carnavi.activity.OutCallActivity", search.getComponent().getClassName());
		assertEquals("宾馆住宿", search.getStringExtra("typeName"));

		// Tapping the clock opens the com.ellaza.obd package.
		activity.findViewById(R.id.tv_current_time).performClick();
		assertEquals("com.ellaza.obd", started.getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void malformedOrUnknownCommandChangesNothing() throws Exception {
		// The first message sets the road name baseline. Then come truncated JSON, an unknown
		// method and a non-numeric index. Neither the road name nor the pager changes. The only
		// new broadcasts are the three send made itself, so the launcher answered none.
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
