/*
 * Sends a single blocking POST of a byte body with a JSON content type, the caller's headers and
 * fixed timeouts, and returns the response text decoded with the given charset. Any status other
 * than 200, or any exception, yields null, and the connection is disconnected on every path.
 */
package com.ellaza.android.statistics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以 POST 上传数据，返回服务器应答的内容；失败时返回 null
 */
public final class HttpUploader {

	public static String post(Context context, String url, byte[] body, Map<String, String> headers, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			// The caller's headers are set after this, so a Content-Type among them replaces this
			// default.
			conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Fixed-length streaming sends the body without buffering it whole inside the
			// connection, and it requires exactly body.length bytes to be written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString(charset);
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.warn("post " + url + " " + e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
