/*
 * Moves the embedded browser forward one page.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class BdImgForwardClickListener implements View.OnClickListener {

	private BdImgActivity activity = null;

	BdImgForwardClickListener(BdImgActivity bdimgactivity) {
		activity = bdimgactivity;
	}

	@Override
	public final void onClick(View v) {
		// With nothing ahead the click does nothing. onPageFinished in BdImgWebViewClient updates
		// this button's enabled state.
		if (activity.webView.canGoForward())
			activity.webView.goForward();
	}

}
