/*
 * Provider subclass for login, registration and version checks. Each call builds its request, tags
 * it with its own request type and reports through the inherited listener. doLogin and doRegister
 * send a JSON string as the POST body, and checkVersion sends a GET with the version as a query
 * parameter. UserResultParser, supplied through createResultParser, switches on that request type
 * and stores a UserInfo, a user id string or a VersionInfo as the result object.
 */
package com.ellaza.android.provider;

import android.content.Context;

import com.ellaza.android.model.Log;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.model.UserInfo;
import com.ellaza.android.model.VersionInfo;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProvider extends Provider{
	
	/**
	 * Same Context that was passed to Provider; used here only to reach UrlHelper.
	 */
	private Context context;

	public UserProvider(Context context) {
		super(context);
		this.context = context;
	}

	public MyHttpHandler doLogin(int requestId, UserInfo info){
		final String loginUrl = UrlHelper.getInstance(context).getUrl(UrlHelper.URL_LOGIN);
		
		String jsonStr = "";
		JSONObject jsobj = new JSONObject();
		try {
			// The login id is sent under the nickname key.
			jsobj.put("nickname", info.getUserId());
			jsobj.put("password", info.getPwd());
			jsonStr = jsobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The body string is already built, so removing password changes only the logged copy.
		// Logging before toString would send the request without the password.
		if(isDebug){
			// Keep the password out of the log.
			jsobj.remove("password");
			Log.e("UserProvider", "jsonStr=" + jsobj.toString());
		}
		
		// 100000000 selects the login case of UserResultParser. If building the JSON failed, the
		// body is an empty string.
		return getDataFromNet(requestId, 100000000, loginUrl, jsonStr);
	}
	
	public MyHttpHandler doRegister(int requestId, UserInfo info){
		final String registerUrl = UrlHelper.getInstance(context).getUrl(UrlHelper.URL_REGISTER);
		
		String jsonStr = "";
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("phone", info.getPhone());
			jsobj.put("password", info.getPwd());
			jsobj.put("nickname", info.getNickName());
			jsobj.put("qq", info.getQqNumber());
			// getImei returns an empty string when reading the device id throws.
			jsobj.put("imei", getImei());
			jsonStr = jsobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(isDebug){
			// Keep the password out of the log.
			jsobj.remove("password");
			Log.e("UserProvider", "jsonStr=" + jsobj.toString());
		}
		
		// 100000001 selects the register case, whose result object is the new user id string.
		return getDataFromNet(requestId, 100000001, registerUrl, jsonStr);
	}
	
	
	
	/**
	 * Makes no request and returns null.
	 */
	public MyHttpHandler doLoginOut(int requestId){
		return null;
	}
	
	public MyHttpHandler checkVersion(int requestId, String currentVersion){
		final String updateUrl = UrlHelper.getInstance(context).getUrl(UrlHelper.URL_UPDATE);
		// currentVersion is appended as given, without URL encoding; 100000002 below selects the
		// version case.
		String url = updateUrl + "?version=" + currentVersion;
		
		return getDataFromNet(HttpHandler.HttpRequestType.GET, requestId, 100000002, url);
	}
	
	@Override
	public ResultParser createResultParser() {
		return new UserResultParser();
	}
	
	/**
	 * Switches on subRequestType, which carries Provider's request type. An unlisted type returns
	 * null, which Provider reports as RESULT_ERROR.
	 */
	private class UserResultParser extends ResultParser{

		@Override
		public ProviderResult parseResult(int requestType, int subRequestType, String json) {
			ProviderResult result = null;
			switch (subRequestType) {
			case 100000000:
				result = new ProviderResult();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// "info" is read from the top level next to "result", for example
					// {"result":{"code":1},"info":{"userid":"7"}}.
					JSONObject jobj = jsonObject.getJSONObject("result");
					if (jobj.has("actTime")) {
						long actTime;
						actTime = jobj.getLong("actTime");
						result.setActTime(actTime);
					}
					if (jobj.has("reason")) {
						String rea = jobj.getString("reason");
						result.setReason(rea);
					}
					if (jobj.has("toast")) {
						final String toast = jobj.getString("toast");
						result.setToast(toast);
					}
					if (jobj.has("code")) {
						int code;
						code = jobj.getInt("code");
						// Only code 1 counts as success. Any other code, or no code at all, sets
						// RESPONSE_ERROR but keeps any reason and toast already read.
						if(code == 1){
							JSONObject info = jsonObject.getJSONObject("info");
							UserInfo userInfo = new UserInfo();
							if(info.has("userid")){
								final String userId = info.getString("userid");
								userInfo.setUserId(userId);
							}
							if(info.has("qq")){
								final String qq = info.getString("qq");
								userInfo.setQqNumber(qq);
							}
							if(info.has("nickname")){
								final String nickname = info.getString("nickname");
								userInfo.setNickName(nickname);
							}
							if(info.has("phone")){
								final String phone = info.getString("phone");
								userInfo.setPhone(phone);
							}
							result.setObject(userInfo);
							result.setResponseCode(RESPONSE_OK);
						}else{
							result.setResponseCode(RESPONSE_ERROR);
						}
					} else {
						result.setResponseCode(RESPONSE_ERROR);
					}

				} catch (Exception e) {
					// A parse failure keeps the fields set so far and marks the result
					// RESPONSE_ERROR, so the listener still receives the object.
					e.printStackTrace();
					result.setResponseCode(RESPONSE_ERROR);
				}
				break;
			
			case 100000001:
				result = new ProviderResult();
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jobj = jsonObject.getJSONObject("result");
					if (jobj.has("actTime")) {
						long actTime ;
						actTime = jobj.getLong("actTime");
						result.setActTime(actTime);
					}
					if (jobj.has("reason")) {
						String rea = jobj.getString("reason");
						result.setReason(rea);
					}
					if (jobj.has("toast")) {
						final String toast = jobj.getString("toast");
						result.setToast(toast);
					}
					if (jobj.has("code")) {
						int code;
						code = jobj.getInt("code");
						if(code == 1){
							JSONObject info = jsonObject.getJSONObject("info");
							// userid is required here: getString throws when it is missing, and
							// the catch turns the result into RESPONSE_ERROR.
							String userId = info.getString("userid");
							result.setObject(userId);
							result.setResponseCode(RESPONSE_OK);
						}else{
							result.setResponseCode(RESPONSE_ERROR);
						}
					} else {
						result.setResponseCode(RESPONSE_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.setResponseCode(RESPONSE_ERROR);
				}
				break;
			case 100000002:
				result = new ProviderResult();
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jobj = jsonObject.getJSONObject("result");
					if (jobj.has("actTime")) {
						long actTime ;
						actTime = jobj.getLong("actTime");
						result.setActTime(actTime);
					}
					if (jobj.has("reason")) {
						String rea = jobj.getString("reason");
						result.setReason(rea);
					}
					if (jobj.has("toast")) {
						final String toast = jobj.getString("toast");
						result.setToast(toast);
					}
					if (jobj.has("code")) {
						int code;
						code = jobj.getInt("code");
						if(code == 1){
							JSONObject info = jsonObject.getJSONObject("info");
							// Missing fields fall back to 0 or an empty string, so a code 1
							// response with an info object always carries a VersionInfo.
							int versionno = 0;
							if(info.has("versionno")){
								versionno = info.getInt("versionno");
							}
							String versionInfo = "";
							if(info.has("versionInfo")){
								versionInfo = info.getString("versionInfo");
							}
							String url = "";
							if(info.has("url")){
								url = info.getString("url");
							}
							VersionInfo version  = new VersionInfo();
							version.setVersionno(versionno);
							version.setVersionInfo(versionInfo);
							version.setUrl(url);
							result.setObject(version);
							result.setResponseCode(RESPONSE_OK);
						}else{
							result.setResponseCode(RESPONSE_ERROR);
						}
					} else {
						result.setResponseCode(RESPONSE_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.setResponseCode(RESPONSE_ERROR);
				}
				break;
			}
			return result;
		}
	}
	
	
	
	
	
}
