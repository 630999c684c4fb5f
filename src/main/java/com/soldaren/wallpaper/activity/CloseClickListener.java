/*
 * Finishes the BdImgActivity given at construction whenever the attached view is clicked.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private BdImgActivity activity;

    CloseClickListener(BdImgActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.finish();
    }
}
