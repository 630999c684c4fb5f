/*
 * Handles the button that sets the wallpaper through the system. It checks that a wallpaper with a
 * non-empty url exists and that the image has finished loading, then calls cacheToFavorite. It
 * then hands the local JPEG file to a system chooser so another app can apply it. Every failure
 * path shows a short toast and returns without starting anything.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.LoadState;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 通过系统设置壁纸的点击监听器
 */
final class SysWallpaperClickListener implements View.OnClickListener
{
    private FullScreenPicActivity activity;

    SysWallpaperClickListener(FullScreenPicActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.avatarImage == null)
        {
            Toast.makeText(activity, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (activity.avatarImage == null || activity.avatarImage.url == null || activity.avatarImage.url.length() == 0)
        {
            Toast.makeText(activity, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Only WallpaperActivity instances pass the CLICK_SET_BY_SYS tag to MobclickAgent.onEvent;
        // other FullScreenPicActivity subclasses skip this step.
        if (activity instanceof WallpaperActivity)
			MobclickAgent.onEvent(activity, "CLICK_SET_BY_SYS");

        if (activity.loadState == LoadState.LOAD_FINISHED)
        {
            // cacheToFavorite runs before localPath is read, so the existence check below sees
            // whatever this call leaves on disk.
            activity.cacheToFavorite(activity.avatarImage);
            // 通过系统的选择器打开本地图片进行设置
            File picFile = new File(activity.avatarImage.localPath);
            if (picFile.exists())
            {

                Intent myIntent = FullScreenPicActivity.createImageIntent(Uri.fromFile(picFile),
                        "image/jpeg");
                // The read permission flag lets the app picked in the chooser open the file Uri.
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(myIntent, "系统设置"));
            }
            else
            {
                Toast.makeText(activity, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        else
        {
            // Any loadState other than LOAD_FINISHED, whether still loading or failed, lands here
            // and asks the user to try again later.
            Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
