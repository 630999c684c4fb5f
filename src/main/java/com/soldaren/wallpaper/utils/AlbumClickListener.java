/*
 * Opens WallpaperActivity for an album view whose tag has the form album_view_<id>, passing the id
 * offset by 800000000 as listid and 0 as serialno. The list with that offset id is looked up in
 * CategoryManager and fetched first if it is still empty. Views whose tag lacks the prefix are
 * ignored.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.WallpaperList;

// click listener for the album
final class AlbumClickListener implements View.OnClickListener {
    private AlbumListAdapter owner;

    AlbumClickListener(AlbumListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (v != null) {
            String tag = (String)v.getTag();
            // The prefix album_view_ is 11 characters long, so substring(11) leaves the numeric
            // id; for the tag album_view_42 the id is 42 and the list id is 800000042.
            if (tag.startsWith("album_view_")) {
                String idText = tag.substring(11);
                int id = Integer.valueOf(idText);
                WallpaperList currentList = CategoryManager.getInstance().getDefaultList(id + 800000000);
                if (currentList.size() == 0) {
                    currentList.fetch();
                }

                Intent intent = new Intent(owner.context, WallpaperActivity.class);
                Toast.makeText(owner.context, "id = " + id, Toast.LENGTH_SHORT).show();

                intent.putExtra("listid", id + 800000000);//照片集合的Id号
                intent.putExtra("serialno", 0);//请求下标位置
                owner.context.startActivity(intent);
            }
        }
    }
}
