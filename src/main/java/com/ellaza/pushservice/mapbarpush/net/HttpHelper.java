/*
 * Runs a blocking HTTP GET with 10-second connect and read timeouts and returns the status code
 * and the response stream in an HttpResult. The caller reads the body with getString and must then
 * call close, which closes the stream and disconnects. If get fails before a response arrives, it
 * logs, disconnects and returns null.
 */
package com.ellaza.pushservice.mapbarpush.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ellaza.pushservice.mapbarpush.utils.IOUtils;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

/**
 * 推送服务的http请求(在工作线程中调用)
 */
public class HttpHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(HttpHelper.class);

	/**
	 * GET请求，失败时返回null
	 */
	public static HttpResult get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			// Responses with code 400 or above carry their body on the error stream, because
			// getInputStream throws for them. The error stream can be null, and getString then
			// returns null.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new HttpResult(conn, code, in);
		} catch (Exception e) {
			LogUtil.e(LOGTAG, "get " + url, e);
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	public static class HttpResult {
		private HttpURLConnection conn;
		private int code;
		private InputStream in;

		HttpResult(HttpURLConnection conn, int code, InputStream in) {
			this.conn = conn;
			this.code = code;
			this.in = in;
		}

		public int getCode() {
			return code;
		}

		/**
		 * 返回内容(UTF-8)，读取失败时返回null
		 */
		public String getString() {
			if (in == null) {
				return null;
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// Reads in 1 KB chunks until end of stream. For example, a 2500-byte body takes
				// three reads of 1024, 1024 and 452 bytes.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} catch (Exception e) {
				LogUtil.e(LOGTAG, "read", e);
				return null;
			}
		}

		/**
		 * Closes the stream before disconnecting. Call it once, after getString, or the connection
		 * stays open.
		 */
		public void close() {
			IOUtils.close(in);
			conn.disconnect();
		}
	}
}
