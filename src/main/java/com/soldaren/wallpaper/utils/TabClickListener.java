/*
 * Click listener for one tab of the strip; it moves the strip's ViewPager to the tab index
 * captured when the listener was built.
 */
package com.soldaren.wallpaper.utils;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    private PagerSlidingTabStrip strip;
    private final int position;

    TabClickListener(PagerSlidingTabStrip tabStrip, int tabPosition) {
        this.strip = tabStrip;
        this.position = tabPosition;
    }

    @Override
    public final void onClick(View view) {
        this.strip.pager.setCurrentItem(this.position);
    }
}
