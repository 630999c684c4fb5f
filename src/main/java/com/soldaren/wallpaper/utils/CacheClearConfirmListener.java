/*
 * On confirm, starts a CacheCleanTask with the popup's context and the same choices array that
 * CacheChoiceListener updates, so it sees the final checkbox state.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;

final class CacheClearConfirmListener implements DialogInterface.OnClickListener {
	
	private final boolean[] checked;
	private MainMenuPopup menu;

	CacheClearConfirmListener(final MainMenuPopup mainMenuPopup, final boolean[] choices) {
		this.menu = mainMenuPopup;
		this.checked = choices;
	}
	
	public final void onClick(DialogInterface dialog, int button) {
		new CacheCleanTask(menu.context, checked).execute(new Void[0]);
	}
}
