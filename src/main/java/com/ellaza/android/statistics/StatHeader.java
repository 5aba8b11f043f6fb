/*
 * Builds the device and app header that goes with uploaded statistics, and holds the static
 * helpers that read and write the local log table. The Context constructor gathers identifiers,
 * screen, locale, carrier, app and preference values into public fields, and toJson maps them to
 * short JSON keys. insertLog and updateLog store queued LogRecords as sid/type/json rows.
 * queryLogs, deleteLogs and queryLastTerminate read or remove those rows by id, session and type.
 */
package com.ellaza.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ellaza.android.statistics.api.MapbarStatistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatHeader {

	public String appKey;
	public String machineGuid;
	public long deviceTime;
	public long ntpTime;

	public String os;
	public String cpu;
	public String sdkVersion;
	public String resolution;
	public String brand;
	public String model;
	public String timeZone;
	/**
	 * Raw offset from TimeZone.getRawOffset in milliseconds, without daylight saving; for example
	 * UTC+8 gives 28800000.
	 */
	public int timeOffset;
	public String language;

	/**
	 * Filled under the keys imei, mac, imsi, serialno and androidId; toJson writes it as a JSON
	 * string, not as a nested object.
	 */
	public HashMap<String, String> deviceInfo;

	public String country;

	public String carrierInfo;
	public String acs;
	public String appCode;
	public String appName;
	public String sdkType;
	public String pkg;
	public String channel;
	public String osVersion;

	/**
	 * Taken from the req_time preference; it is 0 when nothing has been stored.
	 */
	public long requestTime;

	public HashMap<String, String> pushIds;
	public String userId;

	/**
	 * Holds two entries in fixed order: the IMSI first, then the network info.
	 */
	public ArrayList<String> pinfo;

	public StatHeader() {
		super();
	}

	/**
	 * @param context
	 */
	public StatHeader(Context context) {
		long start = System.currentTimeMillis();
		this.appKey = MapbarStatistic.appKey;
		this.machineGuid = MapbarStatistic.guid;
		this.deviceTime = System.currentTimeMillis();
		this.ntpTime = ServerClock.getInstance(context).getServerTime();

		this.os = "Android";
		this.cpu = DeviceIdProvider.cpuModel();
		this.sdkVersion = "1.1.0";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first, so a portrait 1080 by 1920 screen gives "1080*1920".
		this.resolution = new StringBuilder().append(dm.widthPixels).append("*").append(dm.heightPixels).toString();

		this.brand = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.timeZone = TimeZone.getDefault().getID();
		this.timeOffset = TimeZone.getDefault().getRawOffset();
		this.language = Locale.getDefault().getLanguage();

		this.deviceInfo = new HashMap<String, String>();
		this.deviceInfo.put("imei", DeviceIdProvider.getImei(context));
		this.deviceInfo.put("mac", MapbarStatistic.macAddress);
		this.deviceInfo.put("imsi", DeviceIdProvider.imsi(context));
		this.deviceInfo.put("serialno", DeviceIdProvider.serialNo());
		this.deviceInfo.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

		this.pinfo = new ArrayList<String>();
		this.pinfo.add(DeviceIdProvider.imsi(context));
		this.pinfo.add(DeviceIdProvider.networkInfo(context));

		this.country = Locale.getDefault().getCountry();

		this.carrierInfo = DeviceIdProvider.carrierInfo(context);
		this.acs = DeviceIdProvider.getNetworkType(context);
		// Only indices 1 to 3 are read here (package, name, code), so the returned array needs at
		// least four elements.
		String[] appDetails = DeviceIdProvider.appDetails(context);
		this.appCode = appDetails[3];
		this.appName = appDetails[2];
		this.sdkType = "Android";
		this.pkg = appDetails[1];
		this.channel = MapbarStatistic.channel;
		this.osVersion = Build.VERSION.RELEASE;

		this.requestTime = PrefsHelper.getPreferences(context).getLong("req_time", 0L);

		// When the shared map exists, this header keeps a reference to that same map, so entries
		// added to it later show up in toJson; otherwise the empty map serializes as "{}".
		if (MapbarStatistic.pushIds == null) {
			this.pushIds = new HashMap<String, String>();
		} else {
			this.pushIds = MapbarStatistic.pushIds;
		}
		// A missing user_id preference yields "Unknown" rather than null.
		this.userId = PrefsHelper.getPreferences(context).getString("user_id", "Unknown");
		long end = System.currentTimeMillis();
		if (DebugLog.isEnabled()) {
			DebugLog.debug("Header\u6570\u636e\u521d\u59cb\u5316\u8017\u65f6" + (end - start));
		}
	}

	/**
	 * 将Log插入数据库
	 * 
	 * @param logRecord
	 */
	public static void insertLog(LogRecord logRecord) {
		if (logRecord != null) {
			String sid = logRecord.sessionId;
			// updateLog builds type with nameLower(); its where clause matches on type, so both
			// methods must give the same string for an update to reach the inserted row.
			String type = logRecord.logType.name().toLowerCase();
			String json = logRecord.content;

			ContentValues contentValues = new ContentValues();
			contentValues.put("sid", sid);
			contentValues.put("type", type);
			contentValues.put("json", json);
			DatabaseHelper.getInstance().insert(contentValues);

			if (DebugLog.isEnabled()) {
				DebugLog.debug("\u63d2\u5165\u6570\u636e\u5e93\u65f6\u7684sid>>>" + sid + "; type>" + type + " ;json>>" + json);
			}
		} else {
			if (DebugLog.isEnabled()) {
				DebugLog.warn("\u8c03\u7528 insertLog \u65f6 logEntity \u4e3a\u7a7a");
			}
		}
	}

	/**
	 * 处理更新的Log
	 * 
	 * @param logRecord
	 */
	public static void updateLog(LogRecord logRecord) {
		if (logRecord != null) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("update>>>>>\u7c7b\u578b:" + logRecord.logType.name() + "; sid>" + logRecord.sessionId + "; json>>" + logRecord.content);
			}

			String sid = logRecord.sessionId;
			String type = logRecord.logType.nameLower();
			String json = logRecord.content;

			ContentValues contentValues = new ContentValues();
			contentValues.put("sid", sid);
			contentValues.put("type", type);
			contentValues.put("json", json);
			// Rewrites every row that has this sid and type. If no row matches, nothing is
			// written, because no insert happens here.
			DatabaseHelper.getInstance().update(contentValues, " sid = ? and type = ?", new String[] { sid, type });
		}
	}

	/**
	 * @return
	 */
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_key", this.appKey);
			jsonObject.put("m_guid", this.machineGuid);
			jsonObject.put("device_time", this.deviceTime);
			jsonObject.put("ntp_time", this.ntpTime);

			jsonObject.put("os", this.os);
			jsonObject.put("cpu", this.cpu);
			jsonObject.put("sdkv", this.sdkVersion);
			jsonObject.put("rsln", this.resolution);
			jsonObject.put("brand", this.brand);
			jsonObject.put("dm", this.model);
			jsonObject.put("tm_name", this.timeZone);
			jsonObject.put("tm_offset", this.timeOffset);
			jsonObject.put("lang", this.language);

			// device_info and push_ids are stored as strings that contain JSON, while pinfo is a
			// real array, so a reader must parse those two a second time.
			JSONObject jsonObject_deviceInfo = new JSONObject(this.deviceInfo);
			jsonObject.put("device_info", jsonObject_deviceInfo.toString());

			JSONArray jsonArray_pinfo = new JSONArray(this.pinfo);
			jsonObject.put("pinfo", jsonArray_pinfo);

			jsonObject.put("country", this.country);

			jsonObject.put("carrier_info", this.carrierInfo);
			jsonObject.put("acs", this.acs);
			jsonObject.put("appc", this.appCode);
			jsonObject.put("appn", this.appName);
			jsonObject.put("sdkt", this.sdkType);
			jsonObject.put("pkg", this.pkg);
			jsonObject.put("chne", this.channel);
			jsonObject.put("osv", this.osVersion);

			jsonObject.put("req_time", this.requestTime);

			JSONObject jsonObject_pushIds = new JSONObject(this.pushIds);
			jsonObject.put("push_ids", jsonObject_pushIds.toString());
			jsonObject.put("user_id", this.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 清除log表logs
	 * 
	 * @param logRecords
	 * @return true if successful.
	 */
	public static boolean deleteLogs(List<LogRecord> logRecords) {
		// For records with ids 3, 7 and 9 the statement ends in "id in (3,7,9)"; the comma is left
		// off after the last id.
		if (logRecords != null && logRecords.size() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("delete from [mapbar_mobstat_log] where id in (");
			for (int i = 0; i < logRecords.size(); i++) {
				if (i != logRecords.size() - 1) {
					builder.append(logRecords.get(i).id).append(",");
				} else {
					builder.append(logRecords.get(i).id);
				}
			}
			builder.append(")");
			return DatabaseHelper.getInstance().execSql(builder.toString());
		}
		// A null list gives false, and an empty list gives true without touching the database.
		return logRecords == null ? false : true;
	}

	/**
	 * 查询除当前session的terminate之外的日志，最多500条
	 * 
	 * @param sid
	 * @return ArrayList<LogRecord>
	 */
	public static ArrayList<LogRecord> queryLogs(String sid) {
		ArrayList<LogRecord> logRecords = null;

		// An empty or null sid, or a null cursor, gives null rather than an empty list, so callers
		// have to check for null.
		if (!TextUtils.isEmpty(sid)) {
			StringBuilder builder = new StringBuilder();

			// Single quotes are doubled for SQL, so O'Neil becomes O''Neil. The current session's
			// terminate rows are left out because updateLog can still rewrite them by sid and
			// type. Only the five listed types are returned, at most 500 rows, with no ordering.
			builder.append("select * from [mapbar_mobstat_log] where id not in (select id from [mapbar_mobstat_log] where sid='")
					.append(sid.replace("'", "''")).append("' and type='terminate')").append(" and type in ('launch','event','eventkv','terminate','error')")
					.append(" limit 500");

			Cursor cursor = DatabaseHelper.getInstance().rawQuery(builder.toString());
			if (cursor != null) {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("cursor \u4e0d\u4e3a\u7a7a");
				}
				logRecords = new ArrayList<LogRecord>();
				while (cursor.moveToNext()) {
					LogRecord logRecord = new LogRecord();
					logRecord.id = cursor.getLong(cursor.getColumnIndex("id"));
					logRecord.sessionId = cursor.getString(cursor.getColumnIndex("sid"));
					// Turns the stored lower-case type name back into a LogType.
					logRecord.logType = MapbarStatistic.LogType.parseType(cursor.getString(cursor.getColumnIndex("type")));
					logRecord.content = cursor.getString(cursor.getColumnIndex("json"));

					logRecords.add(logRecord);
					if (DebugLog.isEnabled()) {
						DebugLog.debug("entity:[id:" + logRecord.id + "sid:" + logRecord.sessionId + "type:" + logRecord.logType + "json:" + logRecord.content);
					}
				}
				cursor.close();
			}
		}
		return logRecords;
	}

	/**
	 * 查找指定session的Terminate; where {type='terminate';sid=sid}
	 * 
	 * @param sid
	 * @return SessionEntity
	 */
	public static SessionEntity queryLastTerminate(String sid) {
		StringBuilder builder = new StringBuilder();
		// String.valueOf turns a null sid into the text "null", so the query still runs and simply
		// finds no matching session.
		builder.append("select json from [mapbar_mobstat_log] desc where sid = '").append(String.valueOf(sid).replace("'", "''")).append("' and type =\'terminate\' ")
				.append(" limit  1");

		Cursor cursor = DatabaseHelper.getInstance().rawQuery(builder.toString());
		if (cursor != null) {
			// An empty result or an empty json column falls through to return null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String json = cursor.getString(cursor.getColumnIndex("json"));
				if (!TextUtils.isEmpty(json)) {
					JSONObject jsonObject;
					SessionEntity entity = null;
					try {
						// If parsing fails here, entity is still null and null is returned. A
						// missing key later throws after the entity exists, so a partly filled
						// entity is returned.
						jsonObject = new JSONObject(json);
						entity = new SessionEntity();
						entity.deviceTime = jsonObject.getLong("device_time");
						entity.serverTime = jsonObject.getLong("ntp_time");
						entity.duration = jsonObject.getLong("dt");
						entity.sessionId = jsonObject.getString("sid");

						// getJSONArray throws when atvs is missing. Each key/value pair becomes
						// its own one-entry map, so {"Main":0,"Detail":0} yields two maps.
						JSONArray jsonArray = jsonObject.getJSONArray("atvs");
						if (jsonArray != null) {
							entity.setActivities(new ArrayList<HashMap<String, Long>>());
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.getJSONObject(i);
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									Long value = jsonObject.getLong(key);
									HashMap<String, Long> map = new HashMap<String, Long>();
									map.put(key, value);
									entity.activities.add(map);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return entity;
				}
			}
		}
		return null;
	}
}
