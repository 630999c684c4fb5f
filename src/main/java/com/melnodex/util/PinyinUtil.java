/*
 * Gives the pinyin of a Chinese character, for sorting names by their latin spelling
 * (StringUtils.compareStrings). Other characters come back as themselves.
 */
package com.melnodex.util;

import android.icu.text.Transliterator;

public class PinyinUtil {
	private static Transliterator transliterator;

	private static synchronized Transliterator getTransliterator() {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return transliterator;
	}

	/**
	 * 汉字返回不带声调的小写拼音, 如 '中' 得到 "zhong"; 其他字符原样返回.
	 */
	public static String toPinyin(char c) {
		String s = String.valueOf(c);
		if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
			return s;
		}
		try {
			String pinyin = getTransliterator().transliterate(s).trim();
			return pinyin.length() == 0 ? s : pinyin;
		} catch (RuntimeException e) {
			return s;
		}
	}
}
