/*
 * Shows a paged list of RingInfo rows for one requested book and lets the user play, open,
 * favorite, download or delete them, or share the app through WeChat. onCreate reads the book from
 * the arguments and calls loadData, which either takes PlayQueue's chapter list or asks ListLoader
 * for one page; results come back through ListHandler and updateViewState, which switches between
 * the loading, list and reload views. Stopping a scroll with the footer in view raises pageIndex
 * and loads the next page. Playing a row writes the list and index into PlayQueue's static fields,
 * so before dataList is cleared it is copied whenever PlayQueue holds the same list object.
 */
package com.melnodex.cailing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.cailing.data.loader.ListLoader;
import com.melnodex.cailing.media.listener.DownloadListener;
import com.melnodex.cailing.util.GlobalState;
import com.melnodex.cailing.util.NetworkUtil;
import com.melnodex.cailing.util.ResUtil;
import com.melnodex.cailing.util.StatUtil;
import com.melnodex.cailing.util.TipText;
import com.melnodex.cailing.util.TipUtil;
import com.melnodex.callbacks.RingDataObserver;
import app.observer.ObserverType;
import app.observer.ObserverHub;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioListBaseFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, DownloadListener {

    public String queryType = "";
    /**
     * Zero-based page number passed to ListLoader; set back to 0 whenever the list is refilled and
     * raised by one for each load-more.
     */
    public int pageIndex;
    /**
     * Rows requested per page; onCreate sets it to 30.
     */
    public int pageSize;
    protected List items;
    protected BaseAdapter adapter;
    public boolean noResult;
    boolean smoothScroll = false;
    /**
     * True once no further page should be fetched; it blocks load-more in onScrollStateChanged and
     * hides the footer in updateViewState.
     */
    protected boolean allLoaded;
    /**
     * Stays true until the first load has reported back; onCreateView applies the view state
     * itself only when this is already false, that is when the data arrived before the view
     * existed.
     */
    protected boolean awaitingFirstLoad;
    /**
     * Makes updateViewState do nothing before onCreateView has run and after onDestroy.
     */
    public boolean viewCreated;
    protected View rootView;
    protected ListView listView;
    protected View footerView;
    ProgressBar loadingBar;
    protected Button loadMoreButton;
    /**
     * The entry this list was opened for; its method picks the adapter, the layout and the click
     * handling, and playback events are matched against it by reference.
     */
    protected com.melnodex.cailing.model.RingInfo currentBook;
    protected ListLoader bookLoader;
    /**
     * Rows shown by the adapter; for method 204 this is the same list object held in
     * PlayQueue.mChapterList.
     */
    protected List dataList;
    protected LayoutInflater layoutInflater;
    protected com.melnodex.cailing.model.RingInfo navItem;
    protected List navItems;
    ViewNavBar navBar;
    com.melnodex.cailing.media.listener.PlaybackListener playbackListener;
    /** 标识Dialog的监听器是否已设置 **/
    private boolean dialogListenersSet = false;

    /**
     * Receives the status messages that sendListStatus posts.
     */
    protected Handler handler = new ListHandler(this);

    /**
     * Redraws the list on item changes and progress only while PlayQueue.mCurBook is this
     * fragment's currentBook (the same object); the other player events are ignored.
     */
    class PlaybackObserver implements com.melnodex.cailing.media.listener.PlaybackListener {

        @Override
        public void onItemChanged(boolean show, com.melnodex.cailing.model.RingInfo data) {
            if (com.melnodex.cailing.media.PlayQueue.mCurBook == currentBook) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgress(boolean show, final int totalTime, final int currentTime, final int percent) {
            if (com.melnodex.cailing.media.PlayQueue.mCurBook == currentBook) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayStopped(boolean show, long extra) {
        }

        @Override
        public void onPlayStarted(boolean show, long extra) {
        }

        @Override
        public void onItemPrepared(boolean show, com.melnodex.cailing.model.RingInfo data) {
        }

        @Override
        public void onPlayPaused(boolean show, long extra) {
        }

        @Override
        public void onPlayResumed(boolean show, long extra) {
        }

        @Override
        public void onPlayCompleted(boolean show) {
        }

        @Override
        public void onPlayError(boolean show) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = 0;
        pageSize = 30;
        allLoaded = false;
        viewCreated = false;
        awaitingFirstLoad = true;
        dataList = new ArrayList();
        // currentBook is used below without a null check, so the arguments must carry at least id
        // and method.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentBook = new com.melnodex.cailing.model.RingInfo(bundle.getInt("id"), bundle.getInt("method"),
                    bundle.getString("title"),
                    bundle.getString("hotkey"));

        }

        bookLoader = new ListLoader();
        playbackListener = new PlaybackObserver();
        queryType = "music";
        // loadData runs before the adapter exists; for method 204 its updateViewState call returns
        // at once because viewCreated is still false.
        loadData();
        // The adapter depends on currentBook.method and wraps dataList, with this fragment passed
        // in.
        adapter = AdapterFactory.create(currentBook.method, dataList, this);
        // Only methods 101 and 103 listen for ring changes; onDestroy detaches under the same
        // condition.
        if (currentBook.method == 101 || currentBook.method == 103) {
            ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
        }
    }

    /**
     * Copy of the global sex and grade settings taken when the fragment is built;
     * refreshIfConfigChanged compares against these copies.
     */
    private int cachedSex = TipText.global_sex;
    private int cachedGrade = TipText.global_grade;

    /**
     * Returns true whenever either setting changed since the last copy, even for method 8, where
     * the list is kept and not reloaded.
     */
    public boolean refreshIfConfigChanged() {
        boolean retval = false;
        if (cachedSex != TipText.global_sex || cachedGrade != TipText.global_grade) {
            cachedSex = TipText.global_sex;
            cachedGrade = TipText.global_grade;
            if (currentBook.method != 8) {
                // If PlayQueue is playing from this same list object, it gets a copy first, so
                // clearing dataList does not empty the playing queue.
                if (com.melnodex.cailing.media.PlayQueue.mChapterList == dataList) {
                    com.melnodex.cailing.media.PlayQueue.mChapterList = new ArrayList(dataList);
                }
                dataList.clear();
                pageIndex = 0;
                adapter.notifyDataSetChanged();
                loadData();
            }
            retval = true;
        }
        return retval;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_list, container, false);
        // setupListView uses this inflater, so it has to be set before the call below.
        layoutInflater = LayoutInflater.from(getActivity());
        rootView.findViewById(R.id.chapter_reload_btn).setOnClickListener(this);

        rootView.findViewById(R.id.chapter_back_btn).setOnClickListener(this);
        setupListView(R.id.chapter_lv);

        // Methods below 200 hide chapter_rl; all others get the bg drawable as background.
        if (currentBook.method < 200) {
            rootView.findViewById(R.id.chapter_rl).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bg).setBackgroundResource(R.drawable.bg);
        }

        // For method 204 the title is taken from PlayQueue.mBookTitle and shown after the
        // "playing" string.
        if (currentBook.method == 204) {
            currentBook.title = com.melnodex.cailing.media.PlayQueue.mBookTitle;
        }
        if (currentBook.method == 204) {
            ((TextView) rootView.findViewById(R.id.chapter_title)).setText(ResUtil.getString(R.string.playing) + " - " + currentBook.title);
        } else {
            ((TextView) rootView.findViewById(R.id.chapter_title)).setText(currentBook.title);
        }
        // Registered here and removed again in onDestroy.
        com.melnodex.cailing.play.PlayerManager.getInstance().addListener(playbackListener);
        viewCreated = true;

        // Data that finished loading before this view existed is shown now: the reload view for an
        // empty list, the list otherwise.
        if (!awaitingFirstLoad) {
            if (dataList == null || dataList.size() == 0) {
                updateViewState(false, false);
            } else {
                updateViewState(true, false);
            }
        }
        navBar = (ViewNavBar) rootView.findViewById(R.id.nav_bar);
        Bundle extras = getArguments();
        if (extras.getBoolean("hasnav")) {// 如果需要顶部导航
            rootView.findViewById(R.id.chapter_rl).setVisibility(View.GONE);
            // The nav item is built from the method argument; clicks on the nav bar go to onClick.
            navItem = new com.melnodex.cailing.model.RingInfo(extras.getInt("method"), 21, "nav", "");
            navBar.setOnClickListener(this);
        } else {
            navBar.setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.weixin_firend)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.weixin_circle)).setOnClickListener(this);

        return rootView;
    }

    /**
     * Needs rootView and layoutInflater from onCreateView. The footer holds a progress bar and a
     * load-more button that starts hidden. Because the footer comes after the adapter's rows, its
     * index equals adapter.getCount(), and onScrollStateChanged relies on that. It is added before
     * setAdapter because some platform versions reject footers added after an adapter.
     */
    public void setupListView(int view) {
        listView = (ListView) rootView.findViewById(view);
        footerView = layoutInflater.inflate(R.layout.list_more_data, null);
        loadingBar = (ProgressBar) footerView.findViewById(R.id.pg);
        loadMoreButton = (Button) footerView.findViewById(R.id.bt_load);
        loadMoreButton.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
    }

    /**
     * Clears loadingMore so another page can be requested, then posts one of two message codes to
     * the given handler, depending on whether the list is null or empty.
     */
    public void sendListStatus(List list, Handler handler) {
        loadingMore = false;
        if (list == null || list.size() == 0) {
            handler.sendMessage(handler.obtainMessage(134217729));
        } else {
            handler.sendMessage(handler.obtainMessage(134217731));
        }
    }

    /**
     * Puts the fragment into the given container and records the change on the back stack, so Back
     * or popBackStack returns to this list.
     */
    public void replaceFragment(int id, Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(id, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the network toast when offline; when online and an SD card is present, it shows the
     * space toast if getFreeSpace returns 10 or less.
     */
    public void checkNetworkAndSpace() {
        if (!NetworkUtil.isNetworkAvailable()) {
            TipUtil.showToast(TipText.TIP_CHECK_NETWORK);
        } else if (TipUtil.hasSdCard()) {
            long availableSpace = TipUtil.getFreeSpace();
            if (availableSpace <= 10) {
                TipUtil.showToast(TipText.TIP_NO_SPACE);
            }
        }
    }

    /**
     * Pops the newest back-stack entry, inclusive; does nothing when the stack is empty.
     */
    public void popBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager != null) {
            if (manager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
                manager.popBackStack(backEntry.getId(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();

    }

    /**
     * Index of the last visible row, footer included, updated on every scroll event.
     */
    private int lastVisibleIndex;
    /**
     * Set when a load-more starts and cleared in sendListStatus, so repeated idle scroll events
     * cannot request pages while one is pending.
     */
    private boolean loadingMore = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: first visible 22 with 9 visible rows gives 30.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Resets allLoaded and noResult. For method 204 it takes PlayQueue.mChapterList directly,
     * marks everything loaded and shows it. Otherwise it asks bookLoader for page pageIndex of
     * pageSize rows, and ListLoadCallback reports back.
     */
    public void loadData() {
        allLoaded = false;
        noResult = false;
        if (currentBook.method == 204) {
            // This shares the reference rather than copying it, which is why the refresh and
            // nav-switch paths copy the list before clearing it.
            dataList = com.melnodex.cailing.media.PlayQueue.mChapterList;
            allLoaded = true;
            updateViewState(true, false);
            awaitingFirstLoad = false;
        } else {
            bookLoader.load(currentBook, pageIndex, pageSize, new ListLoadCallback(this));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        /*
         * 加载更多的条件.
         */
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleIndex == adapter.getCount()) && !allLoaded && !loadingMore) {

            // Reached only when the footer is on screen: with 30 rows the footer sits at index 30,
            // equal to adapter.getCount(), so stopping there moves pageIndex from 0 to 1 and loads
            // that page.
            loadingMore = true;
            loadingBar.setVisibility(View.VISIBLE);
            loadMoreButton.setVisibility(View.GONE);
            pageIndex += 1;

            loadData();
        }
    }

    /**
     * loading shows only the spinner. success shows the list and hides the footer once all pages
     * are loaded. Failure shows the reload button for the first page, or only the load-more button
     * for later pages so earlier rows stay visible. SearchFragment instances skip all of this.
     */
    protected void updateViewState(boolean success, boolean loading) {
        if (this instanceof SearchFragment)
            return;
            if(!viewCreated)
                return;
        if (loading) {

            rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.GONE);
            rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.GONE);
            loadMoreButton.setVisibility(View.GONE);
        } else {
            if (success) {
                if (allLoaded && listView != null) {
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }
                rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.GONE);
                rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.GONE);
                loadMoreButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                if (currentBook.method == 204) {// 如果是播放列表，定位到正在播放的歌曲
                    // Moves the list to the row at PlayQueue.mIndex.
                    listView.setSelection(com.melnodex.cailing.media.PlayQueue.mIndex);
                }
                // smoothScrollToPosition needs API level 8 or above, hence the SDK check.
                if (smoothScroll && android.os.Build.VERSION.SDK_INT > 7) {
                    listView.smoothScrollToPosition(0);
                }
            } else {
                checkNetworkAndSpace();
                rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.GONE);
                if (pageIndex == 0) {
                    rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.GONE);
                    rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.VISIBLE);
                } else {
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
                // The reload button doubles as the no-result message when noResult is set.
                if (noResult) {
                    ((Button) rootView.findViewById(R.id.chapter_reload_btn)).setText(R.string.no_result_tip);
                } else {
                    ((Button) rootView.findViewById(R.id.chapter_reload_btn)).setText(R.string.reload_btn);
                }
            }
        }
    }

    /**
     * Created on the first share click and reused afterwards.
     */
    IWXAPI wxApi = null;
    private long lastClickTime = 0;

    /**
     * Puts the current time in milliseconds after the type, so "webpage" gives "webpage" followed
     * by the millis; a null type gives the millis alone.
     */
    private String buildTransactionId(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Row index from the last click on a tagged view; it keeps its value when the clicked view has
     * no tag.
     */
    private Integer currentPosition = 0;

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Both share buttons build the same webpage message, with the app logo as thumbnail; only
        // the scene and the logged stat label differ.
        if (vid == R.id.weixin_firend || vid == R.id.weixin_circle) {
            if (wxApi == null)
                wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melnodex.cailing&g_f=991653";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "童谣宝盒-80后父母必备";
            msg.description = "最近宝宝最喜欢的应用，百万免费儿歌、故事、动画、三字经、胎教、绘本资源，一点就播，装一个给宝贝用哦";
            Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo);
            msg.thumbData = TipUtil.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            if (vid == R.id.weixin_circle) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                StatUtil.onEvent("weixin_share", "朋友圈");
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                StatUtil.onEvent("weixin_share", "好友");
            }
            wxApi.sendReq(req);
        }
        // Nav views use id 10000123 and carry their index into navItems as tag. Choosing an entry
        // other than currentBook empties the list and loads page 0 for that entry.
        if (v.getId() == 10000123) {
            int curIndex = (Integer) v.getTag();
            if (!currentBook.equals(navItems.get(curIndex))) {
                if (com.melnodex.cailing.media.PlayQueue.mChapterList == dataList) {
                    com.melnodex.cailing.media.PlayQueue.mChapterList = new ArrayList(dataList);
                }
                dataList.clear();
                pageIndex = 0;
                adapter.notifyDataSetChanged();
                currentBook = (com.melnodex.cailing.model.RingInfo) navItems.get(curIndex);
                // Every entry except the first is marked with source "nav".
                if (curIndex != 0) {
                    currentBook.source = "nav";
                }

                // Shows the loading state before the request starts.
                updateViewState(false, true);
                loadData();
            }

        } else {
            Activity context = GlobalState.MainActivity;
            Object obj = v.getTag();
            // A view with no tag acts on the row from the previous tagged click.
            if (obj != null) {
                currentPosition = (Integer) obj;
            }
            com.melnodex.cailing.model.RingInfo curItem = null;
            // curItem stays null when the index is past the end of dataList.
            if (dataList.size() > currentPosition) {
                curItem = (com.melnodex.cailing.model.RingInfo) dataList.get(currentPosition);
            }

            switch (v.getId()) {
            case R.id.chapter_back_btn:
                popBackStack();
                break;
            case R.id.clear_cache_sure:
                context.findViewById(R.id.clear_cache_dialog).setVisibility(View.GONE);
                // Methods 101 and 11 remove a favorite; all others delete the item through
                // DataManager.
                if (currentBook.method == 101 || currentBook.method == 11) {
                    com.melnodex.cailing.manager.DataManager.getInstance().removeFavorite(curItem);
                } else {
                    com.melnodex.cailing.manager.DataManager.getInstance().deleteItem(curItem);
                }
                // The int cast selects List.remove(int index); the Integer alone would call
                // remove(Object) and look for an equal element.
                dataList.remove((int) currentPosition);
                adapter.notifyDataSetChanged();
                break;
            case R.id.clear_cache_cancel:
                context.findViewById(R.id.clear_cache_dialog).setVisibility(View.GONE);
                break;
            case R.id.chapter_reload_btn:
                // Shows the spinner, hides the button and the list, then reloads the current
                // pageIndex.
                rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.GONE);
                loadData();
                break;
            case R.id.song_favorite:
            case R.id.song_download:
                // Favorite and download toggles are ignored for method 8.
                if (currentBook.method == 8)
                    break;
                CheckBox box = (CheckBox) v;
                boolean isChecked = box.isChecked();
                // Saves the checkbox state on the item so the adapter can show it.
                curItem.checked = isChecked;
                if (curItem.method == 1) {// 收藏歌曲
                    // Adding a favorite shows a toast and reports (flag false) only for audioClass
                    // 3; removing one always shows a toast.
                    if (isChecked) {
                        com.melnodex.cailing.manager.DataManager.getInstance().addFavorite(curItem);
                        if (curItem.audioClass == 3) {
                            TipUtil.showToast(ResUtil.getString(R.string.toast_favorite_collect) + curItem.title);
                            com.melnodex.cailing.stat.ActionReporter.report(curItem.id, false);
                        }
                    } else {
                        com.melnodex.cailing.manager.DataManager.getInstance().removeFavorite(curItem);
                        TipUtil.showToast(ResUtil.getString(R.string.toast_favorite_collect) + curItem.title);
                    }
                } else {// 下载歌曲
                    // audioClass 1 and 0 have their own toast texts. downloadState 1 only shows
                    // the finished toast; otherwise a download starts and is reported with flag
                    // true. Only the audioClass 1 branch sets this fragment as download listener
                    // here.
                    if (curItem.audioClass == 1) {
                        if (curItem.downloadState == 1) {
                            TipUtil.showToast(ResUtil.getString(R.string.toast_downlaod_finish_song));
                        } else {
                            TipUtil.showToast(ResUtil.getString(R.string.toast_begin_download_song) + curItem.title);
                            curItem.downloadListener = this;
                            com.melnodex.cailing.manager.DataManager.getInstance().startDownload(curItem);
                            com.melnodex.cailing.stat.ActionReporter.report(curItem.id, true);
                        }
                    } else if (curItem.audioClass == 0) {
                        if (curItem.downloadState == 1) {
                            TipUtil.showToast(ResUtil.getString(R.string.toast_downlaod_finish_story));
                        } else {
                            TipUtil.showToast(ResUtil.getString(R.string.toast_begin_download_story) + curItem.title);
                            com.melnodex.cailing.manager.DataManager.getInstance().startDownload(curItem);
                            com.melnodex.cailing.stat.ActionReporter.report(curItem.id, true);
                        }
                    }
                }
                break;

            case R.id.book_type:
                // The null check guards all three methods.
                if (curItem != null && (currentBook.method == 101 || currentBook.method == 11 || currentBook.method == 100)) {
                    // Listeners on the shared dialog in the main activity are set each time it is
                    // shown, since other fragments share it.
                    dialogListenersSet = true;
                    GlobalState.MainActivity.findViewById(R.id.clear_cache_sure).setOnClickListener(this);
                    GlobalState.MainActivity.findViewById(R.id.clear_cache_cancel).setOnClickListener(this);
                    // The message puts the title in quotes between the delete_sure and ma strings.
                    context.findViewById(R.id.clear_cache_dialog).setVisibility(View.VISIBLE);
                    ((TextView) context.findViewById(R.id.dialog_message)).setText(ResUtil.getString(R.string.delete_sure) + "\"" + curItem.title + "\"" + ResUtil.getString(R.string.ma));
                }
                break;
            }
        }
    }

    /**
     * Shows the mobile-data toast at most once: GlobalState.PLAY_MOBILE_TIP is set after the first
     * toast on a mobile network.
     */
    private void showMobileTrafficTip() {
        if (!GlobalState.PLAY_MOBILE_TIP) {
            if (NetworkUtil.isMobileNetwork(getActivity())) {
                TipUtil.showToast(ResUtil.getString(R.string.toast_traffic_tips));
                GlobalState.PLAY_MOBILE_TIP = true;
            }
        }
    }

    /**
     * Opens the row as a new list fragment with its id, method and title. No hotkey or hasnav is
     * passed, so the child gets a null hotkey and hides its nav bar.
     */
    private void openSubList(int position) {
        com.melnodex.cailing.model.RingInfo item = (com.melnodex.cailing.model.RingInfo) dataList.get(position);
        AudioListBaseFragment fragment = new AudioListBaseFragment();
        Bundle b = new Bundle();
        b.putInt("id", item.id);
        b.putInt("method", item.method);
        b.putString("title", item.title);
        fragment.setArguments(b);
        replaceFragment(R.id.app_child_layout, fragment);
    }

    private void playChapter(int position) {
        com.melnodex.cailing.model.RingInfo ringInfo = (com.melnodex.cailing.model.RingInfo) dataList.get(position);

        // When currentBook.type is 3, the row's path must exist on disk before it can play.
        if (currentBook.type == 3
                && !(new File(((com.melnodex.cailing.model.RingInfo) dataList.get(position)).path).exists())) {
            // 本地文件被删除
            TipUtil.showToast("该文件不存在或已删除");
        } else {
            adapter.notifyDataSetChanged();
            showMobileTrafficTip();
            // Writes this list, index and book into PlayQueue's shared static fields before
            // broadcasting the play action; PlaybackObserver later compares mCurBook with
            // currentBook.
            com.melnodex.cailing.media.PlayQueue.mChapterList = dataList;
            com.melnodex.cailing.media.PlayQueue.mIndex = position;
            com.melnodex.cailing.media.PlayQueue.mBookId = currentBook.id;
            com.melnodex.cailing.media.PlayQueue.mCurBook = currentBook;
            com.melnodex.cailing.media.PlayQueue.mTotalCount = currentBook.totalCount;
            com.melnodex.cailing.media.PlayQueue.mBookTitle = ringInfo.title;
            com.melnodex.cailing.media.PlayQueue.mType = currentBook.type;
            com.melnodex.cailing.media.PlayQueue.mDigest = currentBook.digest;
            Intent intent = new Intent("com.cailing.melnodex.play");
            // Falls back to GlobalState.MainActivity when the fragment has no activity.
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            } else {
                GlobalState.MainActivity.sendBroadcast(intent);
            }
            StatUtil.onEvent("PlaySrc", currentBook.method + "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks within 500 ms of the last accepted one and positions past dataList, such
        // as the footer row; for clicks at 1000 ms and 1300 ms, only the first is accepted.
        long curTime = System.currentTimeMillis();
        if (dataList == null || dataList.size() <= position || (curTime - lastClickTime <= 500)) {
            return;
        }
        lastClickTime = curTime;
        com.melnodex.cailing.model.RingInfo item = (com.melnodex.cailing.model.RingInfo) dataList.get(position);
        // Progress for this row is reported back to this fragment.
        item.downloadListener = this;
        // Clicking the row already playing from this same book does nothing; method 4 rows play,
        // and all other rows open a sub-list.
        if (position == com.melnodex.cailing.media.PlayQueue.mIndex && currentBook == com.melnodex.cailing.media.PlayQueue.mCurBook) {
            // 单击相同音频

        } else {
            if (item.method == 4) {
                playChapter(position);
            } else {
                openSubList(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Same condition as the attach in onCreate.
        if (currentBook.method == 101 || currentBook.method == 103) {
            ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
        }
        // Stops any later updateViewState call from touching views.
        viewCreated = false;
        super.onDestroy();
        // Removes the listener added in onCreateView.
        com.melnodex.cailing.play.PlayerManager.getInstance().removeListener(playbackListener);
        if (TipText.VIEW_CHAPTER_SHOWED) {
            TipText.VIEW_CHAPTER_SHOWED = false;
        }

    }

    @Override
    public void onDownloadProgress(int completeSize, int totalSize, com.melnodex.cailing.model.RingInfo item) {
        // A total of 0 is turned into 0 of 1, so the percent below cannot divide by zero.
        if (totalSize == 0) {
            completeSize = 0;
            totalSize = 1;
        }
        // Only visible rows have views: item.position minus the first visible position gives the
        // child index, for example 15 − 10 = child 5; a null child means the row is off screen.
        if (item.position < listView.getCount()) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int position = item.position - firstVisiblePosition;
            View view = listView.getChildAt(position);
            if (view != null) {
                TextView tv = (TextView) view.findViewById(R.id.song_artist);
                if (tv != null) {
                    // Example: 512 of 2048 gives 25, shown as "25% " before the artist.
                    int percent = (completeSize * 100 / totalSize);
                    tv.setText(percent + "% " + item.artist);
                }
            }
        }
    }

    /**
     * Marks the row's view as downloaded and restores the plain artist text. Whenever
     * item.position is in range, visible or not, it then attaches a RingDownloadedCallback for the
     * item to ring-change events.
     */
    @Override
    public void onDownloadFinished(com.melnodex.cailing.model.RingInfo item) {
        if (item.position < listView.getCount()) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int position = item.position - firstVisiblePosition;
            View view = listView.getChildAt(position);
            if (view != null) {
                ((ImageView) view.findViewById(R.id.icon_download_finished)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.song_artist)).setText(item.artist);
            }
            ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE, new RingDownloadedCallback(this, item));
        }
    }

    /**
     * Created with the other field initializers when the fragment is built, so it already exists
     * when onCreate attaches it.
     */
    private RingDataObserver ringChangeObserver = new RingChangeObserver(this);
}
