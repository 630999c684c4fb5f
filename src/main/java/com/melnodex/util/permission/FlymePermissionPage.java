/*
 * Opens the app permission page of Flyme (Meizu) security center. PermissionUtil tries it when the
 * MIUI page is not there, before the system app settings page.
 */
package com.melnodex.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import app.util.log.Logger;

public class FlymePermissionPage {

	public static boolean isSupported() {
		return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Starts the page for this app with requestCode; false when no activity takes the intent.
	 */
	public static boolean openPermissionPage(Activity activity, int requestCode) {
		if (activity == null) {
			return false;
		}
		try {
			Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("packageName", activity.getPackageName());
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				return false;
			}
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (Exception e) {
			Logger.error("FlymePermissionPage", "open flyme permission page failed: " + e);
			return false;
		}
	}
}
