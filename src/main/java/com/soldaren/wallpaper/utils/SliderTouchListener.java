/*
 * Drags the slider knob horizontally. On press, it remembers the knob's drawable, shows the
 * pressed drawable and calls onSlideStart. On move, it shifts the knob by the change in raw X,
 * clamped to 0 through backWidth - frontWidth, stores the new position in knobX and reports it
 * through onScrolled. On release, it restores the drawable and calls onSlideEnd. The dragging
 * flag, lastX and the saved drawable carry state between these events, so a move counts only after
 * a press.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.wallpaper.kernel.AppLog;

final class SliderTouchListener implements View.OnTouchListener {

    private HorizontalSlider slider;
    private boolean dragging;
    private int lastX;
    private Drawable normalDrawable;

    SliderTouchListener(HorizontalSlider slider) {
        this.slider = slider;
        this.dragging = false;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.dragging = true;
            // Raw screen coordinates are used, so moving the knob does not change the reference
            // point of later deltas.
            this.lastX = (int) motionEvent.getRawX();
            // The current drawable is saved so that ACTION_UP can put it back.
            this.normalDrawable = this.slider.knobView.getDrawable();
            this.slider.knobView.setImageDrawable(this.slider.context.getResources()
                    .getDrawable(AppUtil.getResourceIdByName(
                            this.slider.context.getPackageName(), "drawable", "wallpaperdd_horizontal_slider_pressed")));
            SlideCallback callback = this.slider.listener;
            if (callback != null) {
                callback.onSlideStart();
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            AppLog.logDebug(HorizontalSlider.tag, "bar up");
            this.dragging = false;
            this.slider.knobView.setImageDrawable(this.normalDrawable);
            SlideCallback callback = this.slider.listener;
            if (callback != null) {
                callback.onSlideEnd();
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!this.dragging) {
                return true;
            }
            int curX = (int) motionEvent.getRawX();
            if (curX != this.lastX) {
                // For example, a knob left of 100 with lastX 300 and curX 340 gives 140. With
                // backWidth 600 and frontWidth 80 the limit is 520.
                int newX = this.slider.knobView.getLeft() + (curX - this.lastX);
                if (newX > this.slider.backWidth - this.slider.frontWidth) {
                    newX = this.slider.backWidth - this.slider.frontWidth;
                }
                // The upper clamp runs first, so if backWidth is smaller than frontWidth the knob
                // ends at 0.
                if (newX < 0) {
                    newX = 0;
                }
                AppLog.logDebug(HorizontalSlider.tag, "bar moving. newX = " + newX);
                this.slider.knobX = newX;
                // Positions the knob by calling layout directly, keeping its top, bottom and
                // width.
                this.slider.knobView.layout(newX, this.slider.knobView.getTop(), newX + this.slider.knobView.getWidth(), this.slider.knobView.getBottom());
                this.lastX = curX;
                SlideCallback sliderCallback = this.slider.listener;
                if (sliderCallback != null) {
                    sliderCallback.onScrolled(newX, this.slider.knobView.getWidth(), this.slider.backWidth);
                }
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
        	// Scroll events are only logged and fall through to return false, so they are not
        	// consumed.
        	AppLog.logDebug(HorizontalSlider.tag, "scroll.");
        }
        return false;
    }
}
