/*
 * Asks the user to confirm removing one favorite wallpaper, taken from the clicked view's tag.
 * Confirming hands the item to FavoriteRemoveOkListener, which deletes it. Cancelling does
 * nothing.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

final class FavoriteRemoveClickListener implements View.OnClickListener {
	
	UserListFragment fragment;
	FavoriteRemoveClickListener(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// The tag must hold a UserWallpaper or null. Any other type throws ClassCastException, and
		// a null tag opens no dialog.
		final com.soldaren.wallpaper.category.UserWallpaper item = (com.soldaren.wallpaper.category.UserWallpaper) view.getTag();
        if (item == null) {
            return;
        }

        // The dialog uses the fragment's activity as its context, and the item's name is placed
        // inside the message's quotes.
        new AlertDialog.Builder(this.fragment.getActivity())
                .setTitle("提示")
                .setMessage("确认要移除收藏图片“" + item.name + "”吗？")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("确定", new FavoriteRemoveOkListener(this, item))
                .setNegativeButton("取消", new FavoriteRemoveCancelListener(this))
                .show();
	}

}
