package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.ImageButton;

import com.soldaren.wallpaper.utils.WallpaperMenuPopup;

final class MenuClickListener implements View.OnClickListener {
    private NewMainActivity activity;
    private final ImageButton button;

    MenuClickListener(NewMainActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    public final void onClick(View v) {
        WallpaperMenuPopup popup = new WallpaperMenuPopup(activity, false);
        popup.showAsDropDown(button);
    }
}
