/*
 * Scroller that scales every scroll's duration by a settable factor, default 1: startScroll
 * multiplies the requested time and truncates to int, so 250 ms at factor 2.5 becomes 625 ms.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
	private double scrollDurationFactor = 1;
	
	public ViewPagerScroller(FixViewPager pager, Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScrollDurationFactor(double scrollDurationFactor) {
		this.scrollDurationFactor = scrollDurationFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
	}
}
