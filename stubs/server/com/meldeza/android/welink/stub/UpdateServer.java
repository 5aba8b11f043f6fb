/*
 * Only checkUpdate.do requests whose raw query contains platform=android get the no-update body;
 * the check is a plain substring match.
 */
package com.meldeza.android.welink.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the head-unit update server (update.welink.example, AppConfig.updateServer): an
 * update check for the android platform answers {"status":false} (no update), any other request 404.
 */
public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/welink/checkUpdate.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String query = ex.getRequestURI().getRawQuery();
				if (query == null || !query.contains("platform=android")) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				byte[] body = "{\"status\":false}".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
