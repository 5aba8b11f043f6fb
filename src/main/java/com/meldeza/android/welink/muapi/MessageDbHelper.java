/*
 * Singleton SQLite helper for im_message.db at schema version 1, holding one message table of
 * friend ids and names. Call init before getInstance, which returns null until then. init keeps
 * only the application context. rawQuery reads through the readable database and leaves closing
 * the cursor to the caller; execSqlSafely ignores any SQL error.
 */
package com.meldeza.android.welink.muapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of WeChat group names (table message), used below Android 4.4.
 */
public class MessageDbHelper extends SQLiteOpenHelper {

	private static MessageDbHelper instance;

	private MessageDbHelper(Context context) {
		super(context, "im_message.db", null, 1);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			// Passing the application context means the helper never keeps an Activity alive.
			instance = new MessageDbHelper(context.getApplicationContext());
		}
	}

	public static MessageDbHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets this statement run against a file that already has the table.
		db.execSQL("create table if not exists [message] (id INTEGER PRIMARY KEY AUTOINCREMENT, friendID TEXT, friendname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor rawQuery(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}

	public void execSqlSafely(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
		}
	}
}
