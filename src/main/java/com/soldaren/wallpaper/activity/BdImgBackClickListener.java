/*
 * Moves the embedded browser back one page.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class BdImgBackClickListener implements View.OnClickListener {

	private BdImgActivity activity = null;

	BdImgBackClickListener(BdImgActivity bdimgactivity) {
		activity = bdimgactivity;
	}

	@Override
	public final void onClick(View v) {
		// With no history the click does nothing. BdImgWebViewClient.onPageFinished keeps this
		// button's enabled state in step.
		if (activity.webView.canGoBack())
			activity.webView.goBack();
	}

}
