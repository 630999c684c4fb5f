/*
 * Builds the home screen's tabbed pager from the entries of the top-list manager, turning each
 * entry into a list or web fragment. init builds the views and then attaches two hub observers,
 * which release detaches. topListObserver fills the tabs or shows the error view once data
 * arrives. areaObserver saves a newly chosen area and points the matching list tab at an
 * area-specific source. The error, loading and content views act as three exclusive states, and
 * tapping the error view asks the manager to refresh.
 */
package com.melnodex.ui.home;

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

import app.util.log.Logger;
import com.melnodex.modules.ModuleRegistry;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import app.ring.message.listener.ListAreaObserver;
import com.melnodex.callbacks.ProgressObserver;
import com.melnodex.list.ArtistList;
import com.melnodex.list.CollectList;
import com.melnodex.list.RingListSource;

import com.melnodex.cailing.R;
import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.ListKeys;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.ui.utils.HtmlFragment;
import com.melnodex.ui.utils.pageindicator.TabPageIndicator;
import com.melnodex.util.AppState;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class HomepageScene implements View.OnClickListener {
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Taken from the manager's items each time bindTopLists or onAreaChanged runs.
     */
    private ArrayList<ListKeys> topLists;
    private Activity activity;
    private RelativeLayout errorView;
    private RelativeLayout loadingView;
    private LinearLayout contentView;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Read once in initView; when set, ring-list tabs get the feed-ad flag.
     */
    private boolean showFeedAd;

    /**
     * Any code other than 1 switches to the error view instead of building tabs.
     */
    private ProgressObserver topListObserver = new ProgressObserver() {
        @Override
        public void onProgress(int code) {
            if (code == 1) { // top list is ready
                Logger.debug("HomepageScene", "top list data is ready, init view pager and show data");
                showContent();
                bindTopLists();
                tabIndicator.notifyDataSetChanged();
            } else {
                Logger.debug("HomepageScene", "top list data load error, show failed view");
                showError();
            }
        }
    };

    /**
     * Receives the area picked in AreaDialog, which notifies the same observer type, and delegates
     * to onAreaChanged.
     */
    private ListAreaObserver areaObserver = new ListAreaObserver() {
        @Override
        public void onListAreaChanged(String area, String listId) {
            onAreaChanged(area, listId);
        }
    };

    public HomepageScene(Activity ctx) {
        activity = ctx;
    }

    private void initView() {
        Logger.debug("HomepageScene", "initView in");
        viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Keeps up to six pages on each side of the current one alive, so nearby tabs keep their
        // fragments while swiping.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(new HomePagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()));

        // error
        errorView = (RelativeLayout) activity.findViewById(R.id.homepage_error_rl);
        errorView.setOnClickListener(this);
        loadingView = (RelativeLayout) activity.findViewById(R.id.homepage_loading_rl);
        contentView = (LinearLayout) activity.findViewById(R.id.homepage_content_ll);

        tabIndicator = (TabPageIndicator) activity.findViewById(R.id.view_pager_indicator);
        tabIndicator.setViewPager(viewPager);

        // Captured before binding, because bindTopLists reads it for every ring tab.
        showFeedAd = AppState.isFeedAdEnabled();
        // If the manager already has items, the tabs are built now; otherwise the loading view
        // stays until topListObserver reports.
        if (ModuleRegistry.getTopListMgr().hasMore()) {
            Logger.debug("HomepageScene", "top list dat is  ready");
            showContent();
            bindTopLists();
            tabIndicator.notifyDataSetChanged();
        } else {
            showLoading();
            Logger.debug("HomepageScene", "top list dat is not ready,just wait");
        }
        Logger.debug("HomepageScene", "initView out");

    }

    /**
     * Turns each top-list entry into a fragment in entry order, appending it to the fragments
     * list. It then refreshes the pager and returns to the first tab. Entries of an unrecognised
     * type add no fragment.
     */
    private void bindTopLists() {
        topLists = ModuleRegistry.getTopListMgr().getItems();
        for (ListKeys list : topLists) {
            Logger.debug("HomepageScene", "listname:" + list.name + ", id:" + list.id + ", type:" + list.type);
            RingListSource ringList = null;
            // For ring lists, the entry name may be rewritten and the source id chosen. Id 20
            // depends on the device check, and id 24 uses source 25 with the saved area once the
            // user has picked one.
            if (list.type.equals(ListKeys.listKey)){
                if (list.id == 20) {
                    if (DeviceInfo.isCmccEnabled()) {
                        list.name = "彩铃榜";
                        ringList = new RingListSource(ListType.list_ring_recommon, "20", false, "");
                    } else {
                        list.name = "分享榜";
                        ringList = new RingListSource(ListType.list_ring_recommon, "11", false, "");
                    }
                } else if (list.id == 24) {
                    String area = PrefsUtil.getStringWithDefault(activity, "user_area", "");
                    // An empty saved area, which is the preference default, keeps source 24 with
                    // no area argument.
                    if (area.equals("")) {
                        Logger.debug("HomepageScene", "全国榜");
                        list.name = "全国榜";
                        ringList = new RingListSource(ListType.list_ring_recommon, "24", false, "");
                    } else {
                        list.name = area + "榜";
                        Logger.debug("HomepageScene", "用户选择的地域榜:" + area);
                        ringList = new RingListSource(ListType.list_ring_recommon, "25", false, area);
                    }
                } else {
                    ringList = new RingListSource(ListType.list_ring_recommon, "" + list.id, false, "");
                }
                DDListFragment fragment = new DDListFragment();
                Bundle args = new Bundle();
                // Both ids enable the area option, because an entry with id 24 serves source 25
                // once an area is saved.
                if (list.id == 24 || list.id == 25) {
                    args.putBoolean("support_area", true);
                }
                if (showFeedAd) {
                    args.putBoolean("support_feed_ad", true);
                }
                args.putBoolean("support_lazy_load", true);
                args.putString("adapter_type", "ring_list_adapter");
                fragment.setArguments(args);
                fragment.setRingList(ringList);
                fragments.add(fragment);
            } else if (list.type.equals(ListKeys.collectKey)) {
                // 添加我的收藏列表
                DDListFragment fragment = new DDListFragment();
                CollectList collectList = new CollectList("collect");
                Bundle args = new Bundle();
                args.putString("adapter_type", "collect_list_adapter");
                args.putBoolean("support_lazy_load", true);
                fragment.setArguments(args);
                fragment.setRingList(collectList);
                fragments.add(fragment);
            } else if (list.type.equals(ListKeys.artistKey)) {
                // 添加歌手列表
                DDListFragment fragment = new DDListFragment();
                Bundle args = new Bundle();
                args.putString("adapter_type", "artist_list_adapter");
                args.putBoolean("support_lazy_load", true);
                fragment.setArguments(args);
                ArtistList artistList = new ArtistList("artist");
                fragment.setRingList(artistList);
                fragments.add(fragment);
            } else if (list.type.equals(ListKeys.htmlKey)) {
                // 添加网页
                HtmlFragment fragment = new HtmlFragment();
                Bundle args = new Bundle();
                args.putString("url", list.url);
                fragment.setArguments(args);
                fragments.add(fragment);
            } else{
                Logger.warn("HomepageScene", "不支持的列表类型，跳过吧。");
            }
        }

        // The pager's count and titles read the manager directly, so this refresh picks up the
        // fragments just added.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem( 0);
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the entries returned by getItems, which are the same entries whose
            // names bindTopLists and onAreaChanged rewrite.
            if (ModuleRegistry.getTopListMgr().hasMore()) {
                return ModuleRegistry.getTopListMgr().getItems().get(position).name;
            }
            return "";
        }

        @Override
        public int getCount() {
            // Counts the manager's entries rather than the fragments, and reports zero until at
            // least one fragment exists.
            if (ModuleRegistry.getTopListMgr().hasMore() && fragments.size() > 0){
                return ModuleRegistry.getTopListMgr().getItems().size();
            }
            Logger.error("HomepageScene", "getCount() return 0");
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            if (ModuleRegistry.getTopListMgr().hasMore() && fragments.size() > 0){
                // The modulo keeps the index inside the fragments list when it is shorter than the
                // entry count. For example, five entries with one unsupported type leave four
                // fragments, and position 4 gets fragment 0.
                return fragments.get(position % fragments.size());
            }
            Logger.error("HomepageScene", "return null fragment 2");
            return null;
        }

    }


    private void showContent() {
        // Each of the three show methods makes exactly one state view visible and sets the others
        // to INVISIBLE, which keeps their layout space.
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    public void release(){
        // Detaches both observers attached in init so the hub stops calling into this scene.
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_AREA, areaObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_TOP_LIST, topListObserver);
    }

    public void init(){
        // Views are looked up before attaching, so they exist when a top-list or area notification
        // arrives.
        initView();
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_LIST_AREA, areaObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_TOP_LIST, topListObserver);
    }

    public void onAreaChanged(String area, String listId) {
        // Saves the area under user_area so the next bindTopLists builds source 25 with it. The
        // first entry with id 24 or 25 is renamed, and every fragment whose list id equals the one
        // passed in gets a new source-25 list for that area.
        topLists = ModuleRegistry.getTopListMgr().getItems();
        PrefsUtil.putString(activity,  "user_area", area);
        for (ListKeys list : topLists) {
            if (list.id == 24 || list.id == 25) {
                list.name = area + "榜";
                tabIndicator.notifyDataSetChanged();
                break;
            }
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DDListFragment) {
                DDListFragment listFragment = (DDListFragment) fragment;
                // Only list fragments that report the dialog's list id are switched; web fragments
                // are never touched.
                if (listId.equals(listFragment.getListId())) {
                    listFragment.setRingList(new RingListSource(ListType.list_ring_recommon, "25", false, area));
                    tabIndicator.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping the error view shows the loading view again and asks the manager to refresh.
        if(v.getId() == R.id.homepage_error_rl){
            Logger.debug("HomepageScene", "retry load top list data");
            showLoading();
            ModuleRegistry.getTopListMgr().refresh();

        }
    }
}
