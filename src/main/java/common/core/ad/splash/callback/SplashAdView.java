package common.core.ad.splash.callback;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 加载到的一条今日头条开屏广告：取出它的View放进界面，并转发它的交互回调
 */
public class SplashAdView {
    private final TTSplashAd splashAd;

    public SplashAdView(TTSplashAd splashAd) {
        this.splashAd = splashAd;
    }

    public View getSplashView() {
        return splashAd.getSplashView();
    }

    public void setInteractionListener(final SplashInteractionListener listener) {
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onAdClicked(view, type);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null) {
                    listener.onAdShow(view, type);
                }
            }

            @Override
            public void onAdSkip() {
                if (listener != null) {
                    listener.onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        });
    }
}
