/*
 * Handles a click on the exit ad. It finds the ad container in the activity by its resource name,
 * hides it, then calls NewMainActivity.dismissAd with the activity and true.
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
        NewMainActivity.dismissAd(activity, true);
	}

}
