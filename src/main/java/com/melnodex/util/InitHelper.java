/*
 * Initializes the Umeng analytics and sharing SDK at startup in two stages. preInitUmeng passes
 * the app key and channel read from manifest metadata, and initAll, also reached through
 * onFirstStartConfirmed, performs the full setup. isFirstStart decides from a preference flag and
 * a cached file whether this is the first launch.
 */
package com.melnodex.util;

import android.content.Context;

import com.melnodex.cailing.RingDDApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;

import app.util.log.Logger;

/**
 * 用于在应用启动时的一些初始化
 * 
 *
 */
public class InitHelper {

    /**
     * 初始化Umeng 相关配置
     */
    public static void initUmeng() {
        UMConfigure.init(RingDDApp.getContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        UMConfigure.setProcessEvent(true);
        // Page views are recorded only where code reports them explicitly.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        UMShareAPI.get(RingDDApp.getContext());
    }

    public static void initAll() {
        initUmeng();
    }

    /**
     * 判断程序是否第一次启动
     */
    public static boolean isFirstStart(Context context) {
        int firstFlag = PrefsUtil.getInt(context,
                "ringtone_melnodex_first_start_app", 0);
        // First start requires both the stored flag at its default of 0 and no toplist.tmp in
        // DirManager directory 2. If either the flag was set or the file exists, the result is
        // false.
        return !FileUtils.fileExists(DirManager.getDir(2) + "toplist.tmp") && firstFlag ==0;
    }

    /**
     * 用户在首次启动的对话框中点击同意后调用: 友盟只做过预初始化(preInitUmeng)，此时完成各模块的初始化
     */
    public static void onFirstStartConfirmed() {
        initAll();
    }

    public static void preInitUmeng() {
        String appKey = DeviceInfo.getMetaData(RingDDApp.getContext(), "UMENG_APPKEY");
        String channel = DeviceInfo.getMetaData(RingDDApp.getContext(), "UMENG_CHANNEL");
        Logger.info("InitConfig", "appKey:" + appKey + ", appChannel:" + channel);
        UMConfigure.preInit(RingDDApp.getContext(), appKey, channel);
    }

}
