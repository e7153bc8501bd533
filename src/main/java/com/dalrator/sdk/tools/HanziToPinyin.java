/*
 * Splits text into typed tokens and gives each common Chinese character its reading through a
 * table lookup. The single instance returned by getInstance keeps no state of its own. get walks
 * the input once and builds runs in one StringBuilder, which addToken empties after each token.
 * For a character of 256 or above, get calls getPinyin, which encodes it in GB2312 and
 * binary-searches GB2312_CODES, then returns the entry of PINYINS at the same index.
 */
package com.dalrator.sdk.tools;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Turns Chinese characters into Hanyu Pinyin (upper case, no tones, "V" for the u with umlaut).
 * The 3755 common characters of GB2312 (level 1, codes 0xB0A1 to 0xD7F9) are ordered there by
 * their reading, so the reading of such a character is the one whose first character has the
 * largest GB2312 code not above it. Other characters are left as they are (UNKNOWN).
 * GB2312_CODES holds the code of the first character of each reading, PINYINS the reading; both
 * were taken from the per-character readings of the "pinyin" dictionary (MIT License), laid onto
 * the GB2312 order.
 */
public class HanziToPinyin {

	/** A run of input: LATIN text below U+0100, one PINYIN character, or UNKNOWN text. */
	public static class Token {
		/**
		 * The three token kinds; get also uses them as the kind of the run being built in its
		 * buffer.
		 */
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		/** LATIN, PINYIN or UNKNOWN. */
		public int type;
		/** The reading of a PINYIN token, e.g. "ZHANG"; the text itself for the other types. */
		public String target;

		/**
		 * Package-private, so tokens are only built by this class and others in its package.
		 */
		Token(int type, String target) {
			this.type = type;
			this.target = target;
		}
	}

	/**
	 * Bounds of the range getPinyin accepts; FIRST_LEVEL1_CODE equals the first entry of
	 * GB2312_CODES, so any code that passes the range check finds at least index 0 in the search.
	 */
	private static final int FIRST_LEVEL1_CODE = 0xB0A1;
	private static final int LAST_LEVEL1_CODE = 0xD7F9;

