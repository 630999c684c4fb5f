/*
 * Click handler for one thumbnail: opens WallpaperActivity with the adapter's source id as listid,
 * the thumbnail's index as serialno and the sort type's string as sort, and does nothing when the
 * adapter has no context.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.view.View;

import com.soldaren.wallpaper.activity.WallpaperActivity;

final class WallpaperClickListener implements View.OnClickListener {
	private ThumbnailAdapter owner;
	private final int index;
	
	WallpaperClickListener(ThumbnailAdapter adapter, int index){
		this.owner = adapter;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		if(owner.context != null){
	        Intent intent = new Intent(owner.context, WallpaperActivity.class);
			intent.putExtra("listid", owner.dataSource.getSourceId());
			intent.putExtra("serialno", index);
			intent.putExtra("sort", owner.dataSource.getSortType().toString());
	        owner.context.startActivity(intent);
		}
	}
}
