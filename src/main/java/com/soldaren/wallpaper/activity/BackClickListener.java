/*
 * Closes NewMainActivity on click and replaces its exit animation with a slide pair, looking up
 * the outgoing animation by name through AppUtils.getResId.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.utils.AppUtils;

final class BackClickListener implements View.OnClickListener {
    private NewMainActivity activity;

    BackClickListener(NewMainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(
                android.R.anim.slide_in_left,
                AppUtils.getResId("R.anim.wallpaperdd_mainactivity_slide_out_of_left"));
        return;
    }
}
