/*
 * Dismisses the similar-image popup on any touch of the view it is attached to, and consumes the
 * event by returning true.
 */
package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;

final class DismissTouchListener implements View.OnTouchListener {
	private SimilarImagePopup popup;
	
	DismissTouchListener(SimilarImagePopup popup) {
    	this.popup = popup;
    }
	public final boolean onTouch(View view, MotionEvent event) {
    	this.popup.dismiss();
    	return true;
    }

}
