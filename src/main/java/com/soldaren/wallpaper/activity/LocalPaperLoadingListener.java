/*
 * Tracks the image load for LocalPaperActivity. On start, loadState becomes LOADING; on failure,
 * it becomes LOAD_FAILED, the progress view is hidden and a toast is shown. On completion, it
 * becomes LOAD_FINISHED, the bitmap size is recorded and the image is laid out to fill the screen
 * height. That layout step writes shared activity fields that onScrolled and the scroll
 * handling read later.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.utils.AppUtils;

import java.io.File;

final class LocalPaperLoadingListener extends SimpleImageLoadingListener
{
    private LocalPaperActivity activity;

    LocalPaperLoadingListener(LocalPaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage)
    {
        DDLog.info(LocalPaperActivity.TAG, "onLoadingComplete.");
        // Set before the size and layout work below, so the state already reads as finished while
        // that runs.
        activity.loadState = LoadState.LOAD_FINISHED;
        new File(activity.avatarImage.localPath);

        activity.avatarImage.width = loadedImage.getWidth();
        activity.avatarImage.height = loadedImage.getHeight();

        activity.findViewById(AppUtils.getResId("R.id.wallpaper_bdimg_loading_progress"))
                .setVisibility(View.INVISIBLE);
        activity.slider.setVisibility(View.VISIBLE);

        int oriWidth = loadedImage.getWidth();
        int oriHeight = loadedImage.getHeight();

        // lastShowWidth and lastShowHeight hold the loaded image's original width and height here.
        activity.lastShowWidth = oriWidth;
        activity.lastShowHeight = oriHeight;
        // Scales the width so the image fills the screen height at the same aspect ratio; a
        // 1920x1080 image on a 1280-high screen gives 1920*1280/1080 = 2275 after integer
        // division, and a zero height would throw ArithmeticException.
        activity.showWidth = activity.lastShowWidth * activity.screenHeight / activity.lastShowHeight;
        // showHeight holds the displayed height, which always equals screenHeight here.
        activity.showHeight = activity.screenHeight; // 用这个作为高度的判断

        {
            DDLog.info(LocalPaperActivity.TAG, "show width = " + activity.showWidth + ", show height = "
                    + activity.screenHeight);

            // The x offset centers the image horizontally: with imageWidth 2275 and screenWidth
            // 720, x = -(1555)/2 = -777, so roughly equal parts hang off each side.
            AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(activity.showWidth,
                    activity.showHeight, -(activity.showWidth - activity.screenWidth) / 2, 0);
            activity.imageView.setLayoutParams(param);
            activity.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // scrollPos starts at the same centered offset, and picContainer.scrollImage gets the
            // position, width and height so its state matches the initial layout.
            activity.scrollPos = -(activity.showWidth - activity.screenWidth) / 2;
            activity.picContainer.scrollImage(activity.scrollPos, activity.showWidth, activity.screenHeight);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason)
    {
        activity.loadState = LoadState.LOAD_FAILED;
        // The progress view is hidden on failure too, so it never stays visible after a load ends.
        activity.findViewById(AppUtils.getResId("R.id.wallpaper_bdimg_loading_progress"))
                .setVisibility(View.INVISIBLE);
        Toast.makeText(
                activity,
                activity.getResources().getString(
                        AppUtils.getResId("R.string.wallpaperdd_toast_fail_load_local_pic")),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view)
    {
        activity.loadState = LoadState.LOADING;
    }
}
