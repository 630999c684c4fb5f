/*
 * Copies the action panel's measured height onto the activity on every global layout pass;
 * SimilarPicClickListener later passes that value to the similar-pictures popup.
 */
package com.soldaren.wallpaper.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.soldaren.wallpaper.kernel.DDLog;

final class ActionPanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final LinearLayout layout;
	private FullScreenPicActivity activity;
	
	ActionPanelLayoutListener(FullScreenPicActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}
	@Override
	public final void onGlobalLayout() {
		activity.actionPanelHeight = layout.getHeight();
		DDLog.info(FullScreenPicActivity.TAG, "mActionPanelHeight = " + activity.actionPanelHeight);
	}
}
