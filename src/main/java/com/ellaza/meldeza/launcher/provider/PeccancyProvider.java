/*
 * Issues violation-record and supported-city GET requests against violationUrl, tagged with
 * REQUEST_PECCANY_RECORD and REQUEST_PECCANY_CITY so that result handling can tell them apart.
 * searchPeccancy fills any missing plate, class number or engine number from values saved through
 * SharedPreferencesUtil. It sends nothing if a needed value is still empty. PeccancyParser passes
 * the response text through as-is.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.bean.PeccancyQueryBean;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PeccancyProvider extends Provider {

	public static final int REQUEST_PECCANY_CITY = 1; 
	public static final int REQUEST_PECCANY_RECORD = 2;
	/** The violation service's address (tests point it at a port). */
	public static String violationUrl = "http://api.example/opentsp/violation/";

	private Context context;
	private SharedPreferencesUtil sharedPreferences;

	public PeccancyProvider(Context context) {
		super(context);
		this.context = context;

		// The field is always null at this point, so a new SharedPreferencesUtil is always
		// created.
		if (sharedPreferences == null) {
			sharedPreferences = new SharedPreferencesUtil(context);
		}
	}

	@Override
	public ResultParser createResultParser() {
		return new PeccancyParser();
	}
	
	/**
	 * True for null or empty. A whitespace-only string counts as present.
	 */
	private boolean checkStringNull(String needCheck){
		if (needCheck == null || "".equalsIgnoreCase(needCheck)) {
			return true;
		}
		return false;
	}

	
	/**
	 * 功能说明: 违章查询
	 * 
	 * @param peccancyQueryBean
	 *            违章查询条件，车牌号、发动机号、车架号为空时从设置中读取
	 * */
	public void searchPeccancy(PeccancyQueryBean peccancyQueryBean) {
		String apiUrl = violationUrl + "searchViolation";
		StringBuffer sbUrl = new StringBuffer(apiUrl);
		String carID = peccancyQueryBean.getCarID();
		if (checkStringNull(carID)) {
			// The fallback plate joins the saved head and body; for example, "X" and "123" give
			// "X123". If both are empty, the method returns without a request.
			carID = sharedPreferences.read("shared_setting_carno_head", "")
					+ sharedPreferences.read("shared_setting_carno_body", "");
		}
		
		if ( checkStringNull(carID))
			return;
		
		// Class and engine numbers are only required when their flag is "1". A required value that
		// is still empty makes the method return silently, with no request and no parser callback.
		String classNo = peccancyQueryBean.getClassno();
		if (checkStringNull(classNo)) {
			classNo = sharedPreferences.read("shared_setting_classno", "");
		}
		
		
		String engineno = peccancyQueryBean.getEngineno();
		if (checkStringNull(engineno)) {
			engineno = sharedPreferences.read("shared_setting_engineno", "");
		}
		
		try {
			sbUrl.append("?hphm=").append(URLEncoder.encode(carID.replace(" ", ""), "UTF-8"));
			sbUrl.append("&city=").append(peccancyQueryBean.getCitypinyin());
			if ("1".equalsIgnoreCase(peccancyQueryBean.isEngine())) {
				if (checkStringNull(engineno))
					return;
				sbUrl.append("&engineno=").append(engineno.replace(" ", ""));
			}
			if ("1".equalsIgnoreCase(peccancyQueryBean.isClass())) {
				if (checkStringNull(classNo))
					return;
				sbUrl.append("&classno=").append(classNo.replace(" ", ""));
			}

			sbUrl.append("&product=111");
			sbUrl.append("&ak=YOUR_API_KEY");

			getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_PECCANY_RECORD, -1, sbUrl.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能说明: 查询所有违章城市
	 */
	public void searchCity() {
		// Takes no parameters; the key travels in the query string and the reply is the raw city
		// list.
		String apiUrl = violationUrl + "searchViolationCity?ak=YOUR_API_KEY";
		StringBuffer sbUrl = new StringBuffer(apiUrl);
		getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_PECCANY_CITY, -1, sbUrl.toString());
	}

	private class PeccancyParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int responseCode, String responseStr) {
			// Same rule as PeccancyNumParser: a non-null body gives code 1 with the raw text, and
			// null gives code 0.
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
