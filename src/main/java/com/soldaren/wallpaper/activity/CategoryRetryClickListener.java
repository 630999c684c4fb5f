/*
 * Retries loading categories by showing the loading indicator in place of the failure view, then
 * asking CategoryManager to fetch the server configuration again.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.kernel.DDLog;

final class CategoryRetryClickListener implements View.OnClickListener {
	
	private CategoryFragment fragment;
	CategoryRetryClickListener(CategoryFragment categoryFragment) {
		this.fragment = categoryFragment;
	}
	
	@Override
	public final void onClick(View view) {
		DDLog.info(CategoryFragment.TAG, "onclick failedView");
		// The views are swapped first. CategoryHandler hides the loading view again when it
		// handles its update message.
		this.fragment.failedView.setVisibility(View.INVISIBLE);
		this.fragment.loadingView.setVisibility(View.VISIBLE);
		// 重新加载
		CategoryManager cm = CategoryManager.getInstance();
		cm.loadServerConfig();
	}

}
