/*
 * Fetches the next page of a WallpaperList that already has items and parses it. It posts code 0
 * with the ListData, or code 2 on any failure, to the list's handler.
 */
package com.soldaren.wallpaper.category;

import android.os.Message;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.io.ByteArrayInputStream;

final class MorePageThread extends Thread{
	WallpaperList owner = null;
	MorePageThread(WallpaperList list) {
		super();
		this.owner = list;
	}

	@Override
	public final void run() {
		
		DDLog.info(WallpaperList.TAG, "retrieving more data, list size = "+this.owner.items.size());

	    // The page index comes from the number of entries held, at 20 per page: 40 entries give
	    // page 2, following pages 0 and 1.
	    int page = this.owner.items.size() / 20;

		byte[] conByte = this.owner.requestPage(page);
		if (conByte == null) {
				this.owner.handler.sendEmptyMessage(2);
		} else {			
            ListData data = null;
            try {
                data = WallpaperList.parseList(new ByteArrayInputStream(conByte));
            } catch (ArrayIndexOutOfBoundsException e) {
                AppUtils.reportEvent("parse WallpaperList error! ArrayIndexOutOfBoundsException. "+new String(conByte));
            }

            if(data != null) {
                DDLog.info("WallpaperList", "list data size = " + data.items.size());
				  
                // Unlike a cache hit, every downloaded page triggers a save, and the saved list
                // includes all earlier pages.
                this.owner.shouldSaveCache = true; // 设置为true，下次处理消息时存储数据
                Message msg = this.owner.handler.obtainMessage(0, data);
                this.owner.handler.sendMessage(msg);
            } else {
				this.owner.handler.sendEmptyMessage(2);
            }
         }
	}
}
