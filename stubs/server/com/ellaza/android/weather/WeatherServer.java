package com.ellaza.android.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the weather and number-plate limit service (weather.example, WeatherProvider.weatherUrl) on
 * 127.0.0.1. weather?type=daily&lon=..&lat=.. answers {"data":[weather]} of the nearest city in weather.txt
 * (within one degree, else 404); limitnum?city=.. answers the city's limit as 11 '|'-separated fields
 * (city|date|weekday|Mon|Tue|Wed|Thu|Fri|rule|today|tomorrow) worked out from its rule and today's date.
 */
public class WeatherServer {
	/** The data file beside this class, from the project's root (tests' working directory). */
	static final String DATA = "stubs/server/com/ellaza/android/weather/weather.txt";
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final HttpServer server;
	private final List<String[]> cities = new ArrayList<String[]>();
	private final List<String> requests = new ArrayList<String>();

	public WeatherServer() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(DATA), StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				cities.add(line.split("\\|", -1));
			}
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/weatherservice/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				synchronized (requests) {
					requests.add(path.substring(path.lastIndexOf('/') + 1));
				}
				String body = null;
				try {
					if (path.endsWith("/weather") && "daily".equals(q.get("type"))) {
						body = weather(Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat")));
					} else if (path.endsWith("/limitnum") && q.get("city") != null) {
						body = limit(q.get("city"));
					}
				} catch (Exception e) {
					body = null;
				}
				byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.start();
	}

	/** The service's base URL as WeatherProvider.weatherUrl takes it. */
	public String url() {
		return "http://weather.example:" + server.getAddress().getPort() + "/weatherservice/";
	}

	/** Names of the requests served so far ("weather", "limitnum"). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	// adminname|lon|lat|weather|temperature|windDirection|windPower|pm25|forecast weather,day,night;..|limit rule
	private String weather(double lon, double lat) {
		String[] c = null;
		double best = 1;
		for (String[] city : cities) {
			double d = Math.hypot(Double.parseDouble(city[1]) - lon, Double.parseDouble(city[2]) - lat);
			if (d < best) {
				best = d;
				c = city;
			}
		}
		if (c == null) {
			return null;
		}
		StringBuilder forecast = new StringBuilder();
		for (String day : c[8].split(";")) {
			String[] f = day.split(",");
			forecast.append(forecast.length() == 0 ? "" : ",").append("{\"dayWeather\":\"").append(f[0])
					.append("\",\"dayTemperature\":\"").append(f[1]).append("\",\"nightTemperature\":\"")
					.append(f[2]).append("\"}");
		}
		int code = Integer.parseInt(c[3]);
		String wash = code >= 3 && code <= 19 ? "不宜" : "适宜";
		return "{\"data\":[{\"location\":{\"adminname\":\"" + c[0] + "\"},\"currentWeather\":{\"weather\":\"" + c[3]
				+ "\",\"temperature\":\"" + c[4] + "\",\"windDirection\":\"" + c[5] + "\",\"windPower\":\"" + c[6]
				+ "\"},\"forecast\":[" + forecast + "],\"index\":{\"indices\":[{\"type\":\"9\",\"desc\":\"" + wash
				+ "\",\"level\":\"" + (wash.equals("适宜") ? 1 : 3) + "\"}]},\"publishDate\":\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date()) + "\",\"weatherAir\":{\"pm25\":\""
				+ c[7] + "\"}}]}";
	}

	/** Rule "1和6,2和7,.." gives Monday to Friday's tail numbers; "单双" odd or even by the day of the month. */
	private String limit(String name) {
		for (String[] c : cities) {
			if (c[0].equals(name)) {
				Calendar day = Calendar.getInstance();
				StringBuilder sb = new StringBuilder(name).append('|')
						.append(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())).append('|')
						.append(WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
				String[] week = c[9].contains("和") ? c[9].split(",") : new String[5];
				for (int i = 0; i < 5; i++) {
					sb.append('|').append(week[i] == null ? c[9] : week[i]);
				}
				sb.append('|').append(c[9].length() == 0 ? "不限行" : c[9]);
				for (int i = 0; i < 2; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
					int w = day.get(Calendar.DAY_OF_WEEK);
					String today = "不限行";
					if (c[9].equals("单双")) {
						today = day.get(Calendar.DAY_OF_MONTH) % 2 == 1 ? "单" : "双";
					} else if (week[0] != null && w >= Calendar.MONDAY && w <= Calendar.FRIDAY) {
						today = week[w - Calendar.MONDAY];
					}
					sb.append('|').append(today);
				}
				return sb.toString();
			}
		}
		return null;
	}

	static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
