/*
 * Robolectric tests for the native-engine environment and the helpers built on it. They cover
 * engine init and cleanup with its timer daemon, main-thread dispatch, the on-disk data cache,
 * player volume, GPS tracking and recording, OBD and navi-data listeners, crash-handler chaining,
 * resource switching, network status and the HTTP connection. Most tests call initEngine first so
 * the engine root exists, and tearDown always runs NativeEnv.cleanup so each test starts with the
 * engine down. Work posted to the main thread runs only when a test idles the main looper by hand,
 * often in bounded loops with 20 ms sleeps. Private members are reached through ReflectionHelpers.
 */
package com.ellaza.mapdal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.meldeza.welink.gw.launcher.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NativeEnvTest {

	/**
	 * Robolectric's application, shared by every test; its files directory holds the engine root.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** As the launcher's TTSManager.init builds them. */
	private File initEngine() {
		// The root goes in with a trailing slash, yet initCreatesFoldersAndPumpsUntilCleanup
		// expects getRootDirectory to hand it back without one.
		File root = new File(context.getFilesDir(), "mapbar");
		NativeEnv.init(context, new NativeEnvParams(root.getPath() + "/", "mapbar_carnavi", 1, "", null));
		return root;
	}

	@After
	public void tearDown() {
		// Runs even for tests that never inited the engine, so a test that leaves it up cannot
		// carry its timer daemon into the next test.
		NativeEnv.cleanup();
	}

	/**
	 * Scans every live JVM thread for the daemon by name and returns null when none is alive,
	 * which is how tests see it start with init and end with cleanup.
	 */
	private static Thread timerThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("NativeTimerDaemon".equals(t.getName()) && t.isAlive())
				return t;
		}
		return null;
	}

	@Test
	public void initCreatesFoldersAndPumpsUntilCleanup() {
		File root = initEngine();
		assertTrue(NativeEnv.isInited());
		assertTrue(new File(root, "cn").isDirectory());
		assertTrue(new File(root, "crash").isDirectory());
		assertEquals(root.getPath(), NativeEnv.getRootDirectory());
		assertTrue(timerThread() != null);
		// Advances the paused main looper's clock by 100 ms so the work init posted there actually
		// runs before cleanup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		NativeEnv.cleanup();
		assertFalse(NativeEnv.isInited());
		// Checked right after cleanup with no wait, so cleanup must have ended the daemon by the
		// time it returns.
		assertNull(timerThread());
	}

	@Test
	public void initOffTheMainThreadThrows() throws Exception {
		// A one-element array lets the anonymous thread hand its throwable back; join makes the
		// write visible here.
		final Throwable[] thrown = new Throwable[1];
		Thread t = new Thread() {
			public void run() {
				try {
					NativeEnv.init(context, new NativeEnvParams("/tmp/x", "mapbar_carnavi", 1, "", null));
				} catch (Throwable e) {
					thrown[0] = e;
				}
			}
		};
		t.start();
		t.join();
		assertEquals("NativeEnv.init() must be invoked in main thread", thrown[0].getMessage());
		// The refused init must leave no half-started engine behind.
		assertFalse(NativeEnv.isInited());
	}

	@Test
	public void playerVolumeReachesThePlayingSound() throws Exception {
		File sound = File.createTempFile("beep", ".ogg");
		// Gives the temp file a 300 ms duration in ShadowMediaPlayer, which playSoundInBackground
		// then returns.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		TTSManager.setPlayerVolume(1.0f, 1.0f);
		assertEquals(300, TTSPlayer.playSoundInBackground(sound.getPath()));

		// Set while the sound plays, so the volume must reach the live mPlayer, not only be
		// stored; getPlayerVolume fills the caller's two-slot array left then right.
		TTSManager.setPlayerVolume(0.3f, 0.5f);
		ShadowMediaPlayer player = shadowOf(TTSPlayer.mPlayer);
		assertEquals(0.3f, player.getLeftVolume(), 0f);
		assertEquals(0.5f, player.getRightVolume(), 0f);
		float[] volumes = new float[2];
		TTSManager.getPlayerVolume(volumes);
		assertArrayEquals(new float[] { 0.3f, 0.5f }, volumes, 0f);
		// Stops the player so it does not outlive the test.
		TTSPlayer.forceStop();
	}

	@Test
	public void dataCacheRoundTripAndExpiry() {
		File root = initEngine();
		DataCache.init(context);
		// Expiry times are seconds since the epoch; a/2 expired one second ago, so its put
		// succeeds but its get returns null.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(DataCache.put("tile", "a/1", "abc".getBytes(), now + 60));
		assertTrue(DataCache.put("tile", "a/2", "old".getBytes(), now - 1));
		assertArrayEquals("abc".getBytes(), DataCache.get("tile", "a/1"));
		assertNull(DataCache.get("tile", "a/2"));
		assertTrue(DataCache.remove("tile", "a/1"));
		assertNull(DataCache.get("tile", "a/1"));
		// The cache keeps each named cache in .mbcache/<name> under the engine root.
		assertTrue(new File(root, ".mbcache/tile").isDirectory());
		DataCache.cleanup();
	}

	@Test
	public void dataCacheForgetsEntriesDeletedOnDisk() throws Exception {
		File root = initEngine();
		DataCache.init(context);
		long now = System.currentTimeMillis() / 1000;
		assertTrue(DataCache.put("tile", "a/1", "abc".getBytes(), now + 60));
		// After destroy, a put under the same key must store the new bytes rather than answer from
		// a stale entry.
		DataCache.destroy("tile");
		assertTrue(DataCache.put("tile", "a/1", "new".getBytes(), now + 60));
		assertArrayEquals("new".getBytes(), DataCache.get("tile", "a/1"));

		assertTrue(DataCache.contains("tile", "a/1"));
		// An entry's file is named by key.hashCode(); backdating it by 8 days (691,200,000 ms)
		// makes it old enough for destroyOldCache to remove.
		new File(root, ".mbcache/tile/" + "a/1".hashCode()).setLastModified(
				System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		DataCache.destroyOldCache();
		// The removal happens off this thread, so this polls for up to 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && DataCache.contains("tile", "a/1"); i++)
			Thread.sleep(20);
		assertFalse(DataCache.contains("tile", "a/1"));
		DataCache.cleanup();
	}

	@Test
	public void dataVersionDropsOlderEntriesAndIsKeptOverRestart() {
		initEngine();
		// a data version stamped a minute ahead of the head unit's clock
		long version = System.currentTimeMillis() + 60000;
		// A second DataCacheImp over the same directory and name at 174 plays a restart.
		DataCacheImp cache = new DataCacheImp(DataCacheEnvironment.getExternalStorageDirectory(), "tile");
		cache.saveFile("a/1", "abc".getBytes(), 0);
		assertTrue(cache.contains("a/1"));
		// A newer data version drops entries saved before it.
		cache.updateDataVersion(2, version);
		assertFalse(cache.contains("a/1"));

		cache = new DataCacheImp(DataCacheEnvironment.getExternalStorageDirectory(), "tile");
		cache.saveFile("a/2", "def".getBytes(), 0);
		// The same version again keeps a/2, so the version was persisted and compared, not just
		// checked against the clock.
		cache.updateDataVersion(2, version);
		assertTrue(cache.contains("a/2"));
	}

	@Test
	public void gpsFixesEverySecondShowNoToast() throws Exception {
		initEngine();
		// A singleton; cleanup in the finally block keeps its state out of later tests.
		GpsTracker gps = GpsTracker.getInstance();
		gps.init((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), false, false);
		try {
			gps.enableGps(true);
			ArrayList<MapbarGpsSatellite> sats = new ArrayList<MapbarGpsSatellite>();
			for (int i = 1; i <= 3; i++)
				sats.add(new MapbarGpsSatellite(i, 40, 90 * i, 30));
			gps.onSatelliteStatusChanged(sats);
			Location fix = new Location("gps");
			fix.setLongitude(116.3);
			fix.setLatitude(39.9);
			fix.setAccuracy(10);
			gps.onLocationChanged(fix);
			// Waits past one second holding a single fix, then idles the looper so any posted
			// toast would appear.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowToast.getLatestToast());
		} finally {
			gps.cleanup();
		}
	}

	@Test
	public void obdListenersGetEventsAfterEngineRestart() throws Exception {
		initEngine();
		NativeEnv.cleanup();
		initEngine();
		final OBDManager obd = OBDManager.getInstance();
		final List<Integer> events = new ArrayList<Integer>();
		// This listener removes itself inside its own callback; the second one must still be
		// called, so dispatch has to tolerate removal mid-iteration.
		obd.registerListener(new OBDManager.Listener() {
			public void onObdEvent(int event, Object data, Object userData) {
				obd.unregisterListener(this);
			}
		}, null);
		obd.registerListener(new OBDManager.Listener() {
			public void onObdEvent(int event, Object data, Object userData) {
				events.add(event);
			}
		}, null);
		context.sendBroadcast(new Intent(NativeEnv.Action.OBD2_REALTIMEDATA_UPDATED).putExtra("speed", 36));
		// Polls for up to 150 × 20 ms = 3 s, idling the main looper, which delivers the broadcast.
		for (int i = 0; i < 150 && events.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The first event a new listener sees is connected, before any data event.
		assertEquals(Integer.valueOf(OBDManager.Event.connected), events.get(0));
	}

	@Test
	public void interruptedCallerStillGetsTheMainThreadResult() throws Exception {
		initEngine();
		final int[] results = new int[2];
		final boolean[] interrupted = new boolean[1];
		Thread caller = new Thread() {
			public void run() {
				NativeEnv.RunInMainThread work = new NativeEnv.RunInMainThread() {
					public int onRun(Object userData) {
						return 7;
					}
				};
				// The caller interrupts itself first: runInMainThread must still wait for and
				// return 7, leave the flag set, and the second call made with the flag still set
				// must also return 7.
				interrupt();
				results[0] = NativeEnv.runInMainThread(work, null);
				interrupted[0] = isInterrupted();
				results[1] = NativeEnv.runInMainThread(work, null);
			}
		};
		caller.start();
		// This test thread owns the main looper, so it keeps idling it until the caller ends or 3
		// s pass.
		for (int i = 0; i < 150 && caller.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertArrayEquals(new int[] { 7, 7 }, results);
		assertTrue(interrupted[0]);
	}

	@Test
	public void naviDataListenerMayUnregisterInItsEvent() throws Exception {
		initEngine();
		final NaviDataManager manager = NaviDataManager.getInstance();
		manager.init();
		try {
			final List<Integer> events = new ArrayList<Integer>();
			manager.registerListener(new NaviDataManager.Listener() {
				public void onNaviDataManagerEvent(int event, Object data) {
					manager.unregisterListener(this);
				}
			});
			manager.registerListener(new NaviDataManager.Listener() {
				public void onNaviDataManagerEvent(int event, Object data) {
					events.add(event);
				}
			});
			// the engine reports through the listener handed to it at init
			NaviDataManager.Listener engine = ReflectionHelpers.getStaticField(NaviDataManager.class, "mInternalListener");
			// Calling the engine's listener dispatches to both registered ones; the first removes
			// itself, and the second must record event 1 exactly once.
			engine.onNaviDataManagerEvent(1, null);
			assertEquals(1, events.size());
		} finally {
			manager.cleanup();
		}
	}

	@Test
	public void crashGoesOnToTheSavedHandlerAfterCleanup() {
		final Throwable[] handled = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				handled[0] = throwable;
			}
		});
		try {
			// Enabled before init and again after cleanup; the handler installed then must still
			// forward the crash to the handler that was default beforehand.
			NativeEnv.enableCatchUncaughtException(true);
			initEngine();
			NativeEnv.cleanup();
			NativeEnv.enableCatchUncaughtException(true);
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handled[0]);
		} finally {
			// The default handler is JVM-wide, so it is restored whatever the outcome.
			NativeEnv.enableCatchUncaughtException(false);
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void failedCustomInflateRestoresResourcesAndTheme() {
		ResourceManager.init(context);
		try {
			// the app's own resources stand for the resource jar
			assertTrue(ResourceManager.switchToResources(context.getApplicationInfo().sourceDir));
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			Resources resources = activity.getBaseContext().getResources();
			Resources.Theme theme = activity.getTheme();
			// an AdapterView root takes no children, so inflating into it throws
			assertNull(ResourceManager.inflate(activity, R.layout.layout_setting_province_item, new ListView(activity)));
			// After the failed inflate, the activity's base resources and theme are the very
			// objects it had before.
			assertSame(resources, activity.getBaseContext().getResources());
			assertSame(theme, activity.getTheme());

			// The same check through the application's plain base context instead of an activity.
			Context base = ((ContextWrapper) context).getBaseContext();
			resources = base.getResources();
			assertNull(ResourceManager.inflate(base, R.layout.layout_setting_province_item, new ListView(activity)));
			assertSame(resources, base.getResources());
		} finally {
			ResourceManager.cleanup();
		}
	}

	@Test
	public void gpsRecorderWritesOneLinePerFix() throws Exception {
		File root = initEngine();
		GpsRecorder.open();
		for (int i = 0; i < 2; i++) {
			Location fix = new Location("gps");
			fix.setTime(1000 + i);
			fix.setLongitude(116.3 + i);
			fix.setLatitude(39.9);
			GpsRecorder.write(fix);
		}
		GpsRecorder.close();
		// GpsRecorder writes its track into the engine root, named with the prefix and .orig
		// suffix matched below.
		File[] files = root.listFiles();
		File track = null;
		for (File f : files) {
			if (f.getName().startsWith("mapbar_") && f.getName().endsWith(".orig"))
				track = f;
		}
		List<String> lines = Files.readAllLines(track.toPath());
		// One header line plus one line per fix.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("time,longitude,latitude"));
		// The second fix: time 1001, longitude 116.3 + 1 = 117.3, then latitude and a false field.
		assertTrue(lines.get(2).startsWith("1001,117.3,39.9,false,"));
	}

	@Test
	public void networkStatusWifiMobileNone() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobileDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Wifi wins when both networks are connected; with wifi gone mobile is reported, and with
		// mobile disconnected the status is unavailable.
		assertEquals(NativeEnv.NetworkStatus.wifi, NativeEnv.getNetworkStatus(context));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(NativeEnv.NetworkStatus.mobile, NativeEnv.getNetworkStatus(context));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileDown);
		assertEquals(NativeEnv.NetworkStatus.unavailable, NativeEnv.getNetworkStatus(context));
	}

	@Test
	public void httpConnectionReadsHeaderBodyAndEnd() throws Exception {
		// Port 0 lets the system choose a free port, read back at 390.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					// Echoes the method and X-Map header so the test sees the request exactly as
					// sent.
					byte[] body = (exchange.getRequestMethod() + " "
							+ exchange.getRequestHeaders().getFirst("X-Map")).getBytes();
					exchange.getResponseHeaders().add("X-Echo", "yes");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
				}
			}
		});
		server.start();
		try {
			HttpConnection conn = new HttpConnection();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tile";
			assertTrue((Boolean) call(conn, "connect", String.class, url));
			// Extra headers go in as raw name:value lines, each ending in CRLF.
			assertTrue((Boolean) call(conn, "sendRequest", String.class, "GET", String.class, "X-Map:beijing\r\n"));
			String header = (String) ReflectionHelpers.callInstanceMethod(conn, "getResponseHeader");
			assertTrue(header, header.startsWith("HTTP/1.1 200 OK\r\n"));
			// The JDK server may change a header name's case, so either spelling passes; the
			// connection renders headers as name:value with no space.
			assertTrue(header, header.contains("X-echo:yes\r\n") || header.contains("X-Echo:yes\r\n"));
			assertEquals("GET beijing", new String((byte[]) call(conn, "read", int.class, 1024)));
			// Once the body is used up, read returns an empty array for the end of the stream.
			assertEquals(0, ((byte[]) call(conn, "read", int.class, 1024)).length);
			ReflectionHelpers.callInstanceMethod(conn, "disconnect");
		} finally {
			server.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object call(Object target, String method, Object... typesAndValues) {
		ClassParameter<?>[] params = new ClassParameter<?>[typesAndValues.length / 2];
		for (int i = 0; i < params.length; i++) {
			params[i] = ClassParameter.from((Class<Object>) typesAndValues[2 * i], typesAndValues[2 * i + 1]);
		}
		return ReflectionHelpers.callInstanceMethod(target, method, params);
	}
}
