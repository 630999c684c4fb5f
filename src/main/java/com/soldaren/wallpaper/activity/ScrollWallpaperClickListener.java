/*
 * Handles the button that sets a full-screen scrolling wallpaper. It closes any open dialog and
 * records the current wallpaper in WallpaperDatabase. If the image has loaded, it starts a
 * SetWallpaperTask on a screen bitmap taken from the activity. The task's message, id and info
 * fields are filled before execute, because onPreExecute and doInBackground read them.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置全屏滚动壁纸的点击监听器
 */
final class ScrollWallpaperClickListener implements View.OnClickListener
{
    private FullScreenPicActivity activity;

    ScrollWallpaperClickListener(FullScreenPicActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.dialog != null && activity.dialog.isShowing())
        {
            activity.dismissDialog();
        }

        if (activity.avatarImage == null)
        {
            return;
        }

        if (activity instanceof WallpaperActivity)
			MobclickAgent.onEvent(activity, "CLICK_SET_MULTI");

        // The wallpaper is added to the database before the load check, so it is recorded even
        // when the image is not ready and nothing gets set.
        WallpaperDatabase.getInstance().addWallpaper(activity.avatarImage);
        if (activity.loadState == LoadState.LOAD_FINISHED)
        {
            SetWallpaperTask task = new SetWallpaperTask(activity);
            task.message = "正在设置滚屏壁纸...";
            task.wallpaperId = activity.avatarImage.imageId;
            task.wallpaperInfo = new UserWallpaper(activity.avatarImage);
            // keepRatio keeps its default of true; the bitmap from getFullSizeBitmap is the
            // single array element, and the task recycles it after use.
            task.execute(new Bitmap[]{activity.getFullSizeBitmap()});
            // setAsWallpaper is called right after execute, while the task is still running in the
            // background.
            activity.setAsWallpaper();
        }
        else
        {
            Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
