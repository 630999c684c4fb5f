/*
 * Loads the url_encode native library once when the class initializes, records whether it loaded,
 * and exposes its Encrypt method.
 */
package com.melnodex.util;

import app.util.log.Logger;

public class NativeDES {
	private static String TAG = "NativeDES";
	private static boolean loaded = false;

	static {
		loaded = NativeLoader.loadLibrary("url_encode");
		Logger.debug(TAG, "load url_encode lib, res:" + loaded);
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public native String Encrypt(String encryptText);
}
