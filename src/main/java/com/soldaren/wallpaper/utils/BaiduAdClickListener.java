/*
 * View click listener bound to one Baidu native response; every click on the view is forwarded to
 * that response's handleClick along with the clicked view.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

/**
 * Click listener for Baidu ad.
 */
final class BaiduAdClickListener implements View.OnClickListener {
    private final NativeResponse response;

    BaiduAdClickListener(NativeResponse response) {
        this.response = response;
    }

    @Override
    public final void onClick(View view) {
        response.handleClick(view);
    }
}
