/*
 * Dialog button listener whose click does nothing; the constructor ignores its MainActivity
 * argument.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

final class CancelDialogClickListener implements
        DialogInterface.OnClickListener
{

    CancelDialogClickListener(MainActivity activity)
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
