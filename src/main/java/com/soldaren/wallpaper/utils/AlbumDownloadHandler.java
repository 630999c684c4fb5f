/*
 * Turns the list status posted as message 14001 into UI steps, running on its Looper's thread.
 * Status 0 or 32 closes the progress dialog and opens WallpaperActivity with the album's listid,
 * uploader and intro. Status 1 or 2 closes the dialog and shows a network-failure toast. Nothing
 * happens when the adapter's albumList is null.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldaren.wallpaper.activity.WallpaperActivity;

final class AlbumDownloadHandler extends Handler {
    private AlbumDownloadClickListener owner;

    AlbumDownloadHandler(AlbumDownloadClickListener clickListener) {
        this.owner = clickListener;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent;
        if (this.owner.owner.albumList != null) {
            switch(msg.what) {
                case 14001:
                    int result = msg.arg1;
                    // 31 时不做处理
                    if (result == 0 || result == 32) {
                        // The activity opens only when a progress dialog exists, which happens
                        // only after a click started a fetch; otherwise a success status is
                        // dropped.
                        if (owner.progressDialog != null) {
                            owner.progressDialog.dismiss();
                            // 传入图片集id

                            intent = new Intent(owner.owner.context, WallpaperActivity.class);
                            intent.putExtra("listid", owner.listId);
                            intent.putExtra("serialno", 0);//请求下标位置
                            intent.putExtra("uploader", owner.uploader);
                            intent.putExtra("intro", owner.intro);
                            owner.owner.context.startActivity(intent);
                        }
                    } else if (result == 1) {
                        owner.progressDialog.dismiss();
                        Toast.makeText(owner.owner.context, "加载套图列表失败，请检查您的网络连接。", Toast.LENGTH_LONG).show();
                    } else if (result == 2) {
                        owner.progressDialog.dismiss();
                        Toast.makeText(owner.owner.context, "加载套图列表失败，请检查您的网络连接。", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
