/*
 * Dismisses the activity's dialog on any touch of the image and returns true, so the view's other
 * touch handling never receives the event.
 */
package com.soldaren.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener{

	private FullScreenPicActivity activity;
	
	ImageTouchListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		activity.dismissDialog();
		// 返回true，消费此次触摸事件
		return true;
	}

}
