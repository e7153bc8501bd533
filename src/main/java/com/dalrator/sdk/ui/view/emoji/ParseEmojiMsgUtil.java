package com.dalrator.sdk.ui.view.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dalrator.sdk.engine.ResourceIndex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Between the faces shown on screen and the message text: getExpressionString shows the
 * "[e]code[/e]" tokens of a message as faces (the app's "emoji_code" drawable when it has one,
 * the emoji character otherwise); convertToMsg turns the faces picked into an input box
 * (SelectFaceHelper) back into emoji characters for sending.
 */
public class ParseEmojiMsgUtil {

	/**
	 * Non-greedy, so "[e]a[/e][e]b[/e]" gives two tokens, not one; tags match in any case.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[e\\](.*?)\\[/e\\]",
			Pattern.CASE_INSENSITIVE);

	/**
	 * @param code hex code points joined by "_", e.g. "1f604" or "1f1e8_1f1f3"
	 * @return the characters, or null when code is not such a code
	 */
	private static String toUnicode(String code) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String part : code.split("_")) {
				sb.appendCodePoint(Integer.parseInt(part, 16));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return sb.toString();
	}

	public static SpannableString getExpressionString(Context context, String str) {
		if (str == null)
			return new SpannableString("");
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		Matcher matcher = TOKEN.matcher(str);
		int last = 0;
		while (matcher.find()) {
			ssb.append(str, last, matcher.start());
			// Lower-cased so the drawable name and the characters come out the same whatever case
			// the tag uses.
			String code = matcher.group(1).toLowerCase();
			String chars = toUnicode(code);
			// A resId of 0 is taken to mean there is no such drawable.
			int resId = ResourceIndex.getResourceId("R.drawable.emoji_" + code);
			if (resId != 0) {
				int start = ssb.length();
				// The face stands on "[code]" text, the form convertToMsg turns back into
				// characters.
				ssb.append("[").append(code).append("]");
				ssb.setSpan(new ImageSpan(context, resId), start, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (chars != null) {
				ssb.append(chars);
			} else {
				// A token that is neither a drawable nor valid hex is kept as written.
				ssb.append(matcher.group());
			}
			last = matcher.end();
		}
		ssb.append(str, last, str.length());
		return new SpannableString(ssb);
	}

	/**
	 * @return the text with each picked face ("[code]" under an ImageSpan) made its emoji
	 *         characters
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			String source = span.getSource();
			if (source == null || !source.startsWith("[") || !source.endsWith("]"))
				continue;
			String chars = toUnicode(source.substring(1, source.length() - 1));
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			// Positions are read before removal, because getSpanStart gives -1 once the span is
			// removed.
			ssb.removeSpan(span);
			if (chars != null && start >= 0 && end >= start)
				ssb.replace(start, end, chars);
		}
		ssb.clearSpans();
		return ssb.toString();
	}
}
