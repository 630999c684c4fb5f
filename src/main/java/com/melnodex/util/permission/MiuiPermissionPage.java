/*
 * Opens the per-app permission editor of MIUI (Xiaomi), where the user grants the permissions the
 * app asked for. PermissionUtil tries it before the system app settings page.
 */
package com.melnodex.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.util.SystemPropertiesReader;

import app.util.log.Logger;

public class MiuiPermissionPage {

	/** MIUI 系统才有这个权限编辑页 */
	public static boolean isSupported() {
		return !TextUtils.isEmpty(SystemPropertiesReader.get("ro.miui.ui.version.name", ""));
	}

	/**
	 * Starts the editor for this app with requestCode; false when no activity takes the intent.
	 */
	public static boolean openPermissionPage(Activity activity, int requestCode) {
		if (activity == null) {
			return false;
		}
		try {
			Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.putExtra("extra_pkgname", activity.getPackageName());
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				return false;
			}
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (Exception e) {
			Logger.error("MiuiPermissionPage", "open miui permission page failed: " + e);
			return false;
		}
	}
}
