/*
 * Sets the lock-screen wallpaper through a system theme service over a bound IBinder. setWallpaper
 * stores the path in pendingPath and binds with this object as the connection. onServiceConnected
 * saves the binder and posts message 7200 to ThemeServiceHandler, which runs applyLockWallpaper on
 * its looper and then unbinds. detectMiuiTheme picks the service action and interface token, so it
 * must run before binding.
 */
package com.soldaren.wallpaper.utils.lockscreen;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.Toast;

import com.soldaren.wallpaper.utils.AppUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class XiaomiLockScreenSetter extends LockScreenSetter implements ServiceConnection {
    private WallpaperManager wallpaperManager = null;
    private Method setStreamMethod = null;
    private String themeServiceAction = "miui.app.resourcebrowser.service.IThemeManagerService";
    private String themeInterfaceToken = "miui.app.resourcebrowser.service.IThemeManagerService";
    private Class miuiThemeClass;

    /**
     * While this is non-null, setWallpaper refuses new requests; it is reset when binding fails,
     * after ThemeServiceHandler has applied it and in onServiceDisconnected.
     */
    String pendingPath = null;

    /**
     * Created with the no-argument Handler constructor during field initialization, so instances
     * must be built on a thread that has a Looper.
     */
    private Handler handler = new ThemeServiceHandler(this);

    private IBinder serviceBinder = null;

    /**
     * Needs serviceBinder from onServiceConnected; a null binder throws inside the try and ends in
     * the failure toast.
     */
    final boolean applyLockWallpaper(String path) {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(themeInterfaceToken);
            data.writeString(path);
            // Transaction 1 of the theme service sets the lock screen wallpaper; 0 means success
            serviceBinder.transact(1, data, reply, 0);
            if (reply.readInt() == 0) {
                Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_lockscreen_success")), Toast.LENGTH_SHORT).show();
                data.recycle();
                reply.recycle();
                return true;
            }
            // Fallback for a non-zero reply: calls WallpaperManager.setStream(stream, true) by
            // reflection, which setup only resolves below API 14.
            if (wallpaperManager != null && setStreamMethod != null) {
                InputStream is = new FileInputStream(path);
                try {
                    setStreamMethod.invoke(wallpaperManager, new Object[]{is, new Boolean(true)});
                } finally {
                    is.close();
                }
                Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_lockscreen_success")), Toast.LENGTH_SHORT).show();
                data.recycle();
                reply.recycle();
                return true;
            }
        } catch (Exception e) {
        }
        // Reached after a non-zero reply without a fallback, or after any swallowed exception, so
        // each unsuccessful path shows the failure toast and returns false.
        data.recycle();
        reply.recycle();
        Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_lockscreen_failed")), Toast.LENGTH_SHORT).show();
        result = false;
        return result;
    }

    @Override
    public void setup(Context context, String imageFile) throws NoSuchMethodException {
        super.setup(context, "xiaomi");
        if (Build.VERSION.SDK_INT < 14) {
            this.wallpaperManager = WallpaperManager.getInstance(context);
            // A missing setStream throws NoSuchMethodException out of setup, so setup fails before
            // detectMiuiTheme runs.
            this.setStreamMethod = WallpaperManager.class.getMethod("setStream", InputStream.class, boolean.class);
        }
        try {
            detectMiuiTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupported() {
        if (brand.equalsIgnoreCase(Build.BRAND)) {
            if (Build.VERSION.SDK_INT >= 14) {
                try {
                    if (detectMiuiTheme())
                        return true;
                    Intent intent = new Intent(themeServiceAction);
                    ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
                    if (info != null)
                        intent.setPackage(info.serviceInfo.packageName);
                    ServiceConnection probe = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName n, IBinder s) {
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName n) {
                        }
                    };
                    if (context.bindService(intent, probe, Context.BIND_AUTO_CREATE)) {
                        context.unbindService(probe);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public boolean setWallpaper(String imageFile) {
        boolean result = false;
        do {
            if (imageFile == null) {
                break;
            }
            if (pendingPath != null) {
                break;
            }
            pendingPath = imageFile;
            // Below API 14 nothing is bound; the in-progress toast is still shown and true is
            // returned.
            if (Build.VERSION.SDK_INT >= 14) {
                Intent intent = new Intent(themeServiceAction);
                ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
                if (info != null)
                    intent.setPackage(info.serviceInfo.packageName);
                // Resetting pendingPath on failure lets a later call retry.
                if (info == null || !context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    pendingPath = null;
                    Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_lockscreen_failed")), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            Toast.makeText(context, context.getString(AppUtils.getResId("R.string.wallpaperdd_toast_on_setting_lockscreen")), Toast.LENGTH_SHORT).show();
            result = true;
        } while (false);
        return result;
    }

    // Switches to the newer MIUI theme service when its interface class is present.
    public boolean detectMiuiTheme() {
        // Success means the class loads at all through the system class loader. The method then
        // returns true with the newer action and token in place for setWallpaper's bind.
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (loader != null) {
            try {
                miuiThemeClass = loader.loadClass("miui.content.res.IThemeService");
                boolean result = true;
                if (miuiThemeClass != null) {
                    themeServiceAction = "com.miui.service.THEME";
                    themeInterfaceToken = "miui.content.res.IThemeService";
                }
                return result;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBinder = service;
        // The binder transaction is deferred to the handler instead of running inside this
        // callback.
        handler.sendEmptyMessage(7200);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing pendingPath lets setWallpaper accept a new request once the service is gone.
        serviceBinder = null;
        pendingPath = null;
    }
}
