/*
 * Click handler that slides out the WallpaperActivity's intro view by attaching a slide-out
 * animation and then hiding the view.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.soldaren.wallpaper.utils.AppUtil;

final class PreviewIconHideClickListener implements View.OnClickListener{
	private WallpaperActivity activity;
	
	PreviewIconHideClickListener(WallpaperActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {				
		activity.introView.setAnimation(
			AnimationUtils.loadAnimation(
				activity,
				AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out")
		));
		// INVISIBLE keeps the view's layout space, so neighbouring views do not shift when it
		// disappears.
		activity.introView.setVisibility(View.INVISIBLE);
	}
}
