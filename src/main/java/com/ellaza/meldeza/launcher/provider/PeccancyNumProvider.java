/*
 * Sends a violation-search GET request for one vehicle, built from a PeccancyQueryBean and the
 * shared base address PeccancyProvider.violationUrl. The request goes out through the inherited
 * getDataFromNet under request code REQUEST_PECCANY_NUM. PeccancyNumParser then turns whatever
 * text comes back into a ProviderResult. Unlike PeccancyProvider, it never falls back to saved
 * settings, so the bean must already hold the plate and any required numbers.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.bean.PeccancyQueryBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PeccancyNumProvider extends Provider {

	/**
	 * Request code -1, distinct from PeccancyProvider's codes 1 and 2.
	 */
	public static final int REQUEST_PECCANY_NUM = -1;
	
	public PeccancyNumProvider(Context context) {
		super(context);
	}

	@Override
	public ResultParser createResultParser() {
		return new PeccancyNumParser();
	}
	
	/**
	 * 功能说明: 违章查询
	 * @param peccancyQueryBean 违章查询条件 */
	public void searchPeccancy(PeccancyQueryBean peccancyQueryBean) {
		String apiUrl = PeccancyProvider.violationUrl + "searchViolation";
		StringBuffer sbUrl = new StringBuffer(apiUrl);
		try {
			// Spaces are stripped from the plate before URL encoding, so "A 12345" becomes
			// "A12345". The city, engine number and class number are appended without encoding.
			sbUrl.append("?hphm=").append(URLEncoder.encode(peccancyQueryBean.getCarID().replace(" ", ""), "UTF-8"));
			sbUrl.append("&city=").append(peccancyQueryBean.getCitypinyin());
			// A parameter is added only when its flag equals "1", case-insensitively; any other
			// value, including null, leaves it out.
			if ("1".equalsIgnoreCase(peccancyQueryBean.isEngine())) {
				sbUrl.append("&engineno=").append(peccancyQueryBean.getEngineno().replace(" ", ""));
			}
			if ("1".equalsIgnoreCase(peccancyQueryBean.isClass())) {
				sbUrl.append("&classno=").append(peccancyQueryBean.getClassno().replace(" ", ""));
			}
			
			sbUrl.append("&product=111");
			sbUrl.append("&ak=YOUR_API_KEY");
			
			getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_PECCANY_NUM, -1, sbUrl.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private class PeccancyNumParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int responseCode,
				String responseStr) {
			// Any non-null response counts as success (code 1), with the raw text stored in both
			// reason and responseStr. A null response gives code 0. The JSON body is not inspected
			// here.
			ProviderResult mPr = new ProviderResult();
			if (responseStr != null) {
				try {
					mPr = new ProviderResult();
					mPr.setReason(responseStr);
					mPr.setResponseStr(responseStr);
					mPr.setResponseCode(1); // 处理成功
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
