/*
 * Closes any Closeable quietly: null is skipped, and an IOException is printed but never rethrown.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/**
	 * 关闭流，忽略null和关闭时的异常
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
