package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;

import com.soldaren.wallpaper.kernel.AppLog;

final class SliderTouchListener implements View.OnTouchListener {

    private HorizontalSlider slider;
    private boolean dragging;
    private int lastX;

    SliderTouchListener(HorizontalSlider slider) {
        this.slider = slider;
        this.dragging = false;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.dragging = true;
            this.lastX = (int) motionEvent.getRawX();
            HorizontalSlider horizontalSlider = this.slider;
            horizontalSlider.thumb.setImageDrawable(horizontalSlider.context.getResources()
                    .getDrawable(AppUtil.getResourceIdByName(
                            this.slider.context.getPackageName(), "drawable", "wallpaperdd_horizontal_slider_pressed")));
            SliderCallback callback = this.slider.callback;
            if (callback != null) {
                callback.onSlideStart();
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            AppLog.logDebug(HorizontalSlider.TAG, "bar up");
            this.dragging = false;
            SliderCallback callback = this.slider.callback;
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
                int newX = this.slider.thumb.getLeft() + (curX - this.lastX);
                HorizontalSlider horizontalSlider3 = this.slider;
                if (newX > horizontalSlider3.trackLength - horizontalSlider3.thumbWidth) {
                    HorizontalSlider horizontalSlider4 = this.slider;
                    newX = horizontalSlider4.trackLength - horizontalSlider4.thumbWidth;
                }
                if (newX < 0) {
                    newX = 0;
                }
                AppLog.logDebug(HorizontalSlider.TAG, "bar moving. newX = " + newX);
                this.slider.position = newX;
                this.slider.thumb.layout(newX, this.slider.thumb.getTop(), newX + this.slider.thumb.getWidth(), this.slider.thumb.getBottom());
                this.lastX = curX;
                HorizontalSlider slider2 = this.slider;
                SliderCallback sliderCallback = slider2.callback;
                if (sliderCallback != null) {
                    sliderCallback.onSlide(newX, slider2.thumb.getWidth(), this.slider.trackLength);
                }
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
        	AppLog.logDebug(HorizontalSlider.TAG, "scroll.");
        }
        return false;
    }
}
