/*
 * Screen metrics of the device the rooms run on (width in pixels, density), read once from the
 * KShareApplication context when the single instance is made, and the mm:ss text of a
 * millisecond duration for the song and player clocks.
 */
package cn.symetix.aichang.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;

import java.util.Locale;

public class UIUtil {
	private static UIUtil instance = null;

	private int mScreenWidth;
	private double mDensity;

	private UIUtil() {
		DisplayMetrics dm;
		try {
			dm = KShareApplication.getInstance().getApp().getResources().getDisplayMetrics();
		} catch (ACException e) {
			// 未初始化时退回系统资源的屏幕参数
			dm = Resources.getSystem().getDisplayMetrics();
		}
		mScreenWidth = dm.widthPixels;
		mDensity = dm.density;
	}

	public static synchronized UIUtil getInstance() {
		if (instance == null) {
			instance = new UIUtil();
		}
		return instance;
	}

	/** 屏幕宽度（像素） */
	public int getmScreenWidth() {
		return mScreenWidth;
	}

	/** 屏幕密度，dp 乘以它得到像素 */
	public double getDensity() {
		return mDensity;
	}

	/** 毫秒 -> "分:秒"，例如 65000 -> "01:05"；负数按0算 */
	public String toTime(long time) {
		if (time < 0) {
			time = 0;
		}
		long seconds = time / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