	/**
	 * Must stay sorted ascending and index-aligned with PINYINS: entry i is the lowest code read
	 * as PINYINS[i], and the binary search relies on the order.
	 */
	private static final int[] GB2312_CODES = {
			0xB0A1, 0xB0A3, 0xB0B0, 0xB0B9, 0xB0BC, 0xB0C5, 0xB0D7, 0xB0DF,
			0xB0EE, 0xB0FA, 0xB1AD, 0xB1BC, 0xB1C0, 0xB1C6, 0xB1DE, 0xB1EA,
			0xB1EE, 0xB1F2, 0xB1F8, 0xB2A3, 0xB2B6, 0xB2C1, 0xB2C2, 0xB2CD,
			0xB2D4, 0xB2D9, 0xB2DE, 0xB2E3, 0xB2E5, 0xB2F0, 0xB2F3, 0xB2FD,
			0xB3AC, 0xB3B5, 0xB3BB, 0xB3C5, 0xB3D4, 0xB3E4, 0xB3E9, 0xB3F5,
			0xB4A7, 0xB4A8, 0xB4AF, 0xB4B5, 0xB4BA, 0xB4C1, 0xB4C3, 0xB4CF,
			0xB4D5, 0xB4D6, 0xB4DA, 0xB4DD, 0xB4E5, 0xB4E8, 0xB4EE, 0xB4F4,
			0xB5A2, 0xB5B1, 0xB5B6, 0xB5C2, 0xB5C5, 0xB5CC, 0xB5DF, 0xB5EF,
			0xB5F8, 0xB6A1, 0xB6AA, 0xB6AB, 0xB6B5, 0xB6BD, 0xB6CB, 0xB6D1,
			0xB6D5, 0xB6DE, 0xB6EA, 0xB6F7, 0xB6F8, 0xB7A2, 0xB7AA, 0xB7BB,
			0xB7C6, 0xB7D2, 0xB7E1, 0xB7F0, 0xB7F1, 0xB7F2, 0xB8C1, 0xB8C3,
			0xB8C9, 0xB8D4, 0xB8DD, 0xB8E7, 0xB8F8, 0xB8F9, 0xB8FB, 0xB9A4,
			0xB9B3, 0xB9BC, 0xB9CE, 0xB9D4, 0xB9D7, 0xB9E2, 0xB9E5, 0xB9F5,
			0xB9F8, 0xB9FE, 0xBAA1, 0xBAA8, 0xBABB, 0xBABE, 0xBAC7, 0xBAD9,
			0xBADB, 0xBADF, 0xBAE4, 0xBAED, 0xBAF4, 0xBBA8, 0xBBB1, 0xBBB6,
			0xBBC4, 0xBBD2, 0xBBE7, 0xBBED, 0xBBF7, 0xBCCE, 0xBCDF, 0xBDA9,
			0xBDB6, 0xBDD2, 0xBDED, 0xBEA3, 0xBEBC, 0xBEBE, 0xBECF, 0xBEE8,
			0xBEEF, 0xBEF9, 0xBFA6, 0xBFAA, 0xBFAF, 0xBFB5, 0xBFBC, 0xBFC0,
			0xBFCF, 0xBFD3, 0xBFD5, 0xBFD9, 0xBFDD, 0xBFE4, 0xBFE9, 0xBFED,
			0xBFEF, 0xBFF7, 0xC0A4, 0xC0A8, 0xC0AC, 0xC0B3, 0xC0B6, 0xC0C5,
			0xC0CC, 0xC0D5, 0xC0D7, 0xC0E2, 0xC0E5, 0xC1A9, 0xC1AA, 0xC1B8,
			0xC1C3, 0xC1D0, 0xC1D5, 0xC1E1, 0xC1EF, 0xC1FA, 0xC2A5, 0xC2AB,
			0xC2BF, 0xC2CD, 0xC2D3, 0xC2D5, 0xC2DC, 0xC2E8, 0xC2F1, 0xC2F7,
			0xC3A2, 0xC3A8, 0xC3B4, 0xC3B5, 0xC3C5, 0xC3C8, 0xC3D0, 0xC3DE,
			0xC3E7, 0xC3EF, 0xC3F1, 0xC3F7, 0xC3FD, 0xC3FE, 0xC4B1, 0xC4B4,
			0xC4C3, 0xC4CA, 0xC4CF, 0xC4D2, 0xC4D3, 0xC4D8, 0xC4D9, 0xC4DB,
			0xC4DC, 0xC4DD, 0xC4E8, 0xC4EF, 0xC4F1, 0xC4F3, 0xC4FA, 0xC4FB,
			0xC5A3, 0xC5A7, 0xC5AB, 0xC5AE, 0xC5AF, 0xC5B0, 0xC5B2, 0xC5B6,
			0xC5B7, 0xC5BE, 0xC5C4, 0xC5CA, 0xC5D2, 0xC5D7, 0xC5DE, 0xC5E7,
			0xC5E9, 0xC5F7, 0xC6AA, 0xC6AE, 0xC6B2, 0xC6B4, 0xC6B9, 0xC6C2,
			0xC6CA, 0xC6CB, 0xC6DA, 0xC6FE, 0xC7A3, 0xC7B9, 0xC7C1, 0xC7D0,
			0xC7D5, 0xC7E0, 0xC7ED, 0xC7EF, 0xC7F7, 0xC8A6, 0xC8B1, 0xC8B9,
			0xC8BB, 0xC8BF, 0xC8C4, 0xC8C7, 0xC8C9, 0xC8D3, 0xC8D5, 0xC8D6,
			0xC8E0, 0xC8E3, 0xC8ED, 0xC8EF, 0xC8F2, 0xC8F4, 0xC8F6, 0xC8F9,
			0xC8FD, 0xC9A3, 0xC9A6, 0xC9AA, 0xC9AD, 0xC9AE, 0xC9AF, 0xC9B8,
			0xC9BA, 0xC9CA, 0xC9D2, 0xC9DD, 0xC9E9, 0xC9F9, 0xCAA6, 0xCAD5,
			0xCADF, 0xCBA2, 0xCBA4, 0xCBA8, 0xCBAA, 0xCBAD, 0xCBB1, 0xCBB5,
			0xCBB9, 0xCBC9, 0xCBD1, 0xCBD5, 0xCBE1, 0xCBE4, 0xCBEF, 0xCBF2,
			0xCBFA, 0xCCA5, 0xCCAE, 0xCCC0, 0xCCCD, 0xCCD8, 0xCCD9, 0xCCDD,
			0xCCEC, 0xCCF4, 0xCCF9, 0xCCFC, 0xCDA8, 0xCDB5, 0xCDB9, 0xCDC4,
			0xCDC6, 0xCDCC, 0xCDCF, 0xCDDA, 0xCDE1, 0xCDE3, 0xCDF4, 0xCDFE,
			0xCEC1, 0xCECB, 0xCECE, 0xCED7, 0xCEF4, 0xCFB9, 0xCFC6, 0xCFE0,
			0xCFF4, 0xD0A8, 0xD0BD, 0xD0C7, 0xD0D6, 0xD0DD, 0xD0E6, 0xD0F9,
			0xD1A5, 0xD1AB, 0xD1B9, 0xD1C9, 0xD1EA, 0xD1FB, 0xD2AC, 0xD2BB,
			0xD2F0, 0xD3A2, 0xD3B4, 0xD3B5, 0xD3C4, 0xD3D8, 0xD4A7, 0xD4BB,
			0xD4C5, 0xD4D1, 0xD4D4, 0xD4DB, 0xD4DF, 0xD4E2, 0xD4F0, 0xD4F4,
			0xD4F5, 0xD4F6, 0xD4FA, 0xD5AA, 0xD5B0, 0xD5C1, 0xD5D0, 0xD5DA,
			0xD5E4, 0xD5F4, 0xD6A5, 0xD6D0, 0xD6DB, 0xD6E9, 0xD7A5, 0xD7A7,
			0xD7A8, 0xD7AE, 0xD7B5, 0xD7BB, 0xD7BD, 0xD7C8, 0xD7D7, 0xD7DE,
			0xD7E2, 0xD7EA, 0xD7EC, 0xD7F0, 0xD7F2,
	};

