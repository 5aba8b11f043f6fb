package com.ellaza.meldeza.launcher.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the traffic-board image service (traffic-board.example, MainActivity.trafficBoardUrl) on
 * 127.0.0.1: trafficboard?center=..&height=..&width=..&backColor=r,g,b&city=<pinyin>&ak=.. answers a PNG of
 * the asked size and background with the city's roads from trafficboard.txt coloured by their traffic
 * (green, yellow, red); a city without a board, or a request without size or key, gets 404.
 */
public class TrafficBoardServer {
	/** The data file beside this class, from the project's root (tests' working directory). */
	static final String DATA = "stubs/server/com/ellaza/meldeza/launcher/provider/trafficboard.txt";
	private static final Color[] LEVELS = { Color.GREEN, Color.YELLOW, Color.RED };
	private final HttpServer server;
	private final Map<String, String> boards = new HashMap<String, String>();
	private final List<String> cities = new ArrayList<String>();

	public TrafficBoardServer() throws Exception {
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.indexOf('|') > 0) {
				boards.put(line.substring(0, line.indexOf('|')), line.substring(line.indexOf('|') + 1));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/opentsp/gis/api/tmc/trafficboard", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] png = null;
				try {
					png = board(ex.getRequestURI().getRawQuery());
				} catch (Exception e) {
					png = null;
				}
				ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
				OutputStream os = ex.getResponseBody();
				if (png != null) {
					os.write(png);
				}
				os.close();
			}
		});
		server.start();
	}

	/** The board's URL as MainActivity.trafficBoardUrl takes it. */
	public String url() {
		return "http://traffic-board.example:" + server.getAddress().getPort() + "/opentsp/gis/api/tmc/trafficboard";
	}

	/** The city of each request served so far, in order. */
	public List<String> cities() {
		synchronized (cities) {
			return new ArrayList<String>(cities);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private byte[] board(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		synchronized (cities) {
			cities.add(q.get("city"));
		}
		String roads = boards.get(q.get("city"));
		if (roads == null || q.get("ak") == null) {
			return null;
		}
		int w = Integer.parseInt(q.get("width"));
		int h = Integer.parseInt(q.get("height"));
		String[] rgb = q.get("backColor").split(",");
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(6));
		for (String road : roads.split(";")) {
			String[] r = road.trim().split(" ");
			g.setColor(LEVELS[Integer.parseInt(r[4])]);
			g.drawLine((int) (Double.parseDouble(r[0]) * w), (int) (Double.parseDouble(r[1]) * h),
					(int) (Double.parseDouble(r[2]) * w), (int) (Double.parseDouble(r[3]) * h));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
