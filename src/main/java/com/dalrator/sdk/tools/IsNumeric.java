package com.dalrator.sdk.tools;

/**
 * Tells whether a string is made of decimal digits only.
 */
public class IsNumeric {

	/** False for null and for the empty string; "0123" is true, "12a" and "-1" are false. */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII digits count. Full-width and other Unicode digits fail, and there is no
			// length limit.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
