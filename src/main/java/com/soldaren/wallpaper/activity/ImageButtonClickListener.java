/*
 * Forwards a click to LocalPaperActivity.showShareMenu with the button given at construction
 * rather than the clicked view v, so each listener instance is tied to one ImageButton.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.ImageButton;

final class ImageButtonClickListener implements
        android.view.View.OnClickListener
{
    private final ImageButton button;
    private LocalPaperActivity activity;

    ImageButtonClickListener(LocalPaperActivity activity, ImageButton button)
    {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View v)
    {
        activity.showShareMenu(button);
    }
}
