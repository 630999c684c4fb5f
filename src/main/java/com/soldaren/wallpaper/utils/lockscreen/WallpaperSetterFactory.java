/*
 * Picks a lock-screen wallpaper setter for the running device. It loads three candidate classes by
 * name, instantiates each in turn, calls setup and keeps the first whose isSupported is true. The
 * array order is the priority order, and a null result means no candidate matched or the search
 * was aborted.
 */
package com.soldaren.wallpaper.utils.lockscreen;

import android.content.Context;

import com.soldaren.wallpaper.kernel.DDLog;

public class WallpaperSetterFactory {
    private static final String TAG = WallpaperSetterFactory.class.getSimpleName();

    // Returns the first vendor-specific setter that reports support for this device, or null.
    public static LockScreenSetter createSetter(Context context) {
        Class[] classes;
        LockScreenSetter setter;
        // Any class that fails to load, or a candidate whose no-arg constructor is missing or
        // inaccessible, reaches the outer handlers and ends the whole search with null, not just
        // that candidate.
        try {
            // The setter classes are loaded by name.
            classes = new Class[]{
                    Class.forName("com.soldaren.wallpaper.utils.lockscreen.XiaomiLockScreenSetter"),
                    Class.forName("com.soldaren.wallpaper.utils.lockscreen.SamsungLockScreenSetter"),
                    Class.forName("com.soldaren.wallpaper.utils.lockscreen.SmartisanLockScreenSetter")
            };

            int i = 0;
            for (i = 0; i < classes.length; i++) {
                DDLog.info(TAG, "i = " + i);
                // SecurityException and NoSuchMethodException, which setup declares, only skip
                // this candidate and continue with the next index.
                try {
                    setter = (LockScreenSetter) classes[i].newInstance();
                    setter.setup(context, "");
                    if (setter.isSupported()) {
                        return setter;
                    }
                } catch (SecurityException e) {
                    DDLog.info(TAG, "security exception");
                } catch (NoSuchMethodException e) {
                    DDLog.info(TAG, "nosuchmethod exception.");
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            DDLog.info(TAG, "ClassNotFoundException");
            setter = null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            DDLog.info(TAG, "InstantiationException");
            setter = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            DDLog.info(TAG, "IllegalAccessException");
            setter = null;
        }
        return setter;
    }
}
