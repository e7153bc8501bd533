package com.dalrator.sdk.tools;

import java.util.regex.Pattern;

/**
 * Checks a mainland China mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
 */
public class CheckPhoneNO {

	/**
	 * Compiled once and shared; Pattern is immutable, and each call gets its own Matcher.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** False for null; "13800138000" passes, "+8613800138000" and "12345678901" do not. */
	public static boolean usingPatternRegex(String phone) {
		if (phone == null) {
			return false;
		}
		return MOBILE.matcher(phone).matches();
	}
}
