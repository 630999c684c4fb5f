package com.melnodex.dynamicdex;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dalvik.system.DexClassLoader;

/**
 * 插件jar的加载器：把jar（本地文件，或先从网上下载到 duo_jar 目录）用 DexClassLoader 加载，
 * 父加载器是应用自己的 ClassLoader，插件里的广告包装类由此找到应用中的广告SDK。
 */
public enum DDexLoader {
    Ins;

    public interface DexLoadListener {
        void loaded(ClassLoader classLoader);

        void loadFailed(int errorCode);
    }

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 下载插件jar后加载，已下载过的不再下载；结果在主线程回调
     *
     * @param url         插件地址
     * @param jarFileName duo_jar 目录下保存的文件名
     */
    public void load(final String url, final String jarFileName, final DexLoadListener listener) {
        new Thread("DDexLoader") {
            @Override
            public void run() {
                File dir = DuoMobApp.Ins.getApp().getDir("duo_jar", Context.MODE_PRIVATE);
                File dst = new File(dir, jarFileName);
                if (!(dst.exists() && dst.length() > 0) && !download(url, dst)) {
                    postFailed(listener, DuoMobAdUtils.ERROR_FILE_NOT_FOUND);
                    return;
                }
                final ClassLoader classLoader = createClassLoader(dst.getAbsolutePath());
                if (classLoader == null) {
                    postFailed(listener, DuoMobAdUtils.ERROR_LOAD_CLASS_FAILED);
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.loaded(classLoader);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 加载本地的插件jar
     */
    public void loadFmStorage(String filePath, DexLoadListener listener) {
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            if (listener != null) {
                listener.loadFailed(DuoMobAdUtils.ERROR_FILE_NOT_FOUND);
            }
            return;
        }
        ClassLoader classLoader = createClassLoader(file.getAbsolutePath());
        if (listener != null) {
            if (classLoader == null) {
                listener.loadFailed(DuoMobAdUtils.ERROR_LOAD_CLASS_FAILED);
            } else {
                listener.loaded(classLoader);
            }
        }
    }

    private ClassLoader createClassLoader(String jarPath) {
        try {
            Application app = DuoMobApp.Ins.getApp();
            File optimizedDir = app.getDir("duo_dex", Context.MODE_PRIVATE);
            return new DexClassLoader(jarPath, optimizedDir.getAbsolutePath(), null, app.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    private void postFailed(final DexLoadListener listener, final int errorCode) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.loadFailed(errorCode);
                }
            }
        });
    }

    /**
     * 先写到临时文件，完整下载后再改名，避免留下半个jar
     */
    private boolean download(String url, File dst) {
        File tmp = new File(dst.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            is = conn.getInputStream();
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[4096];
            int length;
            long total = 0;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                total += length;
            }
            os.flush();
            os.close();
            os = null;
            return total > 0 && tmp.renameTo(dst);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            tmp.delete();
        }
    }
}
