/*
 * Holds the database name and version, table and column names, and the CREATE TABLE statements
 * that build the app's SQLite schema, plus the on-device database paths. The wechattable statement
 * defines the columns that PushMessageDao reads and writes by literal name, so a column renamed
 * here has to be renamed there too.
 */
package com.ellaza.meldeza.launcher.provider;

public class SQLMode {

  public static final String DB_NAME = "navinfo.db";
  public static final int DB_VERSION = 1;
  public static final String TABLE_APP_NAME = "AppInfo";
  public static final String TABLE_CALLBACK_NAME = "MessageCallback";
  
  /**
   * 违章查询城市表
   */
  public static final String TABLE_PECCANCY_CITY_NAME = "peccancy_city";//代表车辆违章城市表
  public static final String PECCANCY_CITYNAME = "cityname";//城市名称
  public static final String PECCANCY_CITYCODE = "citycode";//城市编码
  public static final String PECCANCY_ABBR = "abbr";//车牌简写
  public static final String PECCANCY_ENGINE = "engine";//是否支持车架
  public static final String PECCANCY_ENGINENO = "engineno";//车架号
  public static final String PECCANCY_ISCLASS = "isclass";//是否支持发动机编号
  public static final String PECCANCY_CLASSNO = "classno";
  public static final String PECCANCY_STATUS = "status";
  public static final String PECCANCY_PROVINCE = "province";//违章城市所属省份

  public static final String DEVICE_ID = "deviceId";
  public static final String APIKEY = "apiKey";
  public static final String PACKAGE_NAME = "packageName";
  public static final String VERSION_CODE = "versionCode";
  /**
   * Has the same text as PECCANCY_STATUS, so either constant names the status column of its own
   * table.
   */
  public static final String STATUS = "status";
  public static final String CHANGED = "changed";

  /**
   * Column types follow SQLite affinity rules. "LONG" matches none of the INT, CHAR, CLOB, TEXT,
   * BLOB, REAL, FLOA or DOUB patterns, so time gets NUMERIC affinity, which still stores whole
   * numbers as integers. The _id autoincrement key gives the insertion order that the DAO's "_id
   * desc" sorts rely on.
   */
  public static String SQL_CREATE_RECEIVED_TABLE = "CREATE TABLE wechattable("
      + "_id integer PRIMARY KEY AUTOINCREMENT," + "messageId varchar(255)," + "messageType int,"
      + "apiKey varchar(255)," + "title TEXT," + "icon  TEXT," + "content TEXT,"
      + "customContent TEXT," + "appMessageId varchar(255)," + "assistField varchar(255),"
      + "time LONG," + "count INT,"+"source INT"+");";

  /**
   * apiKey and packageName are each NOT NULL UNIQUE, so SQLite rejects a row that repeats either
   * value or leaves one out.
   */
  public static final String SQL_CREATE_APP_TABLE = "CREATE TABLE " + TABLE_APP_NAME + "("
      + "_id integer PRIMARY KEY AUTOINCREMENT," + DEVICE_ID + " varchar(255)," + APIKEY
      + " varchar(255) NOT NULL UNIQUE," + PACKAGE_NAME + " varchar(255) NOT NULL UNIQUE,"
      + VERSION_CODE + " varchar(255)," + STATUS + " int NOT NULL," + CHANGED + " int NOT NULL"
      + ");";

  /**
   * Same columns and constraints as the app table, under a different table name.
   */
  public static final String SQL_CREATE_CALLBACK_TABLE = "CREATE TABLE " + TABLE_CALLBACK_NAME
      + "(" + "_id integer PRIMARY KEY AUTOINCREMENT," + DEVICE_ID + " varchar(255)," + APIKEY
      + " varchar(255) NOT NULL UNIQUE," + PACKAGE_NAME + " varchar(255) NOT NULL UNIQUE,"
      + VERSION_CODE + " varchar(255)," + STATUS + " int NOT NULL," + CHANGED + " int NOT NULL"
      + ");";

  /**
   * Every column is an unconstrained varchar, so flags such as engine, isclass and status are
   * stored as text.
   */
  public static final String SQL_CREATE_PECCANCY_CITY_TABLE = "CREATE TABLE "+ TABLE_PECCANCY_CITY_NAME
	+ "("	+ "_id integer PRIMARY KEY AUTOINCREMENT," 
	+ PECCANCY_CITYNAME+ " varchar(255)," 
	+ PECCANCY_CITYCODE + " varchar(255)," 
		+ PECCANCY_ABBR+ " varchar(255) ," 
		+ PECCANCY_ENGINE + " varchar(255)," 
		+ PECCANCY_ENGINENO+ " varchar(255) ," 
		+ PECCANCY_ISCLASS + " varchar(255) ," 
		+ PECCANCY_CLASSNO + " varchar(255) ," 
		+ PECCANCY_STATUS + " varchar(255) ," 
		+ PECCANCY_PROVINCE + " varchar(255)"+ ");";
  /**
   * Ends with a slash so a file name can be appended directly; FILEDIR_PATH is the same directory
   * without it.
   */
  public static final String DATABASE_PATH = "/data/data/com.meldeza.welink.gw.launcher/databases/";
  public static final String FILEDIR_PATH = "/data/data/com.meldeza.welink.gw.launcher/databases";
}
