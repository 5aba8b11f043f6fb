/*
 * Collects map points, sends them as waypoints in one HTTP GET, and hands the last content entry
 * of the JSON reply to a callback. Points are ints holding longitude and latitude times 100000.
 * updateLoc sends a request after every 30 points and then starts a new batch. updateByCell sends
 * at most one request per instance, from a single location.
 */
package com.ellaza.meldeza.launcher.control;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;

import com.google.gson.Gson;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.meldeza.launcher.model.Content;
import com.ellaza.meldeza.launcher.model.TmcObj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteTmcSearcher {
	private static final int locationMaxSize = 30;
	private List<Point> points = new ArrayList<Point>();
	private RouteTmcSearcherCallback callback;
	
	private Context context;
	/**
	 * Static credentials passed with each request URL through UrlTools.getSendString.
	 */
	private static String userId = "YOUR_USER_ID";
	private static String key = "YOUR_API_KEY";
	
	public static boolean isUseRouteTmc = true;
	private boolean hasResult;
	
	public RouteTmcSearcher(Context context) {
		this.context = context;
	}
	public RouteTmcSearcher(Context context, RouteTmcSearcherCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * The 30th point triggers a search and the list is replaced, so each request carries exactly
	 * 30 points; the remove(0) trim caps the list at 30 until then.
	 */
	public void updateLoc(Point point) {
		points.add(point);
		if(points.size() > locationMaxSize) {
			points.remove(0);
		}
		if(points.size() >= locationMaxSize) {
			search();
			points = new ArrayList<Point>();
		}
	}
	public void updateByCell(Location location) {
		// hasResult is set before the search and never cleared, so only the first call on an
		// instance sends anything.
		if(!hasResult) {
			hasResult = true;
			// Degrees become fixed-point ints, e.g. longitude 116.39712 gives 11639712, truncated
			// toward zero.
			int x = (int) (location.getLongitude() * 100000 );   
			int y= (int) (location.getLatitude() * 100000 );   
			Point point = new Point(x, y);
			points.add(point); 
			search();
		}
	}
	
	private void search() {
		String domain = "http://203.0.113.10:8000/NI/cms";// 产商域名
		String path = "/api/sigra/sigraSearchListforAround"; // 路径
		String ptStr = "";
		// Each point becomes "|lat,lon" (y before x, divided back by 100000.0); the first "|" is
		// then stripped, so two points give "lat1,lon1|lat2,lon2".
		for (Iterator<Point> it = points.iterator(); it.hasNext();) {
			Point point = it.next();
			ptStr += "|" + (point.y / 100000.0) + "," + (point.x / 100000.0);
		}
		ptStr = ptStr.replaceFirst("\\|", "");
		String delStr = "cata=json&bizcode=HBWAP&geofilter=3&graphic=0&text=1&language=cn&format=png&speech=0&range=1000&waypoints="
				+ ptStr;
		String url = UrlTools.getSendString(path, delStr, domain, userId, key);
		
		HttpHandler http = new MyHttpHandler(context);
		http.setRequest(url, HttpHandler.HttpRequestType.GET);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String errorInfo, byte[] bytes) {
				// Replies with any status other than 200 are dropped silently. A parse error or
				// missing field is caught and printed, so the callback runs only on a complete
				// reply.
				if(responseCode == 200){
					try {
						TmcObj obj = new Gson().fromJson(new String(bytes), TmcObj.class);
						if(obj != null && obj.getContent() != null && obj.getContent().length != 0) {
							Content[] contents = obj.getContent();
							// Only the last content entry is used. The callback gets two strings:
							// the text up to its first ";", and the url with the size part
							// "&width=840&height=660" rewritten to 300 by 300.
							Content content = contents[contents.length - 1];
							String[] s = new String[2];
							s[0] = content.getText().split(";")[0];
							s[1] = content.getUrl().replaceFirst("&width=840&height=660", "&width=300&height=300");
							callback.callBack(s);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		http.execute();
	}
	
	public interface RouteTmcSearcherCallback {
		public void callBack(String[] s);
	}
	
}
