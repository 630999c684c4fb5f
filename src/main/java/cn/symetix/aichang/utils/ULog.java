/*
 * Wraps android.util.Log so that nearly all output depends on the static debug flag, which is off
 * by default.
 */
package cn.symetix.aichang.utils;

import android.util.Log;

public class ULog {
	
	public static boolean showdebug = false;
	public static boolean debug = false;
	
	public static void ds(String TAG, String msg)
	{
		if( debug )
		{
			// Logs at error level, followed by the caller's stack trace, which comes from a
			// Throwable created here.
			Log.e(TAG, msg);
			Throwable ex = new Throwable();
			Log.e(TAG, Log.getStackTraceString(ex));
		}
	}
	
	public static void d(String TAG, String msg)
	{
		if( debug )
		{
			// Debug messages are written at error level.
			Log.e(TAG, msg);

			processLog(TAG, msg);
		}
	}
	
	public static void e(String TAG, String msg)
	{
		if( debug )
		{
			Log.e(TAG, msg);

			processLog(TAG, msg);
		}
	}
	
	public static void e(String TAG, String msg, Throwable tr)
	{
		// Unlike the other methods, this overload logs even when debug is false.
		Log.e(TAG, msg, tr);
	}
	
	public static void i(String TAG, String msg)
	{
		if( debug )
		{
			Log.i(TAG, msg);
			
			processLog(TAG, msg);
		}
	}
	
	public static void d(String TAG, String msg, Throwable tr)
	{
		if( debug )
		{
			Log.d(TAG, msg, tr);

			processLog(TAG, msg);
		}
	}
	
	public static void processLog(String TAG, String msg)
	{
	}
	
}
