/*
 * Sets the main title to the selected tab's id, but only when that id matches an entry of the
 * activity's tabTitles regardless of case; other ids leave the title unchanged.
 */
package com.soldaren.wallpaper.activity;

import android.widget.TabHost;
import android.widget.TextView;

import com.soldaren.wallpaper.utils.AppUtils;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    private NewMainActivity activity;

    TabChangeListener(NewMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tabId) {
        for (int i = 0; i < activity.tabTitles.length; i++) {
            if (activity.tabTitles[i].equalsIgnoreCase(tabId)) {
                ((TextView) activity.findViewById(AppUtils.getResId("R.id.main_title_text"))).setText(tabId);
                break;
            }
        }
    }
}
