/*
 * Click handler for one grid cell that opens WallpaperActivity on the tapped wallpaper. It passes
 * the grid's list source id, the cell position as serialno, and the list's sort type as a string.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.wallpaper.activity.WallpaperActivity;

final class WallpaperOpenListener implements View.OnClickListener
{
    private final int position;
    private ImageGridAdapter holder;

    WallpaperOpenListener(ImageGridAdapter holder, int position)
    {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v)
    {
        // The owner's context is cast to Activity, so the grid must be hosted by an activity.
        Intent intent = new Intent((Activity) this.holder.owner.context, WallpaperActivity.class);
        intent.putExtra("listid", this.holder.owner.picList.getSourceId());
        intent.putExtra("serialno", this.position);
        intent.putExtra("sort", this.holder.owner.picList.getSortType().toString());
        this.holder.owner.context.startActivity(intent);
    }
}
