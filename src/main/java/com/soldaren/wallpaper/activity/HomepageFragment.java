package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.wallpaper.utils.AppUtils;

/** The home tab: the seven wallpaper lists (hottest, newest, ...) as pages with a tab strip. */
public class HomepageFragment extends Fragment {
	static final String TAG = HomepageFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(AppUtils.getResId("R.layout.wallpaperdd_main_activity"), container, false);
		ViewPager pager = (ViewPager) root.findViewById(AppUtils.getResId("R.id.main_viewpager"));
		pager.setAdapter(new HomepagePagerAdapter(this, getChildFragmentManager()));
		return root;
	}
}
