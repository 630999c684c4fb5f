/*
 * Reads and writes string, int and long values in one private SharedPreferences file. The
 * SharedPreferences and a single Editor are cached in static fields on first use. A null context
 * falls back to the one stored by setAppContext, so setAppContext must run before any null-context
 * call, or the first access throws. Every write except putString passes the shared Editor to
 * commitEditor, which applies asynchronously on API 9 and later.
 */
package com.melnodex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceUtil {

	/**
	 * Built from the first context seen and reused by every put method for the rest of the
	 * process; the cached prefs works the same way.
	 */
	private static SharedPreferences.Editor editor = null;
	private static SharedPreferences prefs = null;
	private static Context appContext = null;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static String getString(Context context, String key) {
		return getStringOrDefault(context, key, null);
	}

	public static String getStringOrDefault(Context context, String key,
			String defaultv) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE);
		}
		return prefs.getString(key, defaultv);
	}

	/**
	 * The only write that commits synchronously, so its return value reflects whether the disk
	 * write succeeded.
	 */
	public static boolean putString(Context context, String key, String value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}
		editor.putString(key, value);
		return editor.commit();
	}
	
	public static boolean putStringAndApply(Context context, String key, String value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}
		editor.putString(key, value);
		return commitEditor(editor);
	}

	public static int getInt(Context context, String key, int defaultv) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE);
		}
		return prefs.getInt(key, defaultv);
	}

	public static boolean putInt(Context context, String key, int value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}
		editor.putInt(key, value);
		return commitEditor(editor);
	}

	public static long getLong(Context context, String key, long defaultv) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE);
		}
		return prefs.getLong(key, defaultv);
	}

	public static boolean putLong(Context context, String key, long value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(
					"cailing.melnodex.com",
					Context.MODE_PRIVATE).edit();
		}
		editor.putLong(key, value);
		return commitEditor(editor);
	}
	
	/**
	 * apply() returns nothing and writes in the background, so this reports true whatever the
	 * eventual outcome. Below API 9, the result of commit() is returned instead.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean commitEditor(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
			return true;
		} else {
			return editor.commit();
		}
	}
}
