/*
 * Dialog button listener that does nothing on click; the host passed to its constructor is not
 * stored.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    DialogNoOpClickListener(DialogHost host) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
