/*
 * Dialog button listener for MainActivity that finishes the activity whichever button was pressed,
 * ignoring both dialog and which.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

final class ExitDialogClickListener implements
        DialogInterface.OnClickListener
{
    private MainActivity activity;

    ExitDialogClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
