/*
 * Key-value settings of the live rooms, kept in SharedPreferences. The plain load/save forms use
 * the app-private file "aichang_pref". The Writeable forms use "aichang_pref_shared", opened with
 * MODE_MULTI_PROCESS so that a value written in one process (the rooms may run in their own
 * "aichangliveroom" process) is read fresh in another; they hold what was measured about the
 * device (room video support, video delay). Every save is committed before it returns.
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String PREF_NAME = "aichang_pref";
	private static final String PREF_NAME_WRITEABLE = "aichang_pref_shared";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	@SuppressWarnings("deprecation")
	private static SharedPreferences writeablePrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME_WRITEABLE, Context.MODE_MULTI_PROCESS);
	}

	public static boolean loadPrefBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static String loadPrefString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void savePrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void savePrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean loadPrefBooleanWriteable(Context context, String key, boolean defaultValue) {
		return writeablePrefs(context).getBoolean(key, defaultValue);
	}

	public static long loadPrefLongWriteable(Context context, String key, long defaultValue) {
		return writeablePrefs(context).getLong(key, defaultValue);
	}

	public static void savePrefBooleanWriteable(Context context, String key, boolean value) {
		writeablePrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void savePrefLongWriteable(Context context, String key, long value) {
		writeablePrefs(context).edit().putLong(key, value).commit();
	}
}
