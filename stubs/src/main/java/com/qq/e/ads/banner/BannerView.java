/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner.BannerView), the banner view. The GDT
 * ad service is not here: loadAD fills no ad, the listener hears onNoAD on the main thread, and
 * the view stays empty. The refresh interval is kept but nothing is reloaded by itself.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    private final ADSize size;
    private final String appId;
    private final String posId;
    private int refreshSeconds;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /** As in the SDK, a destroyed view loads nothing more. */
    public void destroy() {
        listener = null;
    }

    public void loadAD() {
        final AbstractBannerADListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onNoAD(AdError.NO_AD);
            }
        });
    }
}
