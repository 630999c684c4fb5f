/*
 * Updates the wallpaper viewer's load state and its indicator views from progress messages, each
 * carrying an image id in arg1. A message acts only when that id matches the wallpaper at the
 * activity's current position, so reports for pages the user has left are dropped.
 */
package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.utils.WallpaperApi;

final class WallpaperActivityHandler extends Handler {

	private WallpaperActivity activity = null;
	WallpaperActivityHandler(WallpaperActivity wallpaperactivity) {
		activity = wallpaperactivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.wallpaperSource != null) {
			switch (msg.what) {
			case 1001: // MSG_WALLPAPER_LOADED
			{
				int id = msg.arg1;
				// Example: if position 2 holds image 500, a loaded message for 499 is ignored. The
				// LOAD_FINISHED check stops a repeated loaded message from reporting the same
				// download twice.
				if (activity.position >= 0 && activity.position < activity.wallpaperSource.size() && id == activity.wallpaperSource.get(
						activity.position).imageId
						&& activity.loadState != LoadState.LOAD_FINISHED) {
					activity.loadState = LoadState.LOAD_FINISHED;
					activity.loadingView.setVisibility(View.INVISIBLE);
					// The download button is shown only for wallpapers that are not online.
					if (!activity.isOnline)
						activity.downloadView.setVisibility(View.VISIBLE);

					DDLog.info(WallpaperActivity.TAG, "now log download. id = " + id);
					WallpaperApi.reportDownload(activity.wallpaperSource.get(
							activity.position).imageId,
							activity.wallpaperSource.get(activity.position).sizeInBytes,
							activity.wallpaperSource.getSourceId());
				}
				break;
			}
			case 1002: // MSG_WALLPAPER_LOAD_FAILED
			{
				int id = msg.arg1;
				// The position range is tested first, so get is never called with an invalid
				// index.
				if ((activity.position < 0 || activity.position >= activity.wallpaperSource
						.size())
						|| id != activity.wallpaperSource.get(activity.position).imageId)
					break;
				activity.loadState = LoadState.LOAD_FAILED;
				activity.loadingView.setVisibility(View.INVISIBLE);
				activity.downloadView.setVisibility(View.INVISIBLE);
				break;
			}
			case 1003: // MSG_WALLPAPER_LOADING
			{
				int id = msg.arg1;
				if ((activity.position < 0 || activity.position >= activity.wallpaperSource
						.size())
						|| id != activity.wallpaperSource.get(activity.position).imageId)
					break;
				activity.loadState = LoadState.LOADING;
				activity.loadingView.setVisibility(View.VISIBLE);
				activity.downloadView.setVisibility(View.INVISIBLE);
				break;
			}
			}
		}
	}
}
