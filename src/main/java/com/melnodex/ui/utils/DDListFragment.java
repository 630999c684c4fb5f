/*
 * Shows a RingList in a ListView and switches between content, loading, empty and "open service"
 * panels through setListState. Fragment arguments choose the adapter, the item click listener and
 * optional extras: area button, batch button, feed ads and lazy loading. Loading is gated:
 * loadContent runs only after onCreateView has set viewCreated, the inherited visibleToUser flag
 * is true, a list and an adapter exist, and the current list has not been loaded yet. setRingList
 * clears that gate. Observers attached in onCreateView and detached in onDestroyView turn list,
 * ring and VIP events into panel, footer and adapter updates, and the scroll listener pages in
 * more data when scrolling stops at the bottom.
 */
package com.melnodex.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.ShareObserver;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.callbacks.ErrorObserver;
import com.melnodex.list.RingListSource;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.cailing.CailingListAdapter;
import com.melnodex.ui.cailing.RingtoneOpenDialog;
import com.melnodex.ui.home.AreaDialog;
import com.melnodex.ui.home.ArtistRingActivity;
import com.melnodex.ui.home.CollectRingActivity;
import com.melnodex.ui.mine.changering.SystemRingListAdapter;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.IntParser;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.notify.PermissionRequest;

/**
 * 显示动态数据,可以是列表
 */
public class DDListFragment extends LazyFragment {

    private static final String TAG = DDListFragment.class.getSimpleName();

	/**
	 * Number of list positions between feed ads; read from online config in onCreateView with a
	 * default of 10, and used only by getAdOffset.
	 */
	private int adGap;
    /**
     * 1-based list position of the first feed ad; read from online config with a default of 6.
     */
    private int adStartPos;

    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout failedLayout;
	private RelativeLayout loadingLayout;
	
	private ListView listView;
    private View footerView;
    private View headerView;
	
	private DDListAdapter adapter;
	
	private RingList ringList;
    
    private boolean supportArea;
    
    private boolean supportBatch;
    
    private boolean supportFeedAd;
    
    private boolean supportLazyLoad;

    /**
     * viewCreated is true from the end of onCreateView until onDestroyView; while it is false,
     * setHeaderView and setRingList only store their values. dataLoaded stops loadContent from
     * binding the same list twice.
     */
    private boolean viewCreated;
    private boolean dataLoaded;

    /**
     * list data state
     */
    private ListState listState = ListState.LIST_FAILED;

    /**
     * When true, a failed load shows the open-service panel instead of the empty/retry panel.
     */
    private boolean failedPanelEnabled;

    /**
     * Picks the failed-panel texts in setListState and the action of retryClickListener: re-query
     * when true, open-service dialog when false.
     */
    private boolean cailingOpened;

    private Button batchButton;
    
    /**
     * area select button
     */
    private Button areaButton;

