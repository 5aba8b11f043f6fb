/*
 * Carries out one HTTP or HTTPS request per connection, with the steps driven one call at a time.
 * connect picks either mHttpsConnection or mHttpConnection by URL prefix and sets mIsHttps, and
 * every later method uses that flag to choose which of the two to touch. The expected order is
 * connect, then sendRequest, then write and endWrite for a POST or PUT body, then
 * getResponseHeader and repeated read calls, then disconnect. Failures never throw to the caller:
 * each step reports them as false, -1 or null.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**********************************************************/
// 说明: 本类配合jni使用，实现http/https协议　
// 注意： 不能轻易修改任何一个函数(增加功能除外). 否则可能导致JNI端的函数调用失败
//
/**********************************************************/

final class HttpConnection {
	private final Context mContext = NativeEnv.getContext();
	private HttpsURLConnection mHttpsConnection = null;
	private HttpURLConnection mHttpConnection = null;
	/**
	 * Cached result of getResponseHeader; connect resets it to null so each new request rebuilds
	 * it once.
	 */
	private String mRawResponseHeader = null; // 原始的http响应头
	private BufferedOutputStream mBufferedOutputStream = null;
	private BufferedInputStream mBufferedInputStream = null;
	private String mUrl = null;
	private static final String TAG = "[HttpConnection]";

	private boolean mIsHttps = false;
	/**
	 * Set by the send step and checked by write, so a body can only be written after a POST or PUT
	 * request was configured.
	 */
	private boolean mIsWritable; // 是否可以对URL Connection进行写操作(POST/PUT时为true,
									// 其余方法为false)

	private static final int DEFAULT_TIMEOUT = 10000; // http连接超时时间

	HttpConnection() {

	}

	private boolean connect(final String url) {
		boolean succ = false;
		mUrl = url;
		if (url.startsWith("https")) {
			try {
				mHttpsConnection = (HttpsURLConnection) new URL(url)
						.openConnection();
				mIsHttps = true;
				// mIsHttps is only changed on success, so after a failed connect it still names
				// the kind of the previous connection.
				succ = true;
			} catch (final MalformedURLException e) {
			} catch (final IOException e) {
			} catch (Exception e) {
			}
		} else if (url.startsWith("http")) {
			try {
				mHttpConnection = (HttpURLConnection) new URL(url)
						.openConnection();
				mIsHttps = false;
				succ = true;

			} catch (final MalformedURLException e) {
			} catch (final IOException e) {
			} catch (Exception e) {
			}
		}

		mRawResponseHeader = null;
		return succ;
	}

	private boolean sendHttpRequest(final String method, final String value) {

		// Returns false without doing anything if connect did not create an HTTP connection; any
		// exception below also yields false.
		boolean succ = false;
		if (mHttpConnection != null) {
			try {
				mHttpConnection.setRequestMethod(method.toUpperCase(Locale
						.getDefault()));
				mHttpConnection.setDoInput(true);
				if ((method.equals("POST")) || (method.equals("PUT"))) {
					mHttpConnection.setDoOutput(true);
					mIsWritable = true;
				} else {
					mHttpConnection.setDoOutput(false);
					mIsWritable = false;
				}
				// Every setting must be made before connect() further down, since a URLConnection
				// rejects configuration once it is connected.
				mHttpConnection.setUseCaches(false);
				mHttpConnection.setConnectTimeout(DEFAULT_TIMEOUT);
				mHttpConnection.setReadTimeout(DEFAULT_TIMEOUT);

				if (value != null && !TextUtils.isEmpty(value)) {
					// Header text such as "Accept:text/html\r\nX-A:b:c" becomes the pairs (Accept,
					// text/html) and (X-A, b:c). The limit of 2 keeps later colons inside the
					// value, and a line with no colon is skipped. Spaces are not trimmed, so
					// "Accept: x" sends the value " x".
					final String[] line = value.split("\r\n");
					for (final String l : line) {
						final String[] onePairs = l.split(":", 2); // 截成2个字段
						if (onePairs.length == 2) {
							mHttpConnection.setRequestProperty(onePairs[0],
									onePairs[1]);
						}
					}
				}
				mHttpConnection.connect();

				succ = true;

			} catch (final ProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
			}
		}
		return succ;
	}

