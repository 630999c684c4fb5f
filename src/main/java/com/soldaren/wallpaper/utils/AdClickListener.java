/*
 * Forwards a click on an ad view to the wrapped native ad response, which handles the click
 * itself.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

final class AdClickListener implements View.OnClickListener {
    private final NativeResponse response;

    AdClickListener(NativeResponse response) {
        this.response = response;
    }

    @Override
    public final void onClick(View v) {
        response.handleClick(v);
    }
}
