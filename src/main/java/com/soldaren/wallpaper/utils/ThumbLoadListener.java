/*
 * Logs each finished image's URI and stores it as the view's tag; start and failure callbacks do
 * nothing.
 */
package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.soldaren.wallpaper.kernel.DDLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
* UIL的回调接口
*/
final class ThumbLoadListener extends SimpleImageLoadingListener
{
	ThumbLoadListener(SimilarImagePopup popup)
	{
	}

    @Override
    public final void onLoadingStarted(String imageUri, View view) 
	{
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) 
	{

    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
	{
    	DDLog.info(SimilarImagePopup.TAG, "set view tag: " + imageUri);
    	// SimilarImageAdapter reads this tag back from a row's image view when that row is reused.
    	view.setTag(imageUri);
    }
}
