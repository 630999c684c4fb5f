package com.melnodex.dynamicdex.data;

/**
 * 今日头条在线工具（插件0.1.0起已取消今日头条，ALL_CHANNEL 不含它）
 */
public class DToutiaoUtils implements IAdUtils {
    private Class<?> mSplashAdClazz = null;

    /**
     * 接口是否空
     */
    @Override
    public boolean isEmpty() {
        return mSplashAdClazz == null;
    }

    /**
     * 刷新接口
     */
    @Override
    public void load(String jarFile, ClassLoader classLoader) {
        if (classLoader == null) {
            return;
        }
        try {
            mSplashAdClazz = classLoader.loadClass("com.melnodex.mobads.wrapper.toutiao.AdSplashWrapper");
        } catch (Exception e) {
        }
    }
}
