package com.melnodex.dynamicdex.data;

import android.content.Context;
import android.view.ViewGroup;

import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.dynamicdex.utils.AppSPUtils;
import com.melnodex.mobads.IAdView;
import com.melnodex.mobads.IAdViewListener;
import com.melnodex.mobads.IBaiduNative;
import com.melnodex.mobads.IBaiduNativeNetworkListener;
import com.melnodex.mobads.IInterstitialAd;
import com.melnodex.mobads.baidu.IMobadsPermissionSettings;
import com.melnodex.mobads.ISplashAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

public class DBaiduUtils implements IAdUtils {

    private static final String KEY_SP_FILE_NAME = "key_sp_file_name";
    private Class<?> mBaiduNativeClazz = null;
    private Class<?> mSplashAdClazz = null;
    private Class<?> mAdViewClazz = null;
    private Class<?> mInterstitialAdClazz = null;
    private Class<?> mPermissionSettingsClazz = null;

    private boolean mCopySuc = false;

    private boolean copyJar(String jarFile, ClassLoader classLoader) {
        if (mBaiduNativeClazz == null) {
            return false;
        }
        OutputStream fout = null;
        InputStream is = null;
        try {
            File file = new File(DuoMobApp.Ins.getApp().getDir("baidu_ad_sdk", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "__xadsdk__remote__final__builtin__.jar");

            boolean bHasCopy = jarFile != null && jarFile.equals(AppSPUtils.loadPrefString(KEY_SP_FILE_NAME, "") );
            if(bHasCopy && file.exists() && file.length()>0){
                return true;
            }

            is = mBaiduNativeClazz.getResourceAsStream("/assets/bdxadsdk.jar");
            if (is == null) {
                return false;
            }

            fout = new FileOutputStream(file);

            int length;
            byte[] buffer = new byte[1024];
            while ((length = is.read(buffer)) > 0) {
                fout.write(buffer, 0, length);
            }
            is.close();
            is = null;
            fout.flush();
            fout.close();
            fout = null;
            AppSPUtils.savePrefString(KEY_SP_FILE_NAME, jarFile);
            return true;
        } catch (Exception ex) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    private boolean isReady(Class<?> clz){
        return mCopySuc && clz!=null;
    }

    /*
    百度
     */
    public IBaiduNative getNativeAdIns(Context context, String appsid, String placeId, IBaiduNativeNetworkListener listener) {
        if (!isReady(mBaiduNativeClazz)) {
            return null;
        }
        try {
            Class<?> clz[] = new Class[4];
            clz[0] = Context.class;
            clz[1] = String.class;
            clz[2] = String.class;
            clz[3] = IBaiduNativeNetworkListener.class;
            Constructor<?> ctor = mBaiduNativeClazz.getConstructor(clz);
            if (ctor != null) {
                return (IBaiduNative) ctor.newInstance(context, appsid, placeId, listener);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public Object getSplashAd(Context context, final ViewGroup adsParent,
                              ISplashAdListener listener, String appsid, String placeId, boolean sdkSplashToMainEnable) {
        if (!isReady(mSplashAdClazz)) {
            return null;
        }
        try {
            Class<?> clz[] = new Class[6];
            clz[0] = Context.class;
            clz[1] = ViewGroup.class;
            clz[2] = ISplashAdListener.class;
            clz[3] = String.class;
            clz[4] = String.class;
            clz[5] = boolean.class;
            Constructor<?> ctor = mSplashAdClazz.getConstructor(clz);
            if (ctor != null) {
                return ctor.newInstance(context, adsParent, listener, appsid, placeId, sdkSplashToMainEnable);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public IMobadsPermissionSettings getSettingIns() {
        if (!isReady(mPermissionSettingsClazz)) {
            return null;
        }
        try {
            Class<?> clz[] = new Class[0];
            Constructor<?> ctor = mPermissionSettingsClazz.getConstructor(clz);
            if (ctor != null) {
                return (IMobadsPermissionSettings) ctor.newInstance();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public IAdView getAdViewIns(Context context, String appsid, String placeId,
                                IAdViewListener listener) {
        if (!isReady(mAdViewClazz)) {
            return null;
        }
        try {
            Class<?> clz[] = new Class[4];
            clz[0] = Context.class;
            clz[1] = IAdViewListener.class;
            clz[2] = String.class;
            clz[3] = String.class;
            Constructor<?> ctor = mAdViewClazz.getConstructor(clz);
            if (ctor != null) {
                return (IAdView) ctor.newInstance(context, listener, appsid, placeId);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public IInterstitialAd getInterstitialAdIns(Context context, String appsid, String placeId) {
        if (!isReady(mInterstitialAdClazz)) {
            return null;
        }
        try {
            Class<?> clz[] = new Class[3];
            clz[0] = Context.class;
            clz[1] = String.class;
            clz[2] = String.class;
            Constructor<?> ctor = mInterstitialAdClazz.getConstructor(clz);
            if (ctor != null) {
                return (IInterstitialAd) ctor.newInstance(context, appsid, placeId);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return mBaiduNativeClazz == null &&
                mSplashAdClazz == null &&
                mAdViewClazz == null &&
                mInterstitialAdClazz == null;
    }

    @Override
    public void load(String jarFile, ClassLoader classLoader) {
        if (classLoader == null) {
            return;
        }
        try {
            mBaiduNativeClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.baidu.BaiduNativeWrapper");
        } catch (Exception ex) {
        }

        try {
            mSplashAdClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.baidu.SplashAdWrapper");
        } catch (Exception ex) {
        }
        try {
            mAdViewClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.baidu.AdViewWrapper");
        } catch (Exception ex) {
        }
        try {
            mInterstitialAdClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.baidu.InterstitialAdWrapper");
        } catch (Exception ex) {
        }
        try {
            mCopySuc = copyJar(jarFile, classLoader);
        } catch (Exception ex) {
        }

        try {
            mPermissionSettingsClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.baidu.MobadsPermissionSettingsWrapper");
        } catch (Exception ex) {
        }
    }
}
