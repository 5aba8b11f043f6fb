/*
 * Static-only holder with a single init entry point that takes a context.
 */
package com.ellaza.android.statistics;

import android.content.Context;

/**
 * SDK 的设置；除 manifest 的 meta-data（由调用者读取）外没有别的设置
 */
public final class StatConfig {
	public static void init(Context context) {
	}
}
