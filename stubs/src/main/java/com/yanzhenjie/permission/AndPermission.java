/*
 * AndPermission 2.x stand-in (com.yanzhenjie.permission; the library is not served by any registry): a small working replacement with the members the app calls.
 * The entry: with(context) starts a request; hasPermissions checks the phone's grants through
 * ContextCompat.checkSelfPermission; getFileUri gives a uri another app may open.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.yanzhenjie.permission.option.Option;

import java.io.File;
import java.util.List;

public class AndPermission {

    public static Option with(Context context) {
        return new Option(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the user has refused one of these permissions for good ("don't ask again"), so that
     * only the app's settings page can grant it. Only an activity can tell; other contexts answer
     * false.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || deniedPermissions == null) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A content uri from the app's file provider when the app declares one under the authority
     * "<package>.file.path.share" (needed from Android 7 on to hand a file to another app), else a
     * file uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".file.path.share";
            ProviderInfo provider = context.getPackageManager().resolveContentProvider(authority, 0);
            if (provider != null) {
                return FileProvider.getUriForFile(context, authority, file);
            }
        }
        return Uri.fromFile(file);
    }
}
