/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ): one unified native ad. No ad is ever
 * filled here, so no object of this type is ever handed out.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {

    String getDesc();

    String getImgUrl();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                      List<View> clickableViews);

    void setNativeAdEventListener(NativeADEventListener listener);
}