	/**
	 * Paging is done in two steps: onScroll only records that the last row came into view, and the
	 * work happens in onScrollStateChanged once scrolling goes idle. This way a fling triggers at
	 * most one request.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean mScrolledToLastItem = false;
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Requires the list to be longer than the screen (visible < total). A list that fits
            // entirely on screen never sets the flag, so it never asks for more data.
            if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount>0
             && visibleItemCount < totalItemCount) {
                mScrolledToLastItem = true;
            }
        }

        @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            // More pages available and none in flight: request the next page and show the spinner
            // footer. No more pages and more than one item: show the total count. Otherwise hide
            // the footer.
            if(mScrolledToLastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (ringList != null) {
                    if (ringList.hasMoreData()) {
                        if (!ringList.isLoading()) {
                            ringList.retrieveData();
                            updateFooter(FooterState.RETRIEVE);
                        }
                    } else if (ringList.size() > 1) {
                        updateFooter(FooterState.TOTAL);
                    } else {
                        updateFooter(FooterState.INVISIBLE);
                    }
                }
                // Reset the flag so the next request needs a new scroll to the bottom.
                mScrolledToLastItem = false;
            }
        }
    };
    
    // 根据实际显示的位置计算广告偏移,position 列表中显示的位置  
    private int getAdOffset(int position) {
        
        // Without feed ads, adapter positions map one-to-one onto ring indexes.
        if (!supportFeedAd ) {
            return 0;
        }

            // Converts to a 1-based position and counts the ads at or before it. Example with
            // adStartPos 6 and adGap 10: index 4 gives 5, which is below 6, so the offset is 0.
            // Index 5 gives 6, so (0/10)+1 = 1. Index 15 gives 16, so (10/10)+1 = 2.
            position++; //start from 1
            return (position < adStartPos ? 0 : ((position-adStartPos)/adGap + 1));
    }
    
    /**
     * Starts playback of the tapped ring in the shared PlayerService, using the whole ringList as
     * the play queue.
     */
    public class RingItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long itemId) {
            // A negative item id is ignored, as is any click before a list is set.
            if (ringList == null || itemId < 0)
                return;
            
            int index = (int) itemId;
            // View type 1 rows do nothing when tapped. Type 0 rows subtract the ads placed before
            // them to get the ring index. Any other type uses the id unchanged.
            if (parent.getAdapter().getItemViewType(position) == 1) {
                // do nothing
                return;
            } else if (parent.getAdapter().getItemViewType(position) == 0) {

                // Offers the one-time notification permission tip before playback starts; the tip
                // does not block playback.
                showOpenNotificationTip();

                PlayerService player = PlayerHolder.getInstance().getPlayerService();
                if (player != null) {
                    player.setSong(ringList, index - getAdOffset(index));
                }
            } else {
                showOpenNotificationTip();

                PlayerService player = PlayerHolder.getInstance().getPlayerService();
                if (player != null) {
                    player.setSong(ringList, index);
                }
            }
        }
    }

    /**
     * Opens CollectRingActivity for the tapped item. The item is stored in the app-wide param map
     * under "collectdata", and that key is passed as the "parakey" extra so the activity can look
     * it up.
     */
    public class CollectItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long itemId) {
            if (ringList == null || itemId < 0) {
                return;
            }
            RingDDApp.getInstance().putParam("collectdata", ringList.get(position));
            Intent intent =new Intent(getActivity(), CollectRingActivity.class);
            intent.putExtra("parakey","collectdata");
            
            getActivity().startActivity(intent); 
            
        }
    }

    /**
     * Same hand-off as CollectItemClickListener, but it stores the item under "artistdata" and
     * starts ArtistRingActivity.
     */
    public class ArtistItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long itemId) {
            if (ringList == null || itemId < 0)
                return;
            RingDDApp.getInstance().putParam("artistdata", ringList.get(position));
            Intent intent =new Intent(getActivity(), ArtistRingActivity.class);
            intent.putExtra("parakey","artistdata");
            
            getActivity().startActivity(intent); 
        }
    }

    /**
     * Footer modes for paging: spinner while retrieving, total count when nothing more remains, a
     * failed message, or hidden.
     */
    enum FooterState{
        RETRIEVE,
        TOTAL,
        RETRIEVE_FAILED,
        INVISIBLE,
    }

    /**
     * Which of the panels setListState shows.
     */
    public enum ListState {
        LIST_CONTENT,
        LIST_LOADING,
        LIST_FAILED
    }

    /**
     * Asks once for notification permission so that playback can be controlled from the
     * notification bar. The prefs flag is written before the request starts, so cancelling or
     * denying still counts as shown and the tip never comes back.
     */
    private void showOpenNotificationTip() {
        // 检测通知权限
        Context ctx = getContext();
        // With no context there are no prefs and no dialog, so the method does nothing.
        if (ctx == null) {
            return;
        }

        boolean shown = PrefsUtil.getInt(ctx, "cailing_show_notification_open_tip", 0) != 0;
        if (!shown) {
            PrefsUtil.putInt(ctx, "cailing_show_notification_open_tip", 1);
            // Rationale dialog: the positive button lets the permission request continue, the
            // negative button cancels it, and both close the dialog.
            Rationale<Void> callback = new Rationale<Void>() {

                @Override
                public void showRationale(Context context, Void data, final RequestExecutor executor) {
                    DialogUtils.AlertDialogBuilder builder =
                            new DialogUtils.AlertDialogBuilder(context);
                    builder.setTitle("铃声播放通知提示");
                    builder.setMessage("打开通知，可以在通知栏控制铃声的播放哦");
                    builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            executor.execute();
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            executor.cancel();
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            };
            PermissionRequest request = AndPermission.with(ctx).notification().permission();
            request.rationale(callback);

            // When permission is granted, the player's notification is rebuilt so its controls
            // appear at once. If no player service is bound, nothing happens.
            request.onGranted(new Action<Void>() {
                @Override
                public void onAction(Void data) {
                    PlayerService ps = PlayerHolder.getInstance().getPlayerService();
                      if (ps != null) {
                            ps.updateNotification();
                        }
                }
            });
            request.onDenied(new Action<Void>() {
                @Override
                public void onAction(Void aVoid) {
                    ToastUtil.show("需要通知栏控制铃声可以在设置中打开哦");
                }
            });
            request.start();
        }
    }

    /**
     * True only for the three operator ring-list types (cmcc, cucc, ctcc); false while no list is
     * set.
     */
    private boolean isOperatorList() {
        if (ringList == null) {
            return false;
        }

        return ringList.getListType().equals(ListType.list_ring_cmcc)
                || ringList.getListType().equals(ListType.list_ring_cucc)
                || ringList.getListType().equals(ListType.list_ring_ctcc) ? true : false;
    }

    /**
     * Click handler for the button in the failed/open panel. It either re-queries the service's
     * ring list or offers to open the service.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DDListFragment.this.cailingOpened) {
                if (ringList != null) {
                    // 失败重试显示加载状态，由系统判断是否真正加载完成了
                    Logger.debug(TAG, "重新获取彩铃库");
                    // Show the loading panel first; the later list-data event decides whether
                    // content or the failed panel replaces it.
                    setListState(ListState.LIST_LOADING);
                    ringList.retrieveData();
                }
            } else {
                // 失败去开通彩铃
                    final RingtoneOpenDialog openCailingDlg = new RingtoneOpenDialog(getActivity(),
                            R.style.translucent_noframe, DeviceInfo.CarrierType.cm,
                            new RingtoneOpenDialog.OpenStatusListener() {
                                @Override
                                public void onStatusChanged(RingtoneOpenDialog.OpenStatusListener.OpenStatus status) {
                                    if (status.equals(RingtoneOpenDialog.OpenStatusListener.OpenStatus.open)) {

                                    }
                                }
                            });
                    openCailingDlg.show();
            }
        }
    };
    
    /**
     * Reacts to a VIP-type error by moving an operator list to the matching operator list.
     * Non-operator lists are left alone.
     */
    private ErrorObserver vipListener = new ErrorObserver() {

        @Override
        public void onError(int vipType) {
            if (ringList == null)
                return;
            if (!isOperatorList())
                return;

            Logger.debug(TAG, "vipType:" + vipType);

            // 切换列表
            if ((vipType == 1 && !ringList.getListType().equals(ListType.list_ring_cmcc)) ||
                    (vipType == 3 && !ringList.getListType().equals(ListType.list_ring_cucc)) ||
                    (vipType == 2 && !ringList.getListType().equals(ListType.list_ring_ctcc))) {
                switch (vipType) {
                    case 1:
                        // cmcc
                        ringList = new RingListSource(ListType.list_ring_cmcc, "", false, "");
                        break;

                    case 2:
                        ringList = new RingListSource(ListType.list_ring_ctcc, "", false, "");
                        break;

                    case 3:
                        ringList = new RingListSource(ListType.list_ring_cucc, "", false, "");
                        break;

                    default:
                        break;
                }

                Logger.debug(TAG, "vipType:" + vipType + ", cur list id:" + ringList.getListId());
                setListState(ListState.LIST_LOADING);
                ringList.refreshData();
                // Rebinds the adapter to the new list object; the old ringList reference has
                // already been replaced.
                loadListData(); // 加载列表数据
            }
        }

    };
    
    /**
     * Redraws the visible rows after a ring-data event with result code 16, but only while one of
     * the three operator cailing lists is shown. It does not reload data.
     */
    private RingDataObserver ringChangeListener = new RingDataObserver() {

        @Override
        public void onRingDataLoaded(int result_code, RingData pData) {
            if (result_code != 16)
                return;
            
            if (ringList != null
                    && (ringList.getListId().equals(
                            "cmcc_cailing")
                            || ringList.getListId().equals(
                                    "ctcc_cailing") || ringList
                            .getListId().equals(
                                    "cucc_cailing"))) {
                // 当前列表为彩铃列表，更新
                Logger.debug(TAG, "default cailing change, refresh list");
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Both the start and the finish of a download refresh a shown operator cailing list and put it
     * in the loading panel until the list-data event arrives.
     */
    private DownloadObserver cailingListener = new DownloadObserver() {

        @Override
        public void onDownloadFinish(DeviceInfo.CarrierType type) {
            if (ringList != null
                    && (ringList.getListId().equals(
                            "cmcc_cailing")
                            || ringList.getListId().equals(
                                    "ctcc_cailing") || ringList
                            .getListId().equals(
                                    "cucc_cailing"))) {
                // 当前列表为彩铃列表，更新
                Logger.debug(TAG, "onDeleteCailing");
                setListState(ListState.LIST_LOADING);
                ringList.refreshData();
            }
        }

        @Override
        public void onDownloadStart(DeviceInfo.CarrierType type) {
            if (ringList != null
                    && (ringList.getListId().equals(
                            "cmcc_cailing")
                            || ringList.getListId().equals(
                                    "ctcc_cailing") || ringList
                            .getListId().equals(
                                    "cucc_cailing"))) {
                // 当前列表为彩铃列表，更新
                Logger.debug(TAG, "onOrderCailing");
                setListState(ListState.LIST_LOADING);
                ringList.refreshData();
            }
        }

        @Override
        public void onDownloadResult(boolean success, DeviceInfo.CarrierType type) {
        }
    };
    
    /**
     * Receives load results for any list and acts only on the one whose id matches the current
     * ringList.
     */
    private RingItemObserver listDataListener = new RingItemObserver() {
        /**
         * 当前列表数据更新通知
         */
        @Override
        public void onItemChanged(ListSource source, int result_code) {
            if (!(source instanceof RingList))
                return;
            RingList list = (RingList) source;
            if (ringList == null || !list.getListId().equals(ringList.getListId()))
                return;

            Logger.debug(TAG, "onDataUpdate in, id:"+ringList.getListId());
            if (!list.getListId().equals(ringList.getListId())) {
                Logger.debug(TAG, "onDataUpdate: the list update is not current list.");
                return;
            }

            // Code 1 shows the failed state. Code 0 shows content on first success and redraws
            // rows. Code 2 sets the load-more-failed footer and redraws rows. Other codes are
            // ignored.
            switch (result_code) {
                case 1:
                    // 数据加载失败
                    Logger.debug(TAG, "show failed now. listid:"+list.getListId());
                    setListState(ListState.LIST_FAILED);
                    break;

                case 0:
                    // 数据加载成功，显示
                    if (listState == ListState.LIST_LOADING) {
                        // 第一次加载成功
                        Logger.debug(TAG, "show content now! listid:"+list.getListId());
                        setListState(ListState.LIST_CONTENT);
                    }

                    // Redraw on every success, not only on the first, so pages added later also
                    // appear.
                    adapter.notifyDataSetChanged();
                    break;

                case 2:
                    Logger.debug(TAG, "more data ready. notify the adapter to update. listid:"+list.getListId());

                    Logger.debug(TAG, "FooterState: set failed onDataUpdate.");
                    updateFooter(FooterState.RETRIEVE_FAILED);

                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "oncrateview");
        // Start with the loading panel visible and the failed panel hidden, until the first list
        // state is set.
        View view = inflater.inflate(R.layout.dd_list_layout, container, false);

        contentLayout = (RelativeLayout)view.findViewById(R.id.list_content);
        emptyLayout = (RelativeLayout)view.findViewById(R.id.list_empty_layout);
        failedLayout = (RelativeLayout)view.findViewById(R.id.open_panel_layout);
        failedLayout.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.list_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        // 加载失败去开通按钮处理
        RelativeLayout btnOpen = (RelativeLayout)failedLayout.findViewById(R.id.open_cailing_btn);
        btnOpen.setOnClickListener(retryClickListener);

        // 组装列表
        listView = (ListView)contentLayout.findViewById(R.id.page_list_view);
        
        // The footer is added here, before loadListData calls setAdapter. It stays invisible until
        // paging sets a footer state.
        footerView = inflater.inflate(R.layout.list_document_footer, null, false);
        if(footerView != null) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.INVISIBLE);
        }
        listView.setOnScrollListener(scrollListener);

        // 重试按钮处理
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重试
                if (ringList != null) {
                    setListState(ListState.LIST_LOADING);
                    ringList.retrieveData();
                }
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            supportArea = args.getBoolean("support_area", false);
            if (supportArea) { // 须在组装列表之后
                initAreaButton();
            }
            
            supportBatch = args.getBoolean("support_batch", false);
            if (supportBatch) { // 须在组装列表之后
                initBatchButton();
            }
            supportFeedAd = args.getBoolean("support_feed_ad", false);

            supportLazyLoad = args.getBoolean("support_lazy_load", false);

            // Without lazy loading the fragment marks itself visible at once, so the loadContent
            // call below can run without waiting for the user to see the page.
            if (!supportLazyLoad) {
                setUserVisibleHint(true);
            }

            // The adapter_type argument chooses both the adapter and the click behavior. The three
            // ring adapters start playback, the collect and artist adapters open a detail screen,
            // and an unknown type leaves adapter null, which keeps loadContent from ever loading.
            String adapterType = args.getString("adapter_type");
            if ("ring_list_adapter".equals(adapterType)) {
                adapter = new RingListAdapter(getActivity());

                listView.setOnItemClickListener(new RingItemClickListener());
            } else if ("cailing_list_adapter".equals(adapterType)) {
                adapter = new CailingListAdapter(getActivity());

                listView.setOnItemClickListener(new RingItemClickListener());
            } else if ("system_ring_list_adapter".equals(adapterType)) {
                adapter = new SystemRingListAdapter(getActivity());

                listView.setOnItemClickListener(new RingItemClickListener());
            } else if ("collect_list_adapter".equals(adapterType)) {
                adapter = new CollectListAdapter(getActivity());

                listView.setOnItemClickListener(new CollectItemClickListener());
            }  else if ("artist_list_adapter".equals(adapterType)) {
                adapter = new ArtistListAdapter(getActivity());
                listView.setOnItemClickListener(new ArtistItemClickListener());
            } else {
                Logger.error(TAG,"not support adapter type");
            }
        }
        
        
        // Feed ads must be turned on before init(). The matching destroy() is in onDestroyView.
        if (adapter != null){
            if (supportFeedAd) {
                adapter.enableFeedAd(true);
            }
            adapter.init();
        }

        adGap = IntParser.parseInt(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_gap"), 10);
        adStartPos = IntParser.parseInt(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_start_pos"), 6);

        // Must be set before setHeaderView and loadContent below, because both check viewCreated.
        viewCreated = true;
        dataLoaded = false;

        // 如果设置了header，则添加
        if (headerView != null) {
            // Adds a header that was given before the view existed.
            setHeaderView(headerView);
        }
        
        loadContent(); //初始化之后就立即加载

        // Observers are attached after the first load attempt and are detached in the same order
        // in onDestroyView.
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE, ringChangeListener);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_CAILING, cailingListener);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataListener);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_VIP, vipListener);
        return view;
    }

    /**
     * Binds the list to the adapter at most once per list, and only when view, visibility, list
     * and adapter are all ready. It is called from onCreateView, from setRingList and presumably
     * from the lazy-load base class when visibility changes.
     */
    @Override
    protected void loadContent() {
        if (!viewCreated || !visibleToUser || ringList == null || adapter == null
                || dataLoaded) {
            return;
        }

        Logger.debug(TAG, "lazyLoad, loadListData");
        loadListData();
        dataLoaded = true;
    }

    /**
     * With the view created, the header is added only if none is stored or the list has no header
     * yet, so repeated calls do not stack headers. Before that, the view is only stored for
     * onCreateView to add.
     */
    public void setHeaderView(View headerview) {
        if (viewCreated) { // 视图已创建，直接添加header
            if (headerView == null || listView.getHeaderViewsCount()==0) {
                headerView = headerview;
                listView.addHeaderView(headerView);
            }
        } else {
            headerView = headerview;
        }
    }

    /**
     * Returns an empty string when no list is set.
     */
    public String getListId() {
        if (ringList != null) {
            return ringList.getListId();
        }

        return "";
    }

    /**
     * Setting the same list object again does nothing. A new list clears dataLoaded so loadContent
     * rebinds it; before the view exists, onCreateView does the load.
     */
    public void setRingList(RingList list) {
        if (list == ringList) {
            return;
        }

        ringList = null;
        ringList = list;

        if (viewCreated) {
            dataLoaded = false;
            loadContent();
        }
    }

    public DDListFragment() {

    }

    /**
     * Shows the batch button. A click sends the current list's type and id to every
     * OBSERVER_CHANGE_BATCH observer and records an analytics event. It must run after
     * contentLayout is found.
     */
    public void initBatchButton() {
        batchButton = (Button)contentLayout.findViewById(R.id.hot_change_batch);
        batchButton.setVisibility(View.VISIBLE);
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MobclickAgent.onEvent(RingDDApp.getContext(), "HOT_LIST_CHANGE_BATCH");
            	
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CHANGE_BATCH, new ObserverHub.ObserverCallback<ShareObserver>() {
                    @Override
                    public void call() {
                        observer.onShare(ringList.getListType(), ringList.getListId());
                    }
                });
            }
        });
    }
    
    /**
     * Shows the area button; a click opens AreaDialog for the current list id.
     */
    private void initAreaButton(){
        areaButton = (Button)contentLayout.findViewById(R.id.city_change);
        areaButton.setVisibility(View.VISIBLE);
        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AreaDialog areaDlg=new AreaDialog(getActivity(), R.style.translucent_noframe,ringList.getListId());
                areaDlg.show();
            }
        });
    }
    
    /**
     * First hides the content, empty and loading panels, then shows the one for the new state.
     */
    public void setListState(ListState state) {
        contentLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        switch (state) {
            case LIST_CONTENT:
                // 延迟显示
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                });
                
                break;

            case LIST_LOADING:
                loadingLayout.setVisibility(View.VISIBLE);
                break;

            case LIST_FAILED:
                // On failure, either the open-service panel with texts for the cailingOpened state
                // or the empty/retry panel is shown.
                if (failedPanelEnabled) {
                    failedLayout.setVisibility(View.VISIBLE);
                    TextView tvCailing = (TextView)failedLayout.findViewById(R.id.dialog_title);
                    TextView openCailing =  (TextView)failedLayout.findViewById(R.id.open_cailing);
                    TextView viewHint = (TextView)failedLayout.findViewById(R.id.open_hint);
                    
                    if (cailingOpened) {
                        tvCailing.setText("正在为您开通彩铃业务，\n请稍候点击“查询彩铃”获取当前彩铃");
                        openCailing.setText("查询彩铃");
                        viewHint.setVisibility(View.INVISIBLE);
                    } else {
                        tvCailing.setText("尊敬的移动用户,\n您目前尚未开通彩铃功能,无法使用彩铃。");
                        openCailing.setText("立即开通");
                        viewHint.setVisibility(View.VISIBLE);
                    }

                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        listState = state;
    }
    
	/**
	 * Does nothing if no footer was inflated.
	 */
	private void updateFooter(FooterState state) {
        if(footerView == null) return;

        ProgressBar progBar = (ProgressBar)footerView.findViewById(R.id.progress_bar);
        TextView text = (TextView)footerView.findViewById(R.id.title_text);
        switch(state) {
            case RETRIEVE: // start reload
                progBar.setVisibility(ProgressBar.VISIBLE);
                text.setText(R.string.common_load_more);
                footerView.setVisibility(View.VISIBLE);
                break;
            case TOTAL: // total count of items
                progBar.setVisibility(ProgressBar.INVISIBLE);

                // getCount includes the header and the footer, so the count is shown only when at
                // least one real row exists. Example: 1 header, 20 rings and the footer make 22;
                // 22 minus 1 header minus 1 footer gives 20, and the footer reads the total text
                // followed by 20 and a unit that fits the list type.
                if (listView.getCount() > (listView.getHeaderViewsCount() <=0 ? 1 : 2)) {
                    String totalInfo = RingDDApp.getContext().getResources().getString(R.string.common_load_more_total);
                    String typeStr = ringList.getListType().equals(ListType.list_artist) ? "个歌手"
                            : (ringList.getListType().equals(ListType.list_collect) ? "个精选集" : "首铃声");

                    int itemCount = listView.getCount();
                    if (listView.getHeaderViewsCount() > 0)
                        itemCount -= listView.getHeaderViewsCount();
                    itemCount--; // 去掉一个footer的

                    text.setText(totalInfo + (itemCount) + typeStr);
                }

                // In TOTAL mode the footer is made visible even when the text was not updated.
                footerView.setVisibility(View.VISIBLE);
                break;
            case RETRIEVE_FAILED: // reload error
                progBar.setVisibility(ProgressBar.INVISIBLE);
                text.setText(R.string.common_load_more_failed);
                footerView.setVisibility(View.VISIBLE);
                break;
            case INVISIBLE:
                footerView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Sets the adapter on every call, because the VIP switch rebinds to a new list object. An
     * empty list shows loading and starts a fetch unless one is already running; a list with rows
     * shows content at once.
     */
    private void loadListData() {
        listView.setAdapter(adapter);
        if (ringList != null) {
            adapter.setList(ringList);

            if (ringList.size() == 0) {
                Logger.debug(TAG, "loadListData: show loading panel, id:"+ringList.getListId());
                setListState(ListState.LIST_LOADING);
                if (!ringList.isLoading()) {
                    ringList.retrieveData();
                }
            } else {
                Logger.debug(TAG, "setRingList: Show list content, id:"+ringList.getListId());
                setListState(ListState.LIST_CONTENT);
            }
        } else {
            // Without a list the adapter is cleared and redrawn.
            adapter.setList(null);
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView, id:"
                + (ringList == null ? "no id" : ringList.getListId()));

        if (adapter != null) {
            // Releases what adapter.init() set up. viewCreated is cleared so that later
            // setRingList or setHeaderView calls only store their values until the view is
            // rebuilt.
            adapter.destroy();
        }
        viewCreated = false;

        // Detaches the four observers attached in onCreateView, so events stop reaching a view
        // that no longer exists.
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_CHANGE, ringChangeListener);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_CAILING, cailingListener);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataListener);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_VIP, vipListener);
    }

    @Override
    public void onDestroy() {
        // Logs the list id, or "no id" when none is set, before the base class tears down.
        Logger.debug(TAG, "onDestroy, list id:"
                + (ringList == null ? "no id" : ringList.getListId()));
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
