/*
 * Shows a toast for each outcome of a wallpaper-setting job posted to this handler: load failure
 * (241), success (243), failure (244) and cancellation (240). Each message carries the job's path.
 * The toast appears only if that path is the same String object as the helper's current path and
 * the helper still has a context, so results from replaced jobs stay silent.
 */
package com.soldaren.wallpaper.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldaren.wallpaper.category.WallpaperDatabase;

import java.io.File;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

final class WallpaperSetHandler extends Handler {
    private WallpaperHelper owner;

    WallpaperSetHandler(WallpaperHelper wallpaperHelper) {
    	owner = wallpaperHelper;
    }

    @Override
    public final void handleMessage(Message msg) {
    	String path;
    	
    	// Message codes not listed below are ignored.
    	switch (msg.what) {
    	case 241: 
    		if (owner.path == (String)msg.obj) {
    			if(owner.context != null) {
	                Toast.makeText(owner.context, "由于图片加载失败，未能成功设置壁纸。", Toast.LENGTH_SHORT)
	                .show();
    			}
	    	}
	    	break;
    	case 243: 
    		path = (String) msg.obj; 
    		if (owner.path == path) {
    			if (owner.context != null) {
	    			Toast.makeText(owner.context, "设置壁纸成功。", Toast.LENGTH_SHORT)
	    					.show();
    			}
        	}
    		break;
    	case 244: 
    		path = (String) msg.obj; 
    		if (owner.path == path) {
    			if (owner.context != null) {
	    			Toast.makeText(owner.context, "壁纸设置失败。", Toast.LENGTH_SHORT)
	    					.show();
    			}
        	}
    		break;
    	case 240:
    		path = (String) msg.obj; 
    		if (owner.path == path) {
    			if (owner.context != null) {
	    			Toast.makeText(owner.context, "您取消了刚才的壁纸设置任务",
	    					Toast.LENGTH_SHORT).show();
    			}
        	}
    		break;
    	}
    }
}