	private boolean sendHttpsRequest(final String method, final String value) {
		// Same steps as sendHttpRequest, applied to the HTTPS connection.
		boolean succ = false;
		if (mHttpsConnection != null) {
			try {
				mHttpsConnection.setRequestMethod(method.toUpperCase(Locale
						.getDefault()));
				mHttpsConnection.setDoInput(true);
				if ((method.equals("POST")) || (method.equals("PUT"))) {
					mHttpsConnection.setDoOutput(true);
					mIsWritable = true;
				} else {
					mHttpsConnection.setDoOutput(false);
					mIsWritable = false;
				}
				mHttpsConnection.setUseCaches(false);
				mHttpsConnection.setConnectTimeout(DEFAULT_TIMEOUT);
				mHttpsConnection.setReadTimeout(DEFAULT_TIMEOUT);

				if (!(value == null || TextUtils.isEmpty(value))) {
					final String[] line = value.split("\r\n");
					for (final String l : line) {
						final String[] onePairs = l.split(":", 2); // 截成2个字段
						if (onePairs.length == 2) {
							mHttpsConnection.setRequestProperty(onePairs[0],
									onePairs[1]);
						}
					}
				}
				mHttpsConnection.connect();

				succ = true;

			} catch (final ProtocolException e) {
			} catch (final UnsupportedEncodingException e) {
			} catch (final IOException e) {
			}
		}
		return succ;
	}

	/**
	 * @param method
	 *            , 发送http request时的协议方法，根据http/1.1协议
	 * @param value
	 *            , 额外的用户自定义的request头, 每行格式为"名称:值", 以"\r\n"分隔; 为空时不设置
	 * @return true-success, false-failed
	 */
	private boolean sendRequest(final String method, final String value) {
		// Dispatches on the kind chosen by the last successful connect.
		return mIsHttps ? sendHttpsRequest(method, value) : sendHttpRequest(
				method, value);
	}

	/**
	 * Returns the number of bytes accepted, or -1 when the request is not a POST or PUT or the
	 * stream cannot be used.
	 */
	private int write(final byte[] value) {
		int len = -1;
		if (mIsWritable) {
			try {
				// The output stream is opened on the first write and reused, so a body can be sent
				// in several chunks. If no connection exists the stream stays null, and the
				// resulting exception is caught and gives -1.
				if (mBufferedOutputStream == null) {
					if (mIsHttps) {
						if (mHttpsConnection != null) {
							mBufferedOutputStream = new BufferedOutputStream(
									mHttpsConnection.getOutputStream());
						}
					} else {
						if (mHttpConnection != null) {
							mBufferedOutputStream = new BufferedOutputStream(
									mHttpConnection.getOutputStream());
						}
					}
				}

				mBufferedOutputStream.write(value);
				// The byte count is from the buffered stream, so the data may not have reached the
				// network until endWrite flushes it.
				len = value.length;
			} catch (final IOException e) {
			} catch (Exception e) {
			}
		}
		return len;
	}

	/**
	 * Flushes and closes the body stream and returns false if nothing was written yet. It must run
	 * before the response is read so the whole body is sent.
	 */
	private boolean endWrite() {
		boolean ret = false;
		if (mBufferedOutputStream != null) {
			try {
				mBufferedOutputStream.flush();
				mBufferedOutputStream.close();
				ret = true;
			} catch (final IOException e) {

			}
		}
		return ret;
	}

