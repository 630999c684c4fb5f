/*
 * Feeds a list view with album rows interleaved with ad rows, mapping each list position either to
 * an ad slot or back to an item index in the WallpaperList. getCount adds ad slots to the item
 * count, and getView uses the same start and spacing to decide which rows are ads and to turn
 * every other position into an item index. updateDatePositions must be run against the current
 * list so getView can label the first item of each date band. Showing the last row asks the list
 * to fetch more data, and release drops the context, list and options so getCount returns 0
 * afterwards.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.wallpaper.activity.NewMainActivity;
import com.soldaren.wallpaper.category.AlbumItem;
import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.DDLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 图集列表的adapter
 */

public class AlbumListAdapter extends BaseAdapter {
    static final String TAG = AlbumListAdapter.class.getSimpleName();

    private DisplayImageOptions displayOptions;                     // 图片加载选项
    WallpaperList albumList;                        // 后台数据
    Context context;                                // context

    /**
     * List position of the first ad row; ads then recur every AD_LINE_SPACING positions, so with 8
     * and 12 the ad rows are 8, 20, 32 and so on.
     */
    private int AD_START_POS = 8;                   // 广告起始位置
    private int AD_LINE_SPACING = 12;               // 隔多长出现一个广告

    /**
     * Item indices, not list positions, where the date labels start, filled by
     * updateDatePositions; 0 means unset, which never clashes because getView tests position 0
     * before these.
     */
    private int mYesterdayPos = 0;
    private int mThreeDaysAgoPos = 0;
    private int mWeekAgoPos = 0;
    private boolean mShowDateInfo = true;           /* 是否显示时间信息 */


    /**
     * 图片加载监听器
     */
    private SimpleImageLoadingListener imageListener = new SetTagLoadingListener(this) ;
    private AlbumListAdapter(){
        // 仅构造，不保存引用
    }

