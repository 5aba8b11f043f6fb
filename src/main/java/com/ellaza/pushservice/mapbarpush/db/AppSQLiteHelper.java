/*
 * Opens the push client's SQLite database and builds its two tables. Callers go through
 * getInstance, which keeps one helper per process and returns its database. onCreate makes both
 * tables in one transaction, and onUpgrade drops and rebuilds them whenever the schema version
 * rises, discarding all stored rows.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class AppSQLiteHelper extends SQLiteOpenHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(AppSQLiteHelper.class);
	/**
	 * Created lazily by getInstance; the Context passed on the first call is the one kept.
	 */
	private static AppSQLiteHelper dbHelper;

	public AppSQLiteHelper(Context context) {
		super(context, SQLMode.DB_NAME, null, SQLMode.DB_VERSION);
		LogUtil.d(LOGTAG, "数据创建");
	}

	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppSQLiteHelper(context);
		}
		// getReadableDatabase normally returns a writable database, which PushAppDao needs for its
		// inserts and updates. On first use it opens or creates the file and runs onCreate or
		// onUpgrade.
		return dbHelper.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Both CREATE statements share one transaction, so if either fails neither table is
			// kept. The exception is only logged, so the caller sees no error.
			db.beginTransaction();
			db.execSQL(SQLMode.SQL_CREATE_APP_TABLE);
			db.execSQL(SQLMode.SQL_CREATE_CALLBACK_TABLE);
			db.setTransactionSuccessful();
			if (PushConfigs.isDebug) {
				LogUtil.d(LOGTAG, "onCreate() database Success!");
			}
		} catch (Exception e) {
			LogUtil.e(LOGTAG, e.toString());
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a rising version rebuilds; both tables are dropped first so onCreate can create
		// them again.
		if (newVersion - oldVersion > 0) {
			db.execSQL("DROP TABLE IF EXISTS " + SQLMode.TABLE_APP_NAME);
			db.execSQL("DROP TABLE IF EXISTS "
					+ SQLMode.TABLE_CALLBACK_NAME);
			onCreate(db);
		}
	}

}
