/*
 * Sets up process-wide state when the application starts: onCreate runs init, which hands the
 * context to several utility classes, configures the shared image loader, loads a placeholder
 * drawable and derives grid sizes from the screen. The results live in public static fields that
 * other code reads, so they hold their zero or null defaults until init has run.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FileUtils;
import com.soldaren.wallpaper.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class App extends Application {
	private static final String TAG = App.class.getSimpleName();
	public static int columnWidth = 0;
	public static int itemWidth = 0;
	public static int columnSpacing = 0;	// spacing between each two columns
	public static int cornerRadius = 0;
	public static Drawable placeholderDrawable;

	public static void init(Context context) {
		PreferenceUtil.setContext(context);
		AppUtil.setAppContext(context);
		AppUtils.setAppContext(context);
		FileUtils.setAppContext(context);
		initImageLoader(context);
		placeholderDrawable = context.getResources().getDrawable(AppUtil.getResourceIdByName(context.getPackageName(), "drawable", "wallpaperdd_ic_stub"));
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float density = context.getResources().getDisplayMetrics().density;
		columnSpacing = (int)(5*density+0.5f);
		// Two columns share the screen width minus one gap; on a 1080 px screen with 15 px
		// spacing, (1080-15)/2 = 532 px each, with integer division dropping the odd pixel.
		columnWidth = (width-columnSpacing)/2;
		itemWidth = columnWidth;
		cornerRadius = (int) (25*density+0.5f);

		MobclickAgent.openActivityDurationTrack(false);
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// LIFO runs the most recently queued image request first, so newly requested images load
		// ahead of older queued ones.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(config.build());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.logDebug(TAG, "App Class is created!, ThreadID = "
				+ Thread.currentThread().getId());
		init(this);
	}

	@Override
	public void onTerminate() {
		AppLog.logDebug(TAG, "App onTerminate.");
		// Drops the static reference so the drawable is no longer held through this class.
		placeholderDrawable = null;
		super.onTerminate();
	}	
}
