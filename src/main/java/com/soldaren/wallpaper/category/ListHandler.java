/*
 * Applies WallpaperList page results on the thread that owns the list's handler, so items and the
 * status flags change only there.
 */
package com.soldaren.wallpaper.category;

import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.kernel.DDLog;

final class ListHandler extends Handler {

	private WallpaperList owner = null;
	ListHandler(WallpaperList list) {
		super();
		this.owner = list;
	}

    @Override
    public final void handleMessage(Message msg) {
        boolean merged = false;

        // Code 0 carries a ListData, possibly null. Codes 1 and 2 are first-page and next-page
        // failures and carry nothing.
        switch (msg.what) {
            case 0:
                {
                    ListData data = (ListData)msg.obj;

                    if(data != null) {
                        DDLog.info("WallpaperList", "new obtained list data size = " + data.items.size());
                        // The first page becomes items directly. Later pages are appended, which
                        // changes the code reported to the listener to 32.
                        if(this.owner.items == null) {
                            this.owner.items = data.items;
                            merged = false;
                        } else {
                            this.owner.items.addAll(data.items);
                            merged = true;
                        }

                        this.owner.hasMore = data.hasMore;
                        this.owner.baseUrl = data.baseUrl;
                        // Pointing data at the whole list makes the saved cache hold every page
                        // loaded so far, not just the latest one.
                        data.items = this.owner.items; // replace with the merged list

                        if(this.owner.shouldSaveCache ) {
                            this.owner.cache.saveList(data);
                            this.owner.shouldSaveCache = false;
                        }
                    } else {
                        merged = false;
                    }

                    this.owner.retrieving = false;
                    this.owner.loadFailed = false;
                }
                break;

            case 1:
            case 2:
                this.owner.retrieving = false;
                this.owner.loadFailed = true;
                break;

            default:
                break;
        }

        // The listener receives 0, 1, 2 or 32. A null ListData with code 0 is reported as plain
        // success, with nothing added.
        if (this.owner.listener != null) {
            this.owner.listener.onItemUpdated(this.owner, merged ? 32 : msg.what);
        }
    }

}
