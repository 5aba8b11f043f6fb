/*
 * Holds the table names, column names, schema version, database path and CREATE statements used by
 * AppSQLiteHelper and PushAppDao. Both tables have the same columns: an autoincrement _id,
 * deviceId, apiKey and packageName (each unique and required), versionCode, and the required ints
 * status and changed.
 */
package com.ellaza.pushservice.mapbarpush.db;

public class SQLMode {
	public static String SQL_CREATE_RECEIVED_TABLE = "";
	/**
	 * Raising DB_VERSION below triggers AppSQLiteHelper.onUpgrade, which drops both tables and
	 * rebuilds them empty.
	 */
	public static final String TABLE_APP_NAME = "AppInfo";
	public static final String TABLE_CALLBACK_NAME = "MessageCallback";
	/**数据库版本号**/
	public static final int DB_VERSION = 2;
	/**
	 * These values are both the column names in the CREATE statements and the ContentValues keys
	 * in PushAppDao, so a change here changes the schema and every query.
	 */
	public static final String DEVICE_ID = "deviceId";
	public static final String PACKAGE_NAME = "packageName";
	public static final String APIKEY = "apiKey";
	public static final String VERSION_CODE = "versionCode";
	public static final String STATUS = "status";
	/**
	 * 1 means the row has changes not yet reported, 0 means it has been reported.
	 */
	public static final String CHANGED = "changed";
	/**
	 * This is an absolute path, so the database file is opened at this location rather than in the
	 * app's private database directory.
	 */
	public static String DB_NAME = "/mnt/sdcard/mapbar/wedrivemessage.db";
	
	// 创建AppInfo表
	public static final String SQL_CREATE_APP_TABLE = "CREATE TABLE AppInfo" + "(" + "_id"
			+ " integer PRIMARY KEY AUTOINCREMENT," + DEVICE_ID
			+ " varchar(255)," + APIKEY
			+ " varchar(255)" + " NOT NULL UNIQUE," + PACKAGE_NAME 
			+ " varchar(255)" + " NOT NULL UNIQUE," + VERSION_CODE
			+ " varchar(255)," + STATUS
			+ " int NOT NULL," + CHANGED
			+ " int NOT NULL" + ");";
	// 创建MessageCallback表
	public static final String SQL_CREATE_CALLBACK_TABLE = "CREATE TABLE MessageCallback" + "(" + "_id"
			+ " integer PRIMARY KEY AUTOINCREMENT," + DEVICE_ID
			+ " varchar(255)," + APIKEY
			+ " varchar(255)" + " NOT NULL UNIQUE," + PACKAGE_NAME 
			+ " varchar(255)" + " NOT NULL UNIQUE," + VERSION_CODE
			+ " varchar(255)," + STATUS
			+ " int NOT NULL," + CHANGED
			+ " int NOT NULL" + ");";
}
