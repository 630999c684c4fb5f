/*
 * Cancel handler for the clear-all dialog. It stores nothing and does nothing, so every favorite
 * is kept.
 */
package com.soldaren.wallpaper.activity;

import android.content.DialogInterface;

final class FavoriteClearCancelListener implements android.content.DialogInterface.OnClickListener {

	FavoriteClearCancelListener(FavoriteClearClickListener favoriteClearClickListener) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
