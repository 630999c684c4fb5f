/*
 * Hands an image file to the system's ATTACH_DATA chooser so the user picks the app that applies
 * it. isSupported checks Build.BRAND directly against "samsung".
 */
package com.soldaren.wallpaper.utils.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.soldaren.wallpaper.utils.AppUtils;

import java.io.File;

public class SamsungLockScreenSetter extends LockScreenSetter {
    public static Intent createAttachDataIntent(Uri imageUrl, String mimeType) {
        if (imageUrl.getScheme().equals("file")) {
            // For "/sdcard/a.PNG", the text after the last dot is
            // lowercased to "png" and the map's answer for it replaces the given MIME type; that
            // answer is null for unknown extensions. A path without a dot keeps the given type.
            int dotPos = imageUrl.getPath().lastIndexOf('.');
            if (dotPos != -1) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(imageUrl.getPath().substring(dotPos + 1).toLowerCase());
            }
        }
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(imageUrl, mimeType);
        intent.putExtra("mimeType", mimeType);
        return intent;
    }

    @Override
    public void setup(Context context, String imageFile) throws NoSuchMethodException {
        super.setup(context, "samsung");
    }

    @Override
    public boolean isSupported() {
        try {
            if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public boolean setWallpaper(String imageUrl) {
        try {
            // Uri.fromFile always yields the file scheme, so the extension lookup always runs and
            // "image/jpeg" is only the default for a path with no extension.
            Intent intent = createAttachDataIntent(Uri.fromFile(new File(imageUrl)), "image/jpeg");
            intent.addFlags(0);
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(AppUtils.getResId("R.string.wallpaperdd_set_lockscreen"))));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
