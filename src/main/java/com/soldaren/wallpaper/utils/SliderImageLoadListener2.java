/*
 * Tracks the load of one wallpaper item's image into one of the slider's three image views. It
 * tags the view with its load state and reports that state to the slider's listener only for the
 * middle view, index 1. On success it records the image width scaled to the slider height and
 * switches the view to matrix scaling. When a favorite has no local file, it copies the cached
 * download into the app's favorites folder and stores that path in the database.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;

final class SliderImageLoadListener2 extends SimpleImageLoadingListener
{
	private UserWallpaper item;
    private MyImageSlider slider;

    public SliderImageLoadListener2(MyImageSlider slider, UserWallpaper currentItem)
	{
        this.slider = slider;
		this.item = currentItem;
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view)
	{
		// The view tag holds the load state as a plain string: loading, finished or failed.
		view.setTag("loading");
		if ((view == this.slider.imageViews[1]) && (this.slider.listener != null))
		{
			this.slider.listener.onLoadStateChanged(this.item.id, LoadState.LOADING);
		}
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
        AppLog.logDebug(MyImageSlider.TAG, "onLoadingComplete thread id = " + Thread.currentThread().getId());
        AppLog.logDebug(MyImageSlider.TAG, "onLoadingComplete image width = " + loadedImage.getWidth() + ", height = " + loadedImage.getHeight());
		File file = null;
		// A null or empty localPath leaves file null, which is treated the same as a file that
		// does not exist.
		if ((this.item.localPath != null) && (this.item.localPath.length() > 0))
		{
			file = new File(this.item.localPath);
        }
		// A favorite without a local copy gets one from the image cache
		if (((file == null) || (!file.exists())) && (WallpaperDatabase.getInstance().isFavorite(this.item.id)))
		{
			File memoryCache = DiskCacheUtils.findInCache(this.item.url, ImageLoader.getInstance().getDiskCache());
			if ((memoryCache != null) && (memoryCache.exists()))
			{
			    String destPath = AppUtil.getSoftDir() + "favorate/" + this.item.id + ".jpg";
				// The favorite's database path is updated only when the copy succeeds.
				if (FileUtils.copyFile(memoryCache, new File(destPath)))
				{
					WallpaperDatabase.getInstance().setFavoritePath(this.item.id, destPath);
				}
			}
		}
		view.setTag("finished");
		if ((view == this.slider.imageViews[1]) && (this.slider.listener != null))
		{
			this.slider.listener.onLoadStateChanged(this.item.id, LoadState.LOAD_FINISHED);
		}
		if (view == this.slider.imageViews[0])
		{
            AppLog.logDebug(MyImageSlider.TAG, "view 0. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
			// Width of the image when scaled to the slider's height with its aspect ratio kept;
			// integer division truncates, so a 1920x1080 image in a 1280-high view gives
			// 1280*1920/1080 = 2275.
			this.slider.imageWidths[0] = (this.slider.viewHeight * loadedImage.getWidth() / loadedImage.getHeight());
			this.slider.imageViews[0].setScaleType(ImageView.ScaleType.MATRIX);
			// Seeds the slider's matrix for this view from the one the view uses now, then applies
			// it once matrix scaling is on.
			this.slider.matrices[0].set(((ImageView)view).getImageMatrix());
			this.slider.imageViews[0].setImageMatrix(this.slider.matrices[0]);
		}
		else if (view == this.slider.imageViews[1])
		{
            AppLog.logDebug(MyImageSlider.TAG, "view 1. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
			this.slider.imageWidths[1] = (this.slider.viewHeight * loadedImage.getWidth() / loadedImage.getHeight());
			this.slider.imageViews[1].setScaleType(ImageView.ScaleType.MATRIX);
			this.slider.matrices[1].set(((ImageView)view).getImageMatrix());
			this.slider.imageViews[1].setImageMatrix(this.slider.matrices[1]);
		}
		else if (view == this.slider.imageViews[2])
		{
            AppLog.logDebug(MyImageSlider.TAG, "view 2. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
			this.slider.imageWidths[2] = (this.slider.viewHeight * loadedImage.getWidth() / loadedImage.getHeight());
			this.slider.imageViews[2].setScaleType(ImageView.ScaleType.MATRIX);
			this.slider.matrices[2].set(((ImageView)view).getImageMatrix());
			this.slider.imageViews[2].setImageMatrix(this.slider.matrices[2]);
		}
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		view.setTag("failed");
		if ((view == this.slider.imageViews[1]) && (this.slider.listener != null))
		{
			this.slider.listener.onLoadStateChanged(this.item.id, LoadState.LOAD_FAILED);
		}
		// A failed image gets the slider's defaultWidth in place of a measured width.
		if (view == this.slider.imageViews[0])
		{
			this.slider.imageWidths[0] = this.slider.defaultWidth;
		}
		else if (view == this.slider.imageViews[1])
		{
			this.slider.imageWidths[1] = this.slider.defaultWidth;
		}
		else if (view == this.slider.imageViews[2])
		{
			this.slider.imageWidths[2] = this.slider.defaultWidth;
		}
	}
}
