/*
 * Runs UserProvider.doLogin against a local HttpServer and checks what reaches the listener: the
 * result code, the parsed user and delivery on the main thread. It also covers a login through an
 * unreachable proxy, then on Wi-Fi, and the error result when nothing listens at the server
 * address. login idles the main looper until the listener fires, because results are delivered
 * there.
 */
package com.ellaza.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.model.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {
	private HttpServer server;

	/**
	 * MIN_VALUE means no answer yet; login resets it before each request so its polling loop waits
	 * for a fresh result.
	 */
	private int code = Integer.MIN_VALUE;
	private ProviderResult result;
	private boolean onMainThread;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void login(String user, String pwd) throws Exception {
		code = Integer.MIN_VALUE;
		UserProvider provider = new UserProvider(RuntimeEnvironment.getApplication());
		provider.setOnProviderListener(new OnProviderListener() {
			@Override
			public void onProviderResponse(int requestId, int resultCode, ProviderResult r) {
				// Checked by the test to prove results are posted to the main thread, not the
				// worker that did the request.
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
				code = resultCode;
				result = r;
			}

			@Override
			public void onReadResponse(int requestId, int readLen) {
			}
		});
		UserInfo info = new UserInfo();
		info.setUserId(user);
		info.setPwd(pwd);
		provider.doLogin(7, info);
		// Polls for up to 30 seconds, idling the main looper each round so posted results run; if
		// nothing arrives, code stays MIN_VALUE and the following assertions fail.
		long end = System.currentTimeMillis() + 30000;
		while (code == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void loginPostsTheUserAndHandsTheParsedUserToTheMainThread() throws Exception {
		// Port 0 asks the system for a free port, read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// the user service: accepts password "secret" and echoes the nickname as the user id
		server.createContext("/user/login", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				// Reads the whole request body; read returns -1 at end of stream, which ends the
				// loop.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				String answer;
				try {
					JSONObject req = new JSONObject(body.toString("UTF-8"));
					// Echoing the nickname back means the parsed user id proves the request body
					// reached the server intact.
					boolean ok = "secret".equals(req.getString("password"));
					answer = new JSONObject().put("result", new JSONObject().put("code", ok ? 1 : 0))
							.put("info", new JSONObject().put("userid", req.getString("nickname"))).toString();
				} catch (Exception e) {
					// An unparseable body gets a failing code instead of an exception, so the
					// handler always answers.
					answer = "{\"result\":{\"code\":0}}";
				}
				byte[] bytes = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		// UrlHelper.SERVER_IP is static, so the address stays set for later logins in this JVM.
		UrlHelper.SERVER_IP = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		login("driver1", "secret");

		assertTrue(onMainThread);
		assertEquals(Provider.RESULT_OK, code);
		assertEquals("driver1", ((UserInfo) result.getObject()).getUserId());

		// a carrier proxy of the mobile network (down here), then Wi-Fi, which has none
		ServerSocket proxy = new ServerSocket(0);
		// Binding and then closing yields a port with no listener, so a request routed through
		// this proxy is refused.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		proxy.close();
		try {
			login("driver1", "secret");
			// With the proxy properties set and the default network, the login fails.
			assertEquals(Provider.RESULT_ERROR, code);
			System.clearProperty("http.proxyHost");
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// After the proxy host is cleared and Wi-Fi is made the active network, the same login
			// succeeds.
			login("driver1", "secret");
			assertEquals(Provider.RESULT_OK, code);
		} finally {
			// Proxy properties are JVM-wide, so they are cleared even when an assertion fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void unreachableServerGivesTheErrorResult() throws Exception {
		// Same free-then-closed port: the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		UrlHelper.SERVER_IP = "http://127.0.0.1:" + port + "/";

		login("driver1", "secret");

		assertEquals(Provider.RESULT_ERROR, code);
		// A connection failure gives response code 0 and a fixed network-error reason.
		assertEquals(0, result.getResponseCode());
		assertEquals("网络异常，请检查您的网络！", result.getReason());

		// no server address set: the path alone is no reachable address either
		UrlHelper.SERVER_IP = "";
		login("driver1", "secret");
		assertEquals(Provider.RESULT_ERROR, code);
	}
}
