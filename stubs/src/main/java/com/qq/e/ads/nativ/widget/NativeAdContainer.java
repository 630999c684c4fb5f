/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.widget): the layout a unified native ad
 * is bound into. A plain FrameLayout here, since no ad is ever filled.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
