package com.melnodex.dynamicdex;

import android.content.Context;

import com.melnodex.dynamicdex.data.DBaiduUtils;
import com.melnodex.dynamicdex.data.DGdtUtils;
import com.melnodex.dynamicdex.data.DToutiaoUtils;
import com.melnodex.dynamicdex.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public enum DuoMobAdUtils {
    Ins;

    private final String VERSION = "2.0.0";

    public static final int CHANNEL_BAIDU = 1;
    public static final int CHANNEL_GDT = 1 << 1;
    public static final int CHANNEL_TOUTIAO = 1 << 2;
    public static final int ALL_CHANNEL = CHANNEL_BAIDU | CHANNEL_GDT;


    public static final int ERROR_FILE_NOT_FOUND = -2001;
    public static final int ERROR_CLASS_NOT_FOUND = -2002;
    public static final int ERROR_LOAD_CLASS_FAILED = -2006;
    public static final int ERROR_MV_ASSETS_FAILED = -2005;
    public static final int ERROR_ONLINE_NULL = -2004;
    public static final int ERROR_MV_BDF_FAILED = -2003;

    public interface DuoMobAdPrepareListener {
        void loaded();

        void loadFailed(int errorCode);
    }

    public class CustomDexLoadListener implements DDexLoader.DexLoadListener {

        private DuoMobAdPrepareListener mPrepareListener = null;
        private String mJarFile;
        private int mChannels;

        public CustomDexLoadListener(int channels, String jarFile, DuoMobAdPrepareListener listener) {
            mChannels = channels;
            mJarFile = jarFile;
            mPrepareListener = listener;
        }

        @Override
        public void loadFailed(int errorCode) {
            if (mPrepareListener != null) {
                mPrepareListener.loadFailed(errorCode);
            }
        }

        @Override
        public void loaded(ClassLoader classLoader) {
            if (classLoader == null) {
                if (mPrepareListener != null) {
                    mPrepareListener.loadFailed(ERROR_CLASS_NOT_FOUND);
                }
                return;
            }
            try {
                Class<?> constantsClass = classLoader.loadClass("com.melnodex.mobads.wrapper.Constants");
                Field sdkVerField = constantsClass.getField("SDK_VER");
                if(sdkVerField!=null){
                    Object sdkVer = sdkVerField.get(constantsClass);
                    if(sdkVer!=null){
                        mInnerSdkVer = sdkVer.toString();
                    }
                }
            }
            catch (Exception e){
            }
            boolean suc = true;
            if ((mChannels & CHANNEL_BAIDU) != 0) {
                BaiduIns.load(mJarFile, classLoader);
                suc &= !BaiduIns.isEmpty();
            }
            if ((mChannels & CHANNEL_TOUTIAO) != 0) {
                ToutiaoIns.load(mJarFile, classLoader);
                suc &= !ToutiaoIns.isEmpty();
            }
            if ((mChannels & CHANNEL_GDT) != 0) {
                GdtIns.load(mJarFile, classLoader);
                suc &= !GdtIns.isEmpty();
            }
            if (!suc) {
                if (mPrepareListener != null) {
                    mPrepareListener.loadFailed(ERROR_LOAD_CLASS_FAILED);
                }
                try {
                    File dir = DuoMobApp.Ins.getApp().getDir("duo_jar", Context.MODE_PRIVATE);
                    String filePath = dir.getAbsolutePath() + File.separator + mJarFile;
                    File dst = new File(filePath);
                    dst.delete();
                } catch (Exception e) {
                }
            } else {
                if (mPrepareListener != null) {
                    mPrepareListener.loaded();
                }
            }
        }
    }

    private void prepareFromOnline(String sdkUrl, int channels, String jarFileName, DuoMobAdPrepareListener listener) {
        if (sdkUrl == null || sdkUrl.isEmpty()) {
            if (listener != null) {
                listener.loadFailed(ERROR_ONLINE_NULL);
            }
            return;
        }
        DDexLoader.Ins.load(sdkUrl, jarFileName, new CustomDexLoadListener(channels, jarFileName, listener));
    }

    private String mInnerSdkVer = "unknown";//内部控制版本，使用SDK_VER控制
    public String getJarVer(){
        return mInnerSdkVer;
    }


    public void prepare(int channels, String filePath, DuoMobAdPrepareListener listener) {
        File file = new File(filePath);
        String name = file.getName();
        DDexLoader.Ins.loadFmStorage(filePath, new CustomDexLoadListener(channels, name, listener));
    }

    public void prepareFromAsset(String assetFile, String sdkUrl, DuoMobAdPrepareListener listener){
        prepareFromAsset(ALL_CHANNEL, assetFile, sdkUrl, listener);
    }
    public void prepareFromAsset(int channels, String assetFile, String sdkUrl, DuoMobAdPrepareListener listener) {
        if (assetFile == null || assetFile.isEmpty()) {
            if (sdkUrl != null && !sdkUrl.equals("")) {
                prepareFromOnline(sdkUrl, channels, MD5.encodeString(sdkUrl), listener);
            }
            return;
        }

        String jarFileName = null;
        String filePath = null;
        InputStream is = null;
        OutputStream fOut = null;
        try {
            int pos = assetFile.lastIndexOf("/");
            if (pos == -1) {
                jarFileName = assetFile;
            } else {
                jarFileName = assetFile.substring(pos + 1);
            }
            if(!assetFile.endsWith(".jar")){
                jarFileName +=".jar";
            }

            File dir = DuoMobApp.Ins.getApp().getDir("duo_jar", Context.MODE_PRIVATE);
            filePath = dir.getAbsolutePath() + File.separator + jarFileName;
            File dst = new File(filePath);
            if (dst.exists() && dst.length() > 0) {
                prepare(channels, filePath, listener);
                return;
            }

            Context context = DuoMobApp.Ins.getApp();
            is = context.getAssets().open(assetFile);
            if (is == null) {
                //assets目录不存在指定jar，直接从网上下载
                if (listener != null) {
                    listener.loadFailed(ERROR_FILE_NOT_FOUND);
                }
                prepareFromOnline(sdkUrl, channels, jarFileName, listener);
                return;
            }
            fOut = new FileOutputStream(dst);
            int length;
            byte[] buffer = new byte[1024];
            while ((length = is.read(buffer)) > 0) {
                fOut.write(buffer, 0, length);
            }
            is.close();
            is = null;
            fOut.flush();
            fOut.close();
            fOut = null;
            prepare(channels, filePath, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.loadFailed(ERROR_MV_ASSETS_FAILED);
            }
            prepareFromOnline(sdkUrl, channels, jarFileName, listener);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public DBaiduUtils BaiduIns = new DBaiduUtils();
    public DToutiaoUtils ToutiaoIns = new DToutiaoUtils();
    public DGdtUtils GdtIns = new DGdtUtils();

    public String getVer(){
        return VERSION;
    }
}
