/*
 * SQLite store for statistics logs, one row per record holding the session id, the type and the
 * JSON text. init must run once before getInstance returns non-null, and the helper is built on
 * the application context. Every access method is synchronized on the single instance, so inserts,
 * updates and raw statements from different threads run one at a time. execSql and rawQuery print
 * failures and report them as false or null.
 */
package com.ellaza.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日志表 [mapbar_mobstat_log](id, sid, type, json)；写入线程、UI 线程与崩溃处理线程共用
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mapbar_mobstat.db";
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
	}

	public static synchronized DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table [mapbar_mobstat_log] (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, type TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized long insert(ContentValues values) {
		return getWritableDatabase().insert("[mapbar_mobstat_log]", null, values);
	}

	public synchronized int update(ContentValues values, String where, String[] args) {
		return getWritableDatabase().update("[mapbar_mobstat_log]", values, where, args);
	}

	public synchronized boolean execSql(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The caller owns the returned cursor and must close it. The lock is released when this
	 * returns, so reading the cursor is not serialized with writes.
	 */
	public synchronized Cursor rawQuery(String sql) {
		try {
			return getWritableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
