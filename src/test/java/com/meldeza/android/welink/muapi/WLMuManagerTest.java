/*
 * Runs WLMuManager against local test servers for licence and update, and against a HeadUnitClient
 * that connects to the message channel port as a head unit would. setUp writes their addresses
 * into AppConfig before it gets and starts the manager, and registers a listener that records
 * states, received data and debug text in lists. The tests send commands from the client, then
 * poll those lists or the client's inbox, idling Robolectric's main looper so that work posted to
 * it runs. tearDown closes the client before it destroys the manager and stops the servers.
 */
package com.meldeza.android.welink.muapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldeza.android.welink.control.AppConfig;
import com.meldeza.android.welink.control.WelinkCode;
import com.meldeza.android.welink.model.MsgInfo;
import com.meldeza.android.welink.stub.HeadUnitClient;
import com.meldeza.android.welink.stub.LicenseServer;
import com.meldeza.android.welink.stub.UpdateServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WLMuManagerTest {
	private static final String MODULE = "WeLinkMu";

	private final List<Integer> states = new ArrayList<Integer>();
	private final List<String> data = new ArrayList<String>();
	/**
	 * Unlike the two ArrayLists, a CopyOnWriteArrayList lets waitFor call contains and toString
	 * while another thread adds to it.
	 */
	private final List<String> debug = new CopyOnWriteArrayList<String>();
	private LicenseServer licenseServer;
	private UpdateServer updateServer;
	private WLMuManager manager;
	private HeadUnitClient hu;

	@Before
	public void setUp() throws Exception {
		licenseServer = new LicenseServer(0);
		AppConfig.authUrlPrefix = licenseServer.urlPrefix();
		int port = freePort();
		updateServer = new UpdateServer(port);
		AppConfig.updateServer = "http://update.welink.example:" + port + "/welink/";
		AppConfig.msgChannelPort = freePort();
		manager = WLMuManager.getInstance(RuntimeEnvironment.getApplication());
		manager.disableMM();
		manager.startWeLink();
		manager.setOnWLMuHelperListener(new WLMuHelperListener() {
			public void onDataReceive(String d) {
				data.add(d);
			}

			public void onDebugText(String text) {
				debug.add(text);
			}

			public void onMsgReceive(MsgInfo msg) {
			}

			public void onError(int code, Object info) {
			}

			public void onTouchReceive(int x, int y, int action) {
			}

			public void onStateChanged(int state, Object info) {
				states.add(state);
			}
		});
		hu = new HeadUnitClient(AppConfig.msgChannelPort);
	}

	@After
	public void tearDown() throws Exception {
		hu.close();
		manager.destroy();
		updateServer.stop();
		licenseServer.stop();
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Makes up to 250 tries, each idling the main looper and then sleeping 20 ms, about five
	 * seconds in all; the failure message prints the whole list.
	 */
	private void waitFor(List<?> list, Object item) throws Exception {
		for (int i = 0; i < 250 && !list.contains(item); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(list + " lacks " + item, list.contains(item));
	}

	/**
	 * Each of up to 250 tries idles the main looper and then passes 20 to hu.await for the named
	 * method; the test fails if no message ever comes.
	 */
	private String received(String method) throws Exception {
		String msg = null;
		for (int i = 0; i < 250 && msg == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			msg = hu.await(method, 20);
		}
		assertNotNull(method + " not received", msg);
		return msg;
	}

	@Test
	public void headUnitConnectsAndExchangesMessages() throws Exception {
		hu.sendCommand(MODULE, "onHuReady", new JSONObject("{\"width\":800,\"height\":480,\"codecMode\":3}"));
		String size = received("onScreenSize");
		assertEquals(800, new JSONObject(size).getJSONObject("command").getJSONObject("extData").getInt("width"));

		hu.sendCommand(MODULE, "requestWeLink",
				new JSONObject("{\"mac\":\"11:22:33:44:55:66\",\"vers\":{\"huVersion\":\"WeLink_V1.2.0\"}}"));
		// waitFor checks only membership, so these calls show that states 38 and 2 were both
		// reported, not in which order.
		waitFor(states, 38);
		waitFor(states, 2);
		assertEquals("WeLink_V1.2.0", manager.getEngineVersion());

		String power = "{\"moduleName\":\"WeLink\",\"command\":{\"method\":\"PowerState\",\"extData\":{\"cmd\":1}}}";
		hu.send(power);
		waitFor(data, power);

		manager.sendData("{\"moduleName\":\"WeLink\",\"command\":{\"method\":\"onMsgReceive\",\"extData\":{\"type\":0}}}");
		received("onMsgReceive");

		hu.sendCommand(MODULE, "reqHeartbeat", new JSONObject("{\"heartbeatType\":0}"));
		// Allows up to six waits of 1500 each. A missing heartbeat ends the loop, but one still
		// arriving on the sixth wait (left 0) fails the test, so at most five may follow the type
		// 0 request.
		for (int left = 5; left >= 0; left--) {
			shadowOf(Looper.getMainLooper()).idle();
			if (hu.await("heartbeat", 1500) == null) {
				break;
			}
			assertTrue("heartbeats go on after the pause", left > 0);
		}
		// The type 1 request is sent twice, and the next three heartbeats must take at least 1500
		// ms and less than 3500 ms in all.
		hu.sendCommand(MODULE, "reqHeartbeat", new JSONObject("{\"heartbeatType\":1}"));
		hu.sendCommand(MODULE, "reqHeartbeat", new JSONObject("{\"heartbeatType\":1}"));
		long start = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			received("heartbeat");
		}
		long took = System.currentTimeMillis() - start;
		assertTrue("three heartbeats in " + took + " ms", took >= 1500 && took < 3500);

		// a heartbeat request still queued when the session stops is handled, not passed on
		hu.sendCommand(MODULE, "reqHeartbeat", new JSONObject("{\"heartbeatType\":0}"));
		// Sleeps while the main looper is idle, so destroy runs once the request has been posted
		// but not yet handled; the idle call after destroy then runs that queued work.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		manager.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(data + "", data.toString().contains("reqHeartbeat"));
	}

	@Test
	public void licenceServerRefusesAndNothingIsAuthorisedOrUpdated() throws Exception {
		hu.sendCommand(MODULE, "onHuReady", new JSONObject("{\"width\":800,\"height\":480,\"codecMode\":3}"));
		hu.sendCommand(MODULE, "requestWeLink",
				new JSONObject("{\"mac\":\"11:22:33:44:55:66\",\"vers\":{\"huVersion\":\"WeLink_V1.2.0\"}}"));
		// With the licence server refusing, the head unit must get state 0 with error code 4000,
		// and the debug text must then show a false status.
		JSONObject auth = new JSONObject(received("onAuthResult")).getJSONObject("command").getJSONObject("extData");
		assertEquals(0, auth.getInt("state"));
		assertEquals(4000, auth.getInt("errorCode"));

		waitFor(debug, "{\"status\":false}");
		// These checks see only the states recorded by the time the debug text arrived; a state
		// reported later would go unseen.
		assertFalse(states.contains(WelinkCode.STATUS_ON_GET_APPLIST));
		assertFalse(states.contains(WelinkCode.STATUS_LAUNCHER_UPDATE));
	}

	@Test
	public void brokenFramesAreDroppedAndTheChannelGoesOn() throws Exception {
		// Sends, in order, bytes without a frame header, a raw frame carrying hi, a message padded
		// with 10240 spaces and a cut-off JSON command. A valid message sent after them must still
		// arrive, and hi must not.
		hu.sendRaw("XXXX".getBytes());
		hu.sendRaw(new byte[] { 'W', 'L', 5, 0, 0, 0, 0, 2, 'h', 'i' });
		hu.send("{\"pad\":\"" + new String(new char[10240]).replace('\0', ' ') + "\"}");
		hu.send("{\"moduleName\":\"" + MODULE + "\",\"command\":{\"method\":");
		String power = "{\"moduleName\":\"WeLink\",\"command\":{\"method\":\"PowerState\",\"extData\":{\"cmd\":0}}}";
		hu.send(power);
		waitFor(data, power);
		assertFalse(data.contains("hi"));

		// The channel must also still carry messages from the phone to the head unit after the
		// broken frames.
		manager.sendData("{\"moduleName\":\"WeLink\",\"command\":{\"method\":\"onExitWelink\",\"extData\":{}}}");
		received("onExitWelink");
	}
}
