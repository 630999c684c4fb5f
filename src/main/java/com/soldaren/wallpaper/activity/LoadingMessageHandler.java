/*
 * Handles the messages ListLoadingWatcher posts for its album list. Update types 0 and 32 close
 * the progress dialog and open WallpaperActivity at item 0; types 1 and 2 close the dialog and
 * show the same long toast. Nothing happens after the fragment's pushAlbumId returns to 0.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LoadingMessageHandler extends Handler {
    private ListLoadingWatcher owner;

    LoadingMessageHandler(ListLoadingWatcher parentObj) {
        owner = parentObj;
    }

    public final void handleMessage(Message msg) {
        // pushAlbumId is reset once the fragment's view is destroyed
        if (owner.fragment.pushAlbumId != 0) {
            switch (msg.what) {
                case 14001:
                    int updateType = msg.arg1;
                    if (updateType == 0 || updateType == 32) {
                        // progressDialog exists only when the watcher had to fetch; if the list
                        // already had items the viewer was opened in the constructor, so a later
                        // success update opens nothing.
                        if (owner.progressDialog != null) {
                            owner.progressDialog.dismiss();
                            Intent intent = new Intent(owner.fragment.getActivity(), WallpaperActivity.class);
                            intent.putExtra("listid", owner.listId);
                            intent.putExtra("serialno", 0);
                            owner.fragment.getActivity().startActivity(intent);
                        }
                    } else if (updateType == 1) {
                        owner.progressDialog.dismiss();
                        Toast.makeText(owner.fragment.getActivity(), "\u52a0\u8f7d\u5957\u56fe\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u3002", Toast.LENGTH_LONG).show();
                    } else if (updateType == 2) {
                        owner.progressDialog.dismiss();
                        Toast.makeText(owner.fragment.getActivity(), "\u52a0\u8f7d\u5957\u56fe\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u3002", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
