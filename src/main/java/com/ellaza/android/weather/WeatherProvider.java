/*
 * Builds weather query URLs from the forecast type and coordinates and passes them to the base
 * provider as GET requests. Its parser returns the response body untouched.
 */
package com.ellaza.android.weather;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;

/**
 * 天气查询。应答为 {"data":[{天气}]}，原样放在 ProviderResult.getResponseStr() 里。
 */
public class WeatherProvider extends Provider {

	public static final int REQUEST_WEATHER = 1;

	/**
	 * 天气服务地址，限行查询（TodayLimtNumProvider）也用它。
	 */
	public static String weatherUrl = "http://weather.example/weatherservice/";

	public WeatherProvider(Context context) {
		super(context);
	}

	/**
	 * 功能说明: 按经纬度查询天气
	 * 
	 * @param periodType
	 *            预报类型，如 daily
	 */
	public void getWeatherData(String periodType, double lon, double lat) {
		StringBuffer sbUrl = new StringBuffer(weatherUrl);
		// Values are appended without URL encoding. For type daily, lon 116.4 and lat 39.9, the
		// query part is weather?type=daily&lon=116.4&lat=39.9.
		sbUrl.append("weather?type=").append(periodType);
		sbUrl.append("&lon=").append(lon);
		sbUrl.append("&lat=").append(lat);
		getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_WEATHER, -1, sbUrl.toString());
	}

	@Override
	public ResultParser createResultParser() {
		return new TextParser();
	}

	/**
	 * 应答原样返回，响应码 1。
	 */
	static class TextParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int responseCode, String responseStr) {
			ProviderResult result = new ProviderResult();
			result.setResponseStr(responseStr);
			result.setReason(responseStr);
			// Only a null body counts as an error; any text, even an empty one, gets RESPONSE_OK,
			// and the same text is also stored as the reason.
			result.setResponseCode(responseStr != null ? RESPONSE_OK : RESPONSE_ERROR);
			return result;
		}
	}
}
