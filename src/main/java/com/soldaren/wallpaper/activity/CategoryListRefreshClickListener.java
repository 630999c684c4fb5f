/*
 * Calls fetch on the activity's current list, whichever sort order is showing.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class CategoryListRefreshClickListener implements View.OnClickListener {

	private CategoryListActivity activity = null;
	CategoryListRefreshClickListener(CategoryListActivity categorylistactivity) {
		activity = categorylistactivity;
	}

	@Override
	public final void onClick(View v) {
		// A null currentList makes this throw NullPointerException, because it is not checked
		// here.
		activity.currentList.fetch();
	}

}
