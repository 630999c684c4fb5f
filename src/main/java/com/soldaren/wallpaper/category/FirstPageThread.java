/*
 * Loads page 0 of a WallpaperList off the handler's thread. It prefers the cache while
 * isExpired(2) is false, and otherwise requests and parses the network reply. The outcome goes to
 * the list's handler as code 0 with a ListData, or code 1 on failure, and ListHandler applies it.
 */
package com.soldaren.wallpaper.category;

import android.os.Message;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.io.ByteArrayInputStream;

final class FirstPageThread extends Thread{
	WallpaperList owner = null;
	FirstPageThread(WallpaperList list) {
		super();
		this.owner = list;
	}

	@Override
	public final void run() {
		
		// try to load data from cache first
		if(!this.owner.cache.isExpired(2)){
			DDLog.info(WallpaperList.TAG, "WallpaperList: cache is available! Use Cache!");
            // Cache data is posted without raising shouldSaveCache, so ListHandler does not write
            // it back. An unreadable cache falls through to the network.
            ListData cacheData = this.owner.cache.loadList();
			if (cacheData != null) {
				 DDLog.info(WallpaperList.TAG, "WallpaperList: " + "Read WallpaperList Cache Success! " + "send MESSAGE_SUCCESS_RETRIEVE_DATA");
				 Message msg = this.owner.handler.obtainMessage(0, cacheData);
			     this.owner.handler.sendMessage(msg);
			     return;
			}
		}
		
		// cache expired or unreadable, load the first page
		DDLog.info(WallpaperList.TAG, "WallpaperList: cache is out of date or cache failed!");
		byte[] conByte = this.owner.requestPage(0);

		// A null reply from requestPage means the request failed.
		if (conByte == null) {
			 DDLog.info(WallpaperList.TAG, "WallpaperList: " + "httpGetWallpaperList Failed!");
			 this.owner.handler.sendEmptyMessage(1);
		} else {
			 	
			 DDLog.info(WallpaperList.TAG, "WallpaperList: " + "content = \"" + conByte.toString() + "\"");
				
            ListData data = null;
			try {
                // A malformed reply makes parseList return null. A rethrown
                // ArrayIndexOutOfBoundsException is reported with the reply text and then handled
                // like a parse failure, since data stays null.
                data = WallpaperList.parseList(new ByteArrayInputStream(conByte));
            } catch (ArrayIndexOutOfBoundsException e) {
                AppUtils.reportEvent("parse WallpaperList error! ArrayIndexOutOfBoundsException. "+new String(conByte));
            }

            if (data != null) {
                DDLog.info("WallpaperList", "list data size = " + data.items.size());
                DDLog.info(WallpaperList.TAG, "WallpaperList: " + "Read from network Success! "+"send MESSAGE_SUCCESS_RETRIEVE_DATA");

                // The flag is set before posting, so the handler sees it when it later processes
                // this message on its own thread.
                this.owner.shouldSaveCache = true; // 设置为true，下次处理消息时存储数据
                Message msg = this.owner.handler.obtainMessage(0, data);
                this.owner.handler.sendMessage(msg);
            } else {
                DDLog.info(WallpaperList.TAG, "WallpaperList: " + "Read from network Success, but parse FAILED! " + "send MESSAGE_FAIL_RETRIEVE_DATA");
                this.owner.handler.sendEmptyMessage(1);
            }
        }
	}
}
