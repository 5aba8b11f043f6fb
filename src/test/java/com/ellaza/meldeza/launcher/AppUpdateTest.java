/*
 * Drives MainActivity through the app-update check chain against a local AppStoreServer and
 * ViolationServer, then checks what lands in shared preferences, on the update list (page 5) and
 * detail (page 51), in downloaded APK files and in started install intents. setUp writes the
 * servers' URLs into static fields and resets process state before any activity starts; tearDown
 * stops the activity, then both servers. Progress of the asynchronous requests is read from
 * store.served(), the paths served so far, by await and next, which also pump the main looper.
 * setNetwork switches connectivity by swapping the saved active NetworkInfo in and out.
 */
package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.aitalk.MessageAppUpdateToast;
import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.provider.AppStoreServer;
import com.ellaza.meldeza.launcher.provider.AppUpdateProvider;
import com.ellaza.meldeza.launcher.provider.BootReceiver;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.provider.ViolationServer;
import com.ellaza.meldeza.launcher.util.FileDownload;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.ellaza.meldeza.launcher.view.APPUpdatePage;
import com.meldeza.welink.gw.launcher.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App updates (J19, J20): the check chain, pages 5 and 51, downloads and installs, the store played by AppStoreServer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/**
	 * The navigation app's package, the first app row and the first entry in most expected lists.
	 */
	private static final String NAVI = "com.meldeza.welink.gw.navigation";
	private AppStoreServer store;
	private ViolationServer violations;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Captured after the fresh process so setNetwork(true) can put the same object back.
	 */
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		store = new AppStoreServer();
		// Set before start(), since the check chain runs when the activity launches.
		AppUpdateProvider.appStoreUrl = store.url();
		FileDownload.recordDownUrl = store.url() + "recorddown/";
		// the start's violation city query gets an answer: a refused request shuts the shared HTTP client
		// down under the store's requests
		violations = new ViolationServer(0);
		PeccancyProvider.violationUrl = violations.url();
		// MainActivityTest's helpers reset process-wide state and grant the manifest's permissions
		// before any activity starts.
		MainActivityTest.freshProcess();
		MainActivityTest.grantManifestPermissions();
		network = connectivity().getActiveNetworkInfo();
		// page 5 keeps its preferences in a static, bound to the first test's application
		Field prefs = APPUpdatePage.class.getDeclaredField("sharedPreferencesUtil");
		prefs.setAccessible(true);
		// Nulling it makes page 5 build its preferences again from the current application.
		prefs.set(null, null);
	}

	@After
	public void tearDown() {
		stop();
		store.stop();
		violations.stop();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void setNetwork(boolean on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
	}

	private void start() {
		controller = MainActivityTest.start();
		activity = controller.get();
	}

	private void stop() {
		// Does nothing when no activity was started or it has already finished.
		if (controller != null && !activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
		controller = null;
	}

	/** Idles the main looper until the store has served a path containing part, then a little more. */
	private void await(String part) throws Exception {
		await(part, 20000);
	}

	/** The same, for at most ms (a path never served waits ms). */
	private void await(String part, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// after stays at Long.MAX_VALUE until the path shows up, then becomes now + 300 ms; e.g.
		// seen at t = 1000 with end = 20000, the loop ends at 1300.
		for (long after = Long.MAX_VALUE; System.currentTimeMillis() < Math.min(end, after);) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			// Matches against the joined list text, so part may be any substring of any served
			// path.
			if (after == Long.MAX_VALUE && store.served().toString().contains(part)) {
				after = System.currentTimeMillis() + 300;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the package names of the bean list stored under key, in stored order, or null when
	 * the key was never written.
	 */
	private List<String> packages(String key) {
		@SuppressWarnings("unchecked")
		ArrayList<APPVersionUpdateBean> list = (ArrayList<APPVersionUpdateBean>) new SharedPreferencesUtil(
				RuntimeEnvironment.getApplication()).readObject(key, null);
		if (list == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (APPVersionUpdateBean bean : list) {
			names.add(bean.getPackage_name());
		}
		return names;
	}

	private String updatesExist() {
		// The key is spelled as the app stores it; "0" when never written.
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).read("shared_app_update_exits", "0");
	}

	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// Registers the package at versionCode in the shadow package manager, which the check
		// compares against.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private int position() {
		// Idles first so queued page switches finish before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getCurrentPageObj().getPosition();
	}

	private TextView text(int id) {
		return (TextView) activity.getCurrentPageObj().getView().findViewById(id);
	}

	private void openUpdatePage() {
		activity.findViewById(R.id.btn_set).performClick();
		activity.getCurrentPageObj().getView().findViewById(R.id.rl_setting_update).performClick();
		assertEquals(5, position());
	}

	/** The APK files of the install intents started so far, in order (Robolectric hands back the latest first). */
	private List<String> installed() {
		List<String> apks = new ArrayList<String>();
		// getNextStartedActivity pops newest first; inserting each match at index 0 restores start
		// order, and only APK view intents count.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(intent.getAction()) && "application/vnd.android.package-archive".equals(intent.getType())) {
				apks.add(0, new File(intent.getData().getPath()).getName());
			}
		}
		return apks;
	}

	@Test
	public void checkChainStoresUpdatesAndShowsRedIcon() throws Exception {
		start();
		await("syscheck");
		// Five requests in order: system app list, their versions by id, public list, their
		// versions, then the launcher's self-check at version code 1.
		assertEquals(Arrays.asList("/appstorewsapi/applist/system", "/appstorewsapi/appversion/system/101,102,103,104",
				"/appstorewsapi/applist/public", "/appstorewsapi/appversion/public/201,202",
				"/appstorewsapi/syscheck/com.meldeza.welink.gw.launcher/1"), store.served());
		// The update list holds the launcher first, then the four apps; the all-apps list holds
		// the four apps only.
		assertEquals(Arrays.asList("com.meldeza.welink.gw.launcher", NAVI, "com.meldeza.welink.gw.dianping",
				"com.meldeza.welink.gw.news", "cn.zenrevik.kwmusiccar"), packages("shared_app_update_list"));
		assertEquals(Arrays.asList(NAVI, "com.meldeza.welink.gw.dianping", "com.meldeza.welink.gw.news",
				"cn.zenrevik.kwmusiccar"), packages("shared_app_update_all_list"));
		assertEquals("1", updatesExist());
		assertTrue(MainActivity.mShowNewApp);
	}

	@Test
	public void serverErrorStopsChainAndNothingNewerLeavesUpdatesClear() throws Exception {
		// With the store down before start, the first request fails; "never" is a path never
		// served, so the wait runs the full 3 s.
		store.stop();
		start();
		await("never", 3000);
		// The failed request ends the chain before anything is stored.
		assertNull(packages("shared_app_update_all_list"));
		stop();

		store = new AppStoreServer();
		AppUpdateProvider.appStoreUrl = store.url();
		// These versions match or beat what the store offers (the fourth app's 31 against 30), so
		// nothing is newer.
		install(NAVI, 12);
		install("com.meldeza.welink.gw.dianping", 7);
		install("com.meldeza.welink.gw.news", 9);
		install("cn.zenrevik.kwmusiccar", 31);
		// Raises the launcher's own versionCode to 2 so the self-check finds nothing newer either.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		start();
		await("syscheck");
		assertEquals(5, store.served().size());
		assertEquals(4, packages("shared_app_update_all_list").size());
		// The all-apps list is still stored while the update list stays unwritten and the flag
		// "0".
		assertNull(packages("shared_app_update_list"));
		assertEquals("0", updatesExist());
		assertFalse(MainActivity.mShowNewApp);
	}

	/**
	 * Holds the main looper until the store has served part, then lets the chain go on with the store at url,
	 * idling until the answer has been handled and the next stage has gone out.
	 */
	private void next(String part, String url) throws Exception {
		// Waits up to 10 s without idling, so the answer is still queued when the URL changes;
		// then idles until one more request is served.
		for (int i = 0; i < 500 && !store.served().toString().contains(part); i++) {
			Thread.sleep(20);
		}
		AppUpdateProvider.appStoreUrl = url;
		int served = store.served().size();
		for (int i = 0; i < 500 && store.served().size() == served; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void selfCheckAfterFailedVersionChecksStoresTheLauncher() throws Exception {
		setNetwork(false);
		start();
		setNetwork(true);
		// the navigation row of a missing app runs the check again, a stage at a time with the store at hand
		String wrong = store.url() + "old/";
		((ViewGroup) activity.findViewById(R.id.app_list)).getChildAt(0).performClick();
		// Each stage goes out with the URL set after the previous answer: both version checks hit
		// the wrong prefix, while both list fetches and the self-check reach the store.
		next("applist/system", wrong);
		next("appversion/system", store.url());
		next("applist/public", wrong);
		next("appversion/public", store.url());
		await("syscheck");
		// Despite the failed version checks, the self-check still stores the launcher entry.
		assertEquals(Arrays.asList("com.meldeza.welink.gw.launcher"), packages("shared_app_update_list"));
	}

	@Test
	public void publicUpdateKeepsTheStoredLauncherEntryAndItsDownload() throws Exception {
		install(NAVI, 12);
		install("com.meldeza.welink.gw.dianping", 7);
		install("com.meldeza.welink.gw.news", 9);
		APPVersionUpdateBean launcher = new APPVersionUpdateBean();
		launcher.setPackage_name("com.meldeza.welink.gw.launcher");
		launcher.setDownloadno(2);
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// A launcher entry with downloadno 2 is stored before start; the check must keep it as is
		// and add only the uninstalled fourth app.
		prefs.saveObject("shared_app_update_list", new ArrayList<APPVersionUpdateBean>(Arrays.asList(launcher)));
		start();
		await("syscheck");
		assertEquals(Arrays.asList("com.meldeza.welink.gw.launcher", "cn.zenrevik.kwmusiccar"), packages("shared_app_update_list"));
		@SuppressWarnings("unchecked")
		List<APPVersionUpdateBean> stored = (List<APPVersionUpdateBean>) prefs.readObject("shared_app_update_list", null);
		assertEquals(2, stored.get(0).getDownloadno());
	}

	@Test
	public void updatePageListsRowsAndUpdatesAllLauncherLast() throws Exception {
		start();
		await("syscheck");
		openUpdatePage();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.lv_update);
		// Five rows, with the navigation app at index 1.
		assertEquals(5, rows.getChildCount());
		assertEquals("导航", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_update_appname)).getText().toString());
		assertTrue(((ImageView) rows.getChildAt(1).findViewById(R.id.iv_update_appicon)).getDrawable() != null);
		assertEquals("更新", ((TextView) rows.getChildAt(1).findViewById(R.id.btn_update)).getText().toString());

		// Update all installs in list order except the launcher, which moves last although its
		// entry comes first.
		activity.findViewById(R.id.btn_updateAll).performClick();
		await("apk/100/");
		await("recorddown/null");
		assertEquals(Arrays.asList(NAVI + "12.apk", "com.meldeza.welink.gw.dianping7.apk", "com.meldeza.welink.gw.news9.apk",
				"cn.zenrevik.kwmusiccar30.apk", "com.meldeza.welink.gw.launcher2.apk"), installed());
		// Each app's APK is fetched exactly once.
		assertEquals(1, store.downloads("101", "101v12"));
		assertEquals(1, store.downloads("201", "201v30"));
		// the launcher's own entry comes from the self-check, which names no app id: the store knows none
		assertTrue(store.served().contains("/appstorewsapi/recorddown/null/null"));
		// The download flag is clear once every download has finished.
		assertFalse(FileDownload.isDowning);
	}

	@Test
	public void detailPageDownloadsAndInstallsAndReportsFailure() throws Exception {
		start();
		await("syscheck");
		openUpdatePage();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.lv_update);
		rows.getChildAt(1).findViewById(R.id.btn_update_detail).performClick();
		assertEquals(51, position());
		assertEquals("应用：导航", text(R.id.tv_appname).getText().toString());
		assertEquals("版本号：1.2.0", text(R.id.tv_appversion).getText().toString());
		assertEquals("路线规划与实时路况", text(R.id.tv_appspecil).getText().toString());

		// With no network, the click shows the toast and starts no download.
		setNetwork(false);
		text(R.id.btn_update_download).performClick();
		assertEquals("请打开网络，以获取安装包信息", ShadowToast.getTextOfLatestToast());
		setNetwork(true);
		text(R.id.btn_update_download).performClick();
		// The progress dialog opened by the click; at the end its progress equals its max, which
		// equals the file length.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		await("recorddown/101");
		File apk = new File(Environment.getExternalStorageDirectory(), NAVI + "12.apk");
		assertEquals(progress.getMax(), progress.getProgress());
		assertEquals(apk.length(), progress.getMax());
		// The file is a readable zip holding the store's entry, so it was written whole.
		assertTrue(new ZipFile(apk).getEntry("AndroidManifest.txt") != null);
		assertEquals(Arrays.asList(NAVI + "12.apk"), installed());
		assertEquals(1, store.downloads("101", "101v12"));
		// A second click after the install starts neither another install nor another download.
		text(R.id.btn_update_download).performClick();
		assertEquals(Arrays.asList(NAVI + "12.apk"), installed());

		// With the store down, updating row 2 must end in the failure dialog and leave no partial
		// APK.
		store.stop();
		activity.getCurrentPageObj().getView().findViewById(R.id.iv_setting_back).performClick();
		assertEquals(5, position());
		rows.getChildAt(2).findViewById(R.id.btn_update).performClick();
		await("never", 3000);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed instanceof AlertDialog && failed.isShowing());
		assertEquals("网络不给力，下载失败", shadowOf((AlertDialog) failed).getMessage().toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.meldeza.welink.gw.dianping7.apk").exists());
	}

	@Test
	public void installBroadcastRefreshesListAndGreysDetailButtons() throws Exception {
		start();
		await("syscheck");
		openUpdatePage();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.lv_update);
		rows.getChildAt(1).findViewById(R.id.btn_update_detail).performClick();
		assertEquals(51, position());
		// the package installer's broadcast, handed to the manifest's receiver as the system does (Robolectric
		// drops the <data android:scheme="package"/> of manifest filters, so sendBroadcast would not match)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NAVI));
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only the BootReceiver whose filter takes the action is called.
			if (receiver.broadcastReceiver instanceof BootReceiver && receiver.intentFilter.matchAction(added.getAction())) {
				receiver.broadcastReceiver.onReceive(RuntimeEnvironment.getApplication(), added);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After the install both detail buttons are disabled, the package leaves the stored list,
		// and page 5 shows one row fewer.
		assertFalse(text(R.id.btn_update_download).isEnabled());
		assertFalse(text(R.id.btn_update_cancel).isEnabled());
		assertFalse(packages("shared_app_update_list").contains(NAVI));
		activity.getCurrentPageObj().getView().findViewById(R.id.iv_setting_back).performClick();
		assertEquals(5, position());
		assertEquals(4, rows.getChildCount());
	}

	@Test
	public void missingAppRowOpensItsDetailPageAfterTheCheckSpeaks() throws Exception {
		// With no network at start, the check sends no request at all.
		setNetwork(false);
		start();
		await("never", 3000);
		assertTrue(store.served().isEmpty());
		ViewGroup apps = (ViewGroup) activity.findViewById(R.id.app_list);
		apps.getChildAt(0).performClick();
		assertEquals("请打开网络，以获取安装包信息", ShadowToast.getTextOfLatestToast());

		setNetwork(true);
		// A command with method onIntoWelink; a row click right after it shows the access-failure
		// toast.
		activity.onDataReceive("{\"command\":{\"method\":\"onIntoWelink\",\"extData\":{\"cmd\":\"into\"}}}");
		apps.getChildAt(0).performClick();
		assertEquals("访问失败，请检查网络或稍后再尝试", ShadowToast.getTextOfLatestToast());
		await("syscheck");
		// Once the check answers, a MessageAppUpdateToast dialog shows and a broadcast carries the
		// message_app_update text in its command data.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MessageAppUpdateToast);
		boolean spoken = false;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			String data = intent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			spoken |= data != null && data.contains(activity.getString(R.string.message_app_update));
		}
		assertTrue(spoken);

		// A row click after the check opens the app's detail page.
		apps.getChildAt(0).performClick();
		assertEquals(51, position());
		assertEquals("应用：导航", text(R.id.tv_appname).getText().toString());
	}
}
