package com.evrovan.valdatra.framework.message;

/**
 * Character classes used to clean message bodies before keyword matching.
 */
public class StringUtil {
	public enum CharType {
		/** ASCII digit */
		NUM,
		/** ASCII letter */
		LETTER,
		/** CJK unified ideograph */
		CHINESE,
		/** hiragana or katakana */
		JAPANESE,
		/** a letter or digit of any other script (e.g. Greek, Cyrillic, Hangul) */
		SPECIAL,
		/** punctuation, symbols, spaces and full-width ASCII forms */
		OTHER
	}

	public static CharType checkType(char c) {
		if (c >= '0' && c <= '9') {
			return CharType.NUM;
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return CharType.LETTER;
		}
		if (c >= 0x4E00 && c <= 0x9FA5) {
			return CharType.CHINESE;
		}
		if (c >= 0x3040 && c <= 0x30FF) {
			return CharType.JAPANESE;
		}
		// Full-width ASCII forms are left to the callers, which fold them to half width.
		if (c > 0xFF00 && c < 0xFF5F) {
			return CharType.OTHER;
		}
		if (Character.isLetterOrDigit(c)) {
			return CharType.SPECIAL;
		}
		return CharType.OTHER;
	}
}
