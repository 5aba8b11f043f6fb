/*
 * Holds build-time switches, log tags and a library name as constants. Because they are static
 * final primitives and strings, Java inlines them where they are used, so any class reading them
 * must be recompiled after a change.
 */
package com.ellaza.mapdal;

/*
 *  编译配置选项的设置
 */
public final class JNaviCoreConfig {
	static public final String DEFAULT_TAG = "[Mapbar]";
	static public final String STATISTIC_TAG = "[Time]";

	static public final boolean RECORD_GPS = false;
	static public final boolean RECORD_WGET = false;


	// 是否启动debug模式
	static public final boolean DEBUG = false;

	// 是否统计耗时
	static public final boolean STATISTIC_TIME = false;

	static public final boolean NEED_AUTH = false;

	static public final boolean NO_AUTH = false;

	/**
	 * Only the values are defined in this class; their effects depend entirely on the code that
	 * reads them.
	 */
	static public final boolean SELECT_HOST = true;

	static public final boolean USE_OLD_SYNCHRONIZE_POLICY = true;

	static public final boolean USE_NEW_WGET_POLICY = false;

	static public final boolean USE_IMEI_ONLY = false;

	static public final boolean USE_SDCARDS_ID = false;

	static public final boolean USE_AUTH_DECRYPT = false;

	static public final boolean AOCOS_ANDROID = false;

	// 语音库名称
	static public final String LIBRARY = "mapbar_tts";
}
