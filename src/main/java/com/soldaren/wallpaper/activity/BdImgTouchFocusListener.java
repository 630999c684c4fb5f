/*
 * Moves focus to a touched view while leaving the touch to the view.
 */
package com.soldaren.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸时让视图获取焦点。
 */
final class BdImgTouchFocusListener implements View.OnTouchListener {
	
	BdImgTouchFocusListener(BdImgActivity bdimgactivity) {
		
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			// Focus is requested on both press and release, and only when the view lacks it.
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still handles the touch itself.
		return false;
	}

}