	/**
	 * Entry i is the reading for codes from GB2312_CODES[i] up to just below GB2312_CODES[i + 1];
	 * inserting or removing an entry here without the matching code shifts every later reading.
	 */
	private static final String[] PINYINS = {
			"A", "AI", "AN", "ANG", "AO", "BA", "BAI", "BAN", "BANG", "BAO",
			"BEI", "BEN", "BENG", "BI", "BIAN", "BIAO", "BIE", "BIN", "BING", "BO",
			"BU", "CA", "CAI", "CAN", "CANG", "CAO", "CE", "CENG", "CHA", "CHAI",
			"CHAN", "CHANG", "CHAO", "CHE", "CHEN", "CHENG", "CHI", "CHONG", "CHOU", "CHU",
			"CHUAI", "CHUAN", "CHUANG", "CHUI", "CHUN", "CHUO", "CI", "CONG", "COU", "CU",
			"CUAN", "CUI", "CUN", "CUO", "DA", "DAI", "DAN", "DANG", "DAO", "DE",
			"DENG", "DI", "DIAN", "DIAO", "DIE", "DING", "DIU", "DONG", "DOU", "DU",
			"DUAN", "DUI", "DUN", "DUO", "E", "EN", "ER", "FA", "FAN", "FANG",
			"FEI", "FEN", "FENG", "FO", "FOU", "FU", "GA", "GAI", "GAN", "GANG",
			"GAO", "GE", "GEI", "GEN", "GENG", "GONG", "GOU", "GU", "GUA", "GUAI",
			"GUAN", "GUANG", "GUI", "GUN", "GUO", "HA", "HAI", "HAN", "HANG", "HAO",
			"HE", "HEI", "HEN", "HENG", "HONG", "HOU", "HU", "HUA", "HUAI", "HUAN",
			"HUANG", "HUI", "HUN", "HUO", "JI", "JIA", "JIAN", "JIANG", "JIAO", "JIE",
			"JIN", "JING", "JIONG", "JIU", "JU", "JUAN", "JUE", "JUN", "KA", "KAI",
			"KAN", "KANG", "KAO", "KE", "KEN", "KENG", "KONG", "KOU", "KU", "KUA",
			"KUAI", "KUAN", "KUANG", "KUI", "KUN", "KUO", "LA", "LAI", "LAN", "LANG",
			"LAO", "LE", "LEI", "LENG", "LI", "LIA", "LIAN", "LIANG", "LIAO", "LIE",
			"LIN", "LING", "LIU", "LONG", "LOU", "LU", "LV", "LUAN", "LVE", "LUN",
			"LUO", "MA", "MAI", "MAN", "MANG", "MAO", "ME", "MEI", "MEN", "MENG",
			"MI", "MIAN", "MIAO", "MIE", "MIN", "MING", "MIU", "MO", "MOU", "MU",
			"NA", "NAI", "NAN", "NANG", "NAO", "NE", "NEI", "NEN", "NENG", "NI",
			"NIAN", "NIANG", "NIAO", "NIE", "NIN", "NING", "NIU", "NONG", "NU", "NV",
			"NUAN", "NVE", "NUO", "O", "OU", "PA", "PAI", "PAN", "PANG", "PAO",
			"PEI", "PEN", "PENG", "PI", "PIAN", "PIAO", "PIE", "PIN", "PING", "PO",
			"POU", "PU", "QI", "QIA", "QIAN", "QIANG", "QIAO", "QIE", "QIN", "QING",
			"QIONG", "QIU", "QU", "QUAN", "QUE", "QUN", "RAN", "RANG", "RAO", "RE",
			"REN", "RENG", "RI", "RONG", "ROU", "RU", "RUAN", "RUI", "RUN", "RUO",
			"SA", "SAI", "SAN", "SANG", "SAO", "SE", "SEN", "SENG", "SHA", "SHAI",
			"SHAN", "SHANG", "SHAO", "SHE", "SHEN", "SHENG", "SHI", "SHOU", "SHU", "SHUA",
			"SHUAI", "SHUAN", "SHUANG", "SHUI", "SHUN", "SHUO", "SI", "SONG", "SOU", "SU",
			"SUAN", "SUI", "SUN", "SUO", "TA", "TAI", "TAN", "TANG", "TAO", "TE",
			"TENG", "TI", "TIAN", "TIAO", "TIE", "TING", "TONG", "TOU", "TU", "TUAN",
			"TUI", "TUN", "TUO", "WA", "WAI", "WAN", "WANG", "WEI", "WEN", "WENG",
			"WO", "WU", "XI", "XIA", "XIAN", "XIANG", "XIAO", "XIE", "XIN", "XING",
			"XIONG", "XIU", "XU", "XUAN", "XUE", "XUN", "YA", "YAN", "YANG", "YAO",
			"YE", "YI", "YIN", "YING", "YO", "YONG", "YOU", "YU", "YUAN", "YUE",
			"YUN", "ZA", "ZAI", "ZAN", "ZANG", "ZAO", "ZE", "ZEI", "ZEN", "ZENG",
			"ZHA", "ZHAI", "ZHAN", "ZHANG", "ZHAO", "ZHE", "ZHEN", "ZHENG", "ZHI", "ZHONG",
			"ZHOU", "ZHU", "ZHUA", "ZHUAI", "ZHUAN", "ZHUANG", "ZHUI", "ZHUN", "ZHUO", "ZI",
			"ZONG", "ZOU", "ZU", "ZUAN", "ZUI", "ZUN", "ZUO",
	};

