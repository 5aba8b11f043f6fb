package com.ellaza.meldeza.launcher.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the violation service (http://api.example/opentsp/violation/, PeccancyProvider.violationUrl),
 * on 127.0.0.1. Its cities, vehicles and records come from violations.txt beside it.
 * searchViolationCity answers the cities grouped by province field ({"BJ":{"province":..,"citys":[..]}});
 * searchViolation checks the plate's form and, for a vehicle on file, the engine and frame digits the city
 * asks for, and answers {"status","message","lists"} with the plate's records in that city in the data
 * file's order (oldest first).
 * A city whose status is 0 answers HTTP 503; a request without ak answers 403.
 */
public class ViolationServer {
	private static final String DATA = "stubs/server/com/ellaza/meldeza/launcher/provider/violations.txt";
	private final HttpServer server;
	private final List<String[]> cities = new ArrayList<String[]>();
	private final Map<String, String[]> vehicles = new HashMap<String, String[]>();
	private final List<String[]> records = new ArrayList<String[]>();

	public ViolationServer(int port) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(DATA), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\\|");
			if (line.startsWith("C|")) {
				cities.add(f);
			} else if (line.startsWith("V|")) {
				vehicles.put(f[1], f);
			} else if (line.startsWith("R|")) {
				records.add(f);
			}
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/opentsp/violation/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					Map<String, String> q = query(ex.getRequestURI().getRawQuery());
					String path = ex.getRequestURI().getPath();
					String[] city = null;
					for (String[] c : cities) {
						if (c[3].equals(q.get("city"))) {
							city = c;
						}
					}
					int code = 200;
					String body = null;
					if (q.get("ak") == null) {
						code = 403;
					} else if (path.endsWith("/searchViolationCity")) {
						body = cityList().toString();
					} else if (!path.endsWith("/searchViolation")) {
						code = 404;
					} else if (city != null && "0".equals(city[9])) {
						code = 503;
					} else {
						body = search(q, city).toString();
					}
					byte[] out = body == null ? new byte[0] : body.getBytes("UTF-8");
					ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	/** The service address the code names, on this server's port. */
	public String url() {
		return "http://api.example:" + server.getAddress().getPort() + "/opentsp/violation/";
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject cityList() throws Exception {
		JSONObject all = new JSONObject();
		for (String[] c : cities) {
			JSONObject province = all.optJSONObject(c[1]);
			if (province == null) {
				province = new JSONObject().put("province", c[1]).put("citys", new JSONArray());
				all.put(c[1], province);
			}
			province.getJSONArray("citys").put(new JSONObject().put("city_name", c[2]).put("city_code", c[3])
					.put("abbr", c[4]).put("engine", c[5]).put("engineno", c[6]).put("isclass", c[7])
					.put("classno", c[8]).put("status", c[9]));
		}
		return all;
	}

	private JSONObject search(Map<String, String> q, String[] city) throws Exception {
		JSONObject answer = new JSONObject();
		String plate = q.get("hphm") == null ? "" : q.get("hphm").toUpperCase();
		if (city == null) {
			return answer.put("status", "2").put("message", "不支持该城市");
		}
		if (!plate.matches("\\p{IsHan}[A-HJ-NP-Z][A-HJ-NP-Z0-9]{5}")) {
			return answer.put("status", "1").put("message", "车辆信息错误,号牌号码格式不正确");
		}
		String[] vehicle = vehicles.get(plate);
		String[][] checks = { { city[5], city[6], "engineno", "发动机号", vehicle == null ? null : vehicle[2] },
				{ city[7], city[8], "classno", "车架号", vehicle == null ? null : vehicle[3] } };
		for (String[] check : checks) {
			if (!"1".equals(check[0])) {
				continue;
			}
			String given = q.get(check[2]);
			if (given == null || given.length() == 0) {
				return answer.put("status", "6").put("message", "缺少" + check[3]);
			}
			int digits = Integer.parseInt(check[1]);
			String known = check[4] == null ? null
					: digits == 0 ? check[4] : check[4].substring(Math.max(0, check[4].length() - digits));
			if (known != null && !known.equalsIgnoreCase(given)) {
				return answer.put("status", "1").put("message", "车辆信息错误," + check[3] + "不正确");
			}
		}
		JSONArray lists = new JSONArray();
		for (String[] r : records) {
			if (r[1].equals(plate) && r[2].equals(city[3])) {
				lists.put(new JSONObject().put("date", r[3]).put("area", r[4]).put("act", r[5])
						.put("money", r[6]).put("fen", r[7]).put("chuli", r[8]));
			}
		}
		return answer.put("status", "0").put("message", "查询成功").put("lists", lists);
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
