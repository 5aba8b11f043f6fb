package com.ellaza.pushservice.mapbarpush;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the push server, on 127.0.0.1: its ESB socket (PushConfigs.ESB_ADDRESS) and its
 * HTTP API (PushConfigs.HOST_ADDRESS). Socket frames as IPushSocketConn.sendMessage documents
 * them: fixed-width NUL-padded ASCII fields (32,32,64,32,64,32, length 32) and the data.
 * A GETLB frame registers the device named in its data; ACK frames carry the device's JSON
 * reports (acknowledgements, app list, location), recorded by their "type". push() sends a
 * message to the registered devices, for the apiKey of the app they reported; drop() cuts the
 * links. HTTP GET device/permission and tag/setAppTag, deleteAppTag, getAppTags are answered
 * from the registrations and tags held here.
 */
public class PushServerStandIn {
	private static final int[] WIDTHS = { 32, 32, 64, 32, 64, 32, 32 };
	private final ServerSocket server;
	private final HttpServer http;
	private final List<Socket> links = new CopyOnWriteArrayList<Socket>();
	private final List<String> logins = new CopyOnWriteArrayList<String>();
	private final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, Set<String>> tags = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	private int messageCount;

	public PushServerStandIn() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(0, 10, lo);
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/sendbox/push/push-web/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		http.start();
		Thread accept = new Thread("push-stand-in") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						links.add(s);
						new Thread("push-stand-in-link") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int getSocketPort() {
		return server.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	/** device ids, one per GETLB login */
	public List<String> logins() {
		return logins;
	}

	/** reports received with this "type" */
	public List<JSONObject> reports(int type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : reports) {
			if (o.optInt("type") == type) {
				list.add(o);
			}
		}
		return list;
	}

	/** HTTP requests, path and query */
	public List<String> requests() {
		return requests;
	}

	/** pushes a message of this type to every registered device; returns its messageId */
	public synchronized String push(int messageType, String title, String content, String customContent) throws Exception {
		String id = "m" + (++messageCount);
		JSONObject m = new JSONObject();
		m.put("messageId", id);
		m.put("messageType", messageType);
		m.put("apiKey", registeredApiKey());
		m.put("title", title);
		m.put("content", content);
		m.put("customContent", customContent);
		m.put("shakeable", 0);
		m.put("bellable", 0);
		m.put("clearable", 1);
		m.put("publishTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		pushRaw(m.toString());
		return id;
	}

	/** sends this text as a message frame, as it is */
	public void pushRaw(String data) throws IOException {
		for (Socket s : links) {
			if (!s.isClosed()) {
				writeFrame(s, "PUSH", data);
			}
		}
	}

	/** cuts every device link */
	public void drop() throws IOException {
		for (Socket s : links) {
			s.close();
		}
	}

	public void stop() throws IOException {
		server.close();
		drop();
		http.stop(0);
	}

	private String registeredApiKey() throws Exception {
		for (JSONObject o : reports(5)) {
			JSONArray apps = o.getJSONArray("appList");
			for (int i = 0; i < apps.length(); i++) {
				if (apps.getJSONObject(i).optInt("status") == 1) {
					return apps.getJSONObject(i).getString("apiKey");
				}
			}
		}
		throw new IllegalStateException("no app registered");
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[288];
			while (true) {
				in.readFully(head);
				String cmd = field(head, 0, 32);
				byte[] data = new byte[Integer.parseInt(field(head, 256, 32))];
				in.readFully(data);
				String text = new String(data, "UTF-8");
				if ("GETLB".equals(cmd)) {
					logins.add(text);
				} else if ("ACK".equals(cmd)) {
					reports.add(new JSONObject(text));
				}
			}
		} catch (Exception e) {
			// link closed
		}
	}

	private static String field(byte[] head, int off, int len) throws IOException {
		int end = off;
		while (end < off + len && head[end] != 0) {
			end++;
		}
		return new String(head, off, end - off, "US-ASCII");
	}

	private static synchronized void writeFrame(Socket s, String cmd, String data) throws IOException {
		byte[] body = data.getBytes("UTF-8");
		String[] fields = { cmd, "APKLB9999", "MCS1", "ESB", "", "JSON", String.valueOf(body.length) };
		byte[] head = new byte[288];
		int off = 0;
		for (int i = 0; i < fields.length; i++) {
			byte[] b = fields[i].getBytes("US-ASCII");
			System.arraycopy(b, 0, head, off, b.length);
			off += WIDTHS[i];
		}
		OutputStream out = s.getOutputStream();
		out.write(head);
		out.write(body);
		out.flush();
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(path + "?" + query);
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : (query == null ? "" : query).split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		String device = q.get("deviceId");
		String key = device + "/" + q.get("apiKey");
		int code = 200;
		JSONObject body = new JSONObject();
		try {
			if (!logins.contains(device)) {
				code = 404;
			} else if (path.endsWith("/device/permission")) {
				body.put("permissionType", Integer.parseInt(q.get("permissionType")));
			} else if (path.endsWith("/tag/getAppTags")) {
				body.put("tags", new JSONArray(tagsOf(key)));
			} else if (path.endsWith("/tag/setAppTag")) {
				tagsOf(key).add(q.get("name"));
			} else if (path.endsWith("/tag/deleteAppTag")) {
				code = tagsOf(key).remove(q.get("name")) ? 200 : 404;
			} else {
				code = 404;
			}
			body.put("code", code);
		} catch (Exception e) {
			code = 400;
		}
		byte[] b = body.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private Set<String> tagsOf(String key) {
		synchronized (tags) {
			Set<String> set = tags.get(key);
			if (set == null) {
				set = new LinkedHashSet<String>();
				tags.put(key, set);
			}
			return set;
		}
	}
}
