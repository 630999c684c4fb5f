/*
 * Copies each checkbox toggle of the cache-clearing dialog into the shared choices array, which
 * the confirm listener later hands to the cleaning task.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class CacheChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	private final boolean[] choices;

	CacheChoiceListener(final MainMenuPopup mainMenuPopup, final boolean[] choices) {
		this.choices = choices;		
	}

    public final void onClick(DialogInterface dialog, int which,
                boolean isChecked) {
    	// which is the item position in the dialog and indexes straight into the array.
    	choices[which] = isChecked;
    }

}
