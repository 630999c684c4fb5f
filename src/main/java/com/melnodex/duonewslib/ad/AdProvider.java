package com.melnodex.duonewslib.ad;

import news.lib.core.NewsManager;

/** 给信息流插入的广告: 广告管理器的下一条 */
public class AdProvider {

    public static AdData getAd() {
        Object ad = NewsManager.getInstance().getAdManager().nextAd();
        return ad instanceof AdData ? (AdData) ad : null;
    }
}
