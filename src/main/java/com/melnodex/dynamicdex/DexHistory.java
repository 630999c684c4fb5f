/*
 * Keeps a static map from version strings to short descriptions, filled once when the class loads;
 * getDes returns a version's entry or an empty string for unknown versions, and showHistory
 * renders the whole map.
 */
package com.melnodex.dynamicdex;

import java.util.HashMap;

public class DexHistory {
	public static HashMap<String, String> mHistory = new HashMap<String, String>();
	static {
		mHistory.put("0.0.7", "加入今日头条");
		mHistory.put("0.0.8", "");
		mHistory.put("0.0.9", "");
		mHistory.put("0.1.0", "取消今日头条");
		mHistory.put("0.1.1", "");
	}

	public static String getDes(String version) {
		if (mHistory.containsKey(version)) {
			return mHistory.get(version);
		} else {
			return "";
		}
	}

	public static String showHistory() {
		return mHistory.toString();
	}
}
