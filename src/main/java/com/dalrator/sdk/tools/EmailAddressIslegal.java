package com.dalrator.sdk.tools;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: a local part, "@", and a domain with at least one dot.
 */
public class EmailAddressIslegal {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** False for null; surrounding spaces are not trimmed, so " a@b.cn" is rejected. */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL.matcher(email).matches();
	}
}
