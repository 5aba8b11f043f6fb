package com.ellaza.android.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the user service behind UrlHelper.SERVER_IP (a sign-in service: a plain in-memory
 * account list, no real accounts). POST user/adduser {"phone","password","nickname",...} registers a
 * user and answers its id; POST user/login {"nickname","password"} answers the user found by
 * nickname or phone when the password matches; GET update/soft?version=<versionName> offers the
 * release given at start when it is newer than the asked version. Every answer is
 * {"result":{"code":1|0,"reason":...},"info":{...}}.
 */
public class UserServer {
	private final HttpServer server;
	private final List<JSONObject> users = new ArrayList<JSONObject>();

	public UserServer(int port, final String version, final int versionNo, final String versionUrl) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/user/adduser", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					JSONObject req = new JSONObject(body(ex));
					synchronized (users) {
						if (find(req.optString("nickname")) != null || find(req.optString("phone")) != null) {
							answer(ex, 0, "用户已存在", null);
							return;
						}
						req.put("userid", String.valueOf(users.size() + 1));
						users.add(req);
					}
					answer(ex, 1, "", new JSONObject().put("userid", req.getString("userid")));
				} catch (Exception e) {
					answer(ex, 0, "请求有误", null);
				}
			}
		});
		server.createContext("/user/login", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					JSONObject req = new JSONObject(body(ex));
					JSONObject user;
					synchronized (users) {
						user = find(req.getString("nickname"));
					}
					if (user == null || !user.optString("password").equals(req.optString("password"))) {
						answer(ex, 0, "用户名或密码错误", null);
						return;
					}
					JSONObject info = new JSONObject(user.toString());
					info.remove("password");
					answer(ex, 1, "", info);
				} catch (Exception e) {
					answer(ex, 0, "请求有误", null);
				}
			}
		});
		server.createContext("/update/soft", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String query = ex.getRequestURI().getQuery();
				String asked = query != null && query.startsWith("version=") ? query.substring(8) : "";
				try {
					if (newer(version, asked)) {
						answer(ex, 1, "", new JSONObject().put("versionno", versionNo)
								.put("versionInfo", "版本" + version).put("url", versionUrl));
					} else {
						answer(ex, 0, "已是最新版本", null);
					}
				} catch (Exception e) {
					answer(ex, 0, "请求有误", null);
				}
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject find(String name) {
		for (JSONObject user : users) {
			if (name.length() > 0 && (name.equals(user.optString("nickname")) || name.equals(user.optString("phone")))) {
				return user;
			}
		}
		return null;
	}

	/** Dotted version names compared part by part; a missing or unreadable part counts 0. */
	private static boolean newer(String latest, String asked) {
		String[] a = latest.split("\\.");
		String[] b = asked.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = part(a, i);
			int y = part(b, i);
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String body(HttpExchange ex) throws java.io.IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void answer(HttpExchange ex, int code, String reason, JSONObject info) throws java.io.IOException {
		byte[] bytes;
		try {
			JSONObject json = new JSONObject().put("result", new JSONObject().put("code", code).put("reason", reason));
			if (info != null) {
				json.put("info", info);
			}
			bytes = json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			bytes = new byte[0];
		}
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
