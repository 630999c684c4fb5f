/*
 * A lazy singleton that holds a WallpaperManager, a settable context and a WallpaperSetHandler
 * built with this instance. AppUtil.setAppContext must run before the first getInstance, because
 * the constructor takes the manager from AppUtil's context.
 */
package com.soldaren.wallpaper.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Handler;

public class WallpaperHelper {
	String path = null;
	Context context = null;
	WallpaperManager wallpaperManager = null;
	Handler handler = new WallpaperSetHandler(this);

	private static WallpaperHelper instance = null;

	private WallpaperHelper() {
		wallpaperManager = WallpaperManager.getInstance(AppUtil.getAppContext());
	}

	public static WallpaperHelper getInstance() {
		if (null == instance) {
			instance = new WallpaperHelper();
		}
		
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
