/*
 * Hides the preview icon on click and plays a slide-out animation on it as it disappears.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.soldaren.wallpaper.utils.AppUtils;

final class WallpaperPreviewHideClickListener implements View.OnClickListener {
	
	private WallpaperActivity activity = null;
	WallpaperPreviewHideClickListener(WallpaperActivity wallpaperactivity) {
		activity = wallpaperactivity;
	}
	@Override
	public final void onClick(View v) {
		// The animation is attached before the visibility change. Its resource id is looked up by
		// name at run time rather than through an R constant.
		activity.introView.setAnimation(AnimationUtils
				.loadAnimation(activity, AppUtils.getResId("R.anim.wallpaperdd_preview_icon_slide_out")));
		activity.introView.setVisibility(View.INVISIBLE);
	}

}
