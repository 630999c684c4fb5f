/*
 * Supplies the seven homepage tabs. Each position builds a WallpaperListFragment whose "list_id"
 * argument comes from listIds, and titles gives the tab label. Fragments are created with
 * homepageFragment's activity, so getItem needs that fragment to be attached.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldaren.wallpaper.kernel.DDLog;

final class HomepagePagerAdapter extends FragmentPagerAdapter
{
    private HomepageFragment homepageFragment;
    private String[] titles = new String[]{"最热", "最新", "分享榜", "高清", "热搜", "套图", "性感"};
    /**
     * Must stay the same length as titles, since getCount uses titles.length while getItem indexes
     * this array by the same position; for example, position 3 maps to list id 3.
     */
    private int[] listIds = new int[]{0, 1, 2, 3, 4, 5, 6};

    public HomepagePagerAdapter(HomepageFragment homepageFragment, FragmentManager fm)
    {
        super(fm);
        this.homepageFragment = homepageFragment;
    }

    @Override
    public final int getCount()
    {
        return titles.length;
    }

    @Override
    public final Fragment getItem(int position)
    {
        DDLog.info(HomepageFragment.TAG, "getItem " + position);

        Bundle args = new Bundle();
        args.putInt("list_id", listIds[position]);
        // The args bundle becomes the new fragment's arguments.
        Fragment fragment = Fragment.instantiate(homepageFragment.getActivity(),
                WallpaperListFragment.class.getName(), args);
        DDLog.info(HomepageFragment.TAG, "create fragment f = " + fragment);
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        return titles[position];
    }
}
