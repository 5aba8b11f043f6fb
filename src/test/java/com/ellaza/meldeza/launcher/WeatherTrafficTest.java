/*
 * Runs MainActivity against a local WeatherServer and TrafficBoardServer and feeds it simulated
 * GPS fixes to check the weather widget, the plate-limit line, the spoken weather report and the
 * traffic board image. setUp points WeatherProvider.weatherUrl and MainActivity.trafficBoardUrl at
 * the servers before the activity starts. tearDown clears the Bluetooth statics that linkUp's
 * broadcasts set. fix() moves the clock 10 s ahead each time and drains the looper, so every call
 * arrives as a new fix. until() waits in steps of looper time and checks once more at the end.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.carnet.widget.MyImageView;
import com.ellaza.android.weather.WeatherProvider;
import com.ellaza.android.weather.WeatherServer;
import com.ellaza.meldeza.launcher.model.Weather;
import com.ellaza.meldeza.launcher.provider.TrafficBoardServer;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.meldeza.welink.gw.launcher.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Weather, plate limit, spoken report and traffic board, from location fixes through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTrafficTest {
	/**
	 * linkUp uses the same address in the BTAddr message and in both profile broadcasts, so they
	 * all name one device.
	 */
	private static final String BT = "00:11:22:33:44:55";
	private WeatherServer weatherServer;
	private TrafficBoardServer boardServer;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		weatherServer = new WeatherServer();
		WeatherProvider.weatherUrl = weatherServer.url();
		boardServer = new TrafficBoardServer();
		MainActivity.trafficBoardUrl = boardServer.url();
		MainActivityTest.freshProcess();
		MainActivityTest.grantManifestPermissions();
		controller = MainActivityTest.start();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// These statics live longer than the activity, so they are reset here to let the next test
		// start with Bluetooth disconnected.
		MainActivity.BluetoothIsConnectA2dp = false;
		MainActivity.BluetoothIsConnectHeadset = false;
		MainActivity.BT_CONNECTED_STATUS = 0;
		boardServer.stop();
		weatherServer.stop();
	}

	/** A fix 10 s after the last one (the app asks for one each 10 s). */
	private void fix(double lon, double lat, String city) {
		// The shadow clock moves before the Location is built, so both of its timestamps are 10 s
		// after those of the previous fix.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// A null city leaves the fix without extras, as the first traffic-board fix and the fix in
		// open sea use.
		if (city != null) {
			Bundle extras = new Bundle();
			extras.putString("city", city);
			location.setExtras(extras);
		}
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to the listeners registered with this LocationManager,
		// and idle() runs what they post.
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void until(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds, each giving 100 ms of looper time and a 20 ms real sleep for the
		// server threads. It does not fail inside the loop; the final assertion calls done once
		// more, so a condition that turns true on that last call still passes.
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private TextView weatherView(int id) {
		return (TextView) controller.get().layout_weather_info.findViewById(id);
	}

	private void untilText(final TextView view, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	private List<String> spoken() {
		List<String> texts = new ArrayList<String>();
		// Scans every broadcast sent since the test began, so the count only grows during a test.
		// The action is compared first, so the extra is only read on matching intents.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			String data = i.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			if ("com.meldeza.aitalk.action.AITALK_COMMAND_SEND".equals(i.getAction()) && data.contains("launcherPlayText")) {
				texts.add(data);
			}
		}
		return texts;
	}

	@Test
	public void weatherFromTheFirstFixFillsTheWidgetAndComesBackAtTheNextStart() throws Exception {
		fix(116.41, 39.91, "北京市");
		untilText(weatherView(R.id.weather_cur_title), "北京市");
		assertEquals("3", weatherView(R.id.weather_cur_temp).getText().toString());
		assertEquals("-4 / 5℃", weatherView(R.id.weather_feature1_temp).getText().toString());
		assertEquals("-3 / 7℃", weatherView(R.id.weather_feature2_temp).getText().toString());
		assertTrue(weatherView(R.id.weather_winpower_index).getText().toString().startsWith(Configs.windDirection.get(4) + "3级"));
		assertEquals("85良", weatherView(R.id.weather_air_index).getText().toString());
		assertEquals(View.GONE, weatherView(R.id.weather_loading).getVisibility());

		controller.pause().stop().destroy();
		controller = MainActivityTest.start();
		assertEquals("北京市", weatherView(R.id.weather_cur_title).getText().toString());
		assertEquals(1, Collections.frequency(weatherServer.requests(), "weather"));
	}

	@Test
	public void limitNumbersTurnRedWhenTheSavedPlateIsLimitedToday() throws Exception {
		// The plate's last digit follows today's parity, odd day to A12345 and even day to A12346,
		// so the saved plate is always the one limited today and the limit line must turn red.
		boolean odd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 2 == 1;
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(controller.get());
		prefs.save("shared_setting_carno_head", "甘");
		prefs.save("shared_setting_carno_body", odd ? "A12345" : "A12346");
		fix(103.83, 36.06, "兰州市");
		TextView limit = (TextView) controller.get().findViewById(R.id.weather_limt_num);
		untilText(limit, odd ? "今日限行: 单号" : "今日限行: 双号");
		assertEquals(Color.RED, limit.getCurrentTextColor());
	}

	/** The phone's WeLink link comes up with its Bluetooth (A2DP and headset) connected. */
	private void linkUp(MainActivity activity) {
		// The BTAddr message comes first, then the connection broadcasts for A2DP and headset with
		// the same device, then onStateChanged(2, null).
		activity.onDataReceive("{\"command\":{\"method\":\"BTAddr\",\"extData\":{\"addr\":\"" + BT + "\"}}}");
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BT);
		for (String profile : Arrays.asList("a2dp", "headset")) {
			// Builds the platform's A2DP and headset CONNECTION_STATE_CHANGED actions from the
			// profile names.
			Intent intent = new Intent("android.bluetooth." + profile + ".profile.action.CONNECTION_STATE_CHANGED");
			intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			activity.sendBroadcast(intent);
		}
		activity.onStateChanged(2, null);
	}

	@Test
	public void weatherReportIsSpokenOnceWithLinkAndBluetoothUp() throws Exception {
		MainActivity activity = controller.get();
		linkUp(activity);
		fix(116.41, 39.91, "北京市");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return spoken().size() > 0;
			}
		});
		assertTrue(spoken().get(0).contains("北京市"));
		activity.onDataReceive("{\"command\":{\"method\":\"BTAddr\",\"extData\":{\"addr\":\"" + BT + "\"}}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, spoken().size());
	}

	@Test
	public void weatherReportTakesACodePairAndNoForecast() throws Exception {
		boolean odd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 2 == 1;
		MainActivity activity = controller.get();
		fix(103.83, 36.06, "兰州市");
		untilText((TextView) activity.findViewById(R.id.weather_limt_num), odd ? "今日限行: 单号" : "今日限行: 双号");
		linkUp(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// A weather field of "7,8" is a pair of codes; the report must name weatherMap entry 7,
		// the first code, and must still be spoken when the forecast list is empty.
		activity.onSendData(1, 3, new Gson().fromJson("{\"location\":{\"adminname\":\"兰州市\"},\"currentWeather\":"
				+ "{\"weather\":\"7,8\",\"windDirection\":\"8\",\"windPower\":\"4\"},\"forecast\":[],"
				+ "\"index\":{\"indices\":[]}}", Weather.class));
		// Checked without idling the looper, so the report is sent within onSendData.
		assertEquals(1, spoken().size());
		assertTrue(spoken().get(0).contains("今日天气 " + Configs.weatherMap.get(7)));
	}

	@Test
	public void trafficBoardLoadsOnTheFirstFixAndEvery51st() throws Exception {
		fix(116.41, 39.91, null);
		final MyImageView board = (MyImageView) controller.get().layout_tmc_info.findViewById(R.id.iv_tmc_icon);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return board.getDrawable() != null;
			}
		});
		assertEquals(View.GONE, controller.get().layout_tmc_info.findViewById(R.id.tv_tmc_info).getVisibility());
		for (int i = 0; i < 50; i++) {
			// The latitude changes by 0.001 each time, so no two fixes are identical.
			fix(121.47, 31.23 + i * 0.001, "上海市");
		}
		assertEquals(Arrays.asList("beijing", "beijing"), boardServer.cities());
		fix(121.47, 31.3, "上海市");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return boardServer.cities().size() == 4;
			}
		});
		assertEquals(Arrays.asList("beijing", "beijing", "shanghai", "shanghai"), boardServer.cities());
	}

	@Test
	public void failuresLeaveTheWidgetsAndAskAgainAtTheNextFix() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that network access can be restored after the offline part.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the traffic text shows its error, the weather stays loading and
		// no weather request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		fix(116.41, 39.91, "北京市");
		TextView tmc = (TextView) controller.get().layout_tmc_info.findViewById(R.id.tv_tmc_info);
		untilText(tmc, "暂时无法获取路况信息");
		assertEquals(View.VISIBLE, weatherView(R.id.weather_loading).getVisibility());
		assertTrue(weatherServer.requests().isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Once online again, a fix in open sea without a city leads to three weather requests
		// while the widget stays loading. Each later poll sends a new 天津市 fix until the title
		// changes, so the app gets another chance at every fix.
		fix(140.0, 10.0, null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return weatherServer.requests().size() == 3;
			}
		});
		assertEquals(View.VISIBLE, weatherView(R.id.weather_loading).getVisibility());
		until(new Callable<Boolean>() {
			public Boolean call() {
				fix(117.2, 39.13, "天津市");
				return "天津市".equals(weatherView(R.id.weather_cur_title).getText().toString());
			}
		});
	}
}
