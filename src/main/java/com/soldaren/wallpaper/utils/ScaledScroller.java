/*
 * A Scroller that multiplies each duration passed to its five-argument startScroll by an
 * adjustable factor. The default 1.0 leaves durations as they are.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
    private double durationFactor;
    
    public ScaledScroller(FixViewPager fixViewPager, Context context, Interpolator interpolator) {
        super(context, interpolator);
        durationFactor = 1.0D;
    }

    public void setDurationFactor(double factor) {
        this.durationFactor = factor;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int. For example, a factor of 2.0 with a duration of 250 ms
        // gives 500 ms, and 0.5 with 250 gives 125.
        super.startScroll(startX, startY, dx, dy, (int)(this.durationFactor * duration));
    }
}
