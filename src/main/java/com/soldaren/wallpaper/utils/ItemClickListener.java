/*
 * Opens WallpaperActivity for a clicked row, passing the list's source id as listid, the row
 * position as serialno and the sort type's string as sort.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.wallpaper.activity.WallpaperActivity;

/**
 * 列表项单击事件监听器
 * Listener called when a view has been clicked.
 * 
 * @see android.view.View.OnClickListener
 */
final class ItemClickListener implements View.OnClickListener 
{
    /**
     * Fixed when getView binds the row.
     */
    private final int position;
    private SimilarImageAdapter adapter;

    ItemClickListener(SimilarImageAdapter adapter, int position)
    {
        this.adapter    = adapter;
        this.position           = position;
    }

    @Override
    public final void onClick(View v) 
    {        
        // The popup's context is cast to Activity, so the popup must have been built with one.
        Intent intent = new Intent((Activity)(adapter.popup.context), WallpaperActivity.class);
        intent.putExtra("listid", adapter.popup.picList.getSourceId());
        intent.putExtra("serialno", position);
        intent.putExtra("sort", adapter.popup.picList.getSortType().toString());
        adapter.popup.context.startActivity(intent);  
    }
}
