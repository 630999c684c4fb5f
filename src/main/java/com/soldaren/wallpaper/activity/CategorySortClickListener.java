/*
 * Switches a category list from hot ordering to newest-first when a sort button is clicked,
 * restyling both sort buttons and then passing the new order to CategoryListActivity.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.category.SortType;
import com.soldaren.wallpaper.utils.AppUtils;

final class CategorySortClickListener implements View.OnClickListener {

	private CategoryListActivity activity;
	
	CategorySortClickListener(CategoryListActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		// Acts only while the hot list is the current list; otherwise the click does nothing, so
		// repeated clicks never re-sort.
		if (activity.currentList == activity.hotList) {
			// Resource ids are resolved by name against the activity's package on every click, so
			// a renamed resource shows up at runtime rather than at compile time.
			activity.sortByNewButton.setTextColor(activity.getResources().getColor(AppUtils.getResourceIdByName(activity.getPackageName(), "drawable", "wallpaperdd_green_text_color")));
			activity.sortByNewButton.setBackgroundResource(AppUtils.getResourceIdByName(activity.getPackageName(), "drawable", "wallpaperdd_category_sort_button_bkg_selected"));
			activity.sortByHotButton.setTextColor(activity.getResources().getColor(AppUtils.getResourceIdByName(activity.getPackageName(), "drawable", "wallpaperdd_grey_text_color")));
			activity.sortByHotButton.setBackgroundResource(AppUtils.getResourceIdByName(activity.getPackageName(), "drawable", "wallpaperdd_category_sort_button_bkg"));
			// The buttons are restyled first; onSortChanged then receives SORT_BY_NEW and decides
			// how the list changes.
			activity.onSortChanged(SortType.SORT_BY_NEW);
		}
	}
}
