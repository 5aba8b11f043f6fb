/*
 * Keeps byte arrays as files in one directory, each named by the MD5 of its string key, with one
 * shared cache object per absolute directory path. saveData creates the directory if needed and
 * overwrites the key's file, and loadData reads that file back whole. Both are synchronized on the
 * cache object, so reads and writes through one instance never interleave. Failures are printed;
 * on load they return null, and on save they are otherwise ignored.
 */
package com.ellaza.android.net.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Response bodies stored as files in one directory, one file per key (the key holds the expiry
 * stamp, so an expired entry is simply never asked for again).
 */
public class HttpDataCache {

	/**
	 * Keyed by absolute path, so two File objects for the same directory share one cache object
	 * and therefore one lock.
	 */
	private static HashMap<String, HttpDataCache> instances = new HashMap<String, HttpDataCache>();

	private final File dir;

	private HttpDataCache(File dir) {
		this.dir = dir;
	}

	public static synchronized HttpDataCache getInstance(File dir) {
		HttpDataCache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new HttpDataCache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	/**
	 * @return the stored bytes, or null when nothing is stored under key
	 */
	public synchronized Object loadData(String key) {
		File file = fileOf(key);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public synchronized void saveData(String key, byte[] data) {
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(fileOf(key));
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	private File fileOf(String key) {
		StringBuilder sb = new StringBuilder();
		try {
			// Hashing gives a fixed 32-character hex name whatever characters the key holds. If
			// MD5 or UTF-8 is unavailable, the key's hashCode is used instead, and it may be
			// negative.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					key.getBytes("UTF-8"));
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			sb.append(key.hashCode());
		}
		return new File(dir, sb.toString());
	}
}
