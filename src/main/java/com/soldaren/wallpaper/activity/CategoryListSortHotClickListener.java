/*
 * Switches the category list to hot sorting. It restyles the hot and new buttons so hot appears
 * selected, then tells the activity the sort changed.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.category.SortType;
import com.soldaren.wallpaper.utils.AppUtils;

final class CategoryListSortHotClickListener implements View.OnClickListener {

	private CategoryListActivity activity = null;
	CategoryListSortHotClickListener(CategoryListActivity categorylistactivity) {
		activity = categorylistactivity;
	}

	@Override
	public final void onClick(View v) {
		// The list references are compared, so when the hot list is already current, repeated taps
		// on hot do nothing.
		if (activity.currentList != activity.hotList) {
			// Text colors and backgrounds are looked up by name in the activity's package at run
			// time rather than through R constants.
			activity.sortByHotButton.setTextColor(activity.getResources().getColor(
					AppUtils.getResourceIdByName(
							activity.getPackageName(), 
							"drawable", "wallpaperdd_green_text_color")));
			activity.sortByHotButton.setBackgroundResource(AppUtils.getResourceIdByName(
					activity.getPackageName(), 
					"drawable", "wallpaperdd_category_sort_button_bkg_selected"));
			activity.sortByNewButton.setTextColor(activity.getResources().getColor(
					AppUtils.getResourceIdByName(
							activity.getPackageName(), 
							"drawable", "wallpaperdd_grey_text_color")));
			activity.sortByNewButton.setBackgroundResource(AppUtils.getResourceIdByName(
					activity.getPackageName(), 
					"drawable", "wallpaperdd_category_sort_button_bkg"));
			// The buttons are restyled before onSortChanged runs with SORT_BY_HOT.
			activity.onSortChanged(SortType.SORT_BY_HOT);
		}
	}

}
