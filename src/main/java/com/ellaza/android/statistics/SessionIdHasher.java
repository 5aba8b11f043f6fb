/*
 * Delegates to LogConverter.md5, giving the same lowercase hex digest of the UTF-8 text.
 */
package com.ellaza.android.statistics;

/**
 * 生成 sessionID 的哈希
 */
public final class SessionIdHasher {
	public static String hash(String text) {
		return LogConverter.md5(text);
	}
}
