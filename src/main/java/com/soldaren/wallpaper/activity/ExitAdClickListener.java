/*
 * Handles a click on the exit ad. It finds the ad container in the activity by its resource name,
 * hides it, and marks the ad dismissed for this activity.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.view.ViewGroup;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

final class ExitAdClickListener implements View.OnClickListener {
	private NewMainActivity activity;
	
	ExitAdClickListener(NewMainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View view) {
        DDLog.info(NewMainActivity.TAG, "onExitDownloadAD");
        ViewGroup adView = (ViewGroup) activity.findViewById(AppUtils.getResourceIdByName(activity.getPackageName(),
				"id", "wallpaperdd_wallpaperduoduo_ad_view"));
        adView.setVisibility(View.GONE);
        activity.adDismissed = true;
	}

}
