/*
 * String helpers for emptiness tests, joining, URL encoding, script-tag removal, numeric version
 * comparison and ordering of mixed Latin and Chinese text. compareStrings puts nulls and empty
 * strings first and then walks both strings with compareChars. compareChars compares non-letters
 * through their pinyin, and a shorter common prefix sorts first.
 */
package com.melnodex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	/**
	 * Returns "" for null or empty input and the url unchanged when it contains "?"; otherwise "?"
	 * is added, e.g. "a/b" gives "a/b?".
	 */
	public static String buildQueryPrefix(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		if (url.contains("?")) {
			return url;
		}
		return url + "?";
	}

	private static int compareChars(char c1, char c2) {
		if (isLetter(c1) && isLetter(c2)) {
			// Compares case-insensitively first; equal letters then differ by code, so "A" sorts
			// before "a".
			int diff = Character.toLowerCase(c1) - Character.toLowerCase(c2);
			if (diff == 0) {
				return c1 - c2;
			}
			return diff;
		} else if (isLetter(c1)) {
			String c2Pinyin = PinyinUtil.toPinyin(c2);
			char c2FirstPinyin = c2Pinyin.charAt(0);
			// When a letter matches the first letter of the other character's pinyin, the letter
			// sorts after it (returns 1). A character whose pinyin does not start with a letter
			// sorts after any letter.
			if (isLetter(c2FirstPinyin)) {
				int diff = Character.toLowerCase(c1)
						- Character.toLowerCase(c2FirstPinyin);
				if (diff == 0) {
					return 1;
				}
				return diff;
			} else {
				return -1;
			}
		} else if (isLetter(c2)) {
			String c1Pinyin = PinyinUtil.toPinyin(c1);
			char c1FirstPinyin = c1Pinyin.charAt(0);
			// Mirrors the branch above with the roles swapped, so the signs are reversed.
			if (isLetter(c1FirstPinyin)) {
				int diff = Character.toLowerCase(c1FirstPinyin)
						- Character.toLowerCase(c2);
				if (diff == 0) {
					return -1;
				}
				return diff;
			} else {
				return 1;
			}
		} else {
			// Both characters are non-letters: their pinyin strings are compared position by
			// position with the same letter rules, then by length.
			int ret = 0;
			String c1Pinyin = PinyinUtil.toPinyin(c1);
			String c2Pinyin = PinyinUtil.toPinyin(c2);
			
			int len = Math.min(c1Pinyin.length(),c2Pinyin.length());
			for(int i=0;i<len;i++){
				char cc1 = c1Pinyin.charAt(i);
				char cc2 = c2Pinyin.charAt(i);
				if (isLetter(cc1)&&isLetter(cc2)) {
					ret = Character.toLowerCase(cc1)- Character.toLowerCase(cc2);
					if (ret == 0) {
						ret =  cc1 - cc2;
					}
				} else if (isLetter(cc1)) {
					ret = -1;
				} else if (isLetter(cc2)) {
					ret = 1;
				} else {
					ret = cc1 - cc2;
				}
				
				if(ret!=0){
					break;
				}
			}
			
			if(ret==0){
				ret = c1Pinyin.length()-c2Pinyin.length();
			}
			
			return ret;
		}
	}

	/**
	 * Compares dotted version strings part by part by the leading digits of each part; a missing
	 * or digitless part counts as 0. Returns a negative number, 0 or a positive number.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns 1; "2.0"
		// against "2" returns 0 because the missing part counts as 0.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long va = i < pa.length ? versionPart(pa[i]) : 0;
			long vb = i < pb.length ? versionPart(pb[i]) : 0;
			if (va != vb) return va < vb ? -1 : 1;
		}
		return 0;
	}

	private static long versionPart(String s) {
		// Keeps only the leading digits, so "3beta" gives 3 and "rc1" gives 0.
		String digits = s.trim().replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	public static int compareStrings(String s1, String s2) {

		if (s1 == null && s2 == null) {
			return 0;
		}
		if (s1 == null) {
			return -1;
		}
		if (s2 == null) {
			return 1;
		}

		if (s1.equals(s2)) {
			return 0;
		}

		if (s1.length() == 0) {
			return -1;
		}
		if (s2.length() == 0) {
			return 1;
		}
		return compareSegments(s1, s2);
	}

	/**
	 * When the shared prefix ties, length decides, so "ab" sorts before "abc".
	 */
	private static int compareSegments(String s1, String s2) {
		int i = 0;
		int ret = 0;
		int count = Math.min(s1.length(), s2.length());
		while (i < count) {
			ret = compareChars(s1.charAt(i), s2.charAt(i));
			if (ret != 0) {
				break;
			}
			i++;
		}
		if (ret == 0) {
			ret = s1.length() - s2.length();
		}
		return ret;
	}

	public static boolean isEmpty(String value) {
		if (null == value || "".equals(value)) {
			return true;
		}
		return false;
	}
	
	/**
	 * null, 空串或只有空白字符时为 true.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmptyOrNull(String value){
		// Also treats the literal text "null" as empty.
		if (null == value || "".equals(value) || "null".equals(value)) {
			return true;
		}
		return false;
	}

	public static String join(Object[] array, String split) {
		// Returns null, not "", for a null or empty array; each element's toString is used.
		if ((array == null) || (array.length == 0)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i].toString());
			if (i < array.length - 1) {
				sb.append(split);
			}
		}
		return sb.toString();
	}

	/**
	 * 去除html抓取页面中的script脚本
	 */
	public static String removeScriptTag(String html){
		String newStr = html;
		try {
			if (!isEmpty(html)) {
				StringBuilder sb = new StringBuilder(html);
				// Each pass removes from "<script" through the first "</script>" after it (9
				// characters, hence end+9), e.g. "a<script>x</script>b" becomes "ab". An unclosed
				// tag stops the loop and is left in place.
				int start = sb.indexOf("<script");
				int end   = start == -1 ? -1 : sb.indexOf("</script>", start);
				while (-1 != start && -1 != end) {
					sb.delete(start, end+9);
					start = sb.indexOf("<script");
					end   = start == -1 ? -1 : sb.indexOf("</script>", start);
				}
				newStr = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newStr;
	}

	public static String urlEncode(String str)
	{
	    try {
	    	// Any failure, including a null str, yields "".
	    	return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		
		return "";
	}

	/**
	 * Only ASCII A–Z and a–z count; accented and CJK letters do not.
	 */
	public static boolean isLetter(int c) {
		if (c >= 'A' && c <= 'Z') {
			return true;
		} else if (c >= 'a' && c <= 'z') {
			return true;
		} else {
			return false;
		}
	}
}
