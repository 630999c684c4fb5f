/*
 * Fills a ViewPager in the host activity with one HtmlFragment per navigation ad from
 * ServerConfig, with a TabPageIndicator showing the ad names as tabs. init must run first: it
 * finds the views, attaches an adapter that reads the shared fragments list, shows the content
 * area, then builds the fragments and tells the pager and indicator to refresh. The adapter and
 * the indicator both read the outer fields fragments and ads, so the two lists must stay the same
 * length and order.
 */
package com.melnodex.ui.adwall;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.ui.utils.HtmlFragment;
import com.melnodex.ui.utils.pageindicator.TabPageIndicator;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.ServerConfig.NaviItem;

import java.util.ArrayList;

public class AdWallView implements View.OnClickListener {

	private static final String TAG = AdWallView.class.getSimpleName();
	
	private ViewPager viewPager;

	private TabPageIndicator indicator;
	
	private RelativeLayout failedView;
	
	private RelativeLayout loadingView;
	
	private LinearLayout homeListsView;
	
	private Activity activity;
	
	private ArrayList<NaviItem> ads;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public AdWallView(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		AppLog.debug(TAG, "WallAdView init in");
		viewPager = (ViewPager) activity.findViewById(R.id.ad_vPager);
		// Keeps up to five pages on each side of the current one alive, so swiping back does not
		// recreate them.
		viewPager.setOffscreenPageLimit(5);
		FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
		AdWallPagerAdapter fragAdapter = new AdWallPagerAdapter(fm);
		// The adapter is attached while fragments is still empty, so getCount returns 0 until
		// populateFragments fills the list and notifies it.
		viewPager.setAdapter(fragAdapter);
		failedView = (RelativeLayout) activity.findViewById(R.id.ad_failed_view);
		failedView.setOnClickListener(this);
		loadingView = (RelativeLayout) activity.findViewById(R.id.ad_loading_view);
		homeListsView = (LinearLayout) activity.findViewById(R.id.ad_home_lists);
		indicator = (TabPageIndicator) activity.findViewById(R.id.ad_indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(viewPager);
		ads = ServerConfig.getInstance().getNaviAds();
		showContent();
		populateFragments();
		indicator.notifyDataSetChanged();
	}
	
	public void release() {
		
	}
	
	private void populateFragments() {
		for(NaviItem item :ads) {
			HtmlFragment fragment = new HtmlFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", item.url);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		// A single ad needs no tabs, so the indicator is hidden; with zero ads it stays visible
		// over an empty pager.
		if(ads.size() == 1) {
			indicator.setVisibility(View.GONE);
		}
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}

	private void showContent() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	private class AdWallPagerAdapter extends FragmentPagerAdapter {

		public AdWallPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			if (fragments != null && fragments.size() > 0) {
				// position is always below getCount, so the modulo leaves it unchanged: with three
				// fragments, position 2 gives index 2.
				frag = fragments.get(position % fragments.size());
			} else {
				AppLog.error(TAG, "return null fragment 2");
			}
			return frag;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (fragments != null && fragments.size() > 0) {
				count = fragments.size();
			} else {
				AppLog.debug(TAG, "count:" + 0);
			}
			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from ads by the same position as getItem, which holds because
			// populateFragments adds one fragment per ad in order.
			return ads != null && ads.size() > 0 ? ads.get(position).name : "";
		}
	}
}