	/**
	 * Created lazily on the first getInstance call and never replaced.
	 */
	private static HanziToPinyin sInstance;

	private HanziToPinyin() {
	}

	/**
	 * Synchronized so two first callers cannot each create an instance; later calls just return
	 * the stored one.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/**
	 * Splits input into tokens: each common Chinese character becomes its own PINYIN token,
	 * consecutive Latin characters one LATIN token, other characters UNKNOWN tokens; spaces only
	 * separate. "长沙 ab" gives CHANG, SHA, ab. Empty for empty input.
	 */
	public ArrayList<Token> get(final String input) {
		// A new list on every call, so callers may keep or change it freely.
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (TextUtils.isEmpty(input)) {
			return tokens;
		}
		final int inputLength = input.length();
		final StringBuilder sb = new StringBuilder();
		// The kind of the text in sb; only meaningful while sb is not empty, and a space leaves it
		// unchanged.
		int tokenType = Token.LATIN;
		for (int i = 0; i < inputLength; i++) {
			final char character = input.charAt(i);
			// A space ends the current run but adds no token itself, so "ab cd" gives two LATIN
			// tokens "ab" and "cd".
			if (character == ' ') {
				if (sb.length() > 0) {
					addToken(sb, tokens, tokenType);
				}
			} else if (character < 256) {
				// Only a run of another kind is flushed here; consecutive Latin characters keep
				// appending to the same run.
				if (tokenType != Token.LATIN && sb.length() > 0) {
					addToken(sb, tokens, tokenType);
				}
				tokenType = Token.LATIN;
				sb.append(character);
			} else {
				// Characters outside the GB2312 level 1 range get null here and fall into the
				// UNKNOWN branch.
				String pinyin = getPinyin(character);
				if (pinyin != null) {
					// The pending LATIN or UNKNOWN run is flushed first so the tokens stay in
					// input order.
					if (sb.length() > 0) {
						addToken(sb, tokens, tokenType);
					}
					// Each Chinese character gets its own token and never enters sb, so sb is
					// empty afterwards.
					tokens.add(new Token(Token.PINYIN, pinyin));
					tokenType = Token.PINYIN;
				} else {
					// Consecutive unreadable characters are joined into one UNKNOWN token, like
					// Latin runs.
					if (tokenType != Token.UNKNOWN && sb.length() > 0) {
						addToken(sb, tokens, tokenType);
					}
					tokenType = Token.UNKNOWN;
					sb.append(character);
				}
			}
		}
		// The input's last run has no following character to end it, so it is flushed here.
		if (sb.length() > 0) {
			addToken(sb, tokens, tokenType);
		}
		return tokens;
	}