	/**
	 * Returns up to maxDataLen response bytes per call, an empty array once the stream reports no
	 * more data, or null on any failure.
	 */
	private byte[] read(final int maxDataLen) {
		byte[] result = null;
		try {
			// The input stream is opened on the first read. For error status codes
			// HttpURLConnection's getInputStream throws, so this path returns null.
			if (mBufferedInputStream == null) {
				if (mIsHttps) {
					if (mHttpsConnection != null) {
						mBufferedInputStream = new BufferedInputStream(
								mHttpsConnection.getInputStream());
					}
				} else {
					if (mHttpConnection != null) {
						mBufferedInputStream = new BufferedInputStream(
								mHttpConnection.getInputStream());
					}
				}
			}

			final byte[] tmpData = new byte[maxDataLen];
			final int len = mBufferedInputStream.read(tmpData);
			// Both -1 (end of stream) and 0 count as the end; the stream is closed here.
			if (len <= 0) {
				// all data has been read
				result = new byte[0];
				mBufferedInputStream.close();
			} else if (len < maxDataLen) {
				// fewer bytes than requested were read
				result = new byte[len];
				System.arraycopy(tmpData, 0, result, 0, len);
			} else {
				result = tmpData;
			}
		} catch (final IOException e) {
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Only the connection of the current kind is closed. The buffered streams are dropped without
	 * being closed, leaving that to the connection's disconnect.
	 */
	private void disconnect() {
		if (mIsHttps) {
			if (mHttpsConnection != null) {
				mHttpsConnection.disconnect();
				mHttpsConnection = null;
			}
		} else {
			if (mHttpConnection != null) {
				mHttpConnection.disconnect();
				mHttpConnection = null;
			}
		}

		mBufferedInputStream = null;
		mBufferedOutputStream = null;
		// mRawResponseHeader is not cleared here; the next connect clears it.
		mUrl = null;
	}

	/**
	 * Rebuilds the response header block as text lines of the form "Name:value\r\n", computed once
	 * per connection and then cached. getHeaderField(key) gives one value per name, so repeated
	 * headers appear once.
	 */
	private String getResponseHeader() {
		if (mIsHttps) {
			if (mHttpsConnection != null && mRawResponseHeader == null) {
				String key = null;
				final Set<String> keySet = mHttpsConnection.getHeaderFields()
						.keySet();
				final StringBuilder sb = new StringBuilder();
				final Iterator<String> iter = keySet.iterator();
				while (iter.hasNext()) {
					key = iter.next();
					// In the header map the null key holds the status line, which is written
					// without a name.
					if (key == null) {
						sb.append(mHttpsConnection.getHeaderField(key)).append(
								"\r\n");
					} else {
						sb.append(key).append(":")
								.append(mHttpsConnection.getHeaderField(key))
								.append("\r\n");
					}
				}
				mRawResponseHeader = sb.toString();
			}
			return mRawResponseHeader;
		} else {
			if (mHttpConnection != null && mRawResponseHeader == null) {
				// get all headers
				if (mHttpConnection.getHeaderFields() != null) {
					String key = null;
					boolean hasStatusLine = false;
					final Set<String> keySet = mHttpConnection
							.getHeaderFields().keySet();
					final StringBuilder sb = new StringBuilder();
					final Iterator<String> iter = keySet.iterator();
					while (iter.hasNext()) {
						key = iter.next();
						// Here too the status line is written at the position of the null key in
						// iteration order.
						if (key == null) {
							sb.append(mHttpConnection.getHeaderField(key))
									.append("\r\n");
							hasStatusLine = true;
						} else {
							sb.append(key)
									.append(":")
									.append(mHttpConnection.getHeaderField(key))
									.append("\r\n");
						}
					}

					// The HTTP branch guarantees a status line. If the map had none, it uses
					// header 0, or else builds one from the response code. For example, 200 and
					// "OK" give "HTTP/1.1 200 OK\r\n".
					if (hasStatusLine) {
						mRawResponseHeader = sb.toString();
					} else {
						final String statusLine = mHttpConnection
								.getHeaderField(0);
						if (statusLine != null) {
							sb.insert(0, statusLine + "\r\n");
							mRawResponseHeader = sb.toString();
						} else {
							try {
								sb.insert(
										0,
										"HTTP/1.1 "
												+ mHttpConnection
														.getResponseCode()
												+ " "
												+ mHttpConnection
														.getResponseMessage()
												+ "\r\n");
								mRawResponseHeader = sb.toString();
							} catch (final IOException e) {
								// If even the response code cannot be read, a fixed 404 status
								// line is used so callers still get a parseable block.
								sb.insert(0, "HTTP/1.1 404 Not Found\r\n");
								mRawResponseHeader = sb.toString();
								e.printStackTrace();
							}
						}
					}
				}
			}
			return mRawResponseHeader;
		}
	}

}
