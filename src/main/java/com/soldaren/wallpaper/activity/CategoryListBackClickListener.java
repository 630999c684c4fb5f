/*
 * Finishes the category list activity given at construction whenever the bound view is clicked.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class CategoryListBackClickListener implements View.OnClickListener {

	private CategoryListActivity activity = null;
	CategoryListBackClickListener(CategoryListActivity categorylistactivity) {
		activity = categorylistactivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
