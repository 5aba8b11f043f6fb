/*
 * Sends stored statistic logs to uploadUrl in batches on a background thread. startUploadIfDue
 * checks the MapbarStatistic.uploading flag. Unless the upload is forced, it also requires a WIFI
 * network and more than 10 minutes since lastUploadTime; it then sets the flag and calls
 * uploadLogsFromDb repeatedly until the result is not 0. Each uploadLogsFromDb call reads the
 * session's logs, sorts them by type into a LogBatch, builds JSON from the header and body, and
 * signs the bytes with an MD5 hex digest. It posts them with length, signature, timestamp and app
 * key in the query string, and on code 0 deletes the sent rows and records the upload time.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.android.statistics.api.MapbarStatistic;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步上传数据
 * 
 */
public final class StatisticUploader {

	public static boolean enabled = true;

	/** 上传地址，可由设置改指别处 */
	public static String uploadUrl = "http://stats.example/logs/app/user/";

	/**
	 * Written by uploadLogsFromDb just before the URL is built and read back when the query string
	 * is assembled.
	 */
	private static String dataLength;
	private static String signature;
	private static String timestamp;
	private static String appKey;
	/**
	 * Rows of the current batch, kept so the same list can be passed to StatHeader.deleteLogs
	 * after a code 0 reply.
	 */
	private static ArrayList<LogRecord> logList;

	/**
	 * 强制上传，或处于 WIFI 网络且距上次上传超过10分钟时，在后台线程中上传数据<br>
	 * 服务端返回 code=0 时删除本次上传的 logs，并保存本次上传的时间
	 * 
	 * @param context
	 *            上下文
	 * @param forceUpload
	 *            是否不检查网络类型和上传间隔，直接上传
	 */
	public static void startUploadIfDue(final Context context,
			final boolean forceUpload) {

		/** 保存上传时间的 Preferences */
		final SharedPreferences settings = PrefsHelper.getPreferences(context);

		/** 最后一次上传的时间 */
		final long lastUploadTime = settings.getLong("lastUploadTime", 0);

		// 当前正在上传，则直接返回
		if (MapbarStatistic.uploading) {
			// A running upload thread keeps looping until the queue is drained, so no second
			// thread is started.
			return;
		}

		// 非强制上传时，只在 WIFI 下且距上次上传超过10分钟时上传
		if (!forceUpload) {
			/** 本次要上传的时间 */
			long curUploadTime = System.currentTimeMillis();

			String networkType = DeviceIdProvider.getNetworkType(context);
			if (!networkType.equals("WIFI")) {
				return;
			}

			// 时间间隔不超过10分钟时 跳过上传
			if ((curUploadTime - lastUploadTime) <= 600000L) {
				return;
			}
		}

		/**
		 * 在后台线程中将数据库中的数据与设备信息拼成一个 string 上传到服务器，
		 * 上传成功则继续上传，直到没有数据或上传失败
		 */
		MapbarStatistic.uploading = true;
		// uploadLogsFromDb catches its own exceptions, so the loop ends by returning and the flag
		// is reset.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("满足上传条件，开始上传....");
				}

				// The flag, set before the thread starts, stays set for the whole loop, so calls
				// made in the meantime return early. Each uploadLogsFromDb call sends one batch.
				// The loop ends on any code other than 0, including -1 for no data or failure.
				// 上传成功（code=0）则继续上传
				while (uploadLogsFromDb(context) == 0) {
				}

