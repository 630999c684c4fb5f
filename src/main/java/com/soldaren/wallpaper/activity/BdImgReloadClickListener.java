/*
 * Reloads the browser's current page on every click, without checking its state.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class BdImgReloadClickListener implements View.OnClickListener {

	private BdImgActivity activity = null;

	BdImgReloadClickListener(BdImgActivity bdimgactivity) {
		activity = bdimgactivity;
	}

	@Override
	public final void onClick(View v) {
		activity.webView.reload();
	}

}
