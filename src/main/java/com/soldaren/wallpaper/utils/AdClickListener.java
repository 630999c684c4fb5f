package com.soldaren.wallpaper.utils;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

final class AdClickListener implements View.OnClickListener {
    private final NativeResponse response;

    AdClickListener(NativeResponse res) {
        this.response = res;
    }

    @Override
    public final void onClick(View v) {
        response.handleClick(v);
    }
}
