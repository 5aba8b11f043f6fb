/*
 * Base class that turns request calls into configured MyHttpHandler requests and reports the
 * outcome to one OnProviderListener. Every getDataFromNet overload fills in defaults and funnels
 * into executeRequest, which either answers a sound request from FileCache or builds, configures
 * and runs an HTTP handler. Response bodies are saved to the file cache for sound requests. Other
 * bodies are decoded as UTF-8 JSON and parsed by the subclass's ResultParser, which is created
 * lazily through createResultParser. Final callbacks are posted through a Handler made in the
 * constructor, so the instance must be built on a thread with a Looper, and the listener runs on
 * that thread.
 */
package com.ellaza.android.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellaza.android.model.Log;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler.CacheType;
import com.ellaza.android.net.HttpHandler.HttpRequestType;
import com.ellaza.android.net.MyHttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public abstract class Provider {

	/**
	 * 返回错误。
	 */
	public static final int RESULT_ERROR = -1;
	/**
	 * 返回正确。
	 */
	public static final int RESULT_OK = RESULT_ERROR + 1;

	/**
	 * 响应错误。
	 */
	public static final int RESPONSE_ERROR = 0;
	/**
	 * 响应正确。
	 */
	public static final int RESPONSE_OK = 1;

	/**
	 * requestType that routes a call through FileCache: a cached URL is answered from disk without
	 * a network call, and a downloaded body is saved to the cache instead of being parsed as JSON.
	 */
	protected static final int REQUEST_TYPE_LOAD_SOUND = 10000;

	protected Context mContext;

	/**
	 * Bound to the thread that built this Provider; every listener callback except onReadResponse
	 * is posted through it.
	 */
	Handler handler;

	private String userAgent;

	/**
	 * Device id cached by whichever of getImei or buildUserAgent reads it first.
	 */
	private String imei;
	
	/**
	 * Created on the first JSON response and reused for every later one.
	 */
	ResultParser resultParser;
	
	OnProviderListener listener;

	/**
	 * Kept by reference and read when each request is built, so later changes to the map show up
	 * in the next request's headers.
	 */
	private HashMap<String, String> headers;
	
	/**
	 * When true, header values, each URL and each decoded response body are written with Log.e.
	 */
	protected boolean isDebug = false;

	public Provider(Context context) {
		this.mContext = context;
		handler = new Handler();
	}

	public void setHeaders(HashMap<String, String> headers){
		this.headers = headers;
	}
	
	public void setOnProviderListener(OnProviderListener listener) {
		this.listener = listener;
	}

	/**
	 * POST with no parameters and no body.
	 */
	protected MyHttpHandler getDataFromNet(final int requestId,
			final int requestType, final String url) {
		return getDataFromNet(HttpRequestType.POST, requestId, requestType, url, null, null, null);
	}

	/**
	 * fileList entries are sent as multipart parts; PostParam.isFile picks a file part or a plain
	 * field.
	 */
	protected MyHttpHandler getDataFromNet(final int requestId,
			final int requestType, final String url,
			final ArrayList<PostParam> params,final ArrayList<PostParam> fileList) {
		return executeRequest(HttpRequestType.POST, requestId, requestType, url, params, null, null, fileList, false, 1024, null, null);
	}
	
	/**
	 * Sends data as the raw POST body string; UserProvider's login and register calls use this
	 * overload.
	 */
	protected MyHttpHandler getDataFromNet(final int requestId,
			final int requestType, final String url, String data) {
		return executeRequest(HttpRequestType.POST, requestId, requestType, url, null, null, data, null, false, 1024, null, null);
	}
	
	protected MyHttpHandler getDataFromNet(final int requestId,
			final int requestType, final String url,final ArrayList<PostParam> params, byte[] data) {
		return getDataFromNet(HttpRequestType.POST, requestId, requestType, url, params, data, null);
	}
		
	protected MyHttpHandler getDataFromNet(final int requestId,
			final int requestType, final String url,final ArrayList<PostParam> params) {
		return getDataFromNet(HttpRequestType.POST, requestId, requestType, url, params, null, null);
	}

	protected MyHttpHandler getDataFromNet(final HttpRequestType type,
			final int requestId,
			final int requestType, final String url) {
		return getDataFromNet(type, requestId, requestType, url, null, null, null);
	}

	/**
	 * Only overload that passes readForOutset, readLen and fileOut through; every other overload
	 * uses false, 1024 and null.
	 */
	protected MyHttpHandler getDataFromNet(final HttpRequestType type,
			final int requestId,
			final int requestType, final String url,boolean readForOutset, int readLen, FileOutputStream fileOut) {
		return executeRequest(type, requestId, requestType, url, null, null, null, null, readForOutset, readLen, fileOut, null);
	}
	
	protected MyHttpHandler getDataFromNet(final HttpRequestType type,
			final int requestId,
			final int requestType, final String url,
			final ArrayList<PostParam> params,final byte[] data, String dataStr) {
		return executeRequest(type, requestId, requestType, url, params, data, dataStr, null, false, 1024, null, null);
	}
	
	/**
	 * Only overload with an explicit content type; the others pass null, so setContentType is
	 * never called for them.
	 */
	protected MyHttpHandler getDataFromNet(final HttpRequestType type,
			final int requestId,
			final int requestType, final String url,
			final ArrayList<PostParam> params, final byte[] data, String dataStr, final String contentType) {
		return executeRequest(type, requestId, requestType, url, params, data, dataStr, null, false, 1024, null, contentType);
	}
	

	/**
	 * Returns the executing handler, or null when a sound request was found in the cache, so
	 * callers must accept a null return.
	 */
	private MyHttpHandler executeRequest(final HttpRequestType type, 
								final int requestId,
								final int requestType, 
								final String url,
								final ArrayList<PostParam> params,
								final byte[] data, 
								final String dataStr,
								final ArrayList<PostParam> fileList,
								final boolean readForOutset, final int readLen,
								final FileOutputStream fileOut, final String contentType) {
		MyHttpHandler httpHandler = null;
		boolean isFromCache = false;
		// Only sound requests consult the cache; every other request type always goes to the
		// network.
		if(requestType == REQUEST_TYPE_LOAD_SOUND){
			final boolean checkInCache = FileCache.checkInCache(mContext, url);
			// If the URL is cached but no listener is set, nothing is read, no request is made and
			// null is returned.
			if(checkInCache){
				isFromCache = true;
				if(listener != null){
					// Builds the file-path result off the calling thread, then posts it back
					// through handler so the listener runs on the handler's thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								final ProviderResult result;
								final String filePath = FileCache.buildCachedPath(
										mContext, url).getPath();
								result = ResultParser.parseFilePathResult(filePath);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onProviderResponse(requestId, RESULT_OK, result);
									}
								});
							}catch (final Exception e) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										final ProviderResult parseErrorResult = ResultParser.
												parseErrorResult("读取文件异常，请检查您的存储卡是否可用！");
										listener.onProviderResponse(requestId, RESULT_ERROR, parseErrorResult);
									}
								});
							}
						}
					}).start();
				}
			}else{
				isFromCache = false;
			}
		}
		if(!isFromCache){
			httpHandler = new MyHttpHandler(mContext);
			httpHandler.setUserAgent(buildUserAgent());
			// The handler's own caching is turned off; sound caching is done by FileCache instead.
			httpHandler.setCache(false, CacheType.NOCACHE);
			httpHandler.setRequest(url, type);
			httpHandler.setReadForOutset(readForOutset);
			httpHandler.setReadLen(readLen);
			httpHandler.setFileOutputStream(fileOut);
			
			// Every stored header is added to each request made by this instance.
			if(headers != null && !headers.isEmpty()){
				Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, String> next = iterator.next();
					String key = next.getKey();
					String value = next.getValue();
					if(isDebug){
						Log.e("Provider", "key=" + key + ",value=" + value);
					}
					httpHandler.addHeader(key, value);
				}
			}
			
			if(contentType != null){
				httpHandler.setContentType(contentType);
			}
			// The string body is set before the parameters and files, and byte data is set last,
			// after all other body parts.
			if (dataStr != null) {
				httpHandler.setPostData(dataStr);
			}
			
			if(this.isDebug){
				Log.e("Provider", url);
			}
			
			if (params != null) {
				for (int i = 0, size = params.size(); i < size; i++) {
					PostParam item = params.get(i);
					httpHandler.addPostParameter(item.getKey(),
							item.getValue());
				}
			}
			
			if(fileList != null){
				for (int i = 0, size = fileList.size(); i < size; i++) {
					PostParam item = fileList.get(i);
					// An isFile entry treats its value as a file path and uploads that file; any
					// other entry is sent as a plain multipart string field.
					if(item.isFile){
						httpHandler.addPostFile(item.getKey(), new File(item.getValue()));
					}else{
						httpHandler.addPostMultiPartStr(item.getKey(),
								item.getValue());
					}
					
				}
			}
			
			if (data != null) {
				httpHandler.setPostData(data);
			}
			httpHandler.setHttpHandlerListener(new MyHttpHandler.SampleHttpHandlerListener() {
				
				@Override
				public void onResponse(int status, String reasonPhrase,
						byte[] body) {
					ProviderResult result = null;
					// 401 is handled like 200: its body is parsed, and the parser's response code
					// decides whether the listener sees RESULT_OK. Every other status produces the
					// network error message with RESULT_ERROR.
					if(status == HttpURLConnection.HTTP_OK 
							|| status == HttpURLConnection.HTTP_UNAUTHORIZED){
						// With readForOutset the body is never parsed; the listener gets RESULT_OK
						// with a null result and the method returns early.
						if(readForOutset){
							if(listener != null){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onProviderResponse(requestId, RESULT_OK, null);
									}
								});
							}
							return;
						}
						if(requestType == REQUEST_TYPE_LOAD_SOUND){
							// saveData returns null when writing fails, which becomes an error
							// result whose code RESPONSE_ERROR maps to RESULT_ERROR.
							final String filePath = FileCache.saveData(mContext, url, body);
							if(filePath != null){
								result = ResultParser.parseFilePathResult(filePath);
							}else{
								result = ResultParser.parseErrorResult("存储文件异常，请检查您的存储卡是否可用！");
							}
						}else{
							String json = null;
							try {
								// Any exception here, such as a null body, leaves json null. The
								// result then stays null, and the listener receives RESULT_ERROR
								// with a null result.
								json = new String(body,"utf-8");
							} catch (Exception e) {
							}
							if(json != null){
								if(Provider.this.isDebug){
									Log.e("Provider", json);
								}
								// If a subclass returns null from createResultParser, this throws
								// IllegalArgumentException on the response thread, and the
								// listener is never called.
								if(resultParser == null){
									resultParser = createResultParser();
									if(resultParser == null){
										throw new IllegalArgumentException("the ResultParser is null, you must create the ResultParser.");
									}
								}
								// requestId fills the parser's first parameter and requestType its
								// second, so subclass parsers switch on the second argument.
								result = resultParser.parseResult(requestId, requestType, json);
							}
						}
					}else{
						if(listener != null){
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									final ProviderResult parseErrorResult = ResultParser
											.parseErrorResult("网络异常，请检查您的网络！");
									listener.onProviderResponse(requestId, RESULT_ERROR, parseErrorResult);
								}
							});
						}
						return;
					}
					if(listener != null){
						final ProviderResult responseResult = result;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// For example, a result with code 1 gives RESULT_OK, while code 0
								// or a null result gives RESULT_ERROR; the result object is passed
								// in both cases.
								int responseCode = (responseResult != null && responseResult.getResponseCode() == RESPONSE_OK) ?
										RESULT_OK : RESULT_ERROR;							
								listener.onProviderResponse(requestId, responseCode, responseResult);
							}
						});
					}
				}
				
				@Override
				public void onReadResponse(int fullLen) {
					if(listener != null){
						// Called directly rather than through handler, so it runs on whichever
						// thread MyHttpHandler calls onReadResponse from.
						listener.onReadResponse(requestId, fullLen);
					}
				}
			});
			// The outcome arrives only through the listener set above, never through the return
			// value.
			httpHandler.execute();
		}
		return httpHandler;
	}
	
	/**
	 * Subclasses supply the parser for their own request types; returning null makes the first
	 * JSON response throw.
	 */
	public abstract ResultParser createResultParser();

	/**
	 * Reads the device id from TelephonyManager and caches it in imei. If reading throws, an empty
	 * string is returned and the next call tries again.
	 */
	protected String getImei() {
		if (TextUtils.isEmpty(imei)) {
			String imei = "";
			TelephonyManager tm;
			try {
				tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (TextUtils.isEmpty(this.imei))
					this.imei = tm.getDeviceId();

			} catch (Exception e) {
				return imei;
			}

		}
		return imei;
	}

	/**
	 * Setting a non-null value before the first request replaces the built string, because
	 * buildUserAgent only builds when userAgent is null.
	 */
	public void setUserAgentString(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Builds the string once and caches it. For example, package a.b with label My+App and version
	 * 1.2 gives a.b_Android_My+App_1.2;deviceId;sim;brand;model;sdk. If a lookup throws, the
	 * values read so far are kept and the rest stay empty strings.
	 */
	private String buildUserAgent() {
		if (null == userAgent) {
			// Build the UserAgent string.
			try {
				String pn = mContext.getPackageName();
				String an = "Android";
				String app = "";
				String ver = "";
				String deviceId = "";
				String sim = "";
				try {
					// apk 版本
					PackageInfo packageInfo = mContext
							.getPackageManager().getPackageInfo(
									pn, 0);
					if (packageInfo != null) {
						ver = packageInfo.versionName;
						app = encodeAppLabel(packageInfo);
					}
					TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = tm.getDeviceId();
					// Also seeds imei, so getImei does not query TelephonyManager again.
					if(TextUtils.isEmpty(imei)){
						imei = deviceId;
					}
					sim = tm.getSimSerialNumber();
				} catch (Exception e) {
				}
				// A null device id or SIM serial is appended by StringBuffer as the text null.
				StringBuffer sb = new StringBuffer(pn);
				sb.append("_")
					.append(an)
					.append("_")
					.append(app)
					.append("_")
					.append(ver)
		            .append(";")
		            .append(deviceId)
		            .append(";")
		            .append(sim)
		            .append(";")
		            .append(Build.BRAND)
		            .append(";")
		            .append(Build.MODEL)
		            .append(";")
		            .append(Build.VERSION.SDK_INT);
				userAgent = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userAgent;
	}


	/**
	 * Returns the app label URL-encoded as UTF-8, so "My App" becomes My+App, or an empty string
	 * if loading or encoding fails.
	 */
	private String encodeAppLabel(PackageInfo pi) {
		String label = "";
		try {
			PackageManager mPackageManager = mContext.getPackageManager();
			label = pi.applicationInfo.loadLabel(mPackageManager).toString();
			label = URLEncoder.encode(label, "utf-8");
		} catch (Exception e) {
		}

		return label;
	}

	/**
	 * Key/value pair for a request field. isFile is read only for fileList entries; params entries
	 * are always sent as plain post parameters.
	 */
	protected static class PostParam {

		private String key;
		private String value;
		
		public boolean isFile;

		public PostParam(String key, String value) {
			this(key, value, false);
		}

		public PostParam(String key, String value, boolean isFile) {
			this.key = key;
			this.value = value;
			this.isFile = isFile;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

	}

}
