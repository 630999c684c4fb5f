/*
 * Base of the vendor lock-screen wallpaper setters that WallpaperSetterFactory tries in turn.
 * setup keeps the context and the vendor's brand name; each setter tells whether it serves this
 * device and sets the lock-screen wallpaper from an image file.
 */
package com.soldaren.wallpaper.utils.lockscreen;

import android.content.Context;

public abstract class LockScreenSetter {
    protected Context context;
    protected String brand;

    public void setup(Context context, String brand) throws NoSuchMethodException {
        this.context = context;
        this.brand = brand;
    }

    public abstract boolean isSupported();

    public abstract boolean setWallpaper(String imageFile);
}
