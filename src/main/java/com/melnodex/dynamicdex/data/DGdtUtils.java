/*
 * Resolves GDT ad wrapper classes by name through a supplied ClassLoader. It then copies three
 * plugin files, bundled as resources beside the native wrapper class, into the app's private
 * "e_qq_com_plugin" directory. Each getter builds one ad object by reflection through a public
 * constructor whose parameter list matches its own, then casts the result to the shared interface
 * type. load must run first, and its copy step must succeed; until then mCopySuc stays false and
 * every getter returns null. Every reflection failure is swallowed and turned into a null return,
 * so callers must null-check each result.
 */
package com.melnodex.dynamicdex.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.mobads.gdt.ADSize;
import com.melnodex.mobads.gdt.IGdtBannerView;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerADListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerView;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeExpressAD;
import com.melnodex.mobads.gdt.nativ.IGdtNativeExpressADListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;
import com.melnodex.mobads.gdt.rewardvideo.IGdtRewardVideoAD;
import com.melnodex.mobads.gdt.rewardvideo.IGdtRewardVideoADListener;
import com.melnodex.mobads.gdt.splash.IGdtSplashAd;
import com.melnodex.mobads.gdt.IGdtSplashAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * 广点通在线工具
 */
public class DGdtUtils implements IAdUtils {
    /**
     * Wrapper classes filled in by load; each stays null, or keeps its earlier value, when its
     * loadClass call throws.
     */
    private Class<?> mGdtNativeClazz = null;
    private Class<?> mSplashAdClazz = null;
    private Class<?> mBannerClazz = null;
    private Class<?> mNativeExpressClazz = null;
    private Class<?> mUnifiedBannerClazz = null;
    private Class<?> mNativeUnifiedADClazz = null;
    private Class<?> mRewardVideoADClazz = null;
    // 是否成功拷贝过插件文件，只有此后，调用本类的方法，才能有正确返回结果
    private boolean mCopySuc = false;

