/*
 * Switches the category list to hot ordering when clicked. The hot button takes the selected text
 * color and background, the new button takes the unselected ones, and
 * changeSort(SortType.SORT_BY_HOT) is then called on the activity. Colors and backgrounds are
 * resolved by resource name at runtime.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.category.SortType;

final class SortHotClickListener implements View.OnClickListener
{
	private CategoryListActivity activity;
	
	SortHotClickListener(CategoryListActivity activity)
	{
        this.activity = activity;
    }
	
	@Override
	public final void onClick(View v) 
	{
	
		// Does nothing when the hot sort is already current, so repeated taps neither recolor the
		// buttons nor call changeSort again.
		if(activity.currentSort != activity.hotSort)
		{
	        activity.hotSortButton.setTextColor(activity.getResources().getColor(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_green_text_color")));
	        activity.hotSortButton.setBackgroundResource(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_category_sort_button_bkg_selected"));
	        activity.newSortButton.setTextColor(activity.getResources().getColor(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_grey_text_color")));
	        activity.newSortButton.setBackgroundResource(AppUtil.getIdentifier(activity.getPackageName(), "drawable", "wallpaperdd_category_sort_button_bkg"));
	        // 切换到SortByHot
	        activity.changeSort(SortType.SORT_BY_HOT);
        }
	}
}
