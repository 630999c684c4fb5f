/*
 * Keeps all link navigation inside the search WebView and mirrors its history into the activity.
 */
package com.soldaren.wallpaper.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.wallpaper.kernel.DDLog;

final class BdImgWebViewClient extends WebViewClient {
	
	private BdImgActivity activity = null;
	BdImgWebViewClient(BdImgActivity bdimgactivity) {
		activity = bdimgactivity;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, final String failingUrl) {

	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
		DDLog.info(BdImgActivity.TAG, "jump url:" + url);
		// Links that start with the excluded prefix or end in apk are never loaded, and the
		// current page stays shown.
		if (!url.startsWith("wandoujia") && !url.endsWith("apk")) {
			view.loadUrl(url);
		}
		// Returning true means WebView does no loading of its own, so allowed links must be loaded
		// explicitly above.
		return true;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		DDLog.info(BdImgActivity.TAG, "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
		DDLog.info(BdImgActivity.TAG, "onPageFinished. url = " + url);
		// BdImgDownloadListener reads currentUrl as the page a downloaded image came from.
		activity.currentUrl = url;
		activity.backButton.setEnabled(view.canGoBack());
		activity.forwardButton.setEnabled(view.canGoForward());
	}
	
}
