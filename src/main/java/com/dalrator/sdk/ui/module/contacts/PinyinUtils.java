package com.dalrator.sdk.ui.module.contacts;

import com.dalrator.sdk.tools.HanziToPinyin;

import java.util.Locale;

/**
 * Spells a name in pinyin, for sorting and grouping contacts by letter: "张三" gives "zhangsan",
 * "Tom 李" gives "Tomli". Characters without a known reading are kept as they are.
 */
public class PinyinUtils {

	public static String getPingYin(String name) {
		StringBuilder result = new StringBuilder();
		for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(name)) {
			// Locale.ENGLISH keeps case mapping free of locale rules such as the Turkish dotless
			// i.
			result.append(token.type == HanziToPinyin.Token.PINYIN ? token.target
					.toLowerCase(Locale.ENGLISH) : token.target);
		}
		return result.toString();
	}
}
