/*
 * Drives horizontal swiping of MyImageSlider from raw touch events. Moves drag the view by twice
 * the finger movement, and lifting the finger either animates a full screen width to the next or
 * previous image or snaps back. Position state lives in the slider (scrollPos, scroller,
 * currentIndex); this listener keeps only the last touch x and the offset of the drag in progress.
 * While the slider's scroller is still animating, moves and lifts are consumed but do nothing.
 */
package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.AppLog;

final class ImageSliderTouchListener implements View.OnTouchListener
{
	private int downX;
	private int scrollX;
	private MyImageSlider slider;

	ImageSliderTouchListener(MyImageSlider owner)
	{
		this.slider = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// With loading disabled, no event is consumed, so the view handles touches normally.
		if (!this.slider.loadEnabled)
		{
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A press during an animation keeps the old downX and scrollX; moves are ignored until
			// the animation ends anyway.
			if (this.slider.scroller.isFinished())
			{
				this.downX = ((int)event.getRawX());
				this.scrollX = 0;

				AppLog.logDebug(MyImageSlider.TAG, "width = " + this.slider.getWidth() + ", height = " + this.slider.getHeight());
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (!this.slider.scroller.isFinished())
			{
				return true;
			}
			AppLog.logDebug(MyImageSlider.TAG, "scrollx = " + this.scrollX + ", threshold = " + this.slider.swipeThreshold + ", mScrollPos = " + this.slider.scrollPos);
			if ((this.scrollX > this.slider.swipeThreshold) && (this.slider.currentIndex < this.slider.adapter.size() - 1))
			{
				AppLog.logDebug(MyImageSlider.TAG, "scroll left to next image");
				// Starts at the dragged position and covers the rest of the way to the next image:
				// with screenWidth 720 and scrollX 200 it starts at scrollPos+200 and moves 520,
				// ending at scrollPos+720, the new scrollPos.
				this.slider.scroller.startScroll(this.slider.scrollPos + this.scrollX, 0, this.slider.screenWidth - this.scrollX, 0, 300);
				this.slider.scrollPos += this.slider.screenWidth;
			}
			else if ((this.scrollX < -this.slider.swipeThreshold) && (this.slider.currentIndex > 0))
			{
				AppLog.logDebug(MyImageSlider.TAG, "scroll right to previous image");
				// Mirror of the forward case, ending at scrollPos minus screenWidth.
				this.slider.scroller.startScroll(this.slider.scrollPos + this.scrollX, 0, -this.slider.screenWidth - this.scrollX, 0, 300);
				this.slider.scrollPos -= this.slider.screenWidth;
			}
			else
			{
				AppLog.logDebug(MyImageSlider.TAG, "scroll back to current image");
				// A swipe past the threshold at either end lands in this snap-back branch and only
				// shows a toast.
				if ((this.slider.currentIndex == 0) && (this.scrollX < -this.slider.swipeThreshold))
				{
					Toast.makeText(AppUtil.getAppContext(), this.slider.getResources().getString(AppUtil.getResourceIdByName(AppUtil.getAppContext().getPackageName(), "string", "wallpaperdd_toast_first_pic")), Toast.LENGTH_SHORT).show();
				}
				else if ((this.slider.currentIndex == this.slider.adapter.size() - 1) && (this.scrollX > this.slider.swipeThreshold))
				{
					Toast.makeText(AppUtil.getAppContext(), this.slider.getResources().getString(AppUtil.getResourceIdByName(AppUtil.getAppContext().getPackageName(), "string", "wallpaperdd_toast_last_pic")), Toast.LENGTH_SHORT).show();
				}
				// A drag of at most 10 pixels counts as a tap
				if ((this.scrollX <= 10) && (this.scrollX >= -10) && (this.slider.listener != null))
				{
					this.slider.listener.onSingleTap();
				}
				// Moves by -scrollX from the dragged position, so the animation ends back at
				// scrollPos.
				this.slider.scroller.startScroll(this.slider.scrollPos + this.scrollX, 0, -this.scrollX, 0, 300);
			}
			this.slider.invalidate();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (!this.slider.scroller.isFinished())
			{
				return true;
			}
			int curx = (int)event.getRawX();
			if (curx != this.downX)
			{
				// The finger movement is doubled and clamped to one image width in either direction
				this.scrollX -= (curx - this.downX) * 2;
				if (this.scrollX > this.slider.screenWidth)
				{
					this.scrollX = this.slider.screenWidth;
				}
				else if (this.scrollX < this.slider.screenWidth * -1)
				{
					this.scrollX = (this.slider.screenWidth * -1);
				}
				// Resetting downX makes each move add only the change since the previous event.
				this.downX = curx;
				this.slider.scrollTo(this.slider.scrollPos + this.scrollX, 0);
			}
			return true;
		}
		// Scroll actions are claimed; every other action returns false.
		return event.getAction() == MotionEvent.ACTION_SCROLL;
	}
}
