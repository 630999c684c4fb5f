package cn.symetix.aichang.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;

import com.c.a.b.a.c;
import com.c.a.b.a.m;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

public class ImageLoaderUtil {
    public static void initImageLoader() {
        d_2 imageLoader = d_2.a();
        if(!imageLoader.b()) {
            e_2 config = ImageUtil.getScreenDipConfig();
            try {
                if(!NetWorkUtil.is3GNetwork(KShareApplication.getInstance().getApp())) {
                    config = ImageUtil.getOneDayLimitConfig();
                }
            } catch (ACException e) {
                e.printStackTrace();
            }
            imageLoader.a(config);
        }
    }
    
    public static d_2 getInstance() {
        initImageLoader();
        return d_2.a();
    }
    
    public static void displayImageBg(final View view, String uri, c_2 options) {
        ImageLoaderUtil.getInstance().a(uri, options, new m() {
            @Override
            public void onLoadingCancelled(String imageUri, View loadedView) {
                
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                view.setBackgroundDrawable(d);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View loadedView, c failReason) {
                
            }
        });
    }

}
