package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.wallpaper.utils.AppUtils;

/** The about screen of the wallpaper part: its name and version. */
public class WallpaperAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResId("R.layout.wallpaperdd_about_activity"));
		((TextView) findViewById(AppUtils.getResId("R.id.about_activity_app_name")))
				.setText(AppUtils.getEnglishName() + " " + AppUtils.getVersionName());
		findViewById(AppUtils.getResId("R.id.about_activity_back")).setOnClickListener(new WallpaperAboutBackClickListener(this));
	}
}
