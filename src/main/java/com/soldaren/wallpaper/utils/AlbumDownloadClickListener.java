/*
 * Opens an album in WallpaperActivity, fetching its wallpaper list first when needed. A click
 * looks up the list for the album id plus 800000000 and registers itself as that list's listener.
 * It then either starts the activity at once or starts a fetch behind a non-cancelable progress
 * dialog. Fetch results arrive through onItemUpdated, which forwards the status to
 * AlbumDownloadHandler as message 14001. That handler reads listId, uploader, intro and
 * progressDialog through these package-visible fields.
 */
package com.soldaren.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ItemUpdateListener;
import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.kernel.DDLog;
import com.umeng.analytics.MobclickAgent;

//点击套图后获取图片列表并打开WallpaperActivity的监听器
final class AlbumDownloadClickListener implements View.OnClickListener, ItemUpdateListener {

    AlbumListAdapter owner;
    String uploader = null;
    String intro = null;
    int listId;

    private Handler handler;
    ProgressDialog progressDialog;

    public AlbumDownloadClickListener(AlbumListAdapter albumListAdapter, int id, String uploader, String intro) {
        this.owner = albumListAdapter;
        this.handler = new AlbumDownloadHandler(this);
        this.listId = id + 800000000;
        this.uploader = uploader;
        this.intro = intro;
    }

    /**
     * The status travels as arg1 of the message, so handleMessage acts on it on the thread whose
     * Looper the handler was built with, not inside the list's callback.
     */
    @Override
    public final void onItemUpdated(WallpaperList list, int status) {
        Message msg = handler.obtainMessage(14001, status, 0);
        handler.sendMessage(msg);
    }

    @Override
    public final void onClick(View view) {
        /*
        专题或性感市场时记录统计事件
         */
        if (this.owner.albumList != null) {
            // Only source ids 5 and 6 give an event name; any other id leaves event null, so
            // MobclickAgent.onEvent is not called.
            int sourceId = this.owner.albumList.getSourceId();
            String event = null;
            switch (sourceId) {
                case 5: //专题
                    event = "CLICKPIC_IN_LIST_ALBUM";
                    DDLog.info(AlbumListAdapter.TAG, "log album");
                    break;
                case 6: //性感市场
                    event = "CLICKPIC_IN_LIST_SEXY";
                    DDLog.info(AlbumListAdapter.TAG, "log sexy");
                    break;
            }
            if (event != null && this.owner.context != null) {
                MobclickAgent.onEvent(this.owner.context, event);
            }
        }
        WallpaperList currentList = CategoryManager.getInstance().getDefaultList(this.listId);
        // The listener is registered before fetch is called, so a status reported by that fetch
        // reaches onItemUpdated.
        currentList.setListener(this);

        if (currentList.size() == 0) {
            currentList.fetch();
            progressDialog = new ProgressDialog(this.owner.context);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("正在获取图片，请稍候...");
            progressDialog.show();
        } else {
            Intent intent = new Intent(this.owner.context, WallpaperActivity.class);
            // 传入图片集id

            intent.putExtra("listid", this.listId);
            intent.putExtra("serialno", 0);//请求下标位置
            intent.putExtra("uploader", this.uploader);
            intent.putExtra("intro", this.intro);
            this.owner.context.startActivity(intent);
        }
    }
}