				/** 将正在上传的标记置false */
				MapbarStatistic.uploading = false;
			}
		}).start();
	}

	/**
	 * 从数据库读取之前没上传成功的数据，重新上传<br>
	 * 
	 * @return 服务器返回的 code，没有数据或失败时为 -1
	 */
	private static int uploadLogsFromDb(Context context) {

		if (DebugLog.isEnabled()) {
			DebugLog.debug("调用了 uploadLogsFromDB 方法");
		}

		/** 返回服务器结果 */
		int result = -1;

		try {
			/** 记录上传的起始时间 */
			final long uploadBeginTime = System.currentTimeMillis();

			UploadPayload content = null;
			if (DebugLog.isEnabled()) {
				DebugLog.debug("获取要上传的内容resume id>>>"
						+ MapbarStatistic.sessionId);
			}
			// Null or empty means nothing to send, and the method returns -1 below.
			logList = StatHeader.queryLogs(MapbarStatistic.sessionId);
			if (logList != null && logList.size() > 0) {
				content = new UploadPayload();
				content.header = new StatHeader(context);

				LogBatch body = new LogBatch();
				content.body = body;

				// A record whose logType is null makes the switch throw, which ends this call
				// through the outer catch with -1.
				for (LogRecord record : logList) {
					if (null == record)
						continue;

					final MapbarStatistic.LogType type = record.logType;
					switch (type) {
					case LAUNCH:
						body.launch.add(record.content);
						break;
					case ERROR:
						body.error.add(record.content);
						break;
					case EVENTKV:
						body.ekv.add(record.content);
						break;
					case EVENT:
						body.event.add(record.content);
						break;
					case TERMINATE:
						body.terminate.add(record.content);
						break;
					}
				}
			}

			if (content != null) {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("content != null");
				}

				/** 上传请求中数据中的内容 */
				String str_content;

				/** 构造数据中的内容时使用的 */
				StringBuilder sb = new StringBuilder();
				// Builds by hand
				// {"header":...,"body":{"launch":[...],"terminate":[...],"ekv":[...],"event":[...],"error":[...]}}.
				sb.append("{");
				sb.append("\"header\":").append(content.header.toJson());
				sb.append(",");
				sb.append("\"body\":");

				/** 构造 body 的内容 */
				LogBatch batch = content.body;
				StringBuilder bodyBuilder = new StringBuilder();
				bodyBuilder.append("{");
				bodyBuilder.append("\"launch\":");
				PrefsHelper.appendJsonArray(bodyBuilder, batch.launch);
				bodyBuilder.append(",");
				bodyBuilder.append("\"terminate\":");
				PrefsHelper.appendJsonArray(bodyBuilder, batch.terminate);
				bodyBuilder.append(",");
				bodyBuilder.append("\"ekv\":");
				PrefsHelper.appendJsonArray(bodyBuilder, batch.ekv);
				bodyBuilder.append(",");
				bodyBuilder.append("\"event\":");
				PrefsHelper.appendJsonArray(bodyBuilder, batch.event);
				bodyBuilder.append(",");
				bodyBuilder.append("\"error\":");
				PrefsHelper.appendJsonArray(bodyBuilder, batch.error);
				sb.append(bodyBuilder.append("}").toString());
				sb.append("}");

				str_content = sb.toString();

				if (DebugLog.isEnabled()) {
					DebugLog.debug("待上传的内容 str_content 为>>>>" + str_content);
				}

				byte[] json = null;
				if (!TextUtils.isEmpty(str_content)) {

					// data_length and the MD5 signature are computed over these bytes, so this
					// same array must be the posted body.
					json = PrefsHelper.toBytes(str_content);

					// 打印上传的内容
					PrefsHelper.logPayload(str_content);

					// 计算本次上传所需数据
					dataLength = "" + json.length;
					signature = PrefsHelper.md5Hex(json);
					timestamp = "" + System.currentTimeMillis();
					appKey = MapbarStatistic.appKey;

					/** 本次的上传地址 */
					StringBuilder urlBuilder = new StringBuilder();
					String url = uploadUrl;
					// type and version are sent as the literal strings TYPE and VERSION.
					urlBuilder.append(url)
							.append("?type=")
							.append("TYPE")
							.append("&version=")
							.append("VERSION")
							.append("&data_length=")
							.append(StatisticUploader.dataLength)
							.append("&signature=")
							.append(StatisticUploader.signature)
							.append("&ts=")
							.append(StatisticUploader.timestamp)
							.append("&apk=")
							.append(StatisticUploader.appKey);
					url = urlBuilder.toString();

					/**
					 * 得到服务器返回的结果，其中 code=0 表示上传成功，不然表示出错
					 */
					String resultStrVal = HttpUploader.post(context, url, json,
							null, "UTF-8");
					if (DebugLog.isEnabled()) {
						DebugLog.debug("上传数据结束，获得服务器返回结果，result=" + resultStrVal);
					}

					// An empty reply keeps -1. A reply that is not JSON, or that has no integer
					// code, throws JSONException, which is caught below and also leaves -1.
					if (!TextUtils.isEmpty(resultStrVal)) {
						try {
							// 返回错误码
							JSONObject jsonResponse = new JSONObject(resultStrVal);
							result = jsonResponse.getInt("code");

							// 上传成功
							if (result == 0) {
								/** 是否删除上传成功的数据 */
								boolean isDeleted = StatHeader.deleteLogs(logList);
								if (!isDeleted) {
									// the same rows would be read and sent again: end the loop
									result = -1;
								}

								if (DebugLog.isEnabled()) {
									if (isDeleted) {
										if (DebugLog.isEnabled()) {
											DebugLog.debug("数据上传成功后，清理数据库成功");
										}
										DebugLog.record("上传成功，清理数据库成功");
									} else {
										if (DebugLog.isEnabled()) {
											DebugLog.debug("数据上传成功后，清理数据库失败");
										}
										DebugLog.record("上传成功，清理数据库失败");
									}
								}

								/** 记录这次上传数据的时间 */
								final long lastUploadTime = System.currentTimeMillis();

								/** 保存这次上传数据的时间 */
								SharedPreferences settings = PrefsHelper.getPreferences(context);
								SharedPreferences.Editor editor = settings.edit();
								editor.putLong("lastUploadTime", lastUploadTime);

								// req_time is the duration of this call in ms, measured from
								// before the log query.
								editor.putLong("req_time", (lastUploadTime - uploadBeginTime));

								// 持久化保存
								editor.commit();

								if (GUIDController.isFirstUsed(context, "mobstat")) {
									GUIDController.firstUse(context, "mobstat");
								}
							}
							else {

								// 上传出错 暂时无逻辑
								if (DebugLog.isEnabled()) {
									DebugLog.debug("上传失败，暂无逻辑--上传之后返回的结果中 code != 0");
								}
							}
						} catch (JSONException e) {
							if (DebugLog.isEnabled()) {
								DebugLog.debug("解析上传后的返回结果失败>>>" + e.getMessage());
							}
						}
					} else {
						if (DebugLog.isEnabled()) {
							DebugLog.debug("上传之后返回的 result 为空");
						}
					}
				} else {

					if (DebugLog.isEnabled()) {
						DebugLog.debug("要上传的内容 json 串为空");
					}
				}

			} else {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("暂无需要上传的日志");
					DebugLog.record("暂无需要上传的日志");
				}

				// 暂无数据上传，任务直接退出
				return -1;
			}
		} catch (Exception e) {
			// Returns whatever result held when the exception was thrown, which is -1 if no code
			// had been parsed yet.
			e.printStackTrace();
			if (DebugLog.isEnabled()) {
				DebugLog.debug("暂无需要上传的日志");
			}
		}
		return result;
	}
}
