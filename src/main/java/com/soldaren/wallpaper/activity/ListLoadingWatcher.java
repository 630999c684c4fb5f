/*
 * Opens WallpaperActivity on one album, loading the album first when needed. The list id is
 * 800000000 plus the album id; for album 12 that is 800000012. If CategoryManager's list for that
 * id has items, the viewer opens at item 0 right away. Otherwise the list is fetched, a progress
 * dialog that cannot be cancelled is shown, and updates go through onItemUpdated to
 * LoadingMessageHandler.
 */
package com.soldaren.wallpaper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ItemUpdateListener;
import com.soldaren.wallpaper.category.WallpaperList;

final class ListLoadingWatcher implements ItemUpdateListener {
    ProgressDialog progressDialog;
    int listId;
    WallpaperListFragment fragment;
    private Handler handler;

    public ListLoadingWatcher(WallpaperListFragment wallpaperListFragment, int albumId) {
        fragment = wallpaperListFragment;
        handler = new LoadingMessageHandler(this);
        listId = 800000000 + albumId;
        WallpaperList list = CategoryManager.getInstance().getDefaultList(listId);
        // The listener is registered before fetch(), so any update raised by the fetch reaches
        // this watcher.
        list.setListener(this);
        if (list.size() == 0) {
            list.fetch();
            progressDialog = new ProgressDialog(wallpaperListFragment.getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u56fe\u7247\uff0c\u8bf7\u7a0d\u5019...");
            progressDialog.show();
        } else {
            Intent intent = new Intent(wallpaperListFragment.getActivity(), WallpaperActivity.class);
            intent.putExtra("listid", listId);
            intent.putExtra("serialno", 0);
            wallpaperListFragment.getActivity().startActivity(intent);
        }
    }

    public final void onItemUpdated(WallpaperList list, int updatetype) {
        // The update type travels as arg1, so the handler does the UI work on its own thread,
        // whichever thread the list reports from.
        Message msg = handler.obtainMessage(14001, updatetype, 0);
        handler.sendMessage(msg);
    }
}
