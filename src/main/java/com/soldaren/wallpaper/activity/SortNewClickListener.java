/*
 * Switches the category list to newest-first ordering when clicked. The new button takes the
 * selected text color and background, the hot button takes the unselected ones, and
 * changeSort(SortType.SORT_BY_NEW) is then called on the activity. Resources are found by name at
 * runtime.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.category.SortType;

final class SortNewClickListener implements View.OnClickListener
{
	private CategoryListActivity activity;
	
	SortNewClickListener(CategoryListActivity activity)
	{
        this.activity = activity;
    }
	
	@Override
	public final void onClick(View v) 
	{
		// Acts only while the hot sort is current; any other current sort counts as already being
		// the new sort, so the tap is then ignored.
		if(activity.currentSort == activity.hotSort)
		{
	        activity.newSortButton.setTextColor(activity.getResources().getColor(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_green_text_color")));
	        activity.newSortButton.setBackgroundResource(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_category_sort_button_bkg_selected"));
	        activity.hotSortButton.setTextColor(activity.getResources().getColor(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_grey_text_color")));
	        activity.hotSortButton.setBackgroundResource(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_category_sort_button_bkg"));
	        // 切换到SortByNew
	        activity.changeSort(SortType.SORT_BY_NEW);
		}
	}
}
