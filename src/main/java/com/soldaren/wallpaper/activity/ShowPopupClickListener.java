/*
 * On each click, builds a new MainMenuPopup for MainActivity, with false as its second
 * argument, and shows it as a drop-down anchored under the activity's menuButton.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.utils.MainMenuPopup;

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
        MainMenuPopup popup = new MainMenuPopup(activity, false);
        popup.showAsDropDown(activity.menuButton);
    }
}
