/*
 * Looks up contact names through the contacts provider's phone lookup; one instance per process,
 * held on the application context.
 */
package com.ellaza.meldeza.launcher.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Finds a contact's display name by phone number.
 */
public class ContactUser {
	private static ContactUser instance;
	private Context mContext;

	private ContactUser(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ContactUser getInstance(Context context) {
		if (instance == null) {
			instance = new ContactUser(context);
		}
		return instance;
	}

	/**
	 * Tries the number as received, then the number without +86; null when neither is a contact.
	 */
	public String FindContactNameByNumber(String number, String numberWithout86) {
		String name = findName(number);
		if (name == null && numberWithout86 != null) {
			name = findName(numberWithout86);
		}
		return name;
	}

	private String findName(String number) {
		// A null or empty number returns null without a query.
		if (number == null || number.length() == 0) {
			return null;
		}
		Cursor cursor = null;
		try {
			// The number is URI-encoded and appended to the filter URI, so the provider does its
			// own phone-number matching; only the first row's display name is used.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = mContext.getContentResolver().query(uri,
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
