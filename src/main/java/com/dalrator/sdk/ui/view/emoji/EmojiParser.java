package com.dalrator.sdk.ui.view.emoji;

import android.content.Context;

/**
 * Turns the emoji characters of a message into "[e]code[/e]" tokens (code in hex, e.g.
 * "[e]1f604[/e]"; a flag's two letters as "1f1e8_1f1f3"), the form ParseEmojiMsgUtil shows as
 * faces.
 */
public class EmojiParser {

	private static EmojiParser instance;

	private EmojiParser() {
	}

	/**
	 * Made once, on first use; synchronized so two threads cannot each make an instance.
	 */
	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null)
			instance = new EmojiParser();
		return instance;
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF);
	}

	private static boolean isRegionalIndicator(int codePoint) {
		return codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF;
	}

	/**
	 * @return the text with each emoji replaced by its token; other text is left as it is
	 */
	public String parseEmoji(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			// Steps by the code point's char count, so a surrogate pair is read as one character.
			i += Character.charCount(cp);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
				continue;
			}
			// Lowercase hex with no padding, e.g. 0x2600 gives "2600".
			String code = Integer.toHexString(cp);
			// Two regional indicators in a row form one flag token; a lone one gets a token of its
			// own.
			if (isRegionalIndicator(cp) && i < text.length()
					&& isRegionalIndicator(text.codePointAt(i))) {
				int second = text.codePointAt(i);
				i += Character.charCount(second);
				code = code + "_" + Integer.toHexString(second);
			}
			// the variation selector after an emoji belongs to it
			if (i < text.length() && text.charAt(i) == '\uFE0F')
				i++;
			sb.append("[e]").append(code).append("[/e]");
		}
		return sb.toString();
	}
}
