/*
 * Fetches road-traffic map images by HTTP GET through the Provider base class, tagging each
 * request with REQUEST_ROAD_TMC. loadRoadTMC builds a static-map URL from a Location whose extras
 * carry a city name, choosing zoom and traffic flags from two fixed city lists. loadLocationTMC
 * sends a ready-made URL instead. Responses go through the parser from createResultParser, which
 * hands the raw body back as the result.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.util.CharacterParser;

public class RoadTMCProvider extends Provider {

	public static final int REQUEST_ROAD_TMC = 1;

	public RoadTMCProvider(Context context) {
		super(context);
	}

	/**
	 * The url string is sent as the complete request URL.
	 */
	public MyHttpHandler loadLocationTMC(final String url) {
		return getDataFromNet(HttpHandler.HttpRequestType.GET,
				REQUEST_ROAD_TMC, 0, url);
	}

	public MyHttpHandler loadRoadTMC(Location location) {
		CharacterParser paser = CharacterParser.getInstance();
		// The location must carry extras with a "city" string; a missing bundle or key makes the
		// following lines throw NullPointerException.
		Bundle bundle = location.getExtras();
		String cityname = bundle.getString("city");
		// Drops the last character, for example "北京市" becomes "北京". An empty name makes
		// substring(0, -1) throw.
		cityname = cityname.substring(0, cityname.length() - 1);
		// The converted name must exactly match the lowercase forms in isMaxLevel and isHaveMap;
		// any other name gets zoom 11 and traffic=false.
		cityname = paser.getSelling(cityname);
		StringBuffer buffer = new StringBuffer(
				"http://staticmap.example/staticmap/?format=png&size=500x500&codeform=1&customer=1&ttransparency=1");
		if (isMaxLevel(cityname)) {
			buffer.append("&zoom=12");
		} else {
			buffer.append("&zoom=11");
		}
		if (isHaveMap(cityname)) {
			buffer.append("&traffic=true");
		} else {
			buffer.append("&traffic=false");
		}
		// Coordinates are written longitude first and joined by an underscore, for example
		// 116.4_39.9.
		buffer.append("&center=" + location.getLongitude() + "_"
				+ location.getLatitude());
		// The marker is placed at the same point as the map center.
		buffer.append("&markers="
				+ location.getLongitude()
				+ "_"
				+ location.getLatitude()
				+ ",,0,0,00ff00,12,http://img.example/maplite/mapbank/ditu/image/icon/maplite/gif1/tb8.gif");
		buffer.append("&tcity=" + cityname);
		return getDataFromNet(HttpHandler.HttpRequestType.GET,
				REQUEST_ROAD_TMC, 0, buffer.toString());
	}

	/******* 判断城市级别 **********/
	private boolean isMaxLevel(String city) {
		// All four cities also appear in the isHaveMap list, so a zoom-12 map always has
		// traffic=true.
		if ("beijing".equals(city) || "shanghai".equals(city)
				|| "shenyang".equals(city) || "nanjing".equals(city)) {
			// 判断是否为最大级别
			return true;
		} else {
			return false;
		}
	}

	private boolean isHaveMap(String city) {
		if ("beijing".equals(city) || "shanghai".equals(city)
				|| "shenyang".equals(city) || "nanjing".equals(city)
				|| "shenzhen".equals(city) || "chongqing".equals(city)
				|| "dalian".equals(city) || "ningbo".equals(city)
				|| "tianjin".equals(city) || "changzhou".equals(city)
				|| "wuhan".equals(city) || "taiyuan".equals(city)
				|| "chengdu".equals(city) || "guangzhou".equals(city)
				|| "changsha".equals(city) || "xian".equals(city)
				|| "fuzhou".equals(city) || "qingdao".equals(city)
				|| "hangzhou".equals(city) || "foshan".equals(city)
				|| "dongguan".equals(city) || "quanzhou".equals(city)
				|| "taizhou".equals(city) || "wuxi".equals(city)
				|| "zhuhai".equals(city) || "suzhou".equals(city)
				|| "zhangzhou".equals(city) || "xiamen".equals(city)
				|| "sanming".equals(city) || "putian".equals(city)
				|| "ningde".equals(city) || "longyan".equals(city)
				|| "nanchang".equals(city) || "nanping".equals(city)
				|| "shijiazhuang".equals(city) || "huhehaote".equals(city)) {
			// 该城市有路况图
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ResultParser createResultParser() {
		return new DianPingParser();
	}

	private class DianPingParser extends ResultParser {

		public DianPingParser() {

		}

		@Override
		public ProviderResult parseResult(int requestType, int status,
				String content) {
			ProviderResult mPr = new ProviderResult();
			// Any non-null body, even an empty one, yields response code 1 with the body as both
			// reason and response string. requestType and status are not consulted, and a null
			// body yields code 0.
			if (content != null) {
				try {
					mPr = new ProviderResult();
					mPr.setReason(content);
					mPr.setResponseStr(content);
					mPr.setResponseCode(1);
					return mPr;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mPr.setResponseCode(0);
			return mPr;
		}
	}
}
