/*
 * Sets the lock-screen wallpaper by copying the chosen image into app-private storage and writing
 * that copy's file URI to the system setting "lockscreen_background". isSupported matches
 * Build.BRAND against "smartisan", and setWallpaper only logs and delegates.
 */
package com.soldaren.wallpaper.utils.lockscreen;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FileUtils2;

import java.io.File;

public class SmartisanLockScreenSetter extends LockScreenSetter {
    // Copies the image into app storage and points the Smartisan lock screen setting at it.
    private boolean applySmartisanWallpaper(String path) {
        // Stays false unless the copy succeeds and Settings.System.putString reports true;
        // exceptions and errors are both caught, so the method never throws.
        boolean result = false;
        try {
            File target;
            Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_setting_lockscreen")), Toast.LENGTH_SHORT).show();
            // The file name under getFilesDir is fixed, so each call targets the same file and the
            // setting value is always the same URI.
            target = new File(context.getFilesDir(), "lockwallpaper");
            DDLog.info("LockScreenWallpaper", "smartisan, file target = " + target.getAbsolutePath());
            if (!FileUtils2.copyFile(new File(path), target)) {
                DDLog.info("LockScreenWallpaper", "smartisan, copy failed.");
            } else {
                // Makes the copy readable by all, not only the owner, so a process outside the app
                // that reads the setting can open it. A failure here is only logged and the
                // setting is still written.
                if (!target.setReadable(true, false)) {
                    DDLog.info("LockScreenWallpaper", "smartisan, setReadable failed.");
                }

                // Writing system settings requires WRITE_SETTINGS; a denial throws
                // SecurityException, which the Exception handler below turns into the failure
                // toast and false.
                boolean putString = Settings.System.putString(context.getContentResolver(), "lockscreen_background", Uri.fromFile(target).toString());
                DDLog.info("LockScreenWallpaper", "smartisan, ret = " + putString);

                Toast.makeText(context, context.getString(AppUtils.getResId(putString ? "R.string.wallpaperdd_toast_on_lockscreen_success" : "R.string.wallpaperdd_toast_on_lockscreen_failed")), Toast.LENGTH_SHORT).show();
                result = putString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DDLog.info("LockScreenWallpaper", "smartisan exception");
            Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_lockscreen_failed")), Toast.LENGTH_SHORT).show();
        } catch (Error error) {
            error.printStackTrace();
            DDLog.info("LockScreenWallpaper", "smartisan error");
            Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_lockscreen_failed")), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public void setup(Context context, String s) throws NoSuchMethodException {
        super.setup(context, "smartisan");
    }

    @Override
    public boolean isSupported() {
        try {
            DDLog.info("LockScreenWallpaper", "BRAND = " + Build.BRAND);
            if ("smartisan".equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public boolean setWallpaper(String path) {
        DDLog.info("LockScreenWallpaper", "set smartisan lock wallpaper with path");
        return applySmartisanWallpaper(path);
    }
}
