/*
 * Opens the wallpaper viewer for a tapped thumbnail, passing the list id, a serial number derived
 * from the page index, and the list's sort type.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.view.View;

import com.soldaren.wallpaper.activity.WallpaperActivity;

final class WallpaperListClickListener implements View.OnClickListener {

    private final int pageIndex;
    private ThumbListAdapter owner;

    WallpaperListClickListener(final ThumbListAdapter owner, final int pageIndex) {
    	this.owner = owner;
        this.pageIndex = pageIndex;
    }

    public final void onClick(View view) {
    	// Called on every click, even when no activity is started because the context is null.
    	ThumbListAdapter.onThumbClick(owner);
        if (owner.context != null) {
            Intent intent = new Intent(owner.context, WallpaperActivity.class);
            intent.putExtra("listid", owner.dataList.getListId());
            // The serial number is 2 * pageIndex + 1. For example, page index 3 gives 7.
            intent.putExtra("serialno", (pageIndex << 1) + 1);
            intent.putExtra("sort", owner.dataList.getSortType().toString());
            owner.context.startActivity(intent);
        }
    }
}
