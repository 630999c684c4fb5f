/*
 * Asks for confirmation before every favorite is deleted. The positive button goes to
 * FavoriteClearOkListener, and the negative one goes to a listener that does nothing.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

final class FavoriteClearClickListener implements View.OnClickListener {

    UserListFragment fragment;

    FavoriteClearClickListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Unlike single removal, no tag is read, so any click on the bound view opens this dialog.
        new AlertDialog.Builder(this.fragment.getActivity())
                .setTitle("提示")
                .setMessage("确认要删除所有收藏图片吗？")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("确定", new FavoriteClearOkListener(this))
                .setNegativeButton("取消", new FavoriteClearCancelListener(this))
                .show();
    }
}
