/*
 * Keeps a process-wide queue of Baidu native ads behind a lazily created singleton. nextAd hands
 * out currentList entries one at a time and swaps in pendingList, which BaiduAdListener fills,
 * when the current list runs out. The requesting flag allows only one request in flight, and
 * release drops the singleton so that the next getInstance builds a fresh manager.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.soldaren.wallpaper.kernel.DDLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaiduAdManager {

    static final String TAG = BaiduAdManager.class.getSimpleName();
    private static BaiduAdManager instance = null;

    private List currentList = null;
    List pendingList = null;
    boolean requesting = false;
    private int index = 0;
    private String keywords;
    Context context = null;

    private BaiduAdManager() {

    }

    private BaiduAdManager(Context context) {
        this.context = context;
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * manager whatever context they pass.
     */
    public static BaiduAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new BaiduAdManager(context);
        }
        return instance;
    }

    private void requestAd() {
        // The flag is set here and cleared only by BaiduAdListener, so calls made while a request
        // is outstanding do nothing.
        if (!requesting) {
            requesting = true;
            BaiduNative baidu = new BaiduNative(context,
                    "YOUR_BAIDU_AD_PLACE_ID",
                    new BaiduAdListener(this));
            RequestParameters requestParameters;
            requestParameters = new RequestParameters.Builder().
                    keywords(keywords).
                    setAdsType(3).
                    confirmDownloading(AppUtils.isAlertOnAdClickVersion()).build();

            baidu.makeRequest(requestParameters);
            if (context != null) {
                MobclickAgent.onEvent(context, "EVENT_REQUEST_BAIDU_AD");
            }
        }
    }
    public void release() {
        context = null;
        instance = null;
        currentList = null;
        pendingList = null;
    }

    public void loadKeywordsAndRequest() {
        this.keywords = MobclickAgent.getConfigParams(context, "baidu_ad_keywords");
        if (this.keywords == null || this.keywords.length() == 0) {
            this.keywords = "美女,动漫,游戏,影视,明星,情感,美图,性感";
        }
        requestAd();
    }

    public NativeResponse nextAd() {

        NativeResponse ad = null;

        // When the current list is used up, pendingList replaces it even if it is null; a null
        // list falls to the request branch below and the call returns null.
        if (currentList == null || index == currentList.size()) {
            currentList = pendingList;
            index = 0;
            pendingList = null;
        }
        if (currentList != null && currentList.size() > index) {
            ad = (NativeResponse) currentList.get(index);
            DDLog.info(TAG, "get ad NO. " + index + ", title = " + ad.getTitle());
            // With a list of 5, handing out index 2 gives 2 + 3 >= 5, so the next batch is
            // requested while two ads remain, unless one is already pending.
            if (index + 3 >= currentList.size() && pendingList == null) {
                requestAd();
            }

            ++index;
        }
        else {
            DDLog.info(TAG, "requestAD because of NULL current list");
            requestAd();
        }
        return ad;
    }
}
