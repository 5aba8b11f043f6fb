/*
 * Static string helpers with no shared state: a digit check, an equality test that treats null as
 * unequal, a split that drops separators before the first content, a colon field reader and a
 * null-to-empty guard. split hands all its work to splitKeepingEmpty, which walks the string once
 * and cuts a piece at every separator it counts.
 */
package cn.zenrevik.autosdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	private static Controller instance = null;

	/**
	 * Returns true if every character is a digit; a leading '-' is allowed.
	 */
	public static boolean isInteger(String str) {
		if (!TextUtils.isEmpty(str)) {
			int j = str.length();

			// The scan runs from right to left, and reaching index -1 means every character
			// passed. "-" alone and "-12" return true, "1-2" fails, and null or empty returns
			// false.
			do {
				if (--j < 0) {
					return true;
				}
			} while (Character.isDigit(str.charAt(j))
					|| (j == 0 && str.charAt(j) == '-'));
		}
		return false;
	}

	/**
	 * Two nulls count as not equal here.
	 */
	public static boolean isEqual(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return false;
		}
		return str1.equals(str2);
	}

	public static String[] split(String str, char separator) {
		// keepEmpty is always false here, so ",," has no content and yields a zero-length array.
		return splitKeepingEmpty(str, separator, false);
	}

	/**
	 * Separators before the first content are dropped, but later empty pieces are kept. For
	 * example, ",a,,b" gives ["a", "", "b"] and "a," gives ["a", ""]. A null input returns null
	 * and an empty input returns a zero-length array.
	 */
	private static String[] splitKeepingEmpty(String str,
			char separator, boolean keepEmpty) {
		String[] parts = null;
		if (str == null) {
			return parts;
		}

		int length = str.length();
		if (length != 0) {

			List<String> result = new ArrayList<String>();
			boolean hasContent = false;
			// lastMatch is read only in the tail test and only matters when keepEmpty is true.
			boolean lastMatch = false;
			int index = 0;
			int start = 0;
			while (index < length) {
				if (str.charAt(index) == separator) {
					// hasContent never goes back to false, so once a non-separator is seen every
					// later separator closes a piece, even an empty one.
					if (hasContent || keepEmpty) {
						result.add(str.substring(start, index));
						lastMatch = true;
					}
					start = index + 1;
					index = start;
					continue;
				}
				hasContent = true;
				index++;
				lastMatch = false;
			}

			// With keepEmpty false the tail is added whenever content was seen, so "a," adds the
			// empty substring(2, 2) as its last piece.
			if ((hasContent) || ((keepEmpty) && (lastMatch))) {
				result.add(str.substring(start, index));
			}

			parts = result.toArray(new String[result.size()]);

		} else {

			parts = new String[0];
		}

		return parts;

	}

	/**
	 * This returns the text after the colon only when the split gives exactly two parts, so
	 * "a:b:c" gives "". String.split drops trailing empty parts, so "a:" also gives "". A null
	 * input throws NullPointerException.
	 */
	public static String getSecondField(String strIn) {

		String[] parts = strIn.split(":");
		if (parts.length == 2)
			return parts[1];
		return "";
	}

	/**
	 * @param source
	 *            source string
	 * @return the source, or an empty string if it is null
	 */
	public static String nullToEmpty(String source) {
		return source == null ? "" : source;
	}

}
