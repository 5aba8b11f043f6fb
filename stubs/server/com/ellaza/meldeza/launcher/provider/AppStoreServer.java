package com.ellaza.meldeza.launcher.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app store (http://appservice.example/appstorewsapi/, AppUpdateProvider and
 * FileDownload), on 127.0.0.1. It answers from the catalogue appstore.txt beside it: applist/<list>
 * lists the app ids of that list, appversion/<list>/<ids> the newest version of each id (status 404
 * if an id is not in that list), syscheck/<package>/<versionCode> the package's version if newer
 * (304 if not, 404 if unknown), recorddown/<app_id>/<app_v_id> counts a download, and
 * apk/<app_id>/<app_v_id>.apk serves the APK's bytes (a zip naming the package and version).
 * A download is free: the store takes no payment.
 */
public class AppStoreServer {
	private static final String PREFIX = "/appstorewsapi/";
	private final HttpServer server;
	private final List<String[]> catalogue = new ArrayList<String[]>();
	private final Map<String, Integer> downloads = new HashMap<String, Integer>();
	private final List<String> served = new ArrayList<String>();

	public AppStoreServer() throws Exception {
		for (String line : Files.readAllLines(new File("stubs/server/com/ellaza/meldeza/launcher/provider/appstore.txt")
				.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				catalogue.add(line.split("\\|"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PREFIX, new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					String[] path = ex.getRequestURI().getPath().substring(PREFIX.length()).split("/");
					byte[] body = path[0].equals("apk") ? apk(path) : answer(path, "http://"
							+ ex.getRequestHeaders().getFirst("Host") + PREFIX).toString().getBytes(StandardCharsets.UTF_8);
					if (body == null) {
						ex.sendResponseHeaders(404, -1);
					} else {
						ex.sendResponseHeaders(200, body.length);
						OutputStream os = ex.getResponseBody();
						os.write(body);
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ex.sendResponseHeaders(500, -1);
				} finally {
					ex.close();
					synchronized (served) {
						served.add(ex.getRequestURI().getPath());
					}
				}
			}
		});
		server.start();
	}

	/** The store's address the code names, on this server's port. */
	public String url() {
		return "http://appservice.example:" + server.getAddress().getPort() + PREFIX;
	}

	public void stop() {
		server.stop(0);
	}

	/** How many downloads of this app version were recorded. */
	public synchronized int downloads(String appId, String appVersionId) {
		Integer n = downloads.get(appId + "/" + appVersionId);
		return n == null ? 0 : n;
	}

	/** The paths served so far, in order. */
	public List<String> served() {
		synchronized (served) {
			return new ArrayList<String>(served);
		}
	}

	private String[] app(String id) {
		for (String[] app : catalogue) {
			if (app[0].equals(id) || app[2].equals(id)) {
				return app;
			}
		}
		return null;
	}

	private static String versionId(String[] app) {
		return app[0] + "v" + app[3];
	}

	private synchronized JSONObject answer(String[] path, String base) throws Exception {
		JSONObject result = new JSONObject().put("status", "200");
		if (path[0].equals("applist") && path.length == 2) {
			JSONArray ids = new JSONArray();
			for (String[] app : catalogue) {
				if (app[1].equals(path[1])) {
					ids.put(new JSONObject().put("app_id", app[0]));
				}
			}
			return result.put("data", new JSONObject().put("p_d_num", ids.length()).put("t_num", ids.length()).put("p_data", ids));
		}
		if (path[0].equals("appversion") && path.length == 3) {
			JSONArray versions = new JSONArray();
			for (String id : path[2].split(",")) {
				String[] app = app(id);
				if (app == null || !app[1].equals(path[1])) {
					return result.put("status", "404").put("msg", "unknown app id " + id);
				}
				versions.put(version(app, base).put("app_id", app[0]).put("app_v_id", versionId(app)));
			}
			return result.put("data", versions);
		}
		if (path[0].equals("syscheck") && path.length == 3) {
			String[] app = app(path[1]);
			if (app == null) {
				return result.put("status", "404");
			}
			return Integer.parseInt(app[3]) > Integer.parseInt(path[2]) ? result.put("data", version(app, base))
					: result.put("status", "304");
		}
		if (path[0].equals("recorddown") && path.length == 3) {
			String[] app = app(path[1]);
			if (app == null || !versionId(app).equals(path[2])) {
				return result.put("status", "404");
			}
			Integer n = downloads.get(path[1] + "/" + path[2]);
			downloads.put(path[1] + "/" + path[2], n == null ? 1 : n + 1);
			return result.put("data", new JSONObject().put("downloads", n == null ? 1 : n + 1));
		}
		return result.put("status", "400");
	}

	private static JSONObject version(String[] app, String base) throws Exception {
		return new JSONObject().put("package_name", app[2]).put("version_no", Integer.parseInt(app[3]))
				.put("version_name", app[4]).put("name", app[5]).put("description", app[7])
				.put("apk_path", base + "apk/" + app[0] + "/" + versionId(app) + ".apk");
	}

	private byte[] apk(String[] path) throws Exception {
		String[] app = path.length == 3 ? app(path[1]) : null;
		if (app == null || !(versionId(app) + ".apk").equals(path[2])) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
		zip.write(("package=" + app[2] + "\nversionCode=" + app[3] + "\n").getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] code = new byte[Integer.parseInt(app[6]) * 1024];
		new Random(app[2].hashCode() * 31L + Integer.parseInt(app[3])).nextBytes(code);
		zip.write(code);
		zip.close();
		return bytes.toByteArray();
	}
}
