/*
 * Counts the rows in the message table through MessageDbHelper. Any failure, including calling
 * this before MessageDbHelper.init, returns 0, and the cursor is always closed.
 */
package com.meldeza.android.welink.muapi;

import android.database.Cursor;

public final class MessageCounter {

	/** Rows in the message table (named groups so far), 0 when the table cannot be read. */
	public static int getMessageCount() {
		Cursor c = null;
		try {
			c = MessageDbHelper.getInstance().rawQuery("select count(*) from [message]");
			// count(*) returns exactly one row, so an empty table gives 0 from getInt rather than
			// an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
