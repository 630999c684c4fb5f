/*
 * Activity subclass that declares only a TAG field.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;

public class WallpaperSplashActivity extends Activity{
  private static final String TAG = WallpaperSplashActivity.class.getSimpleName();

}
