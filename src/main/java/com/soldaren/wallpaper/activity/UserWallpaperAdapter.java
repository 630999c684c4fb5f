/*
 * Supplies the rows of the user's saved wallpapers, each row packing two thumbnails side by side.
 * Row 0 is a fixed header with two tiles whose clicks go to LocalWallpaperClickListener and
 * AutoChangeHintClickListener. Every later row shows entries 2*(position-1) and 2*(position-1)+1
 * from the WallpaperDatabase singleton. Rows are recycled through string tags on the row and on
 * each tile, and a row whose tiles already carry the current entry ids is returned without
 * rebinding. Thumbnails load through the shared ImageLoader, preferring an existing local file
 * over the entry's url.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.utils.RoundedImageView;
import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UserWallpaperAdapter extends BaseAdapter
{
    /**
     * Owning fragment; it supplies the Activity used for inflation and resources, plus the item
     * click and delete listeners and the image options used by every bound tile.
     */
    UserListFragment fragment;

    public UserWallpaperAdapter(UserListFragment fragment)
    {

        this.fragment = fragment;
    }

    @Override
    public int getCount( )
    {
        WallpaperDatabase database = WallpaperDatabase.getInstance();
        // Counts one header row plus one row per pair of entries, rounding up. For example, 5
        // entries give 1 + 2 + 1 = 4 rows, with the last row holding entry 4 alone; 0 entries give
        // only the header.
        return 1 + database.size() / 2 + database.size() % 2;
    }

    @Override
    public Object getItem(int arg0)
    {

        // The position itself serves as both item and id; entries are read from the database
        // inside getView, not through getItem.
        return arg0;
    }

    @Override
    public long getItemId(int arg0)
    {

        return arg0;
    }

    ;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        android.widget.RelativeLayout.LayoutParams rlp;

        // Header row: it is built once and reused whenever the recycled view carries the header
        // tag.
        if (position == 0)
        {
            RelativeLayout root;
            // 第一行，显示加号布局。
            if ((convertView != null) && "localwallpaper".equalsIgnoreCase((String) convertView.getTag()))
            {
                // A recycled header already has both tiles fully configured, so it is returned as
                // is.
                return convertView;
            } else
            {
                // Both header tiles sit in one RelativeLayout, pinned to its left and right edges
                // by the rules added below.
                root = new RelativeLayout(fragment.getActivity());
                View local_view, autochange_view;
                // Both tiles inflate the same icon layout; they differ only in the drawable, texts
                // and click listener set on each below.
                local_view = LayoutInflater.from(fragment.getActivity()).inflate(AppUtil.getResourceId
                                ("R.layout.wallpaperdd_local_wallpaper_icon"),
                        null, false);
                autochange_view = LayoutInflater.from(fragment.getActivity()).inflate(AppUtil.getResourceId("R.layout" +
                                ".wallpaperdd_local_wallpaper_icon"),
                        null, false);
                // The tag marks this view as a header so the reuse check above can recognise it;
                // thumbnail rows use a different tag, so the two kinds are never mixed up on
                // recycling.
                root.setTag("localwallpaper");

                rlp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                root.addView(local_view, rlp);

                // 设置container大小
                RelativeLayout layout = (RelativeLayout) local_view.findViewById(AppUtil.getResourceId("R.id" + "" +
                        ".user_wallpaper_icon_container"));
                // The image area gets the shared App.columnWidth by App.itemWidth size, the same
                // size the thumbnail rows use, so header tiles line up with the grid.
                rlp = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.itemWidth);
                layout.setLayoutParams(rlp);

                // 设置图片
                ImageView thumbView = (ImageView) local_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_image"));
                // Header tiles show fixed drawables from resources; no image loading happens for
                // row 0.
                thumbView.setImageDrawable(fragment.getActivity().getResources().getDrawable(AppUtil.getResourceId("R.drawable" +
                        ".wallpaperdd_local_wallpaper_button")));
                // 设置text
                TextView textView = (TextView) local_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_text"));
                textView.setText("本地图片");

                // 设置text info的高度
                LinearLayout text_info_layout = (LinearLayout)
                        local_view.findViewById(AppUtil.getResourceId("R.id" +
                                ".user_wallpaper_text_info_container"));
                // The caption strip is App.columnWidth wide and App.cornerRadius tall, and it is
                // placed directly under the icon container.
                rlp = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.cornerRadius);
                rlp.addRule(RelativeLayout.BELOW, AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_container"));
                text_info_layout.setLayoutParams(rlp);
                TextView title = (TextView) local_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_title_text"));
                title.setText("选择本地图片");
                // Clicks on the left tile go to LocalWallpaperClickListener, which receives this
                // adapter.
                local_view.setOnClickListener(new LocalWallpaperClickListener(this));

                rlp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                root.addView(autochange_view, rlp);

                // 设置container大小
                layout = (RelativeLayout) autochange_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_container"));
                rlp = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.itemWidth);
                layout.setLayoutParams(rlp);

                // 设置图片
                thumbView = (ImageView) autochange_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_image"));
                thumbView.setImageDrawable(fragment.getActivity().getResources().getDrawable(AppUtil.getResourceId("R.drawable" +
                        ".wallpaperdd_user_img_icon_autochange")));
                // 设置text
                textView = (TextView) autochange_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_text"));
                textView.setText("自动换壁纸");

                // 设置text info的高度
                text_info_layout = (LinearLayout) autochange_view.findViewById(AppUtil.getResourceId("R.id" + "" +
                        ".user_wallpaper_text_info_container"));
                rlp = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.cornerRadius);
                rlp.addRule(RelativeLayout.BELOW, AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_icon_container"));
                text_info_layout.setLayoutParams(rlp);
                title = (TextView) autochange_view.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_wallpaper_title_text"));
                title.setText("自动更换壁纸");
                // Clicks on the right tile go to AutoChangeHintClickListener, which also receives
                // this adapter.
                autochange_view.setOnClickListener(new AutoChangeHintClickListener(this));
                return root;
            }
        } else
        {
            RelativeLayout root;
            View itemview1, itemview2;

            // A recycled row with the row tag already holds its two tiles as children 0 and 1. A
            // header view or a null convertView falls through to building a new row.
            if ((convertView != null) && "userwallpaper".equalsIgnoreCase((String) convertView
                    .getTag()))
            {
                root = (RelativeLayout) convertView;
                itemview1 = root.getChildAt(0);
                itemview2 = root.getChildAt(1);
            } else
            {
                root = new RelativeLayout(fragment.getActivity());
                itemview1 = LayoutInflater.from(fragment.getActivity()).inflate(AppUtil.getResourceId("R.layout" +
                                ".wallpaperdd_user_img_thumb"),
                        null, false);
                itemview2 = LayoutInflater.from(fragment.getActivity()).inflate(AppUtil.getResourceId("R.layout" +
                                ".wallpaperdd_user_img_thumb"),
                        null, false);

                rlp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The explicit indexes keep the left tile as child 0 and the right tile as child
                // 1, which the reuse path reads back with getChildAt.
                root.addView(itemview1, 0, rlp);

                rlp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                root.addView(itemview2, 1, rlp);
                root.setTag("userwallpaper");
            }

            UserWallpaper item0, item1;
            WallpaperDatabase database = WallpaperDatabase.getInstance();
            // Positions map to entries in pairs: position 1 shows entries 0 and 1, and position 3
            // shows entries 4 and 5. Position 0 never reaches this branch.
            item0 = database.get(2 * (position - 1));
            item1 = WallpaperDatabase.getInstance().get(2 * (position - 1) + 1);

            String currItem0, currItem1;
            // A missing entry becomes the string "null", so an empty right slot still has a tag to
            // compare against on the next call.
            currItem0 = (item0 == null) ? "null" : String.valueOf(item0.imageId);
            currItem1 = (item1 == null) ? "null" : String.valueOf(item1.imageId);

            // A newly inflated tile has no tag yet, so the comparison is skipped and the row is
            // always bound.
            if ((itemview1.getTag() == null) || (itemview2.getTag() == null))
                ;
            else
            {
                String tag1, tag2;
                tag1 = (String) itemview1.getTag();
                tag2 = (String) itemview2.getTag();
                // When both tiles already show these same ids, the row is returned without
                // reloading images or resetting listeners.
                if ((currItem0.equalsIgnoreCase(tag1)) && (currItem1.equalsIgnoreCase(tag2)))
                {
                    return root;
                }
            }

            // Tags are stored before binding so that the next getView call for this view can
            // recognise the same pair.
            itemview1.setTag(currItem0);
            itemview2.setTag(currItem1);

            // 显示， 将item设为（position - 1)
            {

                RoundedImageView thumbView = (RoundedImageView) itemview1.findViewById(AppUtil.getResourceId("R.id.user_image_thumb"));
                RelativeLayout text_info_layout = (RelativeLayout) itemview1.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_text_info_container"));
                TextView title = (TextView) itemview1.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_title"));
                ImageButton delete_button = (ImageButton) itemview1.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_delete_button"));
                RelativeLayout layout = (RelativeLayout) itemview1.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_container"));
                android.widget.RelativeLayout.LayoutParams rlp1;

                // 设置container高度。
                rlp1 = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.itemWidth);
                layout.setLayoutParams(rlp1);
                // 显示
                {
                    // The placeholder is set before the load starts, so a recycled tile does not
                    // keep showing the previous entry's image while the new one loads. Corner
                    // radius and border are reset to zero for the same reason.
                    thumbView.setImageDrawable(App.placeholderDrawable);
                    thumbView.setCornerRadius(0);
                    thumbView.setBorderWidth(0);
                    thumbView.setBorderColor(Color.DKGRAY);
                    thumbView.setRoundBackground(false);
                    thumbView.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_background"));

                    // 设置text info的高度
                    rlp1 = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.cornerRadius);
                    rlp1.addRule(RelativeLayout.BELOW, AppUtil.getResourceId("R.id" + "" +
                            ".user_image_container"));
                    text_info_layout.setLayoutParams(rlp1);

                    ImageView tick = (ImageView) itemview1.findViewById(AppUtil.getResourceId("R.id" +
                            ".user_wallpaper_tick"));

                    // Every row after the header has at least one entry, since getCount rounds the
                    // pair count up. For position p, the index 2*(p-1) stays below the database
                    // size, so the left slot always has an item.
                    title.setText(item0.name);

                    // The thumbnail's tag holds the entry index and the delete button's tag holds
                    // the entry itself; the fragment's shared listeners read these back to know
                    // which entry was hit.
                    thumbView.setTag(2 * (position - 1));
                    thumbView.setOnClickListener(fragment.itemClickListener);
                    delete_button.setTag(item0);
                    delete_button.setOnClickListener(fragment.deleteListener);
                    AppLog.logDebug(UserListFragment.TAG, "position = " + position);
                    AppLog.logDebug(UserListFragment.TAG, "url = " + item0.url);
                    AppLog.logDebug(UserListFragment.TAG, "localPath = " + item0.localPath);
                    // The check mark shows only on the tile whose id string equals the database's
                    // getResourceId value; every other tile is set INVISIBLE so recycled tiles
                    // lose a stale mark.
                    tick.setVisibility(String.valueOf(WallpaperDatabase.getInstance().getResourceId()).equals(currItem0)
                            ? View.VISIBLE : View.INVISIBLE);
                    {
                        String url;
                        if ((item0.localPath == null) || (item0.localPath.length() == 0) || (new File(item0.localPath)).exists()
                                == false)
                        {
                            url = item0.url;
                        } else
                        {
                            url = "file://" + item0.localPath;
                        }
                        // Both listeners passed here have empty bodies, so the loader alone places
                        // the image into thumbView, using the fragment's display options.
                        ImageLoader.getInstance().displayImage(url, thumbView, fragment.imageOptions,
                                new FirstImageLoadListener(this), new ThumbProgressListener(this));
                    }
                }
            }

            // 再加载一张，如果没有，显示为默认没有图片
            {
                RoundedImageView thumbView = (RoundedImageView) itemview2.findViewById(AppUtil.getResourceId("R.id.user_image_thumb"));
                RelativeLayout text_info_layout = (RelativeLayout) itemview2.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_text_info_container"));
                TextView title = (TextView) itemview2.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_title"));
                ImageButton delete_button = (ImageButton) itemview2.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_delete_button"));
                RelativeLayout layout = (RelativeLayout) itemview2.findViewById(AppUtil.getResourceId("R.id" +
                        ".user_image_container"));
                android.widget.RelativeLayout.LayoutParams rlp1;

                // 设置container高度。
                rlp1 = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.itemWidth);
                layout.setLayoutParams(rlp1);
                // 显示
                {
                    thumbView.setImageDrawable(App.placeholderDrawable);
                    // Visibility is restored because a recycled right tile may have been hidden by
                    // the empty-slot branch below.
                    thumbView.setVisibility(View.VISIBLE);
                    thumbView.setCornerRadius(0);
                    thumbView.setBorderWidth(0);
                    thumbView.setBorderColor(Color.DKGRAY);
                    thumbView.setRoundBackground(false);
                    thumbView.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_background"));

                    // 设置text info的高度
                    rlp1 = new android.widget.RelativeLayout.LayoutParams(App.columnWidth, App.cornerRadius);
                    rlp1.addRule(RelativeLayout.BELOW, AppUtil.getResourceId("R.id" + "" +
                            ".user_image_container"));
                    text_info_layout.setLayoutParams(rlp1);

                    ImageView tick = (ImageView) itemview2.findViewById(AppUtil.getResourceId("R.id" +
                            ".user_wallpaper_tick"));

                    // A null item1 leaves the right slot blank: no title, the plain background
                    // drawable, a hidden thumbnail and no delete button. Its tag is still "null",
                    // so the reuse check above still matches.
                    if (item1 != null)
                    {
                        title.setText(item1.name);

                        thumbView.setTag(2 * (position - 1) + 1);
                        thumbView.setOnClickListener(fragment.itemClickListener);
                        // The delete button is made visible again because a reused row may have
                        // had it set to GONE by the empty-slot branch.
                        delete_button.setVisibility(View.VISIBLE);
                        delete_button.setTag(item1);
                        delete_button.setOnClickListener(fragment.deleteListener);
                        AppLog.logDebug(UserListFragment.TAG, "position = " + position);
                        AppLog.logDebug(UserListFragment.TAG, "url = " + item1.url);
                        AppLog.logDebug(UserListFragment.TAG, "localPath = " + item1.localPath);
                        tick.setVisibility(String.valueOf(WallpaperDatabase.getInstance().getResourceId()).equals(currItem1)
                                ? View.VISIBLE : View.INVISIBLE);
                        {
                            String url;
                            if ((item1.localPath == null) || (item1.localPath.length() == 0) || (new File(item1.localPath)).exists()
                                    == false)
                            {
                                url = item1.url;
                            } else
                            {
                                url = "file://" + item1.localPath;
                            }
                            ImageLoader.getInstance().displayImage(url, thumbView, fragment.imageOptions, new
                                    SecondImageLoadListener(this), new ThumbProgressListener(this));
                        }
                    } else
                    {
                        title.setText("");

                        thumbView.setImageDrawable(fragment.getActivity().getResources().getDrawable(AppUtil.getResourceId("R.drawable.wallpaperdd_background")));
                        thumbView.setVisibility(View.INVISIBLE);
                        // GONE rather than INVISIBLE removes the delete button from layout, so an
                        // empty slot shows no tappable control.
                        delete_button.setVisibility(View.GONE);
                    }
                }
            }

            return root;
        }
    }


}
