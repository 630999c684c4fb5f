/*
 * Reads an int from text that may be missing or malformed, such as an XML attribute or an online
 * config value, with a default in that case. Also signs the China Telecom API requests
 * (chinatelecom.HttpUtils names the signer here).
 */
package com.melnodex.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IntParser {

	// 电信接口签名密钥
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * Returns the decimal value of the trimmed text, or def when the text is null, empty or not a
	 * number: parseInt("25", 0) is 25, parseInt("", 200) and parseInt("x", 200) are 200.
	 */
	public static int parseInt(String text, int def) {
		if (text == null) {
			return def;
		}
		text = text.trim();
		if (text.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * HMAC-SHA1 of the UTF-8 text under SIGN_KEY, Base64-encoded; the value of the auth-signature
	 * header (auth-signature-method HmacSHA1). Returns "" when the digest cannot be made.
	 */
	public static String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SIGN_KEY.getBytes("UTF-8"), "HmacSHA1"));
			byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
			return new String(Base64.encode(digest, digest.length, null));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
