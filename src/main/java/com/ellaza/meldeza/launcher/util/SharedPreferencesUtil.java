/*
 * Wraps one private preferences file. Strings are read and written directly, and objects go
 * through Java serialisation and Base64 text under the same keys.
 */
package com.ellaza.meldeza.launcher.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The launcher's settings, kept in one preferences file. Objects are stored Java-serialised and
 * Base64-encoded, so a stored list of beans comes back with its types.
 */
public class SharedPreferencesUtil {
	private static final String NAME = "launcher_setting";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String read(String key, String def) {
		return sp.getString(key, def);
	}

	public void save(String key, String value) {
		// commit writes synchronously, so the value is on disk when save returns.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Decodes the object stored under key, or the default text when nothing is stored; returns
	 * null when that text holds no object (so "" and null both give null).
	 */
	public Object readObject(String key, String def) {
		String str = sp.getString(key, def);
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.DEFAULT)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			// A corrupt string, or a class that no longer matches its serialised form, ends up
			// here and reads as null.
			e.printStackTrace();
			return null;
		}
	}

	public void saveObject(String key, Object value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The value and everything it holds must be Serializable; otherwise the exception is
			// printed and nothing is saved.
			oos.writeObject(value);
			oos.close();
			// Goes through save, so read on an object key returns the Base64 text.
			save(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
