/*
 * Two static lookup tables filled once when the class loads. Callers look a code up with get,
 * which returns null for any code not put here, so every lookup needs a null check.
 */
package com.ellaza.meldeza.launcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Names for the weather service's codes: weather phenomena (0 to 58) and wind directions (1 to 10).
 */
public class Configs {
	/**
	 * Public and mutable, so any caller can change the shared table for everyone.
	 */
	public static Map<Integer, String> weatherMap = new HashMap<Integer, String>();
	public static Map<Integer, String> windDirection = new HashMap<Integer, String>();

	static {
		weatherMap.put(0, "晴");
		weatherMap.put(1, "多云");
		weatherMap.put(2, "阴");
		weatherMap.put(3, "阵雨");
		weatherMap.put(4, "雷阵雨");
		weatherMap.put(5, "雷阵雨伴有冰雹");
		weatherMap.put(6, "雨夹雪");
		weatherMap.put(7, "小雨");
		weatherMap.put(8, "中雨");
		weatherMap.put(9, "大雨");
		weatherMap.put(10, "暴雨");
		weatherMap.put(11, "大暴雨");
		weatherMap.put(12, "特大暴雨");
		weatherMap.put(13, "阵雪");
		weatherMap.put(14, "小雪");
		weatherMap.put(15, "中雪");
		weatherMap.put(16, "大雪");
		weatherMap.put(17, "暴雪");
		weatherMap.put(18, "雾");
		weatherMap.put(19, "冻雨");
		weatherMap.put(20, "沙尘暴");
		weatherMap.put(21, "小到中雨");
		weatherMap.put(22, "中到大雨");
		weatherMap.put(23, "大到暴雨");
		weatherMap.put(24, "暴雨到大暴雨");
		weatherMap.put(25, "大暴雨到特大暴雨");
		weatherMap.put(26, "小到中雪");
		weatherMap.put(27, "中到大雪");
		weatherMap.put(28, "大到暴雪");
		weatherMap.put(29, "浮尘");
		weatherMap.put(30, "扬沙");
		weatherMap.put(31, "强沙尘暴");
		weatherMap.put(32, "浓雾");
		// Codes jump from 32 to 49 and from 49 to 53, so 33 to 48 and 50 to 52 have no entry.
		weatherMap.put(49, "强浓雾");
		weatherMap.put(53, "霾");
		weatherMap.put(54, "中度霾");
		weatherMap.put(55, "重度霾");
		weatherMap.put(56, "严重霾");
		weatherMap.put(57, "大雾");
		weatherMap.put(58, "特强浓雾");
		// Wind codes start at 1; 0 and anything above 10 return null.
		windDirection.put(1, "东北风");
		windDirection.put(2, "东风");
		windDirection.put(3, "东南风");
		windDirection.put(4, "南风");
		windDirection.put(5, "西南风");
		windDirection.put(6, "西风");
		windDirection.put(7, "西北风");
		windDirection.put(8, "北风");
		windDirection.put(9, "旋转风");
		windDirection.put(10, "无持续风向");
	}
}
