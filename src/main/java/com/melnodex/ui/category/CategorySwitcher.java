/*
 * Switches one screen area between the category grid (CategoryListFrag) and a ring list
 * (DDListFragment) for the chosen category. The host activity must implement
 * CategoryChangeListener and be a FragmentActivity. Callers run setup to add both fragments and
 * register observers, then bindViews to supply the back button, title and search panel.
 * onSearchKeyword events move to the list, the back button returns to the grid, change-batch
 * events replace the list source, and unregisterObservers removes both observers.
 */
package com.melnodex.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.SearchObserver;
import com.melnodex.callbacks.ShareObserver;
import com.melnodex.ad.cache.SearchAdData.SearchAdItem;
import com.melnodex.list.RingListSource;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.search.SearchActivity;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.ui.utils.RingListAdapter;
import com.melnodex.ui.utils.SearchAdView;
import com.melnodex.util.AdUtils;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 封装分类入口与分类铃声列表之间的切换
 */
public class CategorySwitcher {
    private static final String TAG = CategorySwitcher.class.getSimpleName();
    private RingListAdapter listHelper;
    /**
     * null while the grid is showing; bindViews uses it to choose which header controls to show.
     */
    private RingListSource currentList = null;
    private DDListFragment listFragment;
    private CategoryListFrag categoryFragment;
    /**
     * The last list title, kept so bindViews can restore it when views are bound again.
     */
    private String title;
    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout searchPanel;
    /**
     * Set to true by showSearchResult when the ring list is shown and to false by
     * showCategoryFragment; isShowingRingList returns it unchanged.
     */
    private boolean ringListShown;
    private SearchAdView adManager;
    private Activity activity;
    private CategoryChangeListener changeListener;

    private boolean feedAdEnabled;

    public interface CategoryChangeListener {
        public void onCategoryChanged(String title);
    }

    public CategorySwitcher(Activity activity) {
        this.activity = activity;
        // A failed cast is rethrown with a message, so construction fails for an activity that
        // does not implement CategoryChangeListener.
        try {
            changeListener = (CategoryChangeListener) activity;
        } catch(ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(activity.toString()
                    + "must implements ICategoryChangeListener");
        }
    }

    public void setup() {
        listHelper = new RingListAdapter(activity);

        listFragment = new DDListFragment();
        categoryFragment = new CategoryListFrag();

        // 是否支持feed ad
        feedAdEnabled = AdUtils.isFeedAdEnabled();
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "ring_list_adapter");
        bundle.putBoolean("support_batch", true); // 换一批, 由下面的 changeBatchObserver 响应
        String listId = MobclickAgent.getConfigParams(RingDDApp.getContext(), "feed_ad_list_id") ;
        // Feed ads are requested only when they are enabled and the value read for feed_ad_list_id
        // is empty or contains "category".
        if ((StringUtils.isEmpty(listId) || listId.contains("category")) && feedAdEnabled) {
            bundle.putBoolean("support_feed_ad", true);
        }
        listFragment.setArguments(bundle);

