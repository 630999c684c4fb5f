/*
 * When the search WebView starts a download, logs its details. For images only, it also reports
 * the search hit and opens LocalPaperActivity with the image URL, a name and an uploader label.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.webkit.DownloadListener;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.WallpaperApi;

final class BdImgDownloadListener implements DownloadListener {

	private BdImgActivity activity = null;
	private BdImgDownloadListener(BdImgActivity bdimgactivity) {
		activity = bdimgactivity;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	BdImgDownloadListener(BdImgActivity bdimgactivity, byte marker) {
		this(bdimgactivity);
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		DDLog.info(BdImgActivity.TAG, "url = " + url);
		DDLog.info(BdImgActivity.TAG, "userAgent = " + userAgent);
		DDLog.info(BdImgActivity.TAG, "contentDisposition = " + contentDisposition);
		DDLog.info(BdImgActivity.TAG, "mimetype = " + mimetype);
		
		// A null mimetype, or any type without image/ in it, is dropped with no further action.
		if (mimetype != null && mimetype.contains("image/")) {
			// Reports the keyword, the page recorded by onPageFinished and the download URL, in
			// that order.
			WallpaperApi.reportSearchResult(activity.keyword,
					activity.currentUrl, url);
			Intent intent = new Intent(activity, LocalPaperActivity.class);
			intent.putExtra("uri", url);
			intent.putExtra("name", activity.keyword + "_百度搜索");
			intent.putExtra("uploader", "百度搜索");
			activity.startActivity(intent);
		}
	}

}
