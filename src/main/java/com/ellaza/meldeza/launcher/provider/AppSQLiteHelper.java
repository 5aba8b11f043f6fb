/*
 * Creates the launcher's two tables from the SQLMode statements and hands out one shared writable
 * database for the whole process.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher's database (navinfo.db): the message table and the violation city table.
 */
public class AppSQLiteHelper extends SQLiteOpenHelper {
	private static AppSQLiteHelper dbHelper;

	public AppSQLiteHelper(Context context) {
		super(context, SQLMode.DB_NAME, null, SQLMode.DB_VERSION);
	}

	/**
	 * Builds the helper once, on the application context so that no Activity is kept alive;
	 * getWritableDatabase opens the file and runs onCreate or onUpgrade on first use or after a
	 * version change.
	 */
	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppSQLiteHelper(context.getApplicationContext());
		}
		return dbHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQLMode.SQL_CREATE_RECEIVED_TABLE);
		db.execSQL(SQLMode.SQL_CREATE_PECCANCY_CITY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so stored messages and
		// cities are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS wechattable");
		db.execSQL("DROP TABLE IF EXISTS " + SQLMode.TABLE_PECCANCY_CITY_NAME);
		onCreate(db);
	}
}
