/*
 * Opens an in-app image search for the owner adapter's keyword when a search URL template is
 * configured remotely, and reports the keyword first.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;
import android.view.View;

import com.soldaren.wallpaper.activity.BdImgActivity;
import com.soldaren.wallpaper.kernel.DDLog;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

/**
 * 百度搜索点击事件监听器
 */
final class BaiduSearchClickListener implements View.OnClickListener {
    private ThumbnailAdapter owner;

    BaiduSearchClickListener(ThumbnailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String url = MobclickAgent.getConfigParams(owner.context,
                "wallpaper_bdimg_search_url");
        // Without a configured template the click does nothing.
        if (url != null && url.length() > 0) {
            String key = owner.keyword;
            if (!owner.keyword.contains("壁纸"))
            {
                key = owner.keyword + " 壁纸";
            }
            // The template receives the URL-encoded keyword, with " 壁纸" appended when absent; the
            // activity still gets the unmodified keyword.
            String searchURL = String.format(url, URLEncoder.encode(key));
            DDLog.info(ThumbnailAdapter.TAG, "searchURL = " + searchURL);
            WallpaperApi.reportSearchKeyword(owner.keyword);
            Intent intent = new Intent(owner.context,
                    BdImgActivity.class);
            intent.putExtra("url", searchURL);
            intent.putExtra("keyword", owner.keyword);
            owner.context.startActivity(intent);
        }
    }
}
