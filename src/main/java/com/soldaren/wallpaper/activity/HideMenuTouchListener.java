/*
 * Touch listener that resets the activity's action panel on any touch and returns true, consuming
 * the event so the touched view does no further handling of it.
 */
package com.soldaren.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

final class HideMenuTouchListener implements View.OnTouchListener {
	private FullScreenPicActivity activity;
	
	HideMenuTouchListener(FullScreenPicActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.resetActionPanel();
		return true; // 屏蔽掉事件
	}

}
