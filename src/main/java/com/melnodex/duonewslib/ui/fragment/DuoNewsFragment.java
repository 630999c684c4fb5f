/*
 * Builds the main news screen: a themed title bar with a search bar, and a tab strip bound to a
 * pager that shows one NewsFragment per category. The category list is read once into the
 * categories field, and the inner pager adapter reads that field for its count, page fragments and
 * tab titles. Tapping the search bar starts SearchActivity with no transition, and each page
 * selection logs a statistics event with the category id.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import news.lib.core.LayoutRes;
import news.lib.core.NewsConfig;
import news.lib.core.IdRes;
import news.lib.core.data.CategoryManager;
import news.lib.core.data.NewsObserverManager;
import news.lib.core.stat.StatUtils;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.CategoryBean;
import com.melnodex.duonewslib.ui.activity.SearchActivity;

import java.util.List;

public class DuoNewsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<CategoryBean> categories;
    private LinearLayout searchLayout;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_duo_news;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findView(IdRes.news_pager);
        tabLayout = (TabLayout) findView(IdRes.news_tabs);
        View view = findView(IdRes.news_title_bar);
        view.setBackgroundResource(NewsConfig.getInstance().getThemeColor());

        // The activity can be null when the fragment is not attached, so each step that needs it
        // is guarded. The status bar colour also needs API 21.
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            Window window = activity.getWindow();
            window.setStatusBarColor(activity.getResources().getColor(NewsConfig.getInstance().getThemeColor()));
        }

        if (activity != null) {
            // The first colour is for unselected tabs and the second for the selected one.
            tabLayout.setTabTextColors(activity.getResources().getColor(NewsConfig.getInstance().getTabTextColor()),
                    activity.getResources().getColor(NewsConfig.getInstance().getTabSelectedTextColor()));
        }
        searchLayout = (LinearLayout) findView(IdRes.news_search_bar);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // Keeps up to 5 pages on each side of the current one alive, so moving between nearby
        // categories does not rebuild their lists.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);
        //统计点击了上方的tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (categories == null) {
                    return;
                }
                // The bounds and null checks stop an out-of-range index from throwing; with no
                // categories, nothing is logged.
                if (position >= 0 && position < categories.size()) {
                    CategoryBean category = categories.get(position);
                    if (category != null) {
                        StatUtils.onEventValue(getContext(), "click_tou_tiao_category", category.getCategory());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        loadCategories();
    }

    @Override
    protected void loadData() {
    }

    private void loadCategories() {
        // The adapter reads this field on every call, so it must be assigned before setAdapter.
        categories = CategoryManager.getInstance().getCategories();
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
    }

    private void openSearch() {
        Intent searchIntent = new Intent(getContext(), SearchActivity.class);
        startActivity(searchIntent);
        if (getActivity() != null)
            getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared observer manager that NewsFragment pages register with.
        NewsObserverManager.getInstance().release();
    }

    /**
     * Uses the child fragment manager so the pages belong to this fragment. The state adapter
     * drops page fragments that move out of range and keeps only their saved state.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a fresh NewsFragment whose arguments carry the category id and
            // display name under the keys NewsFragment reads.
            Fragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putString("category", categories.get(position).getCategory());
            args.putString("name", categories.get(position).getName());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }
    }
}
