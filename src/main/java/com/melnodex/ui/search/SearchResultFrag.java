/*
 * Shows search results for a keyword as a paged view whose first page is a ring list fragment,
 * with an optional search ad as that list's header. onCreateView builds the pager, the tab
 * indicator, the list fragment and the ad header view. showResult must come after it, since it
 * picks an ad for the keyword, gives the list a new search source and resets the pager to page 0.
 * The pager adapter reads the shared wallpaperTabEnabled flag and listFragment field, so with the
 * flag false only one page exists and the tab strip is hidden.
 */
package com.melnodex.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.ad.cache.SearchAdData;
import com.melnodex.list.RingListSource;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.ui.utils.SearchAdView;
import com.melnodex.ui.utils.pageindicator.TabPageIndicator;
import com.melnodex.util.AdUtils;
import com.melnodex.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 搜索结果Fragment
 */
public class SearchResultFrag extends Fragment {
    private String keyword, searchType;
    /**
     * Decides whether a second page exists: getCount returns 2 when this is true and 1 when it is
     * false; onCreateView sets it false and hides the indicator to match.
     */
    private boolean wallpaperTabEnabled;

    private SearchAdView adHelper;
    private ViewPager viewPager;
    private TabPageIndicator indicator;

    /**
     * Single list instance created in onCreateView and returned by the adapter for page 0, so
     * showResult updates the same fragment the pager displays.
     */
    private DDListFragment listFragment;

    private boolean adEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_result, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.vp_search_result);
        viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager()));
        wallpaperTabEnabled = false;

        indicator = (TabPageIndicator) v.findViewById(R.id.title_indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppLog.debug("SearchResultFrag", "onPageSelected:" + position);
                HashMap<String, String> map = new HashMap<String, String>();
                // Page 0 is reported as ring and any other index as wallpaper.
                map.put("item", position == 0 ? "ring" : "wallpaper");
                MobclickAgent.onEvent(RingDDApp.getContext(), "search_view_show", map);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The indicator is hidden whenever the second page is disabled.
        if (!wallpaperTabEnabled) {
            indicator.setVisibility(View.GONE);
        }

        adEnabled = AdUtils.isFeedAdEnabled();

        listFragment = new DDListFragment();
        adHelper = new SearchAdView(getActivity());

        Bundle args = new Bundle();
        args.putString("adapter_type", "ring_list_adapter");
        String feedAdListId = MobclickAgent.getConfigParams(RingDDApp.getContext(),"feed_ad_list_id");
        // Feed ads are requested for the list only when AdUtils allows them and the configured
        // list id is empty or contains search; e.g. an empty id with ads on sets support_feed_ad,
        // while an id without search leaves it unset.
        if((StringUtils.isEmpty(feedAdListId)||feedAdListId.contains("search")) && adEnabled){
            args.putBoolean("support_feed_ad", true);
        }
        listFragment.setArguments(args);
        // The ad view is attached as the header now even with no ad; showResult later toggles its
        // visibility per keyword.
        listFragment.setHeaderView(adHelper.getView());

        AppLog.debug("SearchResultFrag", "oncreateview");
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires onCreateView to have run, because adHelper, listFragment and viewPager are created
     * there.
     */
    public void showResult(String keyword, String searchType) {

        // The header is shown only when ad data is ready and findAd returns a match for the
        // keyword; both the no-match and not-ready cases hide it, so a previous keyword's ad does
        // not stay visible.
        AppLog.debug("SearchResultFrag", "showResult");
        this.keyword = keyword;
        this.searchType = searchType;

        // 查询
        if (ModuleRegistry.getAdMgr().isSearchAdReady()) {
            SearchAdData.SearchAdItem ad = ModuleRegistry.getAdMgr().findAd(keyword);
            if (ad != null) {
                adHelper.bindAd(ad);
                adHelper.setHeaderVisible(true);
                AppLog.debug("SearchResultFrag", "显示搜索广告， " + ad.toString());
            } else {
                AppLog.debug("SearchResultFrag", "没有匹配检索词的搜索广告");
                adHelper.setHeaderVisible(false);
            }
        } else {
            adHelper.setHeaderVisible(false);
            AppLog.debug("SearchResultFrag", "检索广告数据尚未获取");
        }

        // A new RingListSource replaces the previous list on each search, keyed by both the
        // keyword and the search type.
        listFragment.setRingList(new RingListSource(ListTypes.ListType.list_ring_search, keyword, searchType));

        AppLog.debug("SearchResultFrag", "refreshList");
        if (wallpaperTabEnabled) {
        }
        // Moving to page 0 and notifying the adapter makes the ring list the page shown after
        // every new search.
        viewPager.setCurrentItem(0);
        viewPager.getAdapter().notifyDataSetChanged();

    }

    private class SearchPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are indexed by page position; only index 0 is reachable while getCount returns 1.
         */
        private String[] titles = new String[]{"铃声", "相关壁纸"};
        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int i) {
            // Only page 0 has a fragment, the shared listFragment.
            if (i == 0) {
                return listFragment;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return wallpaperTabEnabled? titles.length:1;
        }
    }
}
