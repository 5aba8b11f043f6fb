/*
 * Any request method gets the refusal body, but only POST gets status 200 and others 405; a mac
 * counts only if it is made of hex digits.
 */
package com.meldeza.android.welink.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the WeLink licence server (getEncryptedAuthsV2.do). It always refuses: a POST for a
 * device MAC answers {"code":4000} (no licence for that device), one without a MAC {"code":5000};
 * it never hands out a licence.
 */
public class LicenseServer {
	private final HttpServer server;

	public LicenseServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/getEncryptedAuthsV2.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String query = ex.getRequestURI().getRawQuery();
				int status = "POST".equals(ex.getRequestMethod()) ? 200 : 405;
				boolean hasMac = query != null && query.matches("(.*&)?mac=[0-9A-Fa-f]+(&.*)?");
				byte[] body = ("{\"code\":" + (hasMac ? 4000 : 5000) + ",\"result\":\"\"}")
						.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(status, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	/** The URL prefix to set as AppConfig.authUrlPrefix. */
	public String urlPrefix() {
		return "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/getEncryptedAuthsV2.do?platform=android&mac=";
	}

	public void stop() {
		server.stop(0);
	}
}
