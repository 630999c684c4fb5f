/*
 * Lazily sets up the shared Universal Image Loader singleton and uses it to load an image into a
 * view's background rather than its image content. getInstance runs initImageLoader first, so
 * every caller gets a loader that has already been initialized.
 */
package cn.symetix.aichang.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {
    public static void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initialization happens only once, so the configuration chosen on the first call stays in
        // force for later calls.
        if(!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
            try {
                // The screen-dip configuration is the default. It is replaced by the one-day-limit
                // configuration only when the check reports no 3G network. If the check throws
                // ACException, the default is kept.
                if(!NetWorkUtil.is3GNetwork(KShareApplication.getInstance().getApp())) {
                    config = ImageUtil.getOneDayLimitConfig();
                }
            } catch (ACException e) {
                e.printStackTrace();
            }
            imageLoader.init(config);
        }
    }
    
    public static ImageLoader getInstance() {
        initImageLoader();
        return ImageLoader.getInstance();
    }
    
    public static void displayImageBg(final View view, String uri, DisplayImageOptions options) {
        // loadImage decodes the image without binding it to a view. The listener then sets the
        // result as the view's background. Cancellation and failure leave the background
        // unchanged.
        ImageLoaderUtil.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View loadedView) {
                
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                view.setBackgroundDrawable(d);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                
            }
        });
    }

}
