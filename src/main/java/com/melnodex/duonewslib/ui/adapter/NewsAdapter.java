/*
 * Drives a RecyclerView news list: each news item gets a holder chosen by its type and the
 * channel, and one trailing footer row shows load-more progress. Pull-to-refresh and load-more
 * share the loadMode flag and the footer's loading/error/noMore flags, and onNewsLoaded or
 * onLoadError closes each request. Refreshed pages are prepended and next pages appended, and the
 * item that was on top before a refresh is remembered so its row can show a "seen up to here"
 * badge. A scroll listener counts how often an ad enters the list edge and, on the second time,
 * swaps in the next ad from AdManager.
 */
package com.melnodex.duonewslib.ui.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.AdManager;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.image.ImageLoader;

import news.lib.core.ColorRes;
import news.lib.core.DimenRes;
import news.lib.core.IdRes;
import news.lib.core.LayoutRes;
import news.lib.core.NewsManager;
import app.util.log.Logger;
import com.melnodex.util.StringUtils;
import news.lib.core.util.TextHelper;
import news.lib.core.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新闻列表适配器
 */

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 刷新前第一项的id和刷新时间，用来显示“看到这里”
    private long topItemId = 0;
    /**
     * Stored in seconds (currentTimeMillis / 1000) and formatted by TimeFormatter.formatTime when
     * the badge row is bound; both values are set only by a refresh that finds a non-empty list.
     */
    private long lastRefreshTime = 0;

    /**
     * 事件监听器，把事件回调传给外部
     */
    public interface NewsListener {
        /**
         * position is the adapter index into newsList; by the time this is called the item has
         * already been marked visited and its row rebound.
         */
        void onItemClick(int position);

        /**
         * Fired only by LoadMoreHolder.loadMore when the list is non-empty and no request is
         * pending; the caller must answer with onNewsLoaded or onLoadError, or the footer stays
         * locked in its loading state.
         */
        void onLoadMore();

        /**
         * Receives the refresh summary text, whose count is the full size of the newly loaded
         * page.
         */
        void showTip(String tip);

        /**
         * Called after the badge click has already started pullToRefresh.
         */
        void onBadgeClick();

        /**
         * Called by pullToRefresh after the spinner is shown; results are expected back through
         * onNewsLoaded with loadMode still REFRESH.
         */
        void refresh();
    }

    private Context context;
    /**
     * The caller's list is kept by reference and changed in place by addAll, set and iterator
     * removal, so the caller sees every change.
     */
    private List<NewsBean.NewsItem> newsList;
    private NewsListener listener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The most recently bound footer; null until the footer is first bound, and until then
     * finishLoading, onNewsLoaded, onLoadError and isLoadingMore skip the footer.
     */
    private LoadMoreHolder loadMoreHolder;

    /**
     * pullToRefresh calls methods on refreshLayout without checking for null, so this must be set
     * before a refresh can start, including one started from the badge.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh();
            }
        });
    }

    // 最后显示的是loadMore项
    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still has a count of 1 and shows only
        // the footer.
        return newsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The slot after the last news item is always the footer.
        if (position == newsList.size()) {
            return LoadMoreHolder.TYPE_LOAD_MORE;
        }

        NewsBean.NewsItem item = newsList.get(position);
        if (item == null) {
            return BaseNewsHolder.TYPE_UNKNOWN;
        }

        // Ads in the "video" channel get the video layout before their numeric type is looked at.
        if (item.isAd() && channelType.equals("video")) {
            return BaseNewsHolder.TYPE_VIDEO;
        }

        // Type 1 means video in the "video" channel and a plain image row elsewhere; for example a
        // type 1 item in channel "news" gets TYPE_IMAGE.
        if (item.getType() == 1) {
            if (!StringUtils.isEmpty(channelType)) {
                // 视频频道，显示视频封面，否则，显示普通图片
                if (channelType.equals("video")) {
                    return BaseNewsHolder.TYPE_VIDEO;
                }
            }
            return BaseNewsHolder.TYPE_IMAGE;
        }

        // Types 2 and 3 map to the multi-image and single-image rows; any other type ends up as
        // TYPE_UNKNOWN.
        if (item.getType() == 2) {
            return BaseNewsHolder.TYPE_MULTI_IMAGE;
        }

        if (item.getType() == 3) {
            return BaseNewsHolder.TYPE_SINGLE_IMAGE;
        }

        return BaseNewsHolder.TYPE_UNKNOWN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view;
        RecyclerView.ViewHolder holder;

        // Each view type maps to one layout and holder; TYPE_UNKNOWN and any unlisted type fall
        // through to the placeholder.
        switch (itemType) {
            case BaseNewsHolder.TYPE_VIDEO:
                view = LayoutInflater.from(context)
                        .inflate(LayoutRes.videoLayout, parent, false);
                holder = new NewsAdapter.VideoHolder(view);
                break;

            case BaseNewsHolder.TYPE_IMAGE:
                view = LayoutInflater.from(context)
                        .inflate(LayoutRes.imageLayout, parent, false);
                holder = new NewsAdapter.ImageHolder(view);
                break;

            case BaseNewsHolder.TYPE_SINGLE_IMAGE:
                view = LayoutInflater.from(context)
                        .inflate(LayoutRes.singleImageLayout, parent, false);
                holder = new NewsAdapter.SingleImageHolder(view);
                break;

            case BaseNewsHolder.TYPE_MULTI_IMAGE:
                view = LayoutInflater.from(context)
                        .inflate(LayoutRes.multiImageLayout, parent, false);
                holder = new NewsAdapter.MultiImageHolder(view);
                break;

            case LoadMoreHolder.TYPE_LOAD_MORE:
                view = LayoutInflater.from(context)
                        .inflate(LayoutRes.loadMoreLayout, parent, false);
                holder = new NewsAdapter.LoadMoreHolder(view);
                break;

            default:
                // 其它情况，用占位的ViewHolder
                view = LayoutInflater.from(context)
                        .inflate(LayoutRes.placeholderLayout, parent, false);
                holder = new NewsAdapter.PlaceholderHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the footer is what starts the next page: once it scrolls into view it is
        // recorded and asked to load more.
        if (holder instanceof LoadMoreHolder) {
            loadMoreHolder = (LoadMoreHolder) holder;
            loadMoreHolder.loadMore();
        } else {
            // The bounds check keeps footer-range or stale positions away from bindData, which
            // indexes newsList directly.
            if (holder instanceof BaseNewsHolder &&
                    position >= 0 && position < newsList.size()) {
                ((BaseNewsHolder) holder).bindData(position);
            }
        }
    }

    private String channelType;

    /**
     * channelType is compared with equals in getItemViewType, so it is dereferenced whenever an ad
     * is typed.
     */
    public NewsAdapter(Context context, String channelType, List<NewsBean.NewsItem> newsList,
                       NewsListener listener) {
        this.newsList = newsList;
        this.channelType = channelType;

        Logger.debug("NewsAdapter", "NewsAdapter: " + this.channelType);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Clears the footer flags and stops the refresh spinner but leaves the footer text and
     * loadMode as they are.
     */
    public void finishLoading() {
        if (loadMoreHolder != null) {
            loadMoreHolder.reset();
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 下拉刷新
     */
    public void pullToRefresh() {
        // A pending load-more blocks refresh; the spinner SwipeRefreshLayout started on its own is
        // turned off so it does not spin with no request.
        if (isLoadingMore()) {
            // 正在加载更多，不处理
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // REFRESH makes onNewsLoaded prepend the next result instead of appending it.
        loadMode = REFRESH;

        if (listener != null) {
            // Marking the footer as loading blocks footer-triggered loads during the refresh, and
            // it also makes isLoadingMore return true, so a second pull returns early until the
            // result arrives.
            if (loadMoreHolder != null) {
                loadMoreHolder.loading = true;
                loadMoreHolder.error = false;
            }
            // When the refresh comes from the badge rather than a swipe, the spinner is not yet on
            // and is started here.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            // With no listener, loadMode is still switched to REFRESH but no request is made.
            listener.refresh();
        }
    }

    public int getLoadMode() {
        return loadMode;
    }

    /**
     * True while the footer is in the loading state, which pullToRefresh also sets.
     */
    public boolean isLoadingMore() {
        return (loadMoreHolder != null && loadMoreHolder.loading);
    }

    // 从加载列表中移除已读的项
    private void removeReadItems(List<NewsBean.NewsItem> list) {

        // Removes only the leading run of removable items and stops at the first one that is not
        // removable; nulls are skipped and kept. For example [r, r, null, k, r] becomes [null, k,
        // r].
        if (list.size() == 0) {
            return;
        }

        Iterator<NewsBean.NewsItem> it = list.iterator();
        NewsBean.NewsItem item;

        while (it.hasNext()) {
            item = it.next();
            if (item == null) {
                continue;
            }
            if (item.isRemovable()) {
                it.remove();
            } else {
                // 有不能移除的项，后面的都不移除
                return;
            }
        }
    }

    /**
     * loadMode is set to MORE by LoadMoreHolder.loadMore and to REFRESH by pullToRefresh, and read
     * by onNewsLoaded and onLoadError; it starts as REFRESH, so a first result is prepended.
     */
    private static final int MORE = 0;
    private static final int REFRESH = 1;
    private int loadMode = REFRESH;

    /**
     * The footer is unlocked and the spinner stopped before the empty-result return, so a response
     * with no items still lets the next load start.
     */
    public void onNewsLoaded(List<NewsBean.NewsItem> newList, boolean hasMoreData) {
        if (loadMoreHolder != null) {
            loadMoreHolder.reset();
        }

        // hasMoreData false sets noMore, which blocks further load-more calls until a later
        // response reports more data.
        setLoadMoreEnd(!hasMoreData);

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // An empty or null page adds nothing, shows no tip and leaves topItemId unchanged.
        if (newList == null || newList.size() == 0) {
            return;
        }

        int size = newList.size();

        // Working on a copy keeps removeReadItems from changing the caller's list.
        List<NewsBean.NewsItem> loadedItems = new ArrayList<>(size);
        loadedItems.addAll(newList);

        // For a next page, the leading removable items of the new page are dropped before it is
        // appended at the end.
        if (loadMode == MORE) {
            removeReadItems(loadedItems);
            newsList.addAll(loadedItems);
            notifyDataSetChanged();
        } else if (loadMode == REFRESH) {
            // 下拉刷新，新项在顶部
            // 新闻更新的提示
            if (newsList.size() > 0) {
                // The tip appears only when the list already had items, and its count is the new
                // page size before any removal; then the removable items at the head of the
                // existing list are dropped.
                if (listener != null) {
                    listener.showTip("更新了" + loadedItems.size() + "条数据");
                }
                // 把已读的新闻移除了
                removeReadItems(newsList);
            }

            // 记录上次看到的位置和时间
            if (newsList.size() > 0) {
                // The first remaining old item becomes the badge item; after the prepend it sits
                // just below the new items, which is where "seen up to here" is drawn.
                topItemId = newsList.get(0).getId();
                lastRefreshTime = System.currentTimeMillis() / 1000;
            }

            // New items go on top; the full notify rebinds every row so the badge moves to the new
            // topItemId.
            newsList.addAll(0, loadedItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Only a refresh needs its spinner stopped; in either mode the footer switches to its error
     * state.
     */
    public void onLoadError() {
        if (loadMode == REFRESH) {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

        // The error flag blocks loadMore from footer rebinds until the user taps the footer.
        if (loadMoreHolder != null) {
            loadMoreHolder.showError();
        }
    }

    /**
     * Passes the flag on only once a footer exists; before that the value is not kept anywhere.
     */
    private void setLoadMoreEnd(boolean noMore) {
        if (loadMoreHolder != null) {
            loadMoreHolder.setNoMore(noMore);
        }
    }

    /**
     * 监听列表滚动，统计广告的曝光
     *
     * @param recyclerView RecyclerView对象
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is kept in a field so onDetachedFromRecyclerView can remove it.
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {

            // Previous first and last visible positions; -1 means nothing has been seen yet.
            private int lastFirstPosition = -1;
            private int lastLastPosition = -1;

            // 取下一个广告，没有则用原来的
            private NewsBean.NewsItem pickAd(NewsBean.NewsItem ad) {
                // The returned object is cast to NewsItem, so AdManager must hand out NewsItem
                // instances; with no manager or no next ad, the current ad is kept.
                AdManager adManager = NewsManager.getInstance().getAdManager();
                if (adManager != null) {
                    NewsBean.NewsItem adItem = (NewsBean.NewsItem)adManager.nextAd();
                    if (adItem != null) {
                        return adItem;
                    }
                }

                return ad;
            }

            // position - 滚动后的角标
            private void exposeAd(RecyclerView recyclerView,
                                  int position, NewsBean.NewsItem ad) {
                // Exposure counts only when a laid-out news holder exists at that position.
                RecyclerView.ViewHolder holder =
                        recyclerView.findViewHolderForAdapterPosition(position);
                if (holder == null ||
                        !(holder instanceof BaseNewsHolder)) {
                    return;
                }

                // The count goes up each time the ad enters at the edge the list is moving toward.
                ad.setShowCount(ad.getShowCount() + 1);

                // 第二次显示，换一个
                if (ad.getShowCount() >= 2) {
                    // At the second entry the ad is replaced in the list; for example first entry
                    // gives count 1 and reports the same ad, second gives count 2 and swaps. If
                    // pickAd returns the same ad, its count keeps rising, so every later entry
                    // tries a swap again.
                    NewsBean.NewsItem adItem = pickAd(ad);
                    newsList.set(position, adItem);

                    // 这里调用下onBindViewHolder，并用新的
                    // AdItem的data里面的AdEvent，这样，再点击，就不用用
                    // 以前的AdEvent了
                    onBindViewHolder(holder, position, null);
                    // The exposure is reported through the new ad's event and container, after the
                    // rebind has attached the new click handler.
                    AdData.AdEvent adEvent = adItem.getAdEvent();
                    if (adEvent != null) {
                        adEvent.onExpose(((BaseNewsHolder) holder).container);
                    }
                } else {
                    // First entry: the exposure goes to the ad already in the list.
                    AdData.AdEvent adEvent = ad.getAdEvent();
                    if (adEvent != null) {
                        adEvent.onExpose(((BaseNewsHolder) holder).container);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView == null) {
                    return;
                }

                RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
                // Visible positions are read through LinearLayoutManager, so other layout managers
                // get no exposure tracking.
                if (layout == null || !(layout instanceof LinearLayoutManager)) {
                    return;
                }

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layout;
                // Both ends are read on every scroll callback and compared with the stored ends to
                // spot an item newly entering.
                int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                NewsBean.NewsItem item;

                // At the top edge only a smaller first position counts, meaning an item appeared
                // while scrolling toward the top; for example 5 to 4 checks item 4 and 4 to 5 is
                // ignored. From the initial -1 nothing counts.
                if (firstItemPosition != lastFirstPosition) {
                    if (firstItemPosition >= 0 && firstItemPosition < newsList.size()) {
                        item = newsList.get(firstItemPosition);
                        if (!(lastFirstPosition > firstItemPosition)) {
                            // 只有往上走，是第一下显示，如果是往下走，不管
                            item = null;
                        }
                        if (item != null && item.isAd()) {
                            exposeAd(recyclerView, firstItemPosition, item);
                        }
                    }

                    // The top position is updated even when it is outside the news range.
                    lastFirstPosition = firstItemPosition;
                }

                // At the bottom edge only a larger last position counts; from the initial -1 the
                // first scroll can already expose an ad sitting at the bottom.
                if (lastItemPosition != lastLastPosition) {
                    if (lastItemPosition >= 0 && lastItemPosition < newsList.size()) {
                        item = newsList.get(lastItemPosition);
                        if (!(lastLastPosition < lastItemPosition)) {
                            // 只有往下走，是第一下显示，如果是往上走，不管
                            item = null;
                        }
                        if (item != null && item.isAd()) {
                            exposeAd(recyclerView, lastItemPosition, item);
                        }

                        // Updated only inside the news range, so when the footer becomes last
                        // visible the stored value stays at the last news index.
                        lastLastPosition = lastItemPosition;
                    }
                }
            }
        });
    }

    /**
     * Set by onAttachedToRecyclerView; only the most recent listener is kept here.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removing the listener stops ad counting and list writes once the adapter is detached.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    // 占位的ViewHolder
    private class PlaceholderHolder extends BaseNewsHolder {
        /**
         * Gets the shared title, time, source, label and badge binding but no images, so the
         * placeholder layout is inflated with those same ids.
         */
        PlaceholderHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);
        }
    }

    // LoadMore的ViewHolder
    private class LoadMoreHolder extends RecyclerView.ViewHolder {
        /**
         * Must differ from the BaseNewsHolder types (0, 1, 2, 3, 7) because getItemViewType
         * returns it from the same range.
         */
        private static final int TYPE_LOAD_MORE = 6; // 加载更多

        private TextView text;
        private ProgressBar progress;
        private RelativeLayout container;

        /**
         * loadMore proceeds only when loading, noMore and error are all false; loading is also set
         * by pullToRefresh and cleared by reset and setNoMore.
         */
        private boolean loading = false;
        private boolean noMore = false;
        private boolean error = false;

        LoadMoreHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(IdRes.text);
            progress = itemView.findViewById(IdRes.progressBar);
            container = itemView.findViewById(IdRes.loadMoreContainer);
        }

        /**
         * Makes the footer visible again after loadMore hid it for an empty list.
         */
        private void showLoading() {
            if (container.getVisibility() == View.GONE) {
                container.setVisibility(View.VISIBLE);
            }
            // 正在加载更多...
            text.setText("正在加载中");
            if (progress.getVisibility() == View.GONE) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps the container visible and only swaps the text and hides the spinner.
         */
        private void showNoMore() {
            text.setText("没有更多数据了");
            if (progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }
        }

        /**
         * Does not touch noMore or the displayed text; onNewsLoaded follows it with setNoMore,
         * which may change the text.
         */
        void reset() {
            loading = false;
            error = false;
        }

        /**
         * Leaves error set, so rebinding the footer does not retry; only the tap below does.
         */
        void showError() {
            text.setText("加载出错了，点击重试");
            if (progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }

            error = true;
            loading = false;

            container.setClickable(true);
            // The tap clears error first so the loadMore guard lets the retry through.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    error = false;
                    loadMore();
                    container.setClickable(false);
                }
            });
        }

        /**
         * For example after showError (error true) or a last page (noMore true), scrolling the
         * footer back into view does nothing.
         */
        void loadMore() {
            if (noMore || error || loading) {
                return;
            }

            // With an empty list the footer is hidden and no request is made, so the first page
            // cannot come from here.
            if (newsList != null && newsList.size() != 0) {
                showLoading();
                loading = true;
                // MORE makes onNewsLoaded append the result and strip leading removable items from
                // it.
                loadMode = MORE;
                if (listener != null) {
                    listener.onLoadMore();
                }
            } else {
                // 列表为空，不要显示
                if (container.getVisibility() == View.VISIBLE) {
                    container.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Passing false only clears the flag; the text switches back when showLoading next runs.
         */
        void setNoMore(boolean noMore) {
            this.noMore = noMore;
            loading = false;
            if (noMore) {
                showNoMore();
            }
        }
    }

    // 多图列表的ViewHolder，显示多张图片，而不是一张
    private class MultiImageHolder extends BaseNewsHolder {
        /**
         * Up to three image views, so only the first three pictures are shown.
         */
        private ImageView[] thumbs = new ImageView[3];

        MultiImageHolder(View itemView) {
            super(itemView);
            thumbs[0] = (ImageView) findView(IdRes.thumb1);
            thumbs[1] = (ImageView) findView(IdRes.thumb2);
            thumbs[2] = (ImageView) findView(IdRes.thumb3);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);
            if (item == null) {
                return;
            }

            // Ads take their picture URLs from getMultiPicUrls, other items from getImages; only
            // the first min(3, count) slots are loaded.
            List<NewsBean.NewsItem.NewsImage> images = null;
            if (item.isAd()) {
                List<String> urls = item.getMultiPicUrls();
                if (urls != null && !urls.isEmpty()) {
                    for (int i = 0; i < thumbs.length && i < urls.size(); i++) {
                        loadImage(thumbs[i], urls.get(i));
                    }
                }
                return;
            } else {
                images = item.getImages();
                if (images == null || images.size() <= 0) {
                    // 没有图片，不处理
                    return;
                }
            }

            int len = thumbs.length;
            NewsBean.NewsItem.NewsImage image = null;
            // Null image entries are skipped, leaving that slot as it was.
            for (int i = 0; i < len && i < images.size(); i++) {
                image = images.get(i);
                if (image != null) {
                    loadImage(thumbs[i], image.getUrl());
                }
            }
        }
    }

    /**
     * One cover image plus an optional styled duration text.
     */
    private class SingleImageHolder extends BaseNewsHolder {
        private ImageView coverImage;
        private TextView countText;

        SingleImageHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) findView(IdRes.singleCoverImage);
            countText = (TextView) findView(IdRes.singleCountText);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);
            if (item != null) {
                // Ads use their cover image; other items use the first entry of their image list.
                if (item.isAd()) { // 这里就是视频广告的封面
                    Logger.debug("NewsAdapter", "setData: " + item.getCoverImage());
                    loadImage(coverImage, item.getCoverImage());
                } else if (item.getImages() != null) {
                    List<NewsBean.NewsItem.NewsImage> images = item.getImages();
                    if (images != null && images.size() > 0) {
                        NewsBean.NewsItem.NewsImage image = images.get(0);
                        if (image != null) {
                            loadImage(coverImage, image.getUrl());
                        }
                    }
                }
            }

            // Hides the duration when the item is null or reports no duration.
            if (item == null || !item.hasVideoDuration()) {
                if (countText.getVisibility() == View.VISIBLE) {
                    // 统计项不显示，隐藏之
                    countText.setVisibility(View.GONE);
                }

                if (countText.getVisibility() == View.VISIBLE) {
                    // 统计项不显示，隐藏之
                    countText.setVisibility(View.GONE);
                }

                return;
            }

            // 准备播放时长信息
            int videoDuration = item.getVideoDuration();

            // A duration of zero or less is also hidden.
            if (videoDuration <= 0) {
                if (countText.getVisibility() == View.VISIBLE) {
                    // 统计项不显示，隐藏之
                    countText.setVisibility(View.GONE);
                }
                return;
            }

            // TimeFormatter turns the duration into text and TextHelper styles it with the
            // countTextStyle dimension.
            String str = TimeFormatter.formatDuration(videoDuration);
            Logger.debug("NewsAdapter", "setData: " + str);
            countText.setText(TextHelper.applyTextStyle(context, DimenRes.countTextStyle, str));
            if (countText.getVisibility() == View.GONE) {
                countText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * playIcon is package-visible so VideoHolder can override its visibility after this binding
     * runs.
     */
    private class ImageHolder extends BaseNewsHolder {
        private ImageView coverImage;
        ImageView playIcon;
        private TextView countText;

        ImageHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) findView(IdRes.coverImage);
            playIcon = (ImageView) findView(IdRes.playIcon);
            countText = (TextView) findView(IdRes.countText);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);
            if (item == null) {
                return;
            }

            // An ad with an empty cover falls back to the first picture in its image list.
            if (item.isAd() && !StringUtils.isEmpty(item.getCoverImage())) { // 这里就是视频广告的封面
                loadImage(coverImage, item.getCoverImage());
            } else if (item.getImages() != null) {
                List<NewsBean.NewsItem.NewsImage> images = item.getImages();
                if (images != null && images.size() > 0) {
                    NewsBean.NewsItem.NewsImage image = images.get(0);
                    if (image != null) {
                        loadImage(coverImage, image.getUrl());
                    }
                }
            }

            // Without a duration both the play icon and the duration are hidden.
            if (!item.hasVideoDuration()) {
                if (countText.getVisibility() == View.VISIBLE) {
                    // 统计项不显示，隐藏之
                    countText.setVisibility(View.GONE);
                }

                if (playIcon.getVisibility() == View.VISIBLE) {
                    // 播放图标不显示，隐藏之
                    playIcon.setVisibility(View.GONE);
                }

                return;
            }

            // 准备播放时长
            if (playIcon.getVisibility() == View.GONE) {
                // The icon shows whenever the item has a duration, even when the duration value
                // turns out to be 0 or less and the text stays hidden.
                playIcon.setVisibility(View.VISIBLE);
            }

            // 准备播放时长信息
            int videoDuration;
            videoDuration = item.getVideoDuration();

            // For example a duration of 0 leaves the play icon visible and the duration hidden.
            if (videoDuration <= 0) {
                if (countText.getVisibility() == View.VISIBLE) {
                    // 统计项不显示，隐藏之
                    countText.setVisibility(View.GONE);
                }

                return;
            }

            String str = TimeFormatter.formatDuration(videoDuration);
            Logger.debug("NewsAdapter", "setData: " + str);
            countText.setText(TextHelper.applyTextStyle(context, DimenRes.countTextStyle, str));
            if (countText.getVisibility() == View.GONE) {
                countText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the full image binding first, then overrides the play icon and adds a publish date.
     */
    private class VideoHolder extends ImageHolder {

        private ImageView videoCoverImage;
        private TextView publishDateText;

        VideoHolder(View itemView) {
            super(itemView);
            videoCoverImage = (ImageView) findView(IdRes.videoCoverImage);
            // Despite the id name, this view is filled with the formatted publish time.
            publishDateText = (TextView) findView(IdRes.videoPlayCount);
        }

        @Override
        protected void bindData(int position) {
            super.bindData(position);

            NewsBean.NewsItem item = newsList.get(position);
            if (item == null) {
                return;
            }

            // Ads show neither the play icon nor the date, overriding what ImageHolder set.
            if (item.isAd()) {
                if (playIcon.getVisibility() == View.VISIBLE) {
                    playIcon.setVisibility(View.GONE);
                }

                if (publishDateText.getVisibility() == View.VISIBLE) {
                    publishDateText.setVisibility(View.GONE);
                }
            } else {
                if (playIcon.getVisibility() == View.GONE) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                if (publishDateText.getVisibility() == View.GONE) {
                    publishDateText.setVisibility(View.VISIBLE);
                }

                // 视频发布日期
                String str = TimeFormatter.formatDate(item.getPublishTime());
                publishDateText.setText(str);
            }

            // When the item has an action, it runs on every bind of this row.
            NewsBean.NewsItem.NewsItemAction action = item.getAction();
            if (action != null) {
                action.execute();
            } else {
                if (videoCoverImage.getVisibility() == View.VISIBLE) {
                    videoCoverImage.setVisibility(View.GONE);
                }

                // Without an action the title gets the active color, replacing the read or unread
                // color set by the base binding.
                title.setTextColor(context.getResources()
                        .getColor(ColorRes.activeColor));
            }
        }
    }

    /**
     * 新闻Item的ViewHolder基类，包含标题、时间、来源等基本属性
     */
    private abstract class BaseNewsHolder extends RecyclerView.ViewHolder {
        /**
         * These are the view types getItemViewType returns for news rows; TYPE_UNKNOWN goes to the
         * placeholder.
         */
        private static final int TYPE_IMAGE = 1; // 图片
        private static final int TYPE_MULTI_IMAGE = 2; // 多图
        private static final int TYPE_SINGLE_IMAGE = 3; // 单图
        private static final int TYPE_VIDEO = 7; // 视频
        private static final int TYPE_UNKNOWN = 0; // 其它类型

        /**
         * Package-visible so VideoHolder can recolor it.
         */
        TextView title;
        private TextView time;
        private TextView source;
        private TextView commentCount;
        private TextView label;
        /**
         * The click target for the row and the view passed to ad click and exposure events.
         */
        RelativeLayout container;

        /**
         * The "seen up to here" badge; tapping it starts a refresh.
         */
        private FrameLayout topBadge;
        private TextView topText;

        BaseNewsHolder(View itemView) {
            super(itemView);

            title = (TextView) findView(IdRes.title);
            time = (TextView) findView(IdRes.time);
            source = (TextView) findView(IdRes.source);
            commentCount = (TextView) findView(IdRes.commentCount);
            label = (TextView) findView(IdRes.label);
            container = (RelativeLayout) findView(IdRes.container);

            topBadge = (FrameLayout) findView(IdRes.topBadge);
            topText = (TextView) findView(IdRes.topText);
        }

        /**
         * Looks the id up inside this row's view only.
         */
        View findView(int id) {
            return itemView.findViewById(id);
        }

        /**
         * 把当前Item的标签显示出来
         *
         * @param item 当前新闻项
         */
        private void setLabelStatus(NewsBean.NewsItem item) {
            // An explicit label wins; otherwise labelType 1, 10 and 11 give fixed texts, and any
            // other type hides the label.
            StringBuilder str = new StringBuilder();

            if (!StringUtils.isEmpty(item.getLabel())) {
                str.append(item.getLabel());
            } else {
                if (item.getLabelType() == 1) {
                    str.append("热");
                } else if (item.getLabelType() == 10) {
                    str.append("推荐");
                } else if (item.getLabelType() == 11) {
                    str.append("推荐 热");
                }
            }


            String text = str.toString();

            Logger.debug("NewsAdapter", "setLabelStatus: " + text);

            if (StringUtils.isEmpty(text)) {
                if (label.getVisibility() == View.VISIBLE) {
                    label.setVisibility(View.GONE);
                }
            } else {
                label.setTextColor(context.getResources().getColor(ColorRes.labelColor));

                // The label text plus a trailing space is styled together with the fixed "置顶" text
                // by TextHelper.applyBadgeStyle.
                label.setText(TextHelper.applyBadgeStyle(context,
                        DimenRes.topBadgeStyle, text + " ", "置顶"));
                if (label.getVisibility() == View.GONE) {
                    label.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * An empty URL or missing view leaves the image view unchanged.
         */
        void loadImage(ImageView view, String imageUrl) {
            if (StringUtils.isEmpty(imageUrl) || view == null) {
                return;
            }
            ImageLoader.load(context, imageUrl, view);
        }

        /**
         * The click handler captures this item and position at bind time, which is why exposeAd
         * rebinds the row after swapping an ad.
         */
        protected void bindData(final int position) {

            final NewsBean.NewsItem item = newsList.get(position);
            if (item == null) {
                return;
            }

            // 点击事件
            if (container != null) {
                // Ad clicks go to the ad's own event; news clicks mark the item visited, rebind
                // the row to recolor the title, and then notify the listener, and do nothing when
                // there is no listener.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (item.isAd()) {
                            AdData.AdEvent adEvent = item.getAdEvent();
                            if (adEvent != null) {
                                adEvent.onClick(container);
                            }
                        } else {
                            if (listener != null) {
                                item.setVisited(true);
                                notifyItemChanged(position);
                                listener.onItemClick(position);
                            }
                        }
                    }
                });
            }

            // 已读未读
            if (item.isVisited()) {
                // Visited items use the read color; VideoHolder may override it for items without
                // an action.
                title.setTextColor(context.getResources().getColor(ColorRes.readTitleColor));
            } else {
                title.setTextColor(context.getResources().getColor(ColorRes.unreadTitleColor));
            }

            // 内容
            title.setText(item.getTitle());

            // 评论数目，0不显示
            if (item.getCommentCount() == 0) {
                // A count of 0 hides the field; for example 12 shows as "12评论".
                if (commentCount.getVisibility() == View.VISIBLE) {
                    commentCount.setVisibility(View.GONE);
                }
            } else {
                commentCount.setText(item.getCommentCount() + "评论");
                if (commentCount.getVisibility() == View.GONE) {
                    commentCount.setVisibility(View.VISIBLE);
                }
            }

            // 时间
            String str = TimeFormatter.formatTime(item.getTimestamp());
            // The timestamp is formatted by TimeFormatter.formatTime, the same formatter used for
            // the badge time.
            Logger.debug("NewsAdapter", "setData: " + str);
            time.setText(str);

            // 来源
            source.setText(item.getSource());

            // 设置标签
            setLabelStatus(item);

            // 置顶

            topBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The refresh starts before the listener is told, and it is skipped when a
                    // load-more is pending.
                    pullToRefresh();
                    if (listener != null) {
                        listener.onBadgeClick();
                    }
                }
            });

            // Only the row whose id equals topItemId shows the badge; before any refresh topItemId
            // is 0, so only an item with id 0 could match.
            if (topItemId == item.getId()) {
                if (topBadge.getVisibility() == View.GONE) {
                    topBadge.setVisibility(View.VISIBLE);
                }
                String text = TimeFormatter.formatTime(lastRefreshTime) + "看到这里";
                topText.setText(text);
            } else {
                if (topBadge.getVisibility() == View.VISIBLE) {
                    topBadge.setVisibility(View.GONE);
                }
            }
        }
    }
}
