/*
 * Runs one HTTP GET or POST per task in doInBackground and reports the status, status line and
 * body bytes to a single listener. A caller sets the request with setRequest, and optionally a
 * cache type, headers, form parameters or raw post data and the listener, then calls execute. All
 * handlers share one lazily built HttpClient, one context and one user-agent string held in static
 * fields, while instance fields hold the request. Responses can be served from and saved to an
 * HttpDataCache keyed by the URL plus a time stamp, so an entry stops being found once the stamp
 * changes.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ellaza.android.net.cache.HttpDataCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The task result is always null: every outcome is delivered through the listener, and a missing
 * URL or method makes doInBackground throw instead.
 */
public abstract class HttpHandler extends
		AsyncTaskEx<Object, Integer, Object> implements ConnectionListener {
	/**
	 * Shared by every handler and used only for the ct stamp in cache keys; the day pattern yields
	 * eight digits and the hour pattern ten.
	 */
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
	/**
	 * setRequest stores the constant's name in METHOD, and doInBackground turns it back with
	 * valueOf.
	 */
	public static enum HttpRequestType {//请求类型
		GET, POST
	}

	/**
	 * NOCACHE turns caching off in setCache; the two MANUAL types are read from the cache but
	 * never saved automatically, so callers store data through saveCache.
	 */
	public static enum CacheType {//缓存的类型（一小时一天....）
		ONE_HOUR, ONE_DAY, TODAY, NOCACHE, MANUAL_CACHE_HOUR, MANUAL_CACHE_DAY
	}

	/**
	 * Used for both the connect timeout and the socket read timeout, so each wait is capped at
	 * 10000 ms.
	 */
	private final static int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * Total attempts including the first, so a request is sent at most three times.
	 */
	private final static int NUM_RETRY = 3;
	/**
	 * Built on the first getUserAgentString call and then reused by every handler, so it reflects
	 * the context and device state at that moment.
	 */
	private static StringBuffer MAPBAR_USER_AGENT = null;
	/**
	 * Static and overwritten by each constructor, so the shared client setup and the helper
	 * methods always use the most recently passed context.
	 */
	private static Context mContext;
	/**
	 * 定义请求对象HttpClient
	 */
	private static volatile HttpClient mHttpClient;
	public static HashMap<String, String> ipCache = new HashMap<String, String>();
	private ConnectedReceiver mConnectedReceiver;
	private ConnectivityManager mConnMgr;
	/**
	 * Holds a HttpRequestType name; null until setRequest is called.
	 */
	private String METHOD;
	private String URL;
	/**
	 * Holds a CacheType name; stays null until setCache, and formatCacheUrl then adds no stamp.
	 */
	private String CACHE_TYPE;
	/**
	 * 任务是否已取消
	 */
	private boolean bCancelled = false;

	private HttpHandlerListener httpHandlerListener;//http监听器
	/**
	 * Null until addPostParameter is first called; sent as a form body only for POST.
	 */
	private HashMap<String, String> hmPostParam;//请求所携带的参数

	/**
	 * Set only when setCache picks a caching type and the cache directory can be prepared;
	 * otherwise null and every cache step is skipped.
	 */
	private HttpDataCache mCache;//获取缓存的对象
	/*
	 * 请求计数，仅用于调试输出
	 */
	private static int requestCount = 0;

	/**
	 * Builds the key exactly as doInBackground does, so manually saved data is found by the next
	 * read with the same URL and cache type. Null or empty data is ignored; for non-empty data
	 * setCache must already have set mCache.
	 */
	public void saveCache(String url, byte[] data) {
		String cacheUrl = formatCacheUrl(url);
		if (data != null && data.length > 0) {
			mCache.saveData(cacheUrl, data);
		}
	}

	/**
	 * False until setCache is called with a type other than NOCACHE.
	 */
	private boolean USE_CACHE;
	/**
	 * USE_GZIP : 是否启用数据压缩
	 */
	private boolean USE_GZIP = true;
	/**
	 * Raw body sent only on POST and only when no form parameters were added.
	 */
	private byte[] POST_DATA;

	/**
	 * Cleared at the end of every doInBackground run, so headers must be set again before each
	 * execute.
	 */
	private HashMap<String, String> headerMap = new HashMap<String, String>();

	/**
	 * Static so the signal listener is registered once per process, by the first handler
	 * constructed.
	 */
	private static PhoneStateListener mPhoneStateListener;
	private TelephonyManager telMgr;
	
	/**
	 * 获取共享的HttpClient，首次调用时创建
	 * 
	 * @return HttpClient
	 */
	private static HttpClient getHttpClient() {
		// Double-checked locking on a volatile field, so concurrent tasks build one client and
		// later calls skip the lock.
		if (mHttpClient == null) {//如果没有HttpClient，则创建
			synchronized (HttpHandler.class) {
				if (mHttpClient == null) {
					// 设置参数
					HttpParams httpParams = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParams,//设置Http的版本号
							HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(//设置内容字符集
							httpParams, HTTP.UTF_8);
					// Makes POST requests send Expect: 100-continue and wait for the server before
					// sending the body.
					HttpProtocolParams//设置使用预检查为真，对post起作用
							.setUseExpectContinue(httpParams, true);
					// 从连接池获取连接的超时时间
					ConnManagerParams.setTimeout(httpParams, 1000);
					// 设置连接超时时间
					HttpConnectionParams.setConnectionTimeout(httpParams,
							CONNECT_TIMEOUT);
					// 设置读取超时时间
					HttpConnectionParams.setSoTimeout(httpParams,
							CONNECT_TIMEOUT);

					// 注册http和https

					SchemeRegistry schReg = new SchemeRegistry();
					// Plain http uses port 80 by default.
					schReg.register(new Scheme("http", PlainSocketFactory
							.getSocketFactory(), 80));
					// If the https scheme cannot be built, the error is only printed and the
					// client is created with http alone, so https requests then fail inside
					// execute.
					try {
						KeyStore trustStore = KeyStore
								.getInstance(KeyStore.getDefaultType());
						// Loading with null gives an empty keystore; SSLSocketFactoryEx takes its
						// trust from the platform default instead.
						trustStore.load(null, null);
						SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
						schReg.register(new Scheme("https", sf, 443));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A thread-safe pooled manager lets the one shared client serve several tasks
					// at once.
					ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams,//线程安全的连接管理器，支持多个线程
							schReg); //带超时的HttpClient对象
					mHttpClient = new DefaultHttpClient(conMgr, httpParams);//默认的带超时的HttpClient对象
					// Device information is written only once, when the shared client is first
					// created.
					Utils.writeMobileInfo(mContext);
				}
			}
		} 
		return mHttpClient;
	}
	/**
	 * 
	 * @param key 任务标签
	 * @param context 传过来的context上下文
	 */
	public HttpHandler(String key, Context context) {
		// The key is passed to AsyncTaskEx as the task label.
		super(key);
		// Replaces the static context for all handlers, including ones already running.
		mContext = context;
		mConnectedReceiver = ConnectedReceiver.getInstance(context);
		mConnMgr = mConnectedReceiver.getConnectivityManager();
		mMapbarSpace = null;
		telMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		System.out.println("-----http:jar--------HttpHandler");
		// Only the first handler registers the listener; later handlers reuse the same static
		// instance.
		if (mPhoneStateListener==null) {
			mPhoneStateListener = new PhoneStateListener() {

				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					super.onSignalStrengthsChanged(signalStrength);
					int validCellSignal = -1;
					if (signalStrength.isGsm()) {
						// GSM strength is reported on a 0 to 31 scale, so 31 maps to 100% and 15
						// maps to 1500 / 31 = 48% by integer division. Non-GSM readings leave the
						// stored value unchanged.
						validCellSignal = signalStrength.getGsmSignalStrength() * 100 / 31;
						
						Utils.signalStrength	= validCellSignal+"%";
					}
				}
			};
			// 调用监听
			telMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	/**
	 * The flag only suppresses the final listener call after the retry loop; the cache-hit and
	 * no-network callbacks are not checked against it, and the cache save still happens.
	 */
	protected void onCancelled() {
		bCancelled = true;
		super.onCancelled();
	}

	/**
	 * Order: write diagnostics, check that setRequest was called, try the cache, check the
	 * network, send with retries, save to the cache, then call the listener. params[0] is only
	 * printed.
	 */
	public Object doInBackground(Object... params) {
		Utils.writeSignalStrength(mContext);
		System.out.println("-----http:jar--------"+params[0]);
		System.out.println("-----http:jar--------_ceshi_int"+requestCount);
	    
		if (Utils.getNetType(mContext)!=Utils.TYPE_NET_WORK_DISABLED) {			
			Utils.writeSelfIpAndDNSAddress(mContext);
		}
		// Precondition: setRequest must have been called before execute.
		if (URL == null || METHOD == null) {
			throw new NullPointerException(
					"Must call HttpHandler.setRequest(String url, HttpRequestType requestType). url="
							+ URL + "; HttpRequestType=" + METHOD);
		}
		// 生成缓存用的key
		String cacheUrl = formatCacheUrl(URL);
		// A cache hit is used only when a listener is set; with no listener the cached data is
		// ignored and a network request is made.
		if (USE_CACHE && mCache != null) {//如果使用缓存的话
			//在缓存中查找相应的cacheUrl的请求数据
			byte[] cacheData = (byte[])mCache.loadData(cacheUrl);
			if ((httpHandlerListener != null)) {
				if ((cacheData != null) && (cacheData.length > 0)) {
					httpHandlerListener.onResponse(HttpStatus.SC_OK,//使用相应的的方法将缓存的数据进行回调
							"Http catch 200 OK.", cacheData);
					// Logging of cache hits is limited to one URL prefix.
					if (URL.contains("http://wireless.navi-service.example/navi/")) {
						Utils.writeLog(Utils.COMMON, "走缓存 this.URL== " + URL);
					}
					return null;
				}
			} 
		} 
		NetworkInfo activeNetWorkInfo = mConnMgr.getActiveNetworkInfo();
		// No active network reports 503 and stops. Without a listener the request proceeds, and
		// setProxy then receives null and catches the resulting exception.
		if ((httpHandlerListener != null) && (activeNetWorkInfo == null)) {//如果没有网络
			httpHandlerListener
					.onResponse(HttpStatus.SC_SERVICE_UNAVAILABLE,//对返回信息进行回调
							"Network Close", null);
			return null;
		}
		// Counts requests that reach the network, only for debug output.
		requestCount = requestCount + 1;
		byte[] resultBytes = null;
		// Defaults to 502 until a response or the final failure sets it.
		int status = HttpStatus.SC_BAD_GATEWAY;
		String statusLine = null;
		// 最多重试 NUM_RETRY 次
		for (int i = 0; i < NUM_RETRY; i++) {
			System.out.println("-----http:jar--------3");
			System.out.println("-----http:jar--------_ceshi_int"+requestCount);
			HttpClient client = getHttpClient();//获取http的客户端
			HttpRequestBase request = null;

			// A new request object is built on every attempt, because the previous one is aborted
			// in the finally block.
			switch (HttpRequestType.valueOf(METHOD)) {
			case GET:
				request = new HttpGet(URL);
				break;
			case POST:
				request = new HttpPost(URL);
				break;
			}
			System.out.println("-----http:jar--------setProxy");
			
			// 设置代理
			setProxy(client, activeNetWorkInfo);
 
			// 设置请求头和POST参数
			setParameter(request);
			System.out.println("-----http:jar--------setParameter");
			// Reset per attempt so bytes from an earlier attempt never leak into a later result.
			resultBytes = null;
			// Created locally on each attempt rather than shared between threads.
			SimpleDateFormat logDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss:SSS");
			try {
				// 发送http请求
				long startTime = System.currentTimeMillis();
				String startDateTime = logDateFormat.format(new Date());
				Utils.writeLog(Utils.COMMON, Thread.currentThread().getId() + "="
						+ "\"" + URL + "\"");
				Utils.writeLog(Utils.COMMON, Thread.currentThread().getId() + "="
						+ startDateTime);
 
				HttpResponse response = client.execute(request);
				status = response.getStatusLine().getStatusCode();
				statusLine = response.getStatusLine().toString();
				Utils.writeLog(Utils.COMMON,
						Thread.currentThread().getId() + "=" + status);
				String endDateTime = logDateFormat.format(new Date(System
						.currentTimeMillis()));
				Utils.writeLog(Utils.COMMON, Thread.currentThread().getId() + "="
						+ endDateTime);
				Utils.writeLog(
						Utils.COMMON_END,
						Thread.currentThread().getId()
								+ "="
								+ (System.currentTimeMillis() - startTime)
								/ 1000.0);
				// Non-200 replies are retried, but the last attempt's reply is read and reported
				// whatever its code; three 500 replies give the listener 500 with the third body.
				if (status != HttpStatus.SC_OK && i < NUM_RETRY - 1) {
					// 返回码非200且还有重试次数时重试
					request.abort();
					continue;
				}
				// 获取数据包头部
				System.out.println("-----http:jar--------lenHeader");
				
				int lenHeader = 0;
				String contentEncoding = null;
				try {
					 
					// The buffer size comes from Content-Length: unknown or negative gives 2048,
					// and anything above 2048 is capped, so 500 gives 500 bytes and 10000 gives
					// 2048. Without a Content-Encoding header, getValue() throws, contentEncoding stays null
					// and no gzip decoding is done.
					lenHeader = (int) response.getEntity().getContentLength();
					contentEncoding = response.getEntity().getContentEncoding()
							.getValue();
					if (lenHeader < 0) {
						lenHeader = 2048;
					}
				} catch (Exception e) {
					// If only getContentEncoding threw, lenHeader already holds the positive
					// length and is kept.
					if (lenHeader <= 0) {
						lenHeader = 2048;
					}
					if (lenHeader < 0) {
						lenHeader = 2048;
					}
				}
				// 读取缓冲区大小不超过2048，数据按块循环读取
				if (lenHeader > 2048) {
					lenHeader = 2048;
				}

				boolean isGzip = false;
				if (contentEncoding != null) {
					// indexOf also matches values such as x-gzip, which are decoded the same way.
					if (contentEncoding.indexOf("gzip") > -1) {
						isGzip = true;
					}
				}

				// 读取响应数据到内存
				InputStream contentIS = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					// 解释gzip格式
					if (isGzip) {
						contentIS = new GZIPInputStream(response.getEntity()
								.getContent());
					} else {
						contentIS = response.getEntity().getContent();
					}
					// The buffer size only sets the chunk size; the loop keeps reading until read
					// returns zero or -1, so bodies of any length are collected.
					byte[] b = new byte[lenHeader];
					int readLen = contentIS.read(b);
					while (readLen > 0) {
						baos.write(b, 0, readLen);
						readLen = contentIS.read(b);
					}
					// 将获得的数据转为byte[]
					resultBytes = baos.toByteArray();
				} catch (Exception e) {
					// A read or decode failure keeps the HTTP status but replaces the status line
					// with the exception text and leaves resultBytes null, which also prevents
					// caching.
					statusLine = e.toString();
					e.printStackTrace();
				} finally {
					try {
						baos.close();
					} catch (Exception e) {
					}
					try {
						contentIS.close();
					} catch (Exception e) {
					}
				}
				
				// Any attempt that got this far ends the loop, whether or not the body was read.
				break;
			} catch (Exception e) {
				statusLine = e.toString();
				// Exceptions from execute or logging are retried until the last attempt.
				if (i < NUM_RETRY - 1) {
					// 还有重试次数时重试
					request.abort();
					continue;
				}
				// Only the last failed attempt lands here. It reports 202; the shared client stays
				// open for the other handlers' requests.
				status = HttpStatus.SC_ACCEPTED;
				e.printStackTrace();
				request.abort();
				break;
			} finally {
				// Runs after every attempt, including those left by continue, returning the
				// connection to the shared pool.
				request.abort();
			}
		}
		// 手动缓存类型不在此处自动保存
		if (USE_CACHE
				&& mCache != null
				&& !(CACHE_TYPE.equals(CacheType.MANUAL_CACHE_DAY.name()) || CACHE_TYPE
						.equals(CacheType.MANUAL_CACHE_HOUR.name()))
				&& resultBytes != null && resultBytes.length > 0) {
			// 存入缓存
			mCache.saveData(cacheUrl, resultBytes);
		}
		// Clearing here also empties a map handed to setHeader(HashMap), since that map is stored
		// by reference.
		headerMap.clear();
		// Only a run that was not cancelled reports its result; the cache save above has already
		// happened either way.
		if (!bCancelled) {
			if (httpHandlerListener != null) {
				httpHandlerListener.onResponse(status, statusLine,
						resultBytes);
			}
		}
		return null;
	}

	/**
	 * Null keys or values are ignored; a repeated key replaces the earlier value.
	 */
	public void setHeader(String key, String value) {
		if (key != null && value != null) {
			headerMap.put(key, value);
		}
	}

	/**
	 * Null or empty maps leave the current headers; otherwise the given map itself becomes the
	 * header store.
	 */
	public void setHeader(HashMap<String, String> headerMap) {
		if (headerMap != null && headerMap.size() > 0) {
			this.headerMap = headerMap;
		}
	}

	/**
	 * Fixed headers are set first and custom headers are added after with addHeader, so a custom
	 * header with the same name adds a second value rather than replacing the fixed one.
	 */
	private void setParameter(HttpRequestBase request) {
		// 添加标签
		if (getMapTag() != null && getMapTag().trim().length() > 0) {
			request.addHeader("maptag", getMapTag());
		}
		// 请求某些页面时，gzip压缩方式获取。
		if (USE_GZIP) {
			// setHeader replaces any earlier value of the same name, unlike addHeader.
			request.setHeader("Accept-Encoding", "gzip, deflate");
		}
		// 空间标识
		if (mMapbarSpace != null) {
			request.addHeader("MapbarSpace", mMapbarSpace);
		}
		// 版本信息
		request.addHeader("Version", getSoftVersion());
		// IMEI
		request.addHeader("IMEI", getIMEI());
		// User_Agent
		request.setHeader("User-Agent", getUserAgentString());

		// Sends the same string as User-Agent under a second header name.
		request.addHeader("s_n", getUserAgentString());

		// set Host
		String host = null;
		String hostAndPath = URL;
		if (URL.contains("http://")) {
			hostAndPath = URL.replace("http://", "");
		} else if (URL.contains("https://")) {
			hostAndPath = URL.replace("https://", "");
		}
		//查找第一个/出现的位置
		int idx = hostAndPath.indexOf("/");
		if (idx > -1) {
			//取第一个/之前的部分作为主机名
			host = hostAndPath.substring(0, idx);
		} else {
			host = hostAndPath;
		}
		System.out.println("host="+host);
		// Host
		request.setHeader("Host", host);

		// 添加设置的header
		Set<String> keySet = headerMap.keySet();
		Iterator<String> itrKey = keySet.iterator();
		while (itrKey.hasNext()) {
			String key = itrKey.next();
			String value = headerMap.get(key);
			request.addHeader(key, value);

		}

		// Form parameters take priority over raw POST_DATA; both are sent with the same
		// form-urlencoded content type, and a POST with neither has no body.
		if (METHOD.equals(HttpRequestType.POST.name())) {
			UrlEncodedFormEntity postEntity = getPostEntity(hmPostParam);
			if (postEntity != null) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				((HttpPost) request).setEntity(postEntity);
			} else if (POST_DATA != null) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				ByteArrayEntity entity = new ByteArrayEntity(POST_DATA);
				((HttpPost) request).setEntity(entity);
			}
		}
	}

	/**
	 * 移动网络下按系统代理设置HttpClient的代理
	 * 
	 * @param httpClient 要设置代理的HttpClient
	 * @param networkInfo 判断当前是什么网络 
	 */
	private void setProxy(HttpClient httpClient, NetworkInfo networkInfo) {
		// A null networkInfo throws here; the catch only prints it and leaves the client's proxy
		// setting as it was.
		try {
			// Only mobile networks use the system proxy; other networks go direct. Because the
			// client is shared, the setting applies to all requests running at the same time. A
			// default port of -1 means 80.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = -1;
				if (Proxy.getDefaultPort() == -1) {
					proxyPort = 80;
				} else {
					proxyPort = Proxy.getDefaultPort();
				}
				// With no system proxy host the route parameter is removed so the request goes
				// direct.
				if (proxyHost != null) {
					HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
					httpClient
							.getParams()
							.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				} else {
					httpClient.getParams().removeParameter(
							ConnRoutePNames.DEFAULT_PROXY);
				}
			} else {
				httpClient.getParams().removeParameter(
						ConnRoutePNames.DEFAULT_PROXY);
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	private String formatCacheUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		try {
			//URL中不含?时追加?
			if (URL.indexOf("?") < 0) {
				sb.append("?");
			}

			// The ct stamp sets the cache lifetime. dayFormat gives eight digits (year, month, day),
			// so ONE_DAY, TODAY and MANUAL_CACHE_DAY keys change daily. hourFormat adds the hour, so
			// hourly keys change each hour. NOCACHE adds millis plus a random fraction, so no key
			// repeats. If CACHE_TYPE is null, valueOf throws, the catch runs and the key is the
			// URL plus only "?".
			switch (CacheType.valueOf(CACHE_TYPE)) {
			case ONE_DAY:
			case TODAY:
				sb.append("&").append("ct=")
						.append(dayFormat.format(System.currentTimeMillis()));
				break;
			case ONE_HOUR:
				sb.append("&").append("ct=")
						.append(hourFormat.format(System.currentTimeMillis()));
				break;
			case NOCACHE:
				sb.append("&").append("ct=")
						.append((System.currentTimeMillis() + Math.random()));// 加random
				break;
			case MANUAL_CACHE_HOUR:
				sb.append("&").append("ct=")
						.append(hourFormat.format(System.currentTimeMillis()));
				break;
			case MANUAL_CACHE_DAY:
				sb.append("&").append("ct=")
						.append(dayFormat.format(System.currentTimeMillis()));
				break;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The map is created on first use; a repeated key overwrites the earlier value.
	 */
	public void addPostParameter(String key, String value) {
		if (hmPostParam == null)
			hmPostParam = new HashMap<String, String>();
		hmPostParam.put(key, value);
	}

	/**
	 * Only the connectivity broadcast with the no-connectivity extra set to true has an effect.
	 */
	public void onReceive(Context context, Intent intent) {
		// 监听网络变化广播
		String intentAction = intent.getAction();
		if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {// 网络断开时，停止使用网络功能
				mConnectedReceiver.stopUsingNetworkFeature();
			}
		}
	}

	/**
	 * Uses a net folder under the app cache directory; a plain file with that name is deleted and
	 * replaced by a directory. Returns null if any step throws, which leaves caching off.
	 */
	private File getCachePath(Context context) {
		File cachePath = null;
		try {
			cachePath = new File(context.getCacheDir(), "net");

			if (!cachePath.exists()) {
				cachePath.mkdirs();
			} else {
				if (!cachePath.isDirectory()) {
					cachePath.delete();
					cachePath.mkdirs();
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			cachePath = null;
		}
		return cachePath;
	}

	// ----------------------------网络代码------------------------------

	protected String getUserAgentString() {
		// Fields are platform_product_version;IMEI;IMSI;brand;model;sdk, and null parts appear as
		// the text null. If building throws, the partial buffer is kept and reused from then on.
		if (MAPBAR_USER_AGENT == null) {
			try {
				MAPBAR_USER_AGENT = new StringBuffer();
				MAPBAR_USER_AGENT.append(getPlatform()).append("_")
						.append(getProduct()).append("_")
						.append(getSoftVersion()).append(";")
						.append(getIMEI()).append(";").append(getIMSI())
						.append(";")
						.append(android.os.Build.BRAND).append(";")
						.append(android.os.Build.MODEL).append(";")
						.append(android.os.Build.VERSION.SDK);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return MAPBAR_USER_AGENT.toString();
	}

	/**
	 * Returns null for a null or empty map, which makes setParameter fall back to raw POST_DATA.
	 */
	private UrlEncodedFormEntity getPostEntity(HashMap<String, String> paramMap) {
		if (paramMap != null && paramMap.size() > 0) {
			List<BasicNameValuePair> pairList = new ArrayList<BasicNameValuePair>();
			Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				pairList.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			try {
				return new UrlEncodedFormEntity(pairList, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 执行访问网络的请求  会在后台调用doInBackground方法
	 */
	public void execute() {
		// Passes the URL as the task parameter; doInBackground reads the request from fields
		// instead.
		super.execute(URL);
	}

	/**
	 * type must not be null. Any type other than NOCACHE turns caching on and opens the shared
	 * cache for the prepared directory.
	 */
	public void setCache(CacheType type) {
		USE_CACHE = type != CacheType.NOCACHE;
		CACHE_TYPE = type.name();
		if (USE_CACHE) {//如果使用缓存
			File cachePath = getCachePath(mContext);
			if (cachePath != null) {
				mCache = HttpDataCache.getInstance(cachePath);
			}
		}
	}
 
	public void setCache(boolean force_cache, CacheType type) {
		setCache(type);
	}

	public void setGzip(boolean gzip) {
		USE_GZIP = gzip;
	}

	/**
	 * Strips surrounding spaces and all line breaks so the URL stays on one line. A null url is
	 * caught and stored as null, which doInBackground then rejects; a null requestType throws
	 * here.
	 */
	public void setRequest(String url, HttpRequestType requestType) {
		try {
			url = url.trim().replaceAll("\r\n", "").replaceAll("\r", "")
					.replaceAll("\n", "");
		} catch (Exception err) {
		}
		URL = url;
		METHOD = requestType.name();
	}

	public void setPostData(byte[] data) {
		POST_DATA = data;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		httpHandlerListener = listener;
	}

	/**
	 * Called once per run from doInBackground: on a cache hit, on no network, or after the retry
	 * loop, unless cancelled. responseData may be null.
	 */
	public interface HttpHandlerListener {
		public void onResponse(int status, String statusLine,
				byte[] responseData);
	}

	private String mMapbarSpace;

	/**
	 * A non-null value is sent as an extra request header; the constructor resets it to null.
	 */
	public void setMapbarSpace(String mapbarSpace) {
		this.mMapbarSpace = mapbarSpace;
	}

	/**
	 * Returns the package versionName, or null if the lookup fails.
	 */
	private String getSoftVersion() {
		String version = null;
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (Exception err) {
		}
		return version;
	}

	private String getPlatform() {
		return "Android";
	}

	/**
	 * Returns the app label URL-encoded in UTF-8, or null on any failure.
	 */
	private String getProduct() {
		String product = null;
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			product = URLEncoder.encode(pinfo.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString(), "utf-8");
		} catch (Exception err) {
		}
		return product;
	}

	private String getMapTag() {
		return "mapbar";
	}

	private String getIMEI() {
		return telMgr.getDeviceId();
	}

	private String getIMSI() {
		return telMgr.getSimSerialNumber();
	}

	/**
	 * Shuts down the pooled connections and clears the field, so the next getHttpClient call
	 * builds a new client with fresh settings.
	 */
	public static void resetHttpClient() {
		// release connection
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}

	/**
	 * Socket creation is delegated to a TLS context whose trust managers come from the platform
	 * default store, not from the keystore given to the parent constructor.
	 */
	static class SSLSocketFactoryEx extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// 使用系统默认的证书校验
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null keystore makes the factory use the system default trusted certificates.
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			sslContext.init(null, trustManagers, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an already connected socket, as used when a connection runs through
			// a proxy.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

}
