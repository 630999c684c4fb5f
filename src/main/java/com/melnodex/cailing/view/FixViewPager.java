/*
 * A ViewPager that, when constructed, uses reflection to swap its private scroller for a
 * FixedScroller. The FixedScroller is built with ViewPager's own static interpolator, so page
 * animations keep their curve, but their length can be scaled through setScrollDurationFactor.
 * Touch handling is the stock pager's, except that one exception type becomes a plain false
 * result.
 */
package com.melnodex.cailing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 替换ViewPager的mScroller以调节滚动时长，并忽略触摸事件中的IllegalArgumentException
 */
public class FixViewPager extends ViewPager {
    
    private FixedScroller scroller = null;
    
    public FixViewPager(Context context) {
        super(context);
        initScroller();
    }
    
    public FixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// A swallowed exception leaves result false, so the event counts as not intercepted and
    	// the children still receive it.
    	boolean result = false;
    	try {
    		result = super.onInterceptTouchEvent(ev);
    	} catch(IllegalArgumentException e) {}
    	return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// A swallowed exception returns false here, meaning the event was not consumed.
    	boolean result = false;
    	try {
    		result = super.onTouchEvent(ev);
    	} catch(IllegalArgumentException e) {}
    	return result;
    }
    
    public class FixedScroller extends Scroller {

        private double durationFactor = 1.0; // 默认为1.0， 即使用系统值

        public FixedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDurationFactor(double durationFactor) {
            this.durationFactor = durationFactor;
        }

        /**
         * Scales the duration the pager asks for and truncates the result. For example, 250 ms
         * with factor 2.5 gives 625, and with factor 0.5 gives 125.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    
    }
    
    private void initScroller() {
        try {
            // Both fields are looked up by name. If either is missing or inaccessible, the
            // exception is swallowed, scroller stays null and the pager keeps its own scroller.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);
            
            // get(null) reads a static field. set then makes this instance's mScroller point at
            // the new FixedScroller.
            scroller = new FixedScroller(getContext(), (Interpolator) sInterpolatorField.get(null));
            mScrollerField.set(this, scroller);
        } catch(Exception e) {}
    }
    
    /**
     * Affects only scrolls started after the call, and does nothing if initScroller did not set
     * scroller.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.setDurationFactor(factor);
        }
    }
}
