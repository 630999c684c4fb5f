/*
 * Closes LocalPaperActivity by calling finish on it when the back control is clicked.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class LocalPaperBackClickListener implements View.OnClickListener
{
    private LocalPaperActivity activity;

    LocalPaperBackClickListener(LocalPaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
