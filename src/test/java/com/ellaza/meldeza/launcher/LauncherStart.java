/*
 * Starts every local server the launcher talks to, points the launcher's static URL and address
 * fields at them, then builds MainActivity through MainActivityTest.start and reports what the
 * home page shows. The servers must be running and the statics set before the activity is built,
 * because the application and activity read those fields while they start. Visible text views are
 * printed by a recursive walk of the decor view tree. The whole decor is then drawn into an ARGB
 * bitmap and saved as a PNG. The finally block stops every server even when startup or drawing
 * throws.
 */
package com.ellaza.meldeza.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.provider.UrlHelper;
import com.ellaza.android.provider.UserServer;
import com.ellaza.android.statistics.PrefsHelper;
import com.ellaza.android.statistics.StatisticServer;
import com.ellaza.android.statistics.StatisticUploader;
import com.ellaza.android.weather.WeatherProvider;
import com.ellaza.android.weather.WeatherServer;
import com.ellaza.meldeza.launcher.provider.TrafficBoardServer;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.provider.ViolationServer;
import com.ellaza.meldeza.launcher.provider.AppStoreServer;
import com.ellaza.meldeza.launcher.provider.AppUpdateProvider;
import com.ellaza.meldeza.launcher.util.FileDownload;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.PushServerStandIn;
import com.ellaza.pushservice.mapbarpush.db.SQLMode;
import com.meldeza.android.welink.control.AppConfig;
import com.meldeza.android.welink.stub.LicenseServer;
import com.meldeza.android.welink.stub.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README "Start"): the server stand-ins up on 127.0.0.1, MainApplication and
 * MainActivity in Robolectric, the texts of the home page's visible views printed and the screen
 * written to target/launcher-start.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class LauncherStart {

	@Test
	public void start() throws Exception {
		StatisticServer stats = new StatisticServer(String.valueOf(
				PrefsHelper.getMetaValue(RuntimeEnvironment.getApplication(), "MAPBAR_STAT_APPKEY")));
		StatisticUploader.uploadUrl = stats.url();
		PushServerStandIn push = new PushServerStandIn();
		PushConfigs.ESB_ADDRESS = "127.0.0.1:" + push.getSocketPort();
		PushConfigs.HOST_ADDRESS = "http://push.example:" + push.getHttpPort() + "/sendbox/push/push-web/";
		SQLMode.DB_NAME = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wedrivemessage.db").getPath();
		LicenseServer licence = new LicenseServer(0);
		AppConfig.authUrlPrefix = licence.urlPrefix();
		UpdateServer update = new UpdateServer(8084);
		UserServer user = new UserServer(0, "1.0", 1, "http://127.0.0.1/launcher.apk");
		UrlHelper.SERVER_IP = user.url();
		WeatherServer weather = new WeatherServer();
		WeatherProvider.weatherUrl = weather.url();
		TrafficBoardServer board = new TrafficBoardServer();
		MainActivity.trafficBoardUrl = board.url();
		ViolationServer violation = new ViolationServer(0);
		PeccancyProvider.violationUrl = violation.url();
		AppStoreServer store = new AppStoreServer();
		AppUpdateProvider.appStoreUrl = store.url();
		FileDownload.recordDownUrl = store.url() + "recorddown/";
		try {
			// Moves the emulated clock to the wall clock, so time-based views show the current
			// time rather than the emulated clock's starting value.
			SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
			MainActivityTest.grantManifestPermissions();
			// start() returns only after the push registration has started its service, or after a
			// ten-second wait, so startup work is done before anything is read.
			MainActivity activity = MainActivityTest.start().get();
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("Page: " + activity.getCurrentPageObj().getPosition());
			View decor = activity.getWindow().getDecorView();
			printTexts(decor);
			// Drawing needs a laid-out decor. Its size comes from the class qualifiers: 1024 by
			// 600 dp at mdpi, which is 1024 by 600 pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new android.graphics.Canvas(bitmap));
			File png = new File("target/launcher-start.png");
			FileOutputStream out = new FileOutputStream(png);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen: " + png.getAbsolutePath());
			// Runs whatever startup and drawing posted to the main looper before the servers are
			// stopped.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Every server is stopped here, whether the body finished or threw.
			user.stop();
			board.stop();
			weather.stop();
			violation.stop();
			store.stop();
			update.stop();
			licence.stop();
			push.stop();
			stats.stop();
		}
	}

	/**
	 * Walks the tree depth first and prints the id entry name and the trimmed, single-line text of
	 * each TextView with non-blank text. A view that is not shown, or has no area on screen, is
	 * skipped together with all of its children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Views with no id have getId() of -1 (View.NO_ID), so the check prints a dash for
				// them instead of looking up a resource name.
				String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
				System.out.println("  " + id + ": " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