        // 搜索广告
        adManager = new SearchAdView(activity);
        listFragment.setHeaderView(adManager.getView());


        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.ringlist_frag, listFragment);
        ft.add(R.id.category_frag, categoryFragment);
        // Both fragments are added in one transaction with the list hidden, so the grid shows
        // first.
        ft.hide(listFragment);
        ft.commit();

        ObserverHub.getInstance().attach(ObserverType.OBSERVER_CATEGORY, categoryObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_CHANGE_BATCH, changeBatchObserver);
    }

    public void unregisterObservers() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_CATEGORY, categoryObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_CHANGE_BATCH, changeBatchObserver);
    }
    /**
     * Also the back button's action; clearing currentList and passing an empty title tell the
     * listener that the grid is showing again.
     */
    public void backToCategories() {
        PlayerService playerService = PlayerHolder.getInstance().getPlayerService();
        if (playerService != null && playerService.isPlaying()) {
            playerService.stopPlayback();
        }
        showCategoryFragment();
        currentList = null;
        changeListener.onCategoryChanged("");
    }

    public void bindViews(ImageButton backButton, TextView title, RelativeLayout searchPanel) {
        this.backButton = backButton;
        this.titleView = title;
        this.searchPanel = searchPanel;
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToCategories();
            }
        });
        // Views may be bound after a list was already chosen, so visibility follows currentList:
        // with a list, the back button and title show and the search panel hides.
        this.backButton.setVisibility(currentList == null ? View.INVISIBLE : View.VISIBLE);
        this.titleView.setVisibility(currentList == null ? View.INVISIBLE : View.VISIBLE);
        this.titleView.setText(this.title);
        this.searchPanel.setVisibility(currentList != null ? View.INVISIBLE : View.VISIBLE);
    }

    private void showCategoryFragment() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Show and hide are added only when needed, and commitAllowingStateLoss lets the switch go
        // ahead even after the activity's state has been saved.
        if (categoryFragment.isHidden()) {
            ft.show(categoryFragment);
        }
        if (listFragment.isVisible()) {
            ft.hide(listFragment);
        }
        ft.commitAllowingStateLoss();
        backButton.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        searchPanel.setVisibility(View.VISIBLE);
        ringListShown = false;
    }

    public boolean isShowingRingList() {
        return ringListShown;
    }

    private void showSearchResult(String content, String listId) {
        // 视图尚未绑定时不显示
        if(backButton == null) return;
        // A new source is built for each selection with false as its third argument, while
        // changeBatchObserver passes true.
        currentList = new RingListSource(ListTypes.ListType.list_ring_category, listId, false, "");
        listFragment.setRingList(currentList);
        backButton.setVisibility(View.VISIBLE);
        searchPanel.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(content);
        // 分类ID为6（DJ）时显示DJ搜索广告
        if ( listId.equals("6")) {
            // The header shows only when search ad data is ready and findAd returns an item for
            // "DJ"; every other path hides it, so a DJ ad is never carried into another category.
            boolean isAdExists = ModuleRegistry.getAdMgr().isSearchAdReady();
            if (isAdExists) {
                SearchAdItem adItem = ModuleRegistry.getAdMgr().findAd("DJ");
                if (adItem != null) {
                    adManager.bindAd(adItem);
                    adManager.setHeaderVisible(true);
                    AppLog.debug(TAG, "显示DJ广告， " + adItem.toString());
                } else {
                    AppLog.debug(TAG, "没有匹配检索词的搜索广告");
                    adManager.setHeaderVisible(false);
                }
            } else {
                adManager.setHeaderVisible(false);
                AppLog.debug(TAG, "检索广告数据尚未获取");
            }
        } else {
            adManager.setHeaderVisible(false);
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (categoryFragment.isVisible()) {
            ft.hide(categoryFragment);
        }
        if (listFragment.isHidden()) {
            ft.show(listFragment);
        }
        ft.commitAllowingStateLoss();
        ringListShown = true;
    }

    /**
     * onSearchResult comes from search banners and opens SearchActivity; onSearchKeyword comes
     * from category taps and list banners and switches to the ring list.
     */
    private SearchObserver categoryObserver = new SearchObserver() {
        @Override
        public void onSearchStart() {
        }

        @Override
        public void onSearchResult(String result) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("from", "bannerad");
            intent.putExtra("key", result);
            activity.startActivity(intent);
        }

        @Override
        public void onSearchKeyword(String title, String listId) {
            // Stored before the switch so a later bindViews can restore it, even when the views
            // are not yet bound and showSearchResult returns early.
            CategorySwitcher.this.title = title;
            showSearchResult(title, listId);
            changeListener.onCategoryChanged(title);
        }
    };

    private ShareObserver changeBatchObserver = new ShareObserver() {
        // Replaces the current source with one for extList, passing true as the third argument,
        // without touching the fragments or the header; it also runs while the grid is showing.
        public void onShare(ListTypes.ListType listtype, String extList) {
            currentList = new RingListSource(ListTypes.ListType.list_ring_category, extList, true,"");
            listFragment.setRingList(currentList);
        }
    };
}
