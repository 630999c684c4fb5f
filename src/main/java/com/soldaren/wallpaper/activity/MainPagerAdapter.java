/*
 * Supplies MainActivity's five tabs, with titles read from the tab1 to tab5 string resources.
 * Positions 0 and 1 build WallpaperListFragment with list_id 1 and 0 respectively, the reverse of
 * their order. Position 2 builds CategoryFragment, 3 builds SearchFragment and 4 builds
 * UserListFragment.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

final class MainPagerAdapter extends FragmentPagerAdapter
{
    private String[] titles;
    private MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
        // The length of this array sets getCount, so adding a tab needs both a title here and a
        // matching branch in getItem.
        titles = new String[]{activity.getString(AppUtils.getResId("R.string.wallpaperdd_tab1_title")),
                activity.getString(AppUtils.getResId("R.string.wallpaperdd_tab2_title")),
                activity.getString(AppUtils.getResId("R.string.wallpaperdd_tab3_title")),
                activity.getString(AppUtils.getResId("R.string.wallpaperdd_tab4_title")),
                activity.getString(AppUtils.getResId("R.string.wallpaperdd_tab5_title"))};
    }

    @Override
    public final int getCount()
    {
        return titles.length;
    }

    @Override
    public final Fragment getItem(int position)
    {
        DDLog.info("TabAdapter", "getItem " + position);

        // For positions 2 to 4 the bundle stays empty and is never passed to a fragment.
        Bundle args = new Bundle();
        if (position == 0)
        {
            args.putInt("list_id", 1);
        }
        else if (position == 1)
        {
            args.putInt("list_id", 0);
        }

        // A position outside 0 to 4 matches no branch, so null is returned.
        Fragment fragment = null;
        if (position == 0 || position == 1)
        {
            // For example, position 0 yields a list fragment with list_id 1, and position 1 yields
            // one with list_id 0.
            fragment = Fragment.instantiate(activity, WallpaperListFragment.class.getName(), args);
        }
        else if (position == 2)
        {
            fragment = Fragment.instantiate(activity, CategoryFragment.class.getName());
        }
        else if (position == 4)
        {
            fragment = Fragment.instantiate(activity, UserListFragment.class.getName());
        }
        else if (position == 3)
        {
            DDLog.info(MainActivity.TAG, "SearchFragment instantiate.");
            fragment = Fragment.instantiate(activity, SearchFragment.class.getName());
        }

        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        return titles[position];
    }
}
