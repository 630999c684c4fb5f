/*
 * Reads and writes int, long and string values in one private SharedPreferences file. The first
 * getter call caches the SharedPreferences and the first setter call caches one Editor. Each is
 * taken from the passed context or, when that is null, from the context stored by setAppContext.
 * Every write goes through commitEditor.
 */
package com.melnodex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsUtil {

	private static Context appContext;

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	public static int getInt(Context context, String key, int defValue) {
		// If context is null and setAppContext was never called, the first call fails because
		// appcontext is null. Once preferences is cached, the context is no longer used.
		Context appcontext = (context == null) ? appContext : context;

		if (preferences == null) {
			preferences = appcontext.getSharedPreferences(
					"cailing.melnodex.com", Context.MODE_PRIVATE);
		}

		return preferences.getInt(key, defValue);

	}

	public static long getLong(Context context, String key, long defValue) {
		Context appcontext = (context == null) ? appContext : context;

		if (preferences == null) {
			preferences = appcontext.getSharedPreferences(
					"cailing.melnodex.com", Context.MODE_PRIVATE);
		}

		return preferences.getLong(key, defValue);

	}

	public static String getString(Context context, String key) {

		return getStringWithDefault(context, key, null);
	}

	public static String getStringWithDefault(Context context, String key,
			String defValue) {
		Context appcontext = (context == null) ? appContext : context;

		if (preferences == null) {
			preferences = appcontext.getSharedPreferences(
					"cailing.melnodex.com", Context.MODE_PRIVATE);
		}

		return preferences.getString(key, defValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		Context appcontext = (context == null) ? appContext : context;

		if (editor == null) {
			editor = appcontext.getSharedPreferences("cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}

		editor.putInt(key, value);

		return commitEditor(editor);
	}

	public static boolean putLong(Context context, String key, long value) {
		Context appcontext = (context == null) ? appContext : context;

		if (editor == null) {
			editor = appcontext.getSharedPreferences("cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}

		editor.putLong(key, value);

		return commitEditor(editor);
	}

	public static boolean putString(Context context, String key, String value) {
		Context appcontext = (context == null) ? appContext : context;

		if (editor == null) {
			editor = appcontext.getSharedPreferences("cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}

		editor.putString(key, value);

		return commitEditor(editor);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean commitEditor(SharedPreferences.Editor editor_) {
		// From API 9, apply writes asynchronously and true is returned without knowing the
		// outcome; older versions block on commit and return its result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor_.apply();
			return true;
		} else
			return editor_.commit();
	}

	/**
	 * Fallback for calls that pass a null context; it must be set before such a call if nothing is
	 * cached yet.
	 */
	public static void setAppContext(Context context) {
		appContext = context;
	}
}
