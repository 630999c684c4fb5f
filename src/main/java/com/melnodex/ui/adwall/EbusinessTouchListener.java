/*
 * Touch listener that gives the touched view focus on press or release when it lacks it, and
 * returns false so the view still handles the event.
 */
package com.melnodex.ui.adwall;

import android.view.MotionEvent;
import android.view.View;

class EbusinessTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		return false;
	}
}
