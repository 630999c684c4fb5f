/*
 * Negative-button listener with an empty click handler. AlertDialog dismisses the dialog itself
 * after the button is pressed.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(MainMenuPopup menu) {}
	
	public final void onClick(DialogInterface dialog, int which) {}
}
