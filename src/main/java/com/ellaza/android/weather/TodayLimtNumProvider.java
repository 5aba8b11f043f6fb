/*
 * Sends a GET for one city to the weather service's limitnum endpoint and hands the raw text
 * response to the shared text parser.
 */
package com.ellaza.android.weather;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 今日限行尾号查询。应答为以 '|' 分隔的文本（至少 11 段，第 10 段 [9] 为今日限行尾号），
 * 原样放在 ProviderResult.getResponseStr() 里。
 */
public class TodayLimtNumProvider extends Provider {

	public static final int REQUEST_LIMIT_NUM = 1;

	public TodayLimtNumProvider(Context context) {
		super(context);
	}

	/**
	 * 功能说明: 查询城市今日限行尾号
	 * 
	 * @param cityAdminName
	 *            城市名，如 北京市
	 */
	public void getTodayLimtNumData(String cityAdminName) {
		// A null city returns at once, without sending any request.
		if (cityAdminName == null) {
			return;
		}
		try {
			// The city is URL-encoded as UTF-8 so non-ASCII names survive in the query. For
			// example, a two-character Chinese name becomes six percent-encoded bytes.
			String url = WeatherProvider.weatherUrl + "limitnum?city="
					+ URLEncoder.encode(cityAdminName, "UTF-8");
			getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_LIMIT_NUM, -1, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ResultParser createResultParser() {
		return new WeatherProvider.TextParser();
	}
}
