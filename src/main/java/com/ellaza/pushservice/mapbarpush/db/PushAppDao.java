/*
 * Reads and writes the AppInfo table of registered apps and tells observers when it changes. A
 * single instance, built by getInstance, uses the shared database from AppSQLiteHelper. Inserts
 * set the changed column to 1 to mark a row as not yet reported, and queryChangedApps returns
 * those rows. An update sets changed to 0 when isComplete is true and to 1 otherwise. Insert and
 * update notify observers; delete does not.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class PushAppDao extends Observable {
	private static final String LOGTAG = LogUtil.makeLogTag(PushAppDao.class);
	/**
	 * Set in the constructor; each method fetches the database again from AppSQLiteHelper into a
	 * local variable.
	 */
	private SQLiteDatabase database;
	private Context mContext;
	private static PushAppDao mPushAppDao = null;

	private PushAppDao(Context context) {
		mContext = context;
		database = AppSQLiteHelper.getInstance(mContext);
	}

	/**
	 * Lazily creates the single instance; the contexts passed on later calls are ignored.
	 */
	public static synchronized PushAppDao getInstance(Context context) {
		if (mPushAppDao == null) {
			mPushAppDao = new PushAppDao(context);
		}
		return mPushAppDao;
	}

	/**
	 * 插入注册应用
	 * 
	 * @param deviceId
	 * @param apiKey
	 * @param packageName
	 * @param versionCode
	 * @param status
	 */
	public void insertAppinfo(String deviceId, String apiKey,
			String packageName, String versionCode, int status) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "insertAppinfo()" + apiKey);
		}
		SQLiteDatabase database = AppSQLiteHelper.getInstance(mContext);
		ContentValues values = new ContentValues();
		values.put(SQLMode.DEVICE_ID, deviceId);
		values.put(SQLMode.APIKEY, apiKey);
		values.put(SQLMode.PACKAGE_NAME, packageName);
		values.put(SQLMode.VERSION_CODE, versionCode);
		values.put(SQLMode.STATUS, status);
		// 1 marks the new app as not yet reported, so queryChangedApps will return it.
		values.put(SQLMode.CHANGED,1);
		// apiKey and packageName are UNIQUE. A duplicate insert therefore fails, and
		// SQLiteDatabase.insert returns -1 instead of throwing. The return value is not checked,
		// and observers are still notified.
		database.insert(SQLMode.TABLE_APP_NAME, null, values);
		// Observable only notifies after setChanged, so both calls are needed.
		setChanged();
		notifyObservers();
	}

	/**
	 * 修改注册应用信息
	 * 
	 * @param apiKey
	 * @param packageName
	 * @param versionCode
	 * @param status
	 * @param isComplete
	 */
	public void updateAppInfo(String apiKey, String packageName,
			String versionCode, int status, boolean isComplete) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "updateAppInfo()" + apiKey);
		}
		SQLiteDatabase database = AppSQLiteHelper.getInstance(mContext);
		ContentValues values = new ContentValues();
		// A null or empty versionCode leaves the stored value as it is.
		if(!TextUtils.isEmpty(versionCode)){
			values.put(SQLMode.VERSION_CODE, versionCode);
		}
		values.put(SQLMode.STATUS, status);
		//未上报表示有数据需要更改
		if(isComplete){
			// isComplete true means the change has been reported, so changed becomes 0; false sets
			// 1 and queues the row for queryChangedApps.
			values.put(SQLMode.CHANGED,0);
		}else{
			values.put(SQLMode.CHANGED,1);
		}
		// apiKey is matched when it is given, and packageName only when apiKey is empty. If both
		// are empty, no row is updated, yet observers are still notified.
		if (!TextUtils.isEmpty(apiKey)) {
			database.update(SQLMode.TABLE_APP_NAME, values,
					SQLMode.APIKEY + "=?", new String[] { apiKey });
		} else if (!TextUtils.isEmpty(packageName)) {
			database.update(SQLMode.TABLE_APP_NAME, values, SQLMode.PACKAGE_NAME
					+ "=?", new String[] { packageName });
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * 删除注册应用信息
	 * 
	 * @param apiKey
	 */
	public void deleteAppInfo(String apiKey) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "deleteAppInfo()" + apiKey);
		}
		SQLiteDatabase database = AppSQLiteHelper.getInstance(mContext);
		// No observers are notified for deletes, unlike insert and update.
		database.delete(SQLMode.TABLE_APP_NAME, SQLMode.APIKEY + "=?",
				new String[] { apiKey });
	}

	/**
	 * 查询没有上报的注册应用
	 */
	public List<AppBean> queryChangedApps() {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "queryChangedApps()");
		}
		List<AppBean> appBeans = new ArrayList<AppBean>();
		// The column holds an int, but the selection argument must be a string; SQLite compares it
		// as the number 1.
		String changed = "1";
		SQLiteDatabase database = AppSQLiteHelper.getInstance(mContext);
		// Rows come newest first (_id desc). Cursor indexes 0 to 3 follow the projection order:
		// deviceId, apiKey, versionCode, status.
		Cursor cursor = database.query(SQLMode.TABLE_APP_NAME, new String[] {
				SQLMode.DEVICE_ID, SQLMode.APIKEY, SQLMode.VERSION_CODE,
				SQLMode.STATUS }, SQLMode.CHANGED + "=?", new String[] { changed },
				null, null, "_id desc");
		while (cursor.moveToNext()) {
			AppBean appBean = new AppBean();
			appBean.setDeviceId(cursor.getString(0));
			appBean.setApiKey(cursor.getString(1));
			appBean.setVersionCode(cursor.getString(2));
			appBean.setStatus(cursor.getInt(3));
			appBeans.add(appBean);
		}
		cursor.close();
		return appBeans;
	}
	
	/**
	 * Returns 1 if a row with this apiKey holds a non-empty key, otherwise 0.
	 */
	public int queryByApp(String apiKey){
		int found = 0;
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "queryApp()");
		}
		SQLiteDatabase database = AppSQLiteHelper.getInstance(mContext);
		// apiKey is UNIQUE, so at most one row can match.
		Cursor cursor = database.query(SQLMode.TABLE_APP_NAME, new String[]{SQLMode.APIKEY}, SQLMode.APIKEY + "=?", new String[]{apiKey}, null, null, "_id desc");
		while(cursor.moveToNext()){
			String app = cursor.getString(0);
			if (!TextUtils.isEmpty(app)) {
				found = 1;
			}
		}
		cursor.close();
		return found;
	}
	
	/**
	 * Returns the package name stored for apiKey, or an empty string when no row matches.
	 */
	public String queryPackageNameByApp(String apiKey){
		String packageName = "";
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "queryApp()");
		}
		SQLiteDatabase database = AppSQLiteHelper.getInstance(mContext);
		Cursor cursor = database.query(SQLMode.TABLE_APP_NAME, new String[]{SQLMode.PACKAGE_NAME}, SQLMode.APIKEY + "=?", new String[]{apiKey}, null, null, "_id desc");
		// With a UNIQUE apiKey this loop runs at most once; if several rows matched, the last one
		// read, the oldest, would be returned.
		while(cursor.moveToNext()){
			packageName = cursor.getString(0);
		}
		cursor.close();
		return packageName;
	}
}
