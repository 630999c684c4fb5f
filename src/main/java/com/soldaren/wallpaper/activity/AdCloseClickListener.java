/*
 * Hides the host activity's ad container when clicked. It resolves the container's view id from
 * its resource name at runtime, sets the container to GONE so it no longer takes layout space, and
 * records the dismissal in the activity's adDismissed field.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.view.ViewGroup;

import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.utils.AppUtil;

final class AdCloseClickListener implements View.OnClickListener
{
	private NewMainActivity activity;
	
	AdCloseClickListener(NewMainActivity activity)
	{
        this.activity = activity;
    }
	
	@Override
	public final void onClick(View v) 
	{
		AppLog.logDebug(NewMainActivity.TAG, "onExitDownloadAD");
        ViewGroup parent = (ViewGroup) activity.findViewById(AppUtil.getResourceIdByName(activity.getPackageName(), "id", "wallpaperdd_wallpaperduoduo_ad_view"));
        parent.setVisibility(View.GONE);

        activity.adDismissed = true;
	}
}
