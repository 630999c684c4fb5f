/*
 * Shows one category's news list with pull-to-refresh and load-more, filling it first from the
 * on-disk cache and then from the network. Results from both sources pass through insertAds and
 * then adapter.onNewsLoaded. The adapter calls back here to load more, refresh, open an item, show
 * a tip or scroll to the top. Every cache and network callback returns early once the fragment is
 * no longer added. Failures show a full error panel when the list is empty and a short tip
 * otherwise, with the text chosen from network state and the phone permission.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import news.lib.core.LayoutRes;
import news.lib.core.NewsConfig;
import news.lib.core.Strings;
import news.lib.core.IdRes;
import news.lib.core.data.NewsCache;
import news.lib.core.data.NewsObserver;
import news.lib.core.data.NewsObserverManager;
import news.lib.core.data.NewsParams;
import news.lib.core.http.HttpCallback;
import news.lib.core.http.HttpUtils;
import news.lib.core.stat.StatUtils;
import app.util.log.Logger;
import news.lib.core.util.NetworkUtils;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.StringUtils;
import news.lib.core.util.TipUtils;

import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.ui.adapter.NewsAdapter;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewsFragment extends BaseFragment implements NewsObserver {

    /**
     * Category id from the arguments. It names the cache entry, the refresh-time preference key
     * and the request parameters; the id video skips observer registration and logs a different
     * click event.
     */
    private String category;
    private String categoryName = "unknow";
    private RecyclerView recyclerView;
    /**
     * Passed to NewsAdapter and indexed by position in openNews; loadCache and showError branch on
     * whether it is empty.
     */
    private List<NewsBean.NewsItem> newsList;
    private NewsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout errorLayout;

    @Override
    protected int getLayoutId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getString("category");
            categoryName = arguments.getString("name");
        }
        newsList = new ArrayList<>();

        // Registration is skipped for an empty category and for video, and onDestroyView applies
        // the same test, so each register is matched by one unregister.
        if (!StringUtils.isEmpty(category) && !category.equals("video")) {
            NewsObserverManager.getInstance().register(this);
        }

        return LayoutRes.fragment_news;
    }

    @Override
    protected void initView() {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) findView(IdRes.news_refresh_layout);
        recyclerView = (RecyclerView) findView(IdRes.news_list);
        // Both load-more and refresh come back as requestNews, and a badge tap scrolls the list to
        // the top.
        adapter = new NewsAdapter(getContext(), category, newsList, new NewsAdapter.NewsListener() {
            @Override
            public void onItemClick(int position) {
                openNews(position);
            }

            @Override
            public void onLoadMore() {
                requestNews();
            }

            @Override
            public void showTip(String errorTip) {
                NewsFragment.this.showTip(errorTip);
            }

            @Override
            public void onBadgeClick() {
                scrollToTop();
            }

            @Override
            public void refresh() {
                requestNews();
            }
        });
        adapter.setRefreshLayout(refresh);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        loadCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (!StringUtils.isEmpty(category) && !category.equals("video")) {
            NewsObserverManager.getInstance().unregister(this);
        }
    }

    private void requestNews() {
        // The permission is requested, but the news request is still sent at once without waiting
        // for the answer.
        if (!hasPhonePermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        HttpUtils.request("http://open.snssdk.com/data/stream/v3/", NewsParams.getInstance().build(category),
                NewsBean.class, new HttpCallback<NewsBean>() {
                    @Override
                    public void onFailure() {
                        // Responses can arrive after detachment; returning here keeps adapter and
                        // context calls off a fragment that is gone.
                        if (!isAdded()) {
                            return;
                        }
                        adapter.onLoadError();
                        showError();
                    }

                    @Override
                    public void onSuccess(NewsBean newsBean) {
                        if (!isAdded()) {
                            return;
                        }
                        // A response counts only when ret is 0; anything else, or a null body,
                        // takes the error path. A null data list becomes an empty list, so
                        // insertAds and the adapter always get a list.
                        if (newsBean != null && newsBean.getRet() == 0) {
                            List<NewsBean.NewsItem> newsItems = new ArrayList<>();
                            if (newsBean.getData() != null) {
                                newsItems.addAll(newsBean.getData());
                            }
                            // Only in load mode 1 is the response cached and the time stored under
                            // category + _refresh_time, which loadCache compares against.
                            if (adapter.getLoadMode() == 1) {
                                saveCache(newsBean);
                                PrefsUtil.putLong(getContext(), category + "_refresh_time", System.currentTimeMillis());
                            }
                            insertAds(newsItems);

                            adapter.onNewsLoaded(newsItems, newsBean.isHasMore());
                        } else {
                            adapter.onLoadError();
                            showError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isAdded()) {
                            return;
                        }
                        adapter.finishLoading();
                    }
                });
    }

    private boolean hasPhonePermission() {
        Context context = getContext();
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission
                .READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result is the phone permission; the
        // request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            NewsConfig.getInstance().onPhonePermissionGranted();
        }
    }

    private void saveCache(NewsBean newsBean) {
        // Empty or missing data is never cached, so an empty response cannot replace a stored
        // page.
        if (newsBean == null || newsBean.getData() == null || newsBean.getData().isEmpty()) {
            return;
        }
        NewsCache.save(category, newsBean);
    }

    private void loadCache() {
        // The cache is read only while the list is empty; otherwise, and on a cache miss, a
        // pull-to-refresh starts.
        if (newsList.size() == 0) {
            NewsCache.load(category, new NewsCache.Callback<NewsBean>() {
                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.pullToRefresh();
                    }
                }

                @Override
                public void onLoaded(NewsBean newsBean) {
                    if (!isAdded()) {
                        return;
                    }
                    if (newsBean != null && newsBean.getRet() == 0) {
                        List<NewsBean.NewsItem> newsItems = newsBean.getData();
                        insertAds(newsItems);

                        adapter.onNewsLoaded(newsItems, newsBean.isHasMore());
                        long refreshTime = PrefsUtil.getLong(getContext(), category + "_refresh_time", 0L);
                        // 10 * 60 * 1000 is ten minutes in milliseconds. The cached page shows at
                        // once, and a refresh follows when the last network load is older than
                        // that. With no stored time, the default 0 always exceeds the gap, so a
                        // first visit always refreshes.
                        if (System.currentTimeMillis() - refreshTime > 10 * 60 * 1000) {
                            if (adapter != null) {
                                adapter.pullToRefresh();
                            }
                        }
                    } else {
                        adapter.onLoadError();
                    }
                }
            });
        } else {
            if (adapter != null) {
                adapter.pullToRefresh();
            }
        }
    }

    private void insertAds(List<NewsBean.NewsItem> newsItems) {
        boolean adEnabled = NewsConfig.getInstance().isAdEnabled();
        if (!adEnabled) {
            return;
        }
        Random random = new Random();
        // The interval is 3 to 6 inclusive, drawn anew for each batch.
        int adInterval = random.nextInt(4) + 3;
        Logger.debug("NewsFragment", "insertAdData: " + adInterval);
        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }
        int count = 0;
        // count numbers only news items, because i is stepped past each inserted ad. With interval
        // 3 and seven items, ads go after the third and sixth items and the list grows to nine. A
        // null or non-NewsItem ad leaves that slot empty. The list is changed in place.
        for (int i = 0; i < newsItems.size(); i++) {
            count++;
            if (count % adInterval == 0) {
                AdData data = AdProvider.getAd();
                if (data != null && data instanceof NewsBean.NewsItem) {
                    newsItems.add(i + 1, (NewsBean.NewsItem) data);
                    i++;
                }
            }
        }
    }

    private void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    private void showError() {
        if (newsList.size() == 0) {

            // A ViewStub inflates only once, so the panel is kept in errorLayout and later calls
            // just show it. A tap on the panel hides it and starts a pull-to-refresh.
            if (errorLayout == null) {
                ViewStub stub = (ViewStub) findView(IdRes.news_error_stub);
                errorLayout = (FrameLayout) stub.inflate().findViewById(IdRes.news_error_layout);
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter != null) {
                            adapter.pullToRefresh();
                            errorLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            errorLayout.setVisibility(View.VISIBLE);
            TextView tip = (TextView) errorLayout.findViewById(IdRes.news_error_text);
            // Connected with permission shows the load-failure text; connected without it shows
            // the phone-permission text; no connection shows the network text.
            if (NetworkUtils.isConnected(getContext())) {
                if (hasPhonePermission()) {
                    tip.setText(Strings.news_load_failed);
                } else {
                    tip.setText("权限错误，请开启 [电话] 权限");
                }
            } else {
                tip.setText(Strings.news_network_error);
            }

            // On API 21 and up, the panel opens as a circle grown from the centre of the refresh
            // icon to the panel height, over 300 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImageView refresh = (ImageView) errorLayout.findViewById(IdRes.news_error_icon);
                int cx = (int) (refresh.getX() + refresh.getWidth() / 2);
                int cy = (int) (refresh.getY() + refresh.getHeight() / 2);
                Animator reveal = ViewAnimationUtils.createCircularReveal(errorLayout, cx, cy, 0, errorLayout.getHeight());
                reveal.setDuration(300);
                reveal.setInterpolator(new AccelerateInterpolator());
                reveal.start();
            }

            return;
        }

        // With items already listed, a tip replaces the panel. The permission text is the default
        // and is overwritten when the network is down or the permission is held.
        String errorTip = "权限错误，请开启 [电话] 权限";
        if (NetworkUtils.isConnected(getContext())) {
            if (hasPhonePermission()) {
                errorTip = "数据加载失败，请稍后重试";
            }
        } else {
            errorTip = "网络异常，请检查您的网络";
        }
        showTip(errorTip);
    }

    private void showTip(String errorTip) {
        TipUtils.showTip(recyclerView, errorTip, category);
    }

    private void openNews(int position) {
        // Non-video and empty categories log the category name; only video logs the video click
        // event.
        if (StringUtils.isEmpty(category) || !category.equals("video")) {
            Map<String, String> map = new HashMap<>();
            map.put("category", categoryName);
            StatUtils.onEventMap(getContext(), "click_category_news", map);
        } else {
            StatUtils.onEvent(getContext(), "click_video_item");
        }

        // The adapter position indexes newsList directly. A null item or an empty article URL
        // opens nothing.
        NewsBean.NewsItem item = newsList.get(position);
        if (item == null) {
            return;
        }
        String url = item.getArticleUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("article_url", url);
        intent.putExtra("has_video", item.hasVideo());
        intent.putExtra("share_url", item.getShareUrl());
        NewsBean.NewsItem.Extra extra = item.getExtra();
        if (extra != null) {
        }
        startActivity(intent);
    }

}
