/*
 * Click handler whose onClick does nothing; the activity passed in is not kept.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    EmptyClickListener(NewMainActivity activity) {
    }

    public final void onClick(View v) {

    }
}
