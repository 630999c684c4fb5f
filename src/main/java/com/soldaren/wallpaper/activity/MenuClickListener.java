/*
 * Creates a new MainMenuPopup for NewMainActivity on each click and shows it as a dropdown below
 * the button given at construction.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.ImageButton;

import com.soldaren.wallpaper.utils.MainMenuPopup;

final class MenuClickListener implements View.OnClickListener {
    private NewMainActivity activity;
    private final ImageButton button;

    MenuClickListener(NewMainActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    public final void onClick(View v) {
        MainMenuPopup popup = new MainMenuPopup(activity, false);
        popup.showAsDropDown(button);
    }
}
