package com.dalrator.sdk.ui.module.contacts;

import java.io.UnsupportedEncodingException;

/**
 * Spells a name by the pinyin initials of its Chinese characters, for sorting and grouping
 * contacts by letter: "张三" gives "zs", "Tom 李" gives "Tom l".
 */
public class PinyinUtils {
	/**
	 * GB2312 zone-position codes (zone * 100 + position) of the first level-1 character of each
	 * initial; level-1 characters are ordered by pinyin, so a code falls in its initial's range.
	 */
	private static final int[] secPosValues = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] firstLetters = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * Each Chinese character becomes its lower-case pinyin initial; other characters (latin
	 * letters, digits, and the rare characters outside GB2312 level 1) are kept as they are.
	 */
	public static String getPingYin(String name) {
		if (name == null)
			return "";
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			result.append(c < 128 ? c : getInitial(c));
		}
		return result.toString();
	}

	private static char getInitial(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (bytes.length != 2)
			return c;
		int secPos = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < firstLetters.length; i++) {
			if (secPos >= secPosValues[i] && secPos < secPosValues[i + 1])
				return firstLetters[i];
		}
		return c;
	}
}
