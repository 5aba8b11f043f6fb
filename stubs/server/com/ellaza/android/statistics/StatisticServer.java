package com.ellaza.android.statistics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the statistics server (http://stats.example/logs/app/user/), on 127.0.0.1. It takes
 * the POSTed document, checks data_length and signature (hex MD5) against the body and the apk
 * against the app key it serves, keeps the rows of the five arrays and answers {"code":0}; a failed
 * check answers its error code and keeps nothing.
 */
public class StatisticServer {
	public static final int BAD_LENGTH = 1;
	public static final int BAD_SIGNATURE = 2;
	public static final int UNKNOWN_APP = 3;
	public static final int BAD_DOCUMENT = 4;
	private static final String[] TYPES = { "launch", "terminate", "ekv", "event", "error" };

	private final HttpServer server;
	private final String appKey;
	private final List<String[]> rows = new ArrayList<String[]>();

	public StatisticServer(String appKey) throws Exception {
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logs/app/user/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					if ("HEAD".equals(exchange.getRequestMethod())) {
						// the clock sync only reads the Date header
						exchange.sendResponseHeaders(200, -1);
						return;
					}
					byte[] answer = ("{\"code\":" + receive(exchange) + "}").getBytes("UTF-8");
					exchange.sendResponseHeaders(200, answer.length);
					OutputStream out = exchange.getResponseBody();
					out.write(answer);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** The upload address the code names, on this server's port. */
	public String url() {
		return "http://stats.example:" + server.getAddress().getPort() + "/logs/app/user/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The kept rows of one type ("launch", "terminate", "ekv", "event", "error"). */
	public synchronized List<JSONObject> rows(String type) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String[] row : rows) {
			if (row[0].equals(type)) {
				list.add(new JSONObject(row[1]));
			}
		}
		return list;
	}

	private synchronized int receive(HttpExchange exchange) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		byte[] data = body.toByteArray();
		if (!String.valueOf(data.length).equals(query.get("data_length"))) {
			return BAD_LENGTH;
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		if (!md5.toString().equals(query.get("signature"))) {
			return BAD_SIGNATURE;
		}
		if (!appKey.equals(query.get("apk"))) {
			return UNKNOWN_APP;
		}
		List<String[]> received = new ArrayList<String[]>();
		try {
			JSONObject document = new JSONObject(new String(data, "UTF-8"));
			document.getJSONObject("header").getString("m_guid");
			JSONObject logs = document.getJSONObject("body");
			for (String type : TYPES) {
				JSONArray array = logs.getJSONArray(type);
				for (int i = 0; i < array.length(); i++) {
					received.add(new String[] { type, array.getJSONObject(i).toString() });
				}
			}
		} catch (Exception e) {
			return BAD_DOCUMENT;
		}
		rows.addAll(received);
		return 0;
	}
}
