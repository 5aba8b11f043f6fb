/*
 * Converts text one char at a time. A fixed override table is tried first, then pinyin4j; chars
 * with no reading are copied unchanged, so mixed text such as "A1" passes through as it is.
 */
package com.ellaza.meldeza.launcher.util;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese text to lower-case pinyin without tones or spaces ("北京" gives "beijing"); other
 * characters are kept.
 */
public class CharacterParser {
	/** Readings that city names use where the table lists another reading first. */
	private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();
	static {
		// An override applies to every occurrence of the char, wherever it appears in the text.
		PLACE_READINGS.put('重', "chong");
		PLACE_READINGS.put('厦', "xia");
		PLACE_READINGS.put('长', "chang");
		PLACE_READINGS.put('都', "du");
		PLACE_READINGS.put('蚌', "beng");
	}
	private static CharacterParser instance;
	/**
	 * Set in the constructor to lowercase, no tone marks and "v" for ü, so "女" becomes "nv".
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		if (chs == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] py = null;
			if (PLACE_READINGS.containsKey(c)) {
				sb.append(PLACE_READINGS.get(c));
				continue;
			}
			try {
				// A char with several readings returns them all, and only the first is kept.
				// Non-Chinese chars give null, and a format exception also gives null, so both
				// fall back to the char itself.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				py = null;
			}
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