    public AlbumListAdapter(Context context, WallpaperList dataSource, boolean bShowAd){
        // 仅构造，不保存引用
        this.context = context;
        albumList = dataSource;

        // A start and spacing larger than any list keep every ad row out of reach.
        if (!bShowAd) {
            AD_START_POS = 99999999;
            AD_LINE_SPACING = 99999999;
        }

        String param = MobclickAgent.getConfigParams(this.context,
                "show_date_info_in_albumlist");
        // The remote switch overrides the default only when it has a value; any value other than
        // "true" (case ignored) turns the date labels off.
        if (param != null && param.length() > 0) {
            mShowDateInfo = param.equalsIgnoreCase("true");
        }

        // Built once and passed to every image request made by getView.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Walks adjacent items and counts date changes: the 1st change marks the yesterday index, the
     * 4th the three-days index and the 7th the week index, then stops. Pairs with a missing or
     * empty date on either side are skipped without counting. Example: dates A,A,B,C,C,D,E,F
     * change at indices 2,3,5,6,7, so yesterday is 2, three days is 6 and week stays 0.
     */
    public void updateDatePositions(){
        // All three are reset first so a shorter or reloaded list does not keep old indices.
        mYesterdayPos = 0;
        mThreeDaysAgoPos = 0;
        mWeekAgoPos = 0;
        if (mShowDateInfo) {
            int index = 0;
            int dateChanges = 0;
            for (index = 1; index < albumList.size(); index++) {
                AlbumItem item = albumList.getAlbum(index);
                AlbumItem prevItem = albumList.getAlbum(index - 1);
                if (item == null || prevItem == null || item.date == null
                        || prevItem.date == null || item.date.length() <= 0
                        || prevItem.date.length() <= 0) {
                    continue;
                }
                if (!item.date.equalsIgnoreCase(prevItem.date)) {// 比较前后两个项目的时间
                    dateChanges++;
                    if (dateChanges == 1) {
                        mYesterdayPos = index;
                    } else if (dateChanges == 4) {
                        mThreeDaysAgoPos = index;
                    } else if (dateChanges == 7) {
                        mWeekAgoPos = index;
                        break;
                    }
                }
            }
        }

    }

    public void release(){
        context = null;
        albumList = null;
        displayOptions = null;
    }

    /**
     * Adds one row per ad slot once the item count passes AD_START_POS. Example: 20 items give 20
     * + (20 - 8 - 1) / 11 + 1 = 22 rows, with ads at 8 and 20; 8 or fewer items get no ad row.
     */
    @Override
    public int getCount() {
        int count;
        if (albumList == null) {
            count = 0;
        }
        else {
            count = albumList.size();
            if (count > AD_START_POS) {
                count += (count - AD_START_POS - 1) / (AD_LINE_SPACING - 1) + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Showing the last row triggers a page fetch unless one is already running or the list
        // reports no more data.
        if (position == getCount()-1) {
            DDLog.info(TAG, "reach bottom of the gridview.");
            if (!albumList.isRetrieving() && albumList.hasMoreData()) {
                DDLog.info(TAG,"load more data.");
                albumList.fetch();
            }
        }

        DDLog.info(TAG,"position = " + position + ", AD_START_POS = " + AD_START_POS
                        + ", AD_LINE_SPACING = " + AD_LINE_SPACING);
        // An ad row is every AD_LINE_SPACING-th row from AD_START_POS; the value passed for GDT
        // ads is the ad's ordinal, e.g. row 20 gives (20 - 8) / 12 = 1.
        if (position >= AD_START_POS && (position - AD_START_POS) % AD_LINE_SPACING == 0) {
            DDLog.info(TAG, "ad position");
            if (NewMainActivity.useGdtAd) {
                convertView = AdViewFactory.createGdtAdView(context,
                            convertView, (position - AD_START_POS) / AD_LINE_SPACING);
            } else {
                DDLog.info(TAG, "getADView");
                convertView = AdViewFactory.createAdView(context, convertView);
            }
        } else {
            // Ad views can come back as convertView, so only a view tagged album_view is reused;
            // anything else is replaced by a fresh inflation.
            if (convertView != null && "album_view".equalsIgnoreCase((String) convertView.getTag()))
            {
                /* 复用上次使用过的View */
            }
            else {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(AppUtils.getResId("R.layout.wallpaperdd_album_list_item"), parent, false);
                convertView.setTag("album_view");
            }
            
            // Subtracts the ad rows at or before this position to get the item index. Example: row
            // 21 becomes 21 - 13 / 12 - 1 = 19, and row 9 becomes 8.
            if (position >= AD_START_POS) {
                position = position - (position - AD_START_POS) / AD_LINE_SPACING - 1;
            }
            AlbumItem album = albumList.getAlbum(position);

            TextView tvDateInfo = (TextView) convertView.findViewById(AppUtils.getResId("R.id.album_date_info"));
            tvDateInfo.setVisibility(View.GONE);
            // The label was hidden first because a recycled view may still show one; the first
            // item gets the newest label only when it carries a date.
            if (mShowDateInfo) {
                if (position == 0) {
                    if (album.date != null && album.date.length() > 0)
                    {
                        tvDateInfo.setText("今日最新");
                        tvDateInfo.setVisibility(View.VISIBLE);
                    }
                }
                else if (position == mYesterdayPos) {
                    tvDateInfo.setText("一天前");
                    tvDateInfo.setVisibility(View.VISIBLE);
                }
                else if (position == mThreeDaysAgoPos) {
                    tvDateInfo.setText("三天前");
                    tvDateInfo.setVisibility(View.VISIBLE);
                }
                else if (position == mWeekAgoPos) {
                    tvDateInfo.setText("一周前");
                    tvDateInfo.setVisibility(View.VISIBLE);
                }
            }

            final ImageView thumbBigView = (ImageView) convertView.findViewById(AppUtils.getResId("R.id.album_big_thumb"));
            final ImageView thumbSmallView1 = (ImageView) convertView.findViewById(AppUtils.getResId("R.id.album_small_thumb1"));
            final ImageView thumbSmallView2 = (ImageView) convertView.findViewById(AppUtils.getResId("R.id.album_small_thumb2"));
            final ImageView thumbSmallView3 = (ImageView) convertView.findViewById(AppUtils.getResId("R.id.album_small_thumb3"));
            // Stub images replace whatever a recycled view showed until the loader delivers the
            // new thumbnails.
            thumbBigView.setImageDrawable(App.placeholderDrawable);
            thumbSmallView1.setImageDrawable(App.placeholderDrawable);
            thumbSmallView2.setImageDrawable(App.placeholderDrawable);
            thumbSmallView3.setImageDrawable(App.placeholderDrawable);

            TextView picCountView = (TextView) convertView.findViewById(AppUtils.getResId("R.id.album_pic_count_text"));
            picCountView.setText(album == null? "":(album.count+"P"));
            
            // All four requests share displayOptions and imageListener; only the progress listener
            // is created per request.
            ImageLoader.getInstance().displayImage(album == null? null : album.thumbUrl1, thumbBigView, displayOptions, imageListener,
                        new NoOpImageProgressListenerA(this));
            ImageLoader.getInstance().displayImage(album == null? null : album.thumbUrl2, thumbSmallView1, displayOptions, imageListener,
                        new NoOpImageProgressListenerB(this));
            ImageLoader.getInstance().displayImage(album == null? null : album.thumbUrl3, thumbSmallView2, displayOptions, imageListener,
                        new NoOpImageProgressListenerC(this));
            ImageLoader.getInstance().displayImage(album == null? null : album.thumbUrl4, thumbSmallView3, displayOptions, imageListener,
                        new NoOpImageProgressListenerD(this));

            TextView albumName = (TextView) convertView.findViewById(AppUtils.getResId("R.id.album_name"));
            albumName.setText(album.name);
            TextView uploader = (TextView) convertView.findViewById(AppUtils.getResId("R.id.album_uploader"));
            if (album.uploader != null && album.uploader.length() != 0) {
                uploader.setText("来源: " + album.uploader);
            } else {
                uploader.setText("上传者: 示例图库");
            }
            TextView intro = (TextView) convertView.findViewById(AppUtils.getResId("R.id.album_intro"));
            // The intro is trimmed and written back into the item, so the click listener below
            // receives the normalized text.
            if (album.description == null) {
                album.description = "";
            }
            album.description = album.description.trim();
            if (album.description != null && album.description.length() != 0) {
                intro.setText("简介:  " + album.description);
            } else {
                intro.setText("简介:  暂无。");
            }
            
            // A new listener per bind carries this row's id, source and intro, so a recycled view
            // never keeps the previous album's data.
            convertView.setOnClickListener(new AlbumDownloadClickListener(this,
                    album.imageId, album.uploader, album.description));
        }

        return convertView;
    }
}
