/*
 * Holds the display's short side, long side and density in static fields. They are filled once,
 * either from a Context's window service or from an Activity's window manager. Both init methods
 * do nothing while shortSide is nonzero, and a failed read leaves the fields at zero so a later
 * call tries again.
 */
package com.melnodex.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.util.log.Logger;

import com.melnodex.cailing.RingDDApp;

/**
 * 用于获取屏幕的宽，高，密度等屏幕信息
 */
public final class ScreenInfo {
	public static int shortSide, longSide; // 屏幕宽度与高度
	public static float density;

	/**
	 * Initializes lazily with the application context the first time it is called.
	 */
	public static int getShortSide() {
		if (shortSide == 0)
			initScreenInfo(RingDDApp.getContext());
		return shortSide;
	}

	/**
	 * 小屏: 屏幕短边不超过 480 像素.
	 */
	public static boolean isSmallScreen() {
		int side = getShortSide();
		// A side of 0 means the metrics could not be read, and that is not counted as a small
		// screen.
		return side > 0 && side <= 480;
	}

	public static void initScreenInfo(Context context) {
		// 初始屏幕宽度/高度
		if (shortSide == 0) {
			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				// Min and max make the result independent of orientation: 1080x1920 and 1920x1080
				// both give a short side of 1080 and a long side of 1920.
				shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
				longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
				density = displayMetrics.density;
				Logger.debug("DENSITY", "initScreenInfo--"+density);
				Logger.debug("DeviceInfo", "DENSITY:" + density + " WIDTH:" + ScreenInfo.shortSide + " HEIGHT:" + ScreenInfo.longSide);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the Context variant, but reads through the Activity's window manager; a null
	 * activity is ignored.
	 */
	public static void initScreenInfo(Activity activity) {
		try {
			if (activity == null)
				return;
			if (shortSide == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				shortSide = Math.min(dm.widthPixels, dm.heightPixels);
				longSide = Math.max(dm.widthPixels, dm.heightPixels);
				density = dm.density;
				Logger.debug("DENSITY", "initScreenInfo--"+density);
				Logger.debug("DeviceInfo", "DENSITY:" + density + " WIDTH:" + ScreenInfo.shortSide + " HEIGHT:" + ScreenInfo.longSide);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
