/*
 * On each click, builds a new WallpaperMenuPopup for MainActivity, with false as its second
 * argument, and shows it as a drop-down anchored under the activity's menuButton.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.utils.WallpaperMenuPopup;

final class ShowPopupClickListener implements View.OnClickListener
{
    private MainActivity activity;

    ShowPopupClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        WallpaperMenuPopup popup = new WallpaperMenuPopup(activity, false);
        popup.showAsDropDown(activity.menuButton);
    }
}
