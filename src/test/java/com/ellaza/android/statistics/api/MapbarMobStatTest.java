/*
 * Drives MapbarMobStat through its statics and reads the SDK's log table directly to check what is
 * stored. It checks which row types appear and in what order, and which session id each row
 * carries. It also checks when a page start after a pause opens a new session, that uploads delete
 * rows only on an accepted answer, and that a crash row is written before the previous handler
 * runs. The helpers at the bottom read every row in id order, poll until a count is reached, and
 * join the thread a forced upload starts.
 */
package com.ellaza.android.statistics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ellaza.android.statistics.DatabaseHelper;
import com.ellaza.android.statistics.StatHeader;
import com.ellaza.android.statistics.StatisticServer;
import com.ellaza.android.statistics.StatisticUploader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The SDK keeps its state in statics, so the tests run in name order: a_ starts it. e_ and f_ share a
 * second sandbox (native graphics): e_ runs before the SDK is ready there, f_ starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ellaza.android.statistics")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapbarMobStatTest {

	@Test
	public void a_queuedEventPagesAndEventsLandInSessionRowsAndTimeoutStartsNewSession() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Logged before readyToStatistic; the row checked later at index 2 shows it is kept and
		// written once the SDK is ready.
		MapbarMobStat.onEvent(ctx, "early", "before ready");
		MapbarMobStat.setChannel("welink");
		MapbarMobStat.readyToStatistic(ctx);
		MapbarMobStat.prestrain(ctx);
		// The channel set before readiness ends up in the header JSON under chne.
		assertEquals("welink", new JSONObject(new StatHeader(ctx).toJson()).getString("chne"));
		MapbarMobStat.onPageStart(ctx, "launcher_main");
		MapbarMobStat.onEvent(ctx, "launcher_main_click_navi", "导航");
		MapbarMobStat.onEvent(ctx, "launcher_main_click_music", "音乐");
		// Rows are written off the test thread, so the test polls; the five expected are a launch,
		// a terminate and three events.
		waitForRows(5);
		MapbarMobStat.onPageEnd(ctx, "launcher_main");

		String sid = MapbarStatistic.sessionId;
		List<String[]> rows = rows();
		assertEquals("launch,terminate,event,event,event", types(rows));
		for (String[] row : rows) {
			// Every row of the first session carries that session's id.
			assertEquals(sid, row[0]);
		}
		assertEquals("before ready", new JSONObject(rows.get(2)[2]).getString("label"));
		assertEquals("音乐", new JSONObject(rows.get(4)[2]).getString("label"));
		// The terminate row's atvs array lists page visits; its first entry names the page just
		// ended.
		assertTrue(new JSONObject(rows.get(1)[2]).getJSONArray("atvs").getJSONObject(0).has("launcher_main"));

		// A 29-second pause stays inside the session, so the next page start keeps the same id.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
		MapbarMobStat.onPageStart(ctx, "launcher_main");
		MapbarMobStat.onPageEnd(ctx, "launcher_main");
		assertEquals(sid, MapbarStatistic.sessionId);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		MapbarMobStat.onEvent(ctx, "launcher_main_click_news", "新闻");
		// Thirty seconds after the last event, a page start opens a new session id.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		MapbarMobStat.onPageStart(ctx, "launcher_main");
		assertNotEquals(sid, MapbarStatistic.sessionId);
		rows = waitForRows(8);
		// The new session adds its own launch and terminate rows, giving eight in all.
		assertEquals("launch,terminate,event,event,event,event,launch,terminate", types(rows));
		assertEquals(MapbarStatistic.sessionId, rows.get(7)[0]);
		// Still eight rows, yet the first session's terminate row now lists two visits, so it was
		// updated in place rather than appended.
		assertEquals(2, new JSONObject(rows.get(1)[2]).getJSONArray("atvs").length());
	}

	@Test
	public void b_forcedUploadDeletesRowsOnlyWhenServerAnswersCodeZero() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MapbarMobStat.readyToStatistic(ctx);
		// count already includes the event about to be logged.
		int count = rows().size() + 1;
		MapbarMobStat.onEvent(ctx, "launcher_main_click_setting", "系统");
		assertEquals(count, waitForRows(count).size());

		// A server built with a different key does not answer code zero, so no row is deleted.
		StatisticServer server = new StatisticServer("another app");
		StatisticUploader.uploadUrl = server.url();
		forceUpload(ctx);
		assertEquals(count, rows().size());
		// With the server stopped the upload fails outright and the rows still stay.
		server.stop();
		forceUpload(ctx);
		assertEquals(count, rows().size());

		// Built with the SDK's own app key, this server accepts the upload.
		server = new StatisticServer(String.valueOf(MapbarStatistic.appKey));
		StatisticUploader.uploadUrl = server.url();
		forceUpload(ctx);
		server.stop();
		List<String[]> left = rows();
		// Only the running session's terminate row is left after the accepted upload.
		assertEquals("terminate", types(left));
		assertEquals(MapbarStatistic.sessionId, left.get(0)[0]);
		List<JSONObject> events = server.rows("event");
		assertEquals("系统", events.get(events.size() - 1).getString("label"));
		// Uploaded rows of all three types add up to every row but the one kept: count - 1.
		assertEquals(count - 1, events.size() + server.rows("launch").size() + server.rows("terminate").size());
	}

	@Test
	public void c_uploadWhoseRowsCannotBeDeletedSendsThemOnce() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MapbarMobStat.onEvent(ctx, "launcher_main_click_news", "新闻");
		int count = waitForRows(2).size();
		// The trigger makes every delete on the log table abort, so uploaded rows cannot be
		// removed.
		DatabaseHelper.getInstance().execSql("create trigger keep_logs before delete on [mapbar_mobstat_log] begin select raise(abort, 'kept'); end");
		StatisticServer server = new StatisticServer(String.valueOf(MapbarStatistic.appKey));
		StatisticUploader.uploadUrl = server.url();
		forceUpload(ctx);
		server.stop();
		DatabaseHelper.getInstance().execSql("drop trigger keep_logs");
		assertEquals(count, rows().size());
		// The rows survive the failed delete, yet the server recorded the event only once in this
		// upload.
		assertEquals(1, server.rows("event").size());
	}

	@Test
	public void d_pageStartsAfterAPauseOpenOneNewSession() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// a_ left launcher_main started; it is ended first so the helper starts from a closed
		// page.
		MapbarMobStat.onPageEnd(ctx, "launcher_main");
		pageStartsAfterAPauseOpenOneNewSession(ctx);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void e_beforeReadyPageStartsAfterAPauseOpenOneNewSession() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// In this sandbox readyToStatistic has not run yet; a page is still opened and closed
		// before the pause.
		MapbarMobStat.onPageStart(ctx, "launcher_main");
		MapbarMobStat.onPageEnd(ctx, "launcher_main");
		pageStartsAfterAPauseOpenOneNewSession(ctx);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void f_crashIsStoredBeforeItIsHandedOn() throws Exception {
		final List<String> stored = new ArrayList<String>();
		// Collects the type of each row whose JSON mentions the test's crash message.
		final Runnable readStore = new Runnable() {
			@Override
			public void run() {
				stored.clear();
				// the helper's lock keeps the rows still while they are read
				synchronized (DatabaseHelper.getInstance()) {
					for (String[] row : rows()) {
						if (row[2].contains("crash in test")) {
							stored.add(row[1]);
						}
					}
				}
			}
		};
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Stands in for the handler present before the SDK; it records the rows that exist at the
		// moment it is reached.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// the process ends here
				readStore.run();
			}
		});
		try {
			MapbarMobStat.readyToStatistic(RuntimeEnvironment.getApplication());
			readStore.run();
			// Nothing about the crash is stored yet.
			assertEquals("[]", stored.toString());
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash in test"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[error]", stored.toString());
	}

	/** An activity and then its fragment start a page after the session timeout. */
	private static void pageStartsAfterAPauseOpenOneNewSession(Context ctx) {
		// A 30-second pause is long enough for the next page start to open a new session.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		String sid = MapbarStatistic.sessionId;
		MapbarMobStat.onPageStart(ctx, "launcher_main");
		String next = MapbarStatistic.sessionId;
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// A second page start one second later must stay in that new session rather than open
		// another.
		MapbarMobStat.onPageStart(ctx, "launcher_fragment");
		assertNotEquals(sid, next);
		assertEquals(next, MapbarStatistic.sessionId);
	}

	/** Runs the forced upload and waits for the thread it starts. */
	private static void forceUpload(Context ctx) throws Exception {
		// Snapshot of live threads, so any thread the upload starts can be told apart and joined,
		// waiting up to 20 seconds each.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		StatisticUploader.startUploadIfDue(ctx, true);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(20000);
			}
		}
	}

	private static List<String[]> waitForRows(int count) throws Exception {
		// At most 200 rounds of 20 ms, about 4 seconds, then returns whatever rows exist, so
		// callers assert the count themselves.
		for (int i = 0; i < 200 && rows().size() < count; i++) {
			Thread.sleep(20);
		}
		return rows();
	}

	private static List<String[]> rows() {
		List<String[]> rows = new ArrayList<String[]>();
		// Ordered by id so list indexes follow write order.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery("select sid, type, json from [mapbar_mobstat_log] order by id");
		while (cursor.moveToNext()) {
			rows.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
		}
		cursor.close();
		return rows;
	}

	private static String types(List<String[]> rows) {
		StringBuilder builder = new StringBuilder();
		for (String[] row : rows) {
			// Joins the types with commas, giving for example launch,terminate,event.
			builder.append(builder.length() == 0 ? "" : ",").append(row[1]);
		}
		return builder.toString();
	}
}
