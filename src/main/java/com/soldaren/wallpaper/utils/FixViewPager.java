/*
 * ViewPager subclass that swaps the pager's private scroller for a ViewPagerScroller through
 * reflection and ignores IllegalArgumentException thrown while handling touch events. Both
 * constructors install the scroller, and setScrollDurationFactor passes its factor on to it.
 */
package com.soldaren.wallpaper.utils;

import java.lang.reflect.Field;

public class FixViewPager extends android.support.v4.view.ViewPager {

	private ViewPagerScroller scroller = null;

	public FixViewPager(android.content.Context context) {
		super(context);
		initScroller();
	}

	public FixViewPager(android.content.Context context,
			android.util.AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	private void initScroller() {
		try {
			// Looks up ViewPager's private mScroller field and static sInterpolator by name. If
			// either lookup fails, the exception is swallowed, scroller stays null and the default
			// scroller remains in place.
			Field mScroller = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field interpolator = android.support.v4.view.ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			scroller = new ViewPagerScroller(this, getContext(),(android.view.animation.Interpolator)interpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		boolean ret = false;
		try {
			// An IllegalArgumentException from the superclass makes the event report as not
			// handled.
			ret = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		boolean ret = false;
		try {
			ret = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return ret;
	}

	public void setScrollDurationFactor(double scrollFactor) {
		if (scroller != null) {
			scroller.setScrollDurationFactor(scrollFactor);
		}
	}

}
