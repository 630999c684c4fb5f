/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobads.AdView), the banner view. As in the SDK the
 * request starts when the view is made; with no Baidu service here no ad is filled: the listener
 * hears onAdFailed, on the main thread, once both the answer and the listener are there. The view
 * itself stays empty. destroy() ends it.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    static final String NO_AD = "no ad: the Baidu ad service is not available";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private AdViewListener listener;
    private boolean answered;
    private boolean delivered;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                answered = true;
                deliver();
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        if (answered) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    /** As in the SDK, a destroyed view tells its listener nothing more. */
    public void destroy() {
        delivered = true;
    }

    private void deliver() {
        if (delivered || listener == null) {
            return;
        }
        delivered = true;
        listener.onAdFailed(NO_AD);
    }
}
