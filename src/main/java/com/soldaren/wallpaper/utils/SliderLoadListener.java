/*
 * Tracks the loading of one wallpaper's image into the slider's three page views and keeps the
 * slider's per-page widths and matrices in step. Each callback first tags the view with its state:
 * "loading", "finished" or "failed". Only events on pageViews[1] are passed to the slider's
 * listener. On completion it may first restore a bookmarked image's file into the favourites
 * folder. It then switches that page to matrix scaling and records the width the image takes at
 * screen height. On failure the page is treated as one screen wide.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.kernel.LoadState;

import java.io.File;

/**
 * 滑动浏览时单张图片加载的监听器。
 */
final class SliderLoadListener extends SimpleImageLoadingListener {

	/**
	 * One listener serves one item; it writes straight into the slider's pageViews, pageWidths and
	 * pageMatrices arrays, so those must hold three entries before loading starts.
	 */
	public SliderLoadListener(MyImageSlider slider, UserWallpaper item) {
		this.slider = slider;
		this.item = item;
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        DDLog.info(MyImageSlider.TAG, "onLoadingComplete thread id = " + Thread.currentThread().getId());
        DDLog.info(MyImageSlider.TAG, "onLoadingComplete image width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());

		File f;
		// A null or empty localPath is handled like a path whose file no longer exists.
		if( null != item.localPath && item.localPath.length() > 0)
			f = new File(item.localPath);
		else
			f = null;

		// The copy is tried only when the local file is missing and the image is in the user list;
		// in every other case this block is skipped.
		if( (f == null || !f.exists()) && WallpaperDatabase.getInstance().isInUserList(item.imageId) )
		{
			// 已经收藏的图片不在收藏目录中时，如果缓存中还有下载的文件，则复制到收藏目录。
			f = DiskCacheUtils.findInCache(item.url, ImageLoader.getInstance().getDiskCache());
			if( f != null && f.exists() )
			{
				// Target is favorate/<imageId>.jpg under the app directory, e.g. id 123 gives
				// favorate/123.jpg; the database path changes only if the copy succeeds, so a
				// failed copy leaves the old record as it was.
				String favoritePath = AppUtils.getSoftDir() + "favorate/" + item.imageId + ".jpg";
				if(FileUtils2.copyFile(f, new File(favoritePath)))
				{
					WallpaperDatabase.getInstance().updateLocalPath(item.imageId, favoritePath);
				}
			}
		}

		view.setTag("finished");

		if( view == slider.pageViews[1] && slider.listener != null )
		{
			slider.listener.onLoadStateChanged(item.imageId, LoadState.LOAD_FINISHED);
		}
		
		if(view == slider.pageViews[0])
		{	
			DDLog.info(MyImageSlider.TAG, "view 0. loadedImage width = " + bitmap.getWidth() + ", loadedImage height = " + bitmap.getHeight());
			// Width of the image when scaled to screen height, in integer math with the multiply
			// first: a 1080x1920 bitmap on a 1920-pixel-tall screen gives 1920*1080/1920 = 1080.
			slider.pageWidths[0] = slider.screenHeight * bitmap.getWidth() / bitmap.getHeight();
			// Switching to MATRIX and then copying the view's current matrix means pageMatrices
			// starts from the transform the view was already drawing with.
			slider.pageViews[0].setScaleType(ImageView.ScaleType.MATRIX );	
			slider.pageMatrices[0].set(((ImageView) view).getImageMatrix());
			slider.pageViews[0].setImageMatrix(slider.pageMatrices[0]);
		}
		else if(view == slider.pageViews[1])
		{
			DDLog.info(MyImageSlider.TAG, "view 1. loadedImage width = " + bitmap.getWidth() + ", loadedImage height = " + bitmap.getHeight());
			slider.pageWidths[1] = slider.screenHeight * bitmap.getWidth() / bitmap.getHeight();
			slider.pageViews[1].setScaleType(ImageView.ScaleType.MATRIX );
			slider.pageMatrices[1].set(((ImageView) view).getImageMatrix());
			slider.pageViews[1].setImageMatrix(slider.pageMatrices[1]);
		}
		else if(view == slider.pageViews[2])
		{
			DDLog.info(MyImageSlider.TAG, "view 2. loadedImage width = " + bitmap.getWidth() + ", loadedImage height = " + bitmap.getHeight());
			slider.pageWidths[2] = slider.screenHeight * bitmap.getWidth() / bitmap.getHeight();
			slider.pageViews[2].setScaleType(ImageView.ScaleType.MATRIX );
			slider.pageMatrices[2].set(((ImageView) view).getImageMatrix());
			slider.pageViews[2].setImageMatrix(slider.pageMatrices[2]);
		}
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		view.setTag("failed");

		if( view == slider.pageViews[1] && slider.listener != null )
		{
			slider.listener.onLoadStateChanged(item.imageId, LoadState.LOAD_FAILED);
		}
		
		if(view == slider.pageViews[0])
		{			
			// With no bitmap there is no aspect ratio, so the failed page takes the full screen
			// width.
			slider.pageWidths[0] = slider.screenWidth;
		}
		else if(view == slider.pageViews[1])
		{
			slider.pageWidths[1] = slider.screenWidth;
		}
		else if(view == slider.pageViews[2])
		{
			slider.pageWidths[2] = slider.screenWidth;
		}
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
		// Only the tag and the pageViews[1] notice change here; widths and matrices are set later,
		// by completion or failure.
		view.setTag("loading");

		if( view == slider.pageViews[1] && slider.listener != null )
		{
			slider.listener.onLoadStateChanged(item.imageId, LoadState.LOADING);
		}
	}
	
	private MyImageSlider slider;
	private UserWallpaper item;
}
