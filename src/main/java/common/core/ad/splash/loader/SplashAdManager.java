package common.core.ad.splash.loader;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.melnodex.util.ServerConfig;

import app.util.log.Logger;
import common.core.ad.splash.callback.SplashAdView;
import common.core.ad.splash.callback.SplashLoadListener;

/**
 * 今日头条广告管理：为开屏（tt_ad_splash_id）和退出弹窗的信息流广告创建 TTAdNative，
 * 并加载开屏广告。
 */
public class SplashAdManager {
    private static final String TAG = "SplashAdManager";

    private static SplashAdManager instance;

    private SplashAdManager() {
    }

    public static synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    public TTAdNative createAdNative(Context context) {
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * 加载一条开屏广告，图片尺寸取屏幕大小，超时取服务器配置的开屏广告超时
     */
    public void loadSplashAd(Context context, final SplashLoadListener listener) {
        TTAdNative adNative = createAdNative(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String codeId = ServerConfig.getInstance().getString("tt_ad_splash_id");
        int timeout = ServerConfig.getInstance().getInt("splash_ad_timeout", 7500);
        Logger.debug(TAG, "load toutiao splash ad, codeId:" + codeId + ", timeout:" + timeout);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onTimeout() {
                listener.onTimeout();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                listener.onSplashAdLoaded(ad == null ? null : new SplashAdView(ad));
            }
        }, timeout);
    }
}