	private static void addToken(final StringBuilder sb, final ArrayList<Token> tokens,
			final int tokenType) {
		// setLength(0) afterwards lets the same buffer collect the next run.
		tokens.add(new Token(tokenType, sb.toString()));
		sb.setLength(0);
	}

	/** The reading of a GB2312 level 1 character, null for any other character. */
	private static String getPinyin(char character) {
		byte[] bytes;
		try {
			// A character that GB2312 cannot encode does not come back as two bytes and is
			// rejected below.
			bytes = String.valueOf(character).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			// Without a GB2312 charset on the device no character can be looked up, so all are
			// treated as unknown.
			return null;
		}
		if (bytes.length != 2) {
			return null;
		}
		// The & 0xFF undoes Java's signed bytes: byte 0xB0 is -80 as a byte, and masking turns it
		// back into 176 before the shift.
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		if (code < FIRST_LEVEL1_CODE || code > LAST_LEVEL1_CODE) {
			return null;
		}
		// The last reading whose first code is not above code.
		int begin = 0;
		// Searches for the largest index whose code is not above code; begin always holds such an
		// index.
		int end = GB2312_CODES.length - 1;
		while (begin < end) {
			// Rounding mid up keeps the loop moving: with begin 0 and end 1, mid is 1 and either
			// begin becomes 1 or end becomes 0, and the loop ends; rounding down would give mid 0
			// and loop forever.
			int mid = (begin + end + 1) / 2;
			if (GB2312_CODES[mid] <= code) {
				begin = mid;
			} else {
				// GB2312_CODES[mid] is above code, so no index from mid on can be the answer.
				end = mid - 1;
			}
		}
		// The loop ends with begin equal to end, the index of the reading whose range holds code.
		return PINYINS[begin];
	}
}
