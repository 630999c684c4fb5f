package common.core.ad.splash.callback;

/**
 * 开屏广告的加载回调
 */
public interface SplashLoadListener {
    /**
     * 加载出错
     */
    void onError(int code, String message);

    /**
     * 加载超时
     */
    void onTimeout();

    /**
     * 加载成功
     */
    void onSplashAdLoaded(SplashAdView adView);
}
