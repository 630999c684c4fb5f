package common.core.ad.splash.callback;

import android.view.View;

/**
 * 开屏广告展示后的交互回调
 */
public interface SplashInteractionListener {
    /**
     * 广告被点击
     *
     * @param type 广告的交互类型
     */
    void onAdClicked(View view, int type);

    /**
     * 广告展示
     *
     * @param type 广告的交互类型
     */
    void onAdShow(View view, int type);

    /**
     * 用户点了跳过
     */
    void onAdSkip();

    /**
     * 倒计时结束
     */
    void onAdTimeOver();
}
