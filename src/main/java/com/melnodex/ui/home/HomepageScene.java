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
import core.app.data.manager.UserManager;
import core.app.data.message.ObserverHub;
import app.observer.ObserverType;
import core.app.data.observer.ListAreaObserver;
import core.app.data.observer.TopListUpdate;
import core.app.ring.list.ArtistList;
import core.app.ring.list.CollectList;
import app.ring.model.RingListImpl;

import com.melnodex.base.bean.ListType;
import com.melnodex.base.bean.TopListInfo;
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
    private ArrayList<TopListInfo> topLists;
    private Activity activity;
    private RelativeLayout errorView;
    private RelativeLayout loadingView;
    private LinearLayout contentView;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private boolean showFeedAd;

    private TopListUpdate topListObserver = new TopListUpdate() {
        @Override
        public void onTopListUpdate(int code) {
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
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(new HomePagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()));

        // error
        errorView = (RelativeLayout) activity.findViewById(R.id.homepage_error_rl);
        errorView.setOnClickListener(this);
        loadingView = (RelativeLayout) activity.findViewById(R.id.homepage_loading_rl);
        contentView = (LinearLayout) activity.findViewById(R.id.homepage_content_ll);

        tabIndicator = (TabPageIndicator) activity.findViewById(R.id.view_pager_indicator);
        tabIndicator.setViewPager(viewPager);

        showFeedAd = AppState.isFeedAdEnabled();
        if (UserManager.getInstance().isTopListReady()) {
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

    private void bindTopLists() {
        topLists = UserManager.getInstance().getTopList();
        for (TopListInfo list : topLists) {
            Logger.debug("HomepageScene", "listname:" + list.name + ", id:" + list.id + ", type:" + list.type);
            RingListImpl ringList = null;
            if (list.type.equals(TopListInfo.TYPE_RING_LIST)){
                if (list.id == 20) {
                    if (DeviceInfo.isCmccEnabled()) {
                        list.name = "彩铃榜";
                        ringList = new RingListImpl(ListType.list_ring_recommon, "20", false, "");
                    } else {
                        list.name = "分享榜";
                        ringList = new RingListImpl(ListType.list_ring_recommon, "11", false, "");
                    }
                } else if (list.id == 24) {
                    String area = PrefsUtil.getString(activity, "user_area", "");
                    if (area.equals("")) {
                        Logger.debug("HomepageScene", "全国榜");
                        list.name = "全国榜";
                        ringList = new RingListImpl(ListType.list_ring_recommon, "24", false, "");
                    } else {
                        list.name = area + "榜";
                        Logger.debug("HomepageScene", "用户选择的地域榜:" + area);
                        ringList = new RingListImpl(ListType.list_ring_recommon, "25", false, area);
                    }
                } else {
                    ringList = new RingListImpl(ListType.list_ring_recommon, "" + list.id, false, "");
                }
                DDListFragment fragment = new DDListFragment();
                Bundle args = new Bundle();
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
            } else if (list.type.equals(TopListInfo.TYPE_COLLECT)) {
                // 添加我的收藏列表
                DDListFragment fragment = new DDListFragment();
                CollectList mycollectionRingList = new CollectList("collect");
                Bundle args = new Bundle();
                args.putString("adapter_type", "collect_list_adapter");
                args.putBoolean("support_lazy_load", true);
                fragment.setArguments(args);
                fragment.setRingList(mycollectionRingList);
                fragments.add(fragment);
            } else if (list.type.equals(TopListInfo.TYPE_ARTIST)) {
                // 添加歌手列表
                DDListFragment fragment = new DDListFragment();
                Bundle args = new Bundle();
                args.putString("adapter_type", "artist_list_adapter");
                args.putBoolean("support_lazy_load", true);
                fragment.setArguments(args);
                ArtistList ringList2 = new ArtistList("artist");
                fragment.setRingList(ringList2);
                fragments.add(fragment);
            } else if (list.type.equals(TopListInfo.TYPE_HTML)) {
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

        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem( 0);
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (UserManager.getInstance().isTopListReady()) {
                return UserManager.getInstance().getTopList().get(position).name;
            }
            return "";
        }

        @Override
        public int getCount() {
            if (UserManager.getInstance().isTopListReady() && fragments.size() > 0){
                return UserManager.getInstance().getTopList().size();
            }
            Logger.error("HomepageScene", "getCount() return 0");
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            if (UserManager.getInstance().isTopListReady() && fragments.size() > 0){
                return fragments.get(position % fragments.size());
            }
            Logger.error("HomepageScene", "return null fragment 2");
            return null;
        }

    }


    private void showContent() {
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

    public void onPause(){
        ObserverHub.getInstance().detachObserver(ObserverType.OBSERVER_LIST_AREA, areaObserver);
        ObserverHub.getInstance().detachObserver(ObserverType.OBSERVER_TOP_LIST, topListObserver);
    }

    public void onResume(){
        initView();
        ObserverHub.getInstance().attachObserver(ObserverType.OBSERVER_LIST_AREA, areaObserver);
        ObserverHub.getInstance().attachObserver(ObserverType.OBSERVER_TOP_LIST, topListObserver);
    }

    public void onAreaChanged(String area, String listId) {
        topLists = UserManager.getInstance().getTopList();
        PrefsUtil.putString(activity,  "user_area", area);
        for (TopListInfo list : topLists) {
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
                if (listId.equals(listFragment.getListId())) {
                    listFragment.setRingList(new RingListImpl(ListType.list_ring_recommon, "25", false, area));
                    tabIndicator.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.homepage_error_rl){
            Logger.debug("HomepageScene", "retry load top list data");
            showLoading();
            UserManager.getInstance().loadTopList();

        }
    }
}
