/*
 * Reads and writes int and long values in one shared preferences file opened in multi-process
 * mode. Each method uses the context it is given, or the static one from setContext when given
 * null. setContext must therefore run before any call that passes null.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaren.wallpaper.kernel.AppLog;

public class PreferenceUtil {
	private static Context context = null;
	private static final String logTag = "g0";
	
	public static int getInt2(Context ct, String key, int value)
	{
		if (ct == null)
		{
			ct = context;
		}
		SharedPreferences pref = ct.getSharedPreferences("wallpaper.soldaren.com", 
				Context.MODE_MULTI_PROCESS);
		return pref.getInt(key, value);
	}
	
	public static long getLong2(Context ct, String key, long value)
	{
		if (ct == null)
		{
			ct = context;
		}
		SharedPreferences pref = ct.getSharedPreferences("wallpaper.soldaren.com", 
				Context.MODE_MULTI_PROCESS);
		return pref.getLong(key, value);
	}
	
	public static boolean putInt(Context ct, String key, int value)
	{
		if (ct == null)
		{
			ct = context;
		}
		SharedPreferences pref = ct.getSharedPreferences("wallpaper.soldaren.com", 
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		// Writes synchronously with commit and returns whether the write succeeded.
		return edit.commit();
	}
	
	public static boolean putLong(Context ct, String key, long value)
	{
		if (ct == null)
		{
			ct = context;
		}
		SharedPreferences pref = ct.getSharedPreferences("wallpaper.soldaren.com", 
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		return edit.commit();
	}
		
	public static void setContext(Context ct)
	{
		// ct must not be null, because toString is called on it before it is stored.
		AppLog.logDebug(logTag, "setContext, ct = " + ct.toString());
		context = ct;
	}
}
