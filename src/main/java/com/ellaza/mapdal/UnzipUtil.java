/*
 * Extracts one zip entry and flattens it into destDir; a failure to extract or to rename becomes
 * an IOException.
 */
package com.ellaza.mapdal;

import java.io.File;
import java.io.IOException;

import com.meldeza.android.welink.control.CommonUtils;

final class UnzipUtil {

	/**
	 * 将zip中的一个条目解压为destDir下同名(不含路径)的文件，条目不存在时抛出IOException。
	 */
	static void extractFile(String zipPath, String entryName, String destDir)
			throws IOException {
		File entryFile = new File(destDir, entryName);
		// Example: entry a/b.dat extracted into /d is expected at /d/a/b.dat, then renamed to
		// /d/b.dat.
		if (!CommonUtils.extractZipEntry(new File(zipPath), destDir, entryName)
				|| !entryFile.renameTo(new File(destDir, entryFile.getName()))) {
			throw new IOException("cannot extract " + entryName + " from " + zipPath);
		}
	}
}
