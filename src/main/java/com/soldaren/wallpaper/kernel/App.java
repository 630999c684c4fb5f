package com.soldaren.wallpaper.kernel;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import b.g.a.b.j.k;

import com.soldaren.wallpaper.utils.AppUtil;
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
		FileUtils.setAppContext(context);
		initImageLoader(context);
		placeholderDrawable = context.getResources().getDrawable(AppUtil.getResourceIdByName(context.getPackageName(), "drawable", "wallpaperdd_ic_stub"));
		int width = (int) context.getResources().getDisplayMetrics().widthPixels;
		float density = context.getResources().getDisplayMetrics().density;
		columnSpacing = (int)(5*density+0.5f);
		columnWidth = (width-columnSpacing)/2;
		itemWidth = columnWidth;
		cornerRadius = (int) (25*density+0.5f);

		MobclickAgent.openActivityDurationTrack(false);
	}

	public static void initImageLoader(Context context) {
		b.g.a.b.e.b_2 config = new b.g.a.b.e.b_2(context);
		config.A(3);
		config.w();
		config.x(new b.g.a.a.a.e.c_2());
		config.z(k.LIFO);

		b.g.a.b.d.g().h(config.v());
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
		placeholderDrawable = null;
		super.onTerminate();
	}	
}