    /**
     * 把asset里面的jar和证书文件拷贝到某个文件夹
     */
    private boolean copyJar(String jarFile, ClassLoader classLoader) {
        // innerCp reads resources through this class, so without it nothing can be copied; the
        // jarFile and classLoader arguments play no part in the result.
        if (mGdtNativeClazz == null)
            return false;
        boolean suc = false;
        try {
            Context context = DuoMobApp.Ins.getApp();
            boolean isCopy = false;
            // The three copies run in a fixed order and each one runs only if the previous one
            // succeeded, so suc is true only when all three files were written. The leading "/"
            // makes getResourceAsStream resolve each path from the classpath root, not from the
            // class's package.
            isCopy = innerCp("/assets/gdt_plugin/gdtadv2.jar", context
                    .getDir("e_qq_com_plugin", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + "gdt_plugin.jar");
            if (isCopy) {
                isCopy = innerCp("/assets/gdt_plugin.jar.sig", context
                        .getDir("e_qq_com_plugin", Context.MODE_PRIVATE)
                        .getAbsolutePath() + File.separator + "gdt_plugin.jar.sig");
            }
            if (isCopy) {
                isCopy = innerCp(
                        "/assets/update_lc",
                        context.getDir("e_qq_com_plugin", Context.MODE_PRIVATE)
                                .getAbsolutePath() + File.separator
                                + "update_lc");
            }
            suc = isCopy;
        } catch (Exception e) {

        }
        return suc;

    }

    /**
     * Returns true only after the whole resource has been written to the target path; any missing
     * class, missing resource or I/O exception yields false.
     */
    private boolean innerCp(String from, String to) {
        InputStream ins = null;
        OutputStream os = null;
        try {
            if (mGdtNativeClazz == null)
                return false;
            File f = new File(to);
            // The lookup goes through mGdtNativeClazz's own loader, so the assets must be packaged
            // in the jar that loader reads from.
            ins = mGdtNativeClazz.getResourceAsStream(from);
            // A missing resource returns before the FileOutputStream is created, so no empty
            // target file is left behind.
            if (ins == null)
                return false;
            // FileOutputStream truncates an existing file, so each load overwrites the earlier
            // copy.
            os = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, so the loop ends there; a 3000-byte resource is
            // written as 1024 + 1024 + 952 bytes.
            while ((len = ins.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            // The streams are closed here on success and closed again in finally; the second close
            // of an already closed stream does nothing.
            ins.close();

            os.flush();
            os.close();
            return true;
        } catch (Exception e) {
            Log.e("s", "copy failed: " + from, e);
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 获取广点通横幅的开放API接口
     */
    public IGdtBannerView getBannerView(Activity activity, String appId,
                                        String posId) {
        // Both guards are needed: mCopySuc alone does not prove the banner class was found,
        // because each class is loaded independently.
        if (mCopySuc && mBannerClazz != null) {
            try {
                // Any failure here is caught below and ends in null: no matching constructor, an
                // exception from the wrapper's constructor, or a failed cast.
                Constructor<?> ctor = mBannerClazz.getConstructor(
                        Activity.class, String.class, String.class);
                if (ctor != null)
                    return (IGdtBannerView) ctor.newInstance(activity,
                            appId, posId);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取广点通原生广告的开放API接口
     */
    public IGdtNativeAd getNativeAd(Context context, String appId,
                                    String posId, IGdtNativeAdListener nativeAdListener) {
        if (mCopySuc && mGdtNativeClazz != null) {
            try {
                Constructor<?> ctor = mGdtNativeClazz.getConstructor(
                        Context.class, String.class, String.class,
                        IGdtNativeAdListener.class);
                if (ctor != null)
                    return (IGdtNativeAd) ctor.newInstance(context, appId,
                            posId, nativeAdListener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取广点通模板广告的开放API接口
     */
    public IGdtNativeExpressAD getNativeExpressAD(Context context,
                                                  ADSize adSize, String appId, String posId,
                                                  IGdtNativeExpressADListener listener) {
        if (mCopySuc && mNativeExpressClazz != null) {
            try {
                Constructor<?> ctor = mNativeExpressClazz.getConstructor(
                        Context.class, ADSize.class, String.class,
                        String.class, IGdtNativeExpressADListener.class);
                if (ctor != null)
                    return (IGdtNativeExpressAD) ctor.newInstance(context,
                            adSize, appId, posId, listener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取广点通原生广告的开放API接口
     */
    public IGdtNativeUnifiedAD getNativeUnifiedAD(Context context, String appId, String posId, IGdtNativeADUnifiedListener nativeAdListener) {
        if (mCopySuc && mNativeUnifiedADClazz != null) {
            try {
                Constructor<?> ctor = mNativeUnifiedADClazz.getConstructor(Context.class, String.class, String.class,
                        IGdtNativeADUnifiedListener.class);
                if (ctor != null) return (IGdtNativeUnifiedAD) ctor.newInstance(context, appId, posId, nativeAdListener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取广点通激励视频广告的开放API接口
     */
    public IGdtRewardVideoAD getRewardVideoAD(Context context, String appId, String posId, IGdtRewardVideoADListener nativeAdListener) {
        if (mCopySuc && mRewardVideoADClazz != null) {
            try {
                Constructor<?> ctor = mRewardVideoADClazz.getConstructor(Context.class, String.class, String.class,
                        IGdtRewardVideoADListener.class);
                if (ctor != null) return (IGdtRewardVideoAD) ctor.newInstance(context, appId, posId, nativeAdListener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取广点通开屏广告的开放API接口
     */
    public IGdtSplashAd getSplashAd(Activity activity, String appId,
                                    String posId, IGdtSplashAdListener splashAdListener) {
        if (mCopySuc && mSplashAdClazz != null) {
            try {
                Constructor<?> ctor = mSplashAdClazz.getConstructor(
                        Activity.class, String.class, String.class,
                        IGdtSplashAdListener.class);
                if (ctor != null)
                    return (IGdtSplashAd) ctor.newInstance(activity,
                            appId, posId, splashAdListener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取广点通统一横幅的开放API接口
     */
    public IGdtUnifiedBannerView getUnifiedBannerView(Activity activity,
                                                      String appId, String posId, IGdtUnifiedBannerADListener splashAdListener) {
        if (mCopySuc && mUnifiedBannerClazz != null) {
            try {
                Constructor<?> ctor = mUnifiedBannerClazz.getConstructor(
                        Activity.class, String.class, String.class,
                        IGdtUnifiedBannerADListener.class);
                if (ctor != null)
                    return (IGdtUnifiedBannerView) ctor.newInstance(
                            activity, appId, posId, splashAdListener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 接口是否空
     */
    @Override
    public boolean isEmpty() {
        // Only three of the seven classes are checked; if a loader supplies, for example, only the
        // reward video wrapper, this still reports empty.
        return (mGdtNativeClazz == null && mSplashAdClazz == null && mBannerClazz == null);
    }

    /**
     * 刷新接口
     */
    @Override
    public void load(String jarFile, ClassLoader classLoader) {
        // A null loader returns before anything changes, so the class fields and mCopySuc keep
        // whatever an earlier load set.
        if (classLoader == null) {
            return;
        }
        try
        {
            // Each lookup has its own try block so that one missing wrapper does not stop the
            // others from loading.
            mGdtNativeClazz = classLoader
                    .loadClass("com.melnodex.mobads.wrapper.gdt.GdtNativeAdWrapper");
        } catch (Exception e) {
        }

        try
        {
            mSplashAdClazz = classLoader
                    .loadClass("com.melnodex.mobads.wrapper.gdt.splash.GdtAdSplashWrapper");
        } catch (Exception e) {
        }
        try
        {
            mBannerClazz = classLoader
                    .loadClass("com.melnodex.mobads.wrapper.gdt.GdtBannerViewWrapper");
        } catch (Exception e) {
        }
        try
        {
            mNativeExpressClazz = classLoader
                    .loadClass("com.melnodex.mobads.wrapper.gdt.nativ.GdtNativeExpressADWrapper");
        } catch (Exception e) {
        }
        try
        {
            mUnifiedBannerClazz = classLoader
                    .loadClass("com.melnodex.mobads.wrapper.gdt.banner2.GdtUnifiedBannerViewWrapper");
        } catch (Exception e) {
        }
        try {
            mRewardVideoADClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.gdt.rewardvideo.GdtRewardVideoADWrapper");
        } catch (Exception e) {
            // Unlike the five lookups above, the last two log their failure message.
            Log.e("s", e.getMessage());
        }
        try {
            mNativeUnifiedADClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.gdt.nativ.GdtNativeUnifiedADWrapper");
        } catch (Exception e) {
            Log.e("s", e.getMessage());
        }
        try {
            // The copy runs last because copyJar depends on mGdtNativeClazz, which is resolved
            // only in the first step above.
            mCopySuc = copyJar(jarFile, classLoader);
        } catch (Exception e) {
        }
    }

    /**
     * 获取广点通开屏广告的开放API接口
     *
     * @param nFetchAdTimeout  超时时间
     */
    public IGdtSplashAd getSplashAd(Activity activity, String appId,
                                    String posId, IGdtSplashAdListener splashAdListener, int nFetchAdTimeout) {
        if (mCopySuc && mSplashAdClazz != null) {
            try {
                // The lookup names Integer.class, not int.class, so the wrapper must declare a
                // boxed Integer parameter; newInstance then autoboxes nFetchAdTimeout to match it.
                Constructor<?> ctor = mSplashAdClazz.getConstructor(
                        Activity.class, String.class, String.class,
                        IGdtSplashAdListener.class, Integer.class);
                if (ctor != null)
                    return (IGdtSplashAd) ctor.newInstance(activity,
                            appId, posId, splashAdListener, nFetchAdTimeout);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * @param container    广告容器
     * @param nFetchAdTimeout  超时时间
     */
    public IGdtSplashAd getSplashAd(Activity activity, View container, String appId,
                                    String posId, IGdtSplashAdListener splashAdListener, int nFetchAdTimeout) {
        if (mCopySuc && mSplashAdClazz != null) {
            try {
                // This overload also passes the container View, so it resolves a different
                // constructor from the two-String variant above.
                Constructor<?> ctor = mSplashAdClazz.getConstructor(
                        Activity.class, View.class, String.class, String.class,
                        IGdtSplashAdListener.class, Integer.class);
                if (ctor != null)
                    return (IGdtSplashAd) ctor.newInstance(activity, container,
                            appId, posId, splashAdListener, nFetchAdTimeout);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same as the container overload plus a raw Map passed unchanged; the wrapper must declare a
     * constructor whose last parameter is java.util.Map.
     */
    public IGdtSplashAd getSplashAd(Activity activity, View container, String appId,
                                    String posId, IGdtSplashAdListener splashAdListener, int nFetchAdTimeout, Map param) {
        if (mCopySuc && mSplashAdClazz != null) {
            try {
                Constructor<?> ctor = mSplashAdClazz.getConstructor(
                        Activity.class, View.class, String.class, String.class,
                        IGdtSplashAdListener.class, Integer.class, Map.class);
                if (ctor != null)
                    return (IGdtSplashAd) ctor.newInstance(activity, container,
                            appId, posId, splashAdListener, nFetchAdTimeout, param);
            } catch (Exception e) {
            }
        }
        return null;
    }

}
