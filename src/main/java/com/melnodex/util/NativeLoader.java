/*
 * Loads the app's native libraries (url_encode, opencore_aac, mad, mp3lame). It tries the system
 * library path first, then the app's own lib directory (DirManager dir 5). A library that cannot be
 * loaded is reported as false instead of throwing, so each caller can fall back: NativeDES sends
 * the plain query, the players use the system MediaPlayer.
 */
package com.melnodex.util;

import java.io.File;

import app.util.log.Logger;

public class NativeLoader {
	private static final String TAG = "NativeLoader";

	public static boolean loadLibrary(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			System.loadLibrary(name);
			return true;
		} catch (UnsatisfiedLinkError e) {
			Logger.debug(TAG, "loadLibrary failed: " + name);
		} catch (SecurityException e) {
			Logger.debug(TAG, "loadLibrary denied: " + name);
		}

		// 再尝试应用自己的 lib 目录
		try {
			String libDir = DirManager.getDir(5);
			if (libDir != null && libDir.length() > 0) {
				File file = new File(libDir, "lib" + name + ".so");
				if (file.exists()) {
					System.load(file.getAbsolutePath());
					return true;
				}
			}
		} catch (UnsatisfiedLinkError e) {
			Logger.error(TAG, "load from lib dir failed: " + name);
		} catch (Exception e) {
			Logger.error(TAG, "load from lib dir failed: " + name);
		}
		return false;
	}
}
