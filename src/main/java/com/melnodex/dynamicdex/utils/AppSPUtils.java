package com.melnodex.dynamicdex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.dynamicdex.DuoMobApp;

/**
 * 插件加载器自己的配置存储
 */
public class AppSPUtils {
    private static final String SP_NAME = "duomob_sp";

    private static SharedPreferences getPrefs() {
        return DuoMobApp.Ins.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String loadPrefString(String key, String defValue) {
        try {
            return getPrefs().getString(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean savePrefString(String key, String value) {
        try {
            return getPrefs().edit().putString(key, value).commit();
        } catch (Exception e) {
            return false;
        }
    }
}
