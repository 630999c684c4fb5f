/*
 * Static helpers that read and write int and long values in one shared-preferences file opened in
 * multi-process mode. Every method accepts a null context and then falls back to the context
 * stored by setContext, so setContext must have run before any such call, or the lookup runs on a
 * null context.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaren.wallpaper.kernel.DDLog;

public class PrefUtils
{
	private static final String TAG = PrefUtils.class.getSimpleName();

	private static final String SHARE_PREFS_NAME = "wallpaper.soldaren.com";

	private static Context appContext = null;

	/**
	 * 获得存放在本地的int变量数值
	 * @param key       本地存放的键值
	 * @param defValue  当本地没有指定的项时返回的数值
	 * @return          获得的存放在本地的数值
	 */
	public static int getInt2(Context context, String key, int defValue)
	{
		int value;

		if (context == null)
		{
			context = appContext;
		}

		SharedPreferences prfs = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		// Returns defValue when the key is absent, e.g. getInt2(null, "k", 5) gives 5 on a fresh
		// file.
		value = prfs.getInt(key, defValue);

		return value;
	}

	/**
	 * 获得存放在本地的long变量数值
	 * @param key       本地存放的键值
	 * @param defValue  当本地没有指定的项时返回的数值
	 * @return          获得的存放在本地的数值
	 */
	public static long getLong2(Context context, String key, long defValue)
	{
		long value;

		if (context == null)
		{
			context = appContext;
		}

		SharedPreferences prfs = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		value = prfs.getLong(key, defValue);
		return value;
	}

	/**
	 * Stores the fallback context; ct must be non-null because it is logged through toString.
	 */
	public static void setContext(Context ct)
	{
		DDLog.info(TAG, "setContext, ct = " + ct.toString());
		appContext = ct;
	}

	/**
	 * 将int变量数值存放到本地
	 * @param key   需要存放的键值
	 * @param value 需要存放的数值
	 * @return      存放是否成功
	 */
	public static boolean putInt(Context context, String key, int value)
	{
		if (context == null)
		{
			context = appContext;
		}

		SharedPreferences pref = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns whether the values were saved; putLong returns
		// the same kind of result.
		return editor.commit();
	}

	/**
	 * 将long变量数值存放到本地
	 * @param key   需要存放的键值
	 * @param value 需要存放的数值
	 * @return      存放是否成功
	 */
	public static boolean putLong(Context context, String key, long value)
	{
		if (context == null)
		{
			context = appContext;
		}

		SharedPreferences pref = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
}
