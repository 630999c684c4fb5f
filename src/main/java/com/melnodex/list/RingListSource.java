/*
 * Supplies ring lists to observers by fetching a page of rings on a TaskExecutor worker and
 * handing it to a Handler on the constructing thread. That Handler merges the page into ringList,
 * writes network results to a RingListCache file and notifies every RingItemObserver through
 * ObserverHub with the message code. refreshData always reloads the first page and replaces the
 * list. retrieveData loads the first page when the list is empty, and otherwise the next page
 * while hasMore holds. The list type picks the loader: paged server lists, the user's carrier ring
 * library for the cmcc, ctcc and cucc types, or the system rings from RingtoneUtils. The flags
 * loading, loadFailed, refreshing and needsSave are set on the calling or worker thread and
 * read or cleared in the handler, so each load must run through that message round trip.
 */
package com.melnodex.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingListResult;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.RingItemObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DataParser;
import com.melnodex.util.DirManager;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.IntParser;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cucc.RingConcise;
import com.melnodex.util.cucc.UserToneResult;
import com.melnodex.util.cache.CailingIdHelper;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultTypes.DetailListResult;
import com.melnodex.util.result.ResultTypes.ItemData;
import com.melnodex.util.result.ResultTypes.ItemDetail;
import com.melnodex.util.result.ResultTypes.ItemsResult;
import com.melnodex.util.httpauth.ChinaTelecomUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * RingList ListSource. 管理列表的拉取、缓存、加工，并回调
 */
public class RingListSource implements RingList {
    private static final String TAG = RingListSource.class.getSimpleName();

    /**
     * When this list is randomized, this stores its suffix. key = listid + suffix
     */
    private int randomSuffix = 0;
    /**
     * 列表id
     */
    private int listId;

    /**
     * 是否随机列表
     */
    private boolean randomized = false;
    /**
     * 特殊参数
     */
    private String extraParam = "";
    /**
     * Overwritten, together with area, from every successful result the handler receives,
     * including results read from the cache.
     */
    private String baseUrl;
    /**
     * 用于搜索列表
     */
    private String keyword = "";
    /**
     * 列表缓存标识
     */
    private String cacheKey;
    /**
     * 标识本列表是否还有更多实体
     */
    private boolean hasMore = true;
    /**
     * 是否正在加载数据
     */
    private boolean loading = false;
    /**
     * 是否加载失败
     */
    private boolean loadFailed = false;
    /**
     * 新获取的数据是否需要写入缓存
     */
    private boolean needsSave = false;
    /**
     * 是否是刷新列表
     */
    private boolean refreshing = false;

    /**
     * 列表缓存
     */
    private RingListCache cache = null;

    /**
     * Fixed at construction; it decides the cache file name, which loader refreshData and
     * retrieveData run, which request requestPage sends, and the string getListId returns.
     */
    private ListTypes.ListType listType;
    /**
     * Created on the first loadSystemRings call and reused by later refreshes of the same source.
     */
    private RingtoneUtils systemRingLoader;

    private String area = null;

    /**
     * Delegates to getRing, so an index outside 0..size()-1 yields null rather than an exception.
     */
    @Override
    public Object getItem(int index) {
        return getRing(index);
    }

    /**
     * Leaves cache null and listId 0, so of the loaders only loadSystemRings, which never reads
     * the cache, can run without it.
     */
    public RingListSource(ListTypes.ListType type) {
        this.listType = type;
    }

    public RingListSource(ListTypes.ListType type, String cacheKey, String keyword) {
        this.cacheKey = cacheKey;
        this.keyword = keyword;
        this.listType = type;

        // The cache file name comes from the key's hashCode, so a key hashing to -5 is stored as
        // "-5.tmp"; the same cacheKey is also sent as the first argument of ApiUrls.searchRings.
        cache = new RingListCache(this.cacheKey.hashCode() + ".tmp");
    }

    public RingListSource(ListTypes.ListType type, String id, boolean ranked, String area) {
        this.listType = type;
        // A missing or non-numeric id becomes listId 0; the raw id string, not the parsed number,
        // is still used in the cache file names below.
        listId = IntParser.parseInt(id, 0);

        randomized = ranked;
        extraParam = area;
        // Builds the cache file name from id, area and the random suffix, for example id "12",
        // area "x", ranked with suffix 37 gives "list_12_x_37.tmp", and unranked with an empty
        // area gives "list_12.tmp".
        if (type == ListTypes.ListType.list_ring_recommon || type == ListTypes.ListType.list_ring_category) {
            if (!TextUtils.isEmpty(extraParam)) {
                if (ranked) {
                    Random random = new Random();
                    // nextInt(100) + 1 yields 1..100. The value is fixed for this instance and
                    // passed to the ranked URL builders, so the cache file and the server request
                    // share one suffix. A new instance draws a new suffix and so usually reads a
                    // different cache file.
                    randomSuffix = random.nextInt(100) + 1;
                    this.cache = new RingListCache("list_" + id + "_" + extraParam + "_" + randomSuffix + ".tmp");
                } else {
                    this.cache = new RingListCache("list_" + id + "_" + extraParam + ".tmp");
                }
            } else {
                if (ranked) {
                    Random random = new Random();
                    randomSuffix = random.nextInt(100) + 1;
                    this.cache = new RingListCache("list_" + id + "_" + randomSuffix + ".tmp");
                } else {
                    this.cache = new RingListCache("list_" + id + ".tmp");
                }
            }
        } else if (type == ListTypes.ListType.list_ring_cmcc) {
            this.cache = new RingListCache("cmcc_cailing.tmp");
        } else if (type == ListTypes.ListType.list_ring_ctcc) {
            this.cache = new RingListCache("ctcc_cailing.tmp");
        } else if (type == ListTypes.ListType.list_ring_cucc) {
            this.cache = new RingListCache("cucc_cailing.tmp");
        } else if (type == ListTypes.ListType.list_ring_collect) {
            this.cache = new RingListCache("collect_" + id + ".tmp");
        } else if (type == ListTypes.ListType.list_ring_artist) {
            this.cache = new RingListCache("artist_" + id + ".tmp");
        } else {
            this.cache = new RingListCache("unknown.tmp");
        }
    }

    /**
     * Holds all pages loaded so far in server order. The handler hands this same object out as
     * result.items, so observers and the cache see the accumulated list, not a copy.
     */
    private ArrayList<RingData> ringList = new ArrayList<RingData>();

    // 消息：0 获取数据成功，1 获取数据失败，2 获取更多数据失败
    private Handler handler = new Handler() {
        // The Handler is built with no Looper argument, so it runs on the thread that constructed
        // this source; workers post to it so that ringList and the flags change only on that
        // thread.
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                case 2: {
                    loading = false;
                    loadFailed = true;
                    break;
                }

                case 0: {
                    RingListResult result = (RingListResult) msg.obj;
                    if (result != null) {
                        AppLog.debug("RingList", "new obtained list data size = " + result.items.size());

                        // A refresh replaces the contents in place, keeping the same ArrayList
                        // object; any other load appends, so page 2 after 25 items gives 50.
                        if (refreshing) {
                            ringList.clear();
                            ringList.addAll(result.items);
                        } else {
                            if (ringList == null) {
                                ringList = result.items;
                            } else {
                                ringList.addAll(result.items);
                            }
                        }

                        // Paging state is taken from the newest page only; a result with hasMore
                        // false stops retrieveData from requesting further pages.
                        baseUrl = result.baseUrl;
                        area = result.area;
                        hasMore = result.hasMore;

                        //result.items只用来保存一页的结果，回调填充的是全部数据
                        result.items = ringList;

                        // needsSave is set only by the network loaders (the carrier loaders save
                        // their own result), so a result just read from the cache is not written
                        // back, and an empty list never overwrites the cache.
                        if (needsSave && ringList.size() > 0) {
                            if (cache != null) {
                                cache.save(result);
                            }
                            needsSave = false;
                        }
                    } else {
                        //返回的result可能为null
                        ringList.clear();
                    }

                    // Cleared for every success message, including the null-result case, so
                    // isLoading returns false before observers are notified below.
                    loading = false;
                    loadFailed = false;
                    break;
                }
                default:
                    break;
            }

            // Every message, failure codes 1 and 2 included, reaches each RingItemObserver with
            // this source and the code, so observers must check the code before reading items.
            final int what = msg.what;
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
                @Override
                public void call() {
                    observer.onItemChanged(RingListSource.this, what);
                }
            });
        }
    };

    @Override
    public ListTypes.ListType getSourceType() {
        return this.listType;
    }

    @Override
    public void refresh() {
        // The flags are set on the calling thread before the worker starts, so isLoading reports
        // true at once, and refreshing makes the handler replace rather than append.
        loading = true;
        loadFailed = false;
        refreshing = true;

        TaskExecutor.execute(new Runnable() {
            public void run() {
                // Only the types named here start a load; for any other type the worker does
                // nothing and no message is ever sent.
                switch (listType) {
                    case list_ring_recommon:
                    case list_ring_search:
                    case list_ring_collect:
                    case list_ring_artist:
                    case list_ring_category:
                        loadRingList();
                        break;
                    case list_ring_cmcc:
                        loadCailingCmcc();
                        break;
                    case list_ring_ctcc:
                        loadCailingCtcc();
                        break;
                    case list_ring_cucc:
                        loadCailingCucc();
                        break;
                    case sys_alarm:
                    case sys_notify:
                    case sys_ringtone:
                        loadSystemRings();
                        break;
                }
            }
        });
    }

    @Override
    public void loadMore() {
        // An empty list is loaded from the first page with refreshing false; the handler then
        // appends to the empty list, which has the same effect as a refresh.
        if (ringList == null || ringList.size() == 0) {
            loading = true;
            loadFailed = false;
            refreshing = false;

            TaskExecutor.execute(new Runnable() {
                public void run() {
                    switch (listType) {
                        case list_ring_recommon:
                        case list_ring_search:
                        case list_ring_collect:
                        case list_ring_artist:
                        case list_ring_category:
                            loadRingList();
                            break;
                        case list_ring_cmcc:
                            loadCailingCmcc();
                            break;
                        case list_ring_ctcc:
                            loadCailingCtcc();
                            break;
                        case list_ring_cucc:
                            loadCailingCucc();
                            break;
                        case sys_alarm:
                        case sys_notify:
                        case sys_ringtone:
                            loadSystemRings();
                            break;
                    }
                }
            });
        } else {
            // With data already present, the next page is requested only while hasMore is true;
            // otherwise the call does nothing and no observer callback follows.
            if (hasMore) {
                loading = true;
                loadFailed = false;
                refreshing = false;

                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        // This path always goes to the paged server request, whatever the list
                        // type, because the carrier and system loaders return everything in one
                        // result.
                        loadMoreRingList();
                    }
                });
            }
        }

    }


    /**
     * 获取首页列表数据，含缓存读取，网络拉取
     */
    private void loadRingList() {

        //当前列表缓存可用, 而且还不到刷新时间
        if (!cache.isCacheExpired(4)) {
            AppLog.debug(TAG, "RingList: cache is available! Use Cache!");
            RingListResult results = cache.load();
            // A cached result is used only if it holds at least one ring; an empty or unreadable
            // cache falls through to a network fetch.
            if (results != null && results.items != null && results.items.size() > 0) {
                AppLog.debug(TAG, "RingList: Read RingList Cache Success!");

                // needsSave is left untouched here, so the handler does not rewrite the
                // cache with the data it just read.
                Message msg = handler.obtainMessage(0, results);
                handler.sendMessage(msg);
                return;
            }
        }

        /**
         * 拉取网络数据
         */
        AppLog.debug(TAG, "RingList: cache is out of date or read cache failed!");


        String data = null;
        // Page 0 is the first page. The returned string is fed straight to DataParser.parseRings
        // as the response content, and an empty string is treated as a failed request.
        data = requestPage(0);
        if (StringUtils.isEmpty(data)) {
            AppLog.debug(TAG, "RingList: httpGetRingList Failed!, listid:" + this.getListId());
            // 向主线程发送消息
            handler.sendEmptyMessage(1);
            return;
        }

        // getBytes uses the platform default charset to turn the response back into bytes for the
        // parser.
        RingListResult result = DataParser.parseRings(new ByteArrayInputStream(data.getBytes()));

        if (result != null) {
            AppLog.debug("RingList", "list data size = " + result.items.size() + ", listid:" + this.getListId());
            AppLog.debug(TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
            // Marks the result as fresh from the network so the handler saves it to the cache when
            // it is not empty.
            needsSave = true;
            Message msg = handler.obtainMessage(0, result);
            handler.sendMessage(msg);
        } else {
            try {
                // Keeps the unparsable response in an error file named after getListId; any
                // failure writing it is ignored so that the failure message below is still sent.
                FileUtils2.writeText(DirManager.getDir(2) + "error_" + this.getListId() + ".tmp", new String(data));
            } catch (Throwable t) {
            }
            AppLog.debug(TAG, "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");

            // 向主线程发送消息
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 获取更多数据
     */
    private void loadMoreRingList() {
        AppLog.debug(TAG, "retrieving more data, list size = " + ringList.size());

        // Pages are 0-based and 25 rings long, so 50 loaded rings request page 2; with 60 rings
        // integer division also gives page 2, which re-requests rings already held.
        String data = requestPage(ringList.size() / 25);
        if (StringUtils.isEmpty(data)) {
            // 向主线程发送消息
            handler.sendEmptyMessage(2);
            return;
        }


        // 解析数据
        RingListResult result = null;

        // A parser ArrayIndexOutOfBoundsException is reported together with the raw response and
        // then handled like any other parse failure, sending code 2.
        try {
            result = DataParser.parseRings(new ByteArrayInputStream(data.getBytes()));
        } catch (ArrayIndexOutOfBoundsException e) {
            DeviceInfo.reportError("parse ringlist error! ArrayIndexOutOfBoundsException. " + new String(data));
            result = null;
        }

        if (result != null) {
            AppLog.debug("RingList", "list data size = " + result.items.size());
            needsSave = true;
            Message msg = handler.obtainMessage(0, result);
            handler.sendMessage(msg);
        } else {
            // 向主线程发送消息
            handler.sendEmptyMessage(2);
        }
    }

    // 加载彩铃数据
    private void loadCailingCmcc() {
        AppLog.debug(TAG, "彩铃，查询个人铃音库, type:" + this.listType.toString());
        // Returns without posting any message when either singleton is gone, so loading stays as
        // set by the caller and observers get no callback.
        if (ChinaMobileUtils.getInstance() == null || CailingIdHelper.getInstance((Context) null) == null) {
            AppLog.error(TAG, "main activity is destroyed");
            return;
        }

        //当前列表缓存可用
        if (!cache.isOutdatedAt4am() && 0 == PreferenceUtil.getInt(null, "NeedUpdateCaiLingLib", 1)) {
            AppLog.debug(TAG, "RingList: cache is available! Use Cache!");
            // Reached only when the cache is not outdated and the NeedUpdateCaiLingLib preference
            // is 0; its default of 1 forces a fetch when the preference was never written.
            RingListResult results = cache.load();
            // A null cache read falls through to the network; unlike loadRingList, an empty cached
            // list is accepted here.
            if (results != null) {
                AppLog.debug(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0, results);
                handler.sendMessage(msg);
                return;
            }
        }

        /**
         * 拉取网络数据
         */
        AppLog.debug(TAG, "RingList: cache is out of date or cache failed!");
        //判断移动功能是否开通
        ModuleRegistry.getUserInfoMgr().refresh();
        // Runs as a blocking call on this worker thread; a null reply is treated as a failed
        // request and sends code 1.
        BaseResult result = ChinaMobileUtils.getInstance().checkCrbtOpenSync("");
        if (result == null) {
            AppLog.warn(TAG, "查询彩铃功能请求失败");
            //向主线程发送消息
            handler.sendEmptyMessage(1);
            return;
        }

        //已开通功能
        if (result.getCode().equals("000000")) {
            // The box query is issued only when the opening check returned "000000"; any other
            // code takes the not-opened branch at the end of this method.
            AppLog.debug(TAG, "彩铃功能已开通");
            BaseResult cRsp = null;
            // cRsp stays null for any type other than list_ring_cmcc, which leads to the failure
            // message below.
            if (listType == ListTypes.ListType.list_ring_cmcc) {
                cRsp = ChinaMobileUtils.getInstance().getCrbtBox();
            }

            // The singletons are checked again after the blocking calls, and the method returns
            // with no message if either has become null meanwhile.
            if (ChinaMobileUtils.getInstance() == null || CailingIdHelper.getInstance((Context) null) == null) {
                AppLog.error(TAG, "main activity is destroyed 2");
                return;
            }

            if (cRsp == null) {
                AppLog.error(TAG, "查询失败，cRsp == null");
                //向主线程发送消息
                handler.sendEmptyMessage(1);
                return;
            } else {
                //此用户还不是彩铃用户，提示开通咪咕特级会员
                if (cRsp.getCode() != null && cRsp.getCode().equals("301001")) {
                    AppLog.debug(TAG, "查询失败，用户非彩铃用户，提示开通咪咕特级会员");
                    //向主线程发送消息

                    ObserverHub.getInstance().post(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
                        @Override
                        public void call() {
                            observer.onDownloadResult(false,
                                    DeviceInfo.CarrierType.cm);
                        }
                    });


                    handler.sendEmptyMessage(1);
                } else if (cRsp.getCode() != null && (cRsp.getCode().equals("000000") || cRsp.getCode().equals("0000")) && cRsp instanceof ItemsResult) {
                    AppLog.debug(TAG, "查询成功");
                    List<ItemData> userToneInfo = ((ItemsResult) cRsp).getItems();
                    // An empty library sends a null result, which makes the handler clear the list
                    // and report success.
                    if (userToneInfo == null || userToneInfo.size() == 0) {
                        AppLog.debug(TAG, "userToneInfo == null");
                        Message msg = handler.obtainMessage(0, (RingListResult) null);
                        handler.sendMessage(msg);
                    } else {
                        RingListResult<RingData> ringResult = new RingListResult<RingData>();
                        ArrayList<RingData> rings = new ArrayList<RingData>();
                        // Builds one RingData per library entry in server order; the list is
                        // delivered as a single result, never paged.
                        for (int i = 0; i < userToneInfo.size(); i++) {
                            RingData itemData = new RingData();

                            //彩铃列表页，item显示内容为"歌名","歌手"
                            itemData.name = userToneInfo.get(i).getType();
                            itemData.artist = userToneInfo.get(i).getTitle();

                            if (listType == ListTypes.ListType.list_ring_cmcc) {
                                // The price is parsed from getUrl() and falls back to 200 when it
                                // is not a number.
                                itemData.price = IntParser.parseInt(userToneInfo.get(i).getUrl(), 200);
                                //id
                                itemData.cmccId = userToneInfo.get(i).getId();
                                AppLog.debug(TAG, "用户铃音库：name:" + itemData.name + " 彩铃id：" + itemData.cmccId);
                                String imageUrl = userToneInfo.get(i).getImage();
                                //试听地址
                                try {
                                    // Keeps the text before the first space, e.g. "a.mp3 x"
                                    // becomes "a.mp3"; a string that starts with a space is kept
                                    // whole, and a null image string throws inside the try and
                                    // becomes "".
                                    if (imageUrl.indexOf(" ") > 0) {
                                        itemData.cmccUrl = imageUrl.substring(0, imageUrl.indexOf(" "));
                                    } else {
                                        itemData.cmccUrl = imageUrl;
                                    }
                                } catch (Exception ex) {
                                    itemData.cmccUrl = "";
                                    ex.printStackTrace();
                                }

                                itemData.cmccState = 0;

                                // The singleton is checked before every rid lookup; if it
                                // disappears mid-loop the method returns with no message and the
                                // rings built so far are discarded.
                                if (CailingIdHelper.getInstance((Context) null) == null) {
                                    AppLog.error(TAG, "main activity is destroyed 3");
                                    return;
                                }
                                //根据id，本地查询铃音rid
                                itemData.rid = CailingIdHelper.getInstance((Context) null).getCailingRid(itemData.cmccId);

                            }
                            rings.add(itemData);
                        }

                        // hasMore false stops retrieveData from paging. The library is saved to
                        // the cache before the preference is cleared, which lets the next load use
                        // that cache until it is outdated.
                        ringResult.items = rings;
                        ringResult.hasMore = false;
                        cache.save(ringResult);

                        //清除需要更新铃音库的标志
                        PreferenceUtil.putInt(null, "NeedUpdateCaiLingLib", 0);

                        Message msg = handler.obtainMessage(0, ringResult);
                        handler.sendMessage(msg);
                    }

                } else {
                    //向主线程发送消息
                    handler.sendEmptyMessage(1);
                    AppLog.error(TAG, "查询失败，res：" + cRsp.getMessage());
                }
            }

        } else {
            //res为未开通功能
            ObserverHub.getInstance().post(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
                @Override
                public void call() {
                    // Observers of OBSERVER_CAILING get a false result for the cm carrier, both
                    // here and in the 301001 branch above, and the list load then fails with code
                    // 1.
                    observer.onDownloadResult(false,
                            DeviceInfo.CarrierType.cm);
                }
            });

            //向主线程发送消息
            handler.sendEmptyMessage(1);
            AppLog.warn(TAG, "彩铃功能尚未开通");
        }
    }

    // 加载彩铃数据
    private void loadCailingCucc() {
        AppLog.debug(TAG, "彩铃，查询个人铃音库, type:" + this.listType.toString());
        // Same guard as the cmcc loader: it returns silently, with no message, when either
        // singleton is null.
        if (ChinaUnicomUtils.getInstance() == null || CailingIdHelper.getInstance((Context) null) == null) {
            AppLog.error(TAG, "main activity is destroyed");
            return;
        }

        //本地缓存是否可用
        if (!cache.isOutdatedAt4am() && 0 == PreferenceUtil.getInt(null, "NeedUpdateCaiLingLib", 1)) {
            AppLog.debug(TAG, "RingList: cache is available! Use Cache!");
            RingListResult results = cache.load();
            if (results != null) {
                AppLog.debug(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0, results);
                handler.sendMessage(msg);
                return;
            }
        }

        // 拉取网络数据
        AppLog.debug(TAG, "RingList: cache is out of date or cache failed!");

        // A single blocking query returns the whole library; unlike the cmcc loader, no opening
        // check comes first.
        BaseResult result = ChinaUnicomUtils.getInstance().retryQueryVipOrderSync();
        if (result == null) {
            AppLog.error(TAG, "查询失败，cRsp == null");
            //向主线程发送消息
            handler.sendEmptyMessage(1);
            return;
        } else {
            // Only "000000" counts as success here, and the reply must be a UserToneResult whose
            // userTones array holds the entries.
            if (result instanceof UserToneResult && result.getCode().equals("000000")) {
                AppLog.debug(TAG, "查询成功");
                RingConcise[] userToneInfo = ((UserToneResult) result).userTones;
                if (userToneInfo == null || userToneInfo.length == 0) {
                    AppLog.debug(TAG, "userToneInfo == null");
                    Message msg = handler.obtainMessage(0, (RingListResult) null);
                    handler.sendMessage(msg);
                } else {
                    RingListResult<RingData> ringResult = new RingListResult<RingData>();
                    ArrayList<RingData> rings = new ArrayList<RingData>();
                    for (int i = 0; i < userToneInfo.length; i++) {
                        RingData itemData = new RingData();

                        //彩铃列表页，item显示内容为"歌名","歌手"
                        itemData.name = userToneInfo[i].ringName;
                        // Entries map to rings through the RingConcise fields: name to name, singer
                        // to artist, id to cuccId, and valid date to the audition URL.
                        itemData.artist = userToneInfo[i].ringSinger;


                        if (listType == ListTypes.ListType.list_ring_cucc) {
                            itemData.cuccId = userToneInfo[i].ringId;
                            AppLog.debug(TAG, "用户铃音库：name:" + itemData.name + " 彩铃id：" + itemData.cuccId);
                            // The URL is cut at the first space in the same way as in the cmcc
                            // loader, and a null unit becomes "".
                            String imageUrl = userToneInfo[i].validDate;
                            //试听地址
                            try {
                                if (imageUrl.indexOf(" ") > 0) {
                                    itemData.cuccUrl = imageUrl.substring(0, imageUrl.indexOf(" "));
                                } else {
                                    itemData.cuccUrl = imageUrl;
                                }
                            } catch (Exception ex) {
                                itemData.cuccUrl = "";
                                ex.printStackTrace();
                            }

                            // If the helper disappears mid-loop, the method returns and no message
                            // is sent for this load.
                            if (CailingIdHelper.getInstance((Context) null) == null) {
                                AppLog.error(TAG, "main activity is destroyed 3");
                                return;
                            }
                            //根据id，本地查询铃音rid
                            itemData.rid = CailingIdHelper.getInstance((Context) null).getCailingRid(itemData.cuccId);
                        }
                        rings.add(itemData);
                    }

                    // As in the cmcc loader, this is the complete list: hasMore is false, the
                    // result is cached, and the update flag is cleared.
                    ringResult.items = rings;
                    ringResult.hasMore = false;
                    cache.save(ringResult);

                    //清除需要更新铃音库的标志
                    PreferenceUtil.putInt(null, "NeedUpdateCaiLingLib", 0);

                    Message msg = handler.obtainMessage(0, ringResult);
                    handler.sendMessage(msg);
                }

            } else {
                //向主线程发送消息
                handler.sendEmptyMessage(1);
                AppLog.error(TAG, "查询失败，res：" + result.getMessage());
            }
        }
    }

    // 加载彩铃数据
    private void loadCailingCtcc() {
        AppLog.debug(TAG, "彩铃，查询个人铃音库, type:" + this.listType.toString());
        if (ChinaTelecomUtils.getInstance() == null || CailingIdHelper.getInstance((Context) null) == null) {
            AppLog.error(TAG, "main activity is destroyed");
            return;
        }

        //当前列表缓存可用
        if (!cache.isOutdatedAt4am() && 0 == PreferenceUtil.getInt(null, "NeedUpdateCaiLingLib", 1)) {
            AppLog.debug(TAG, "RingList: cache is available! Use Cache!");
            RingListResult results = cache.load();
            if (results != null) {
                AppLog.debug(TAG, "RingList: Read RingList Cache Success!");

                Message msg = handler.obtainMessage(0, results);
                handler.sendMessage(msg);
                return;
            }
        }

        /**
         * 拉取网络数据
         */
        AppLog.debug(TAG, "RingList: cache is out of date or cache failed!");
        // The stored phone number is the only query argument; when none is saved the query is sent
        // with "".
        String phone = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "pref_phone_num", "");
        BaseResult cRsp = null;
        // cRsp stays null for any other type, which leads to the failure message below.
        if (listType == ListTypes.ListType.list_ring_ctcc) {
            cRsp = ChinaTelecomUtils.getInstance().queryRingBoxSync(phone);
        }

        // Checked again after the blocking query; it returns without a message when either
        // singleton is gone.
        if (ChinaTelecomUtils.getInstance() == null || CailingIdHelper.getInstance((Context) null) == null) {
            AppLog.error(TAG, "main activity is destroyed 2");
            return;
        }

        if (cRsp == null) {
            AppLog.error(TAG, "查询失败，cRsp == null");
            //向主线程发送消息
            handler.sendEmptyMessage(1);
            return;
        } else {
            // As in the cmcc loader, "000000" or "0000" on an ItemsResult counts as success;
            // anything else sends code 1.
            if (cRsp.getCode() != null && (cRsp.getCode().equals("000000")
                    || cRsp.getCode().equals("0000")) && cRsp instanceof ItemsResult) {
                AppLog.debug(TAG, "查询成功");

                // An empty or null item list sends a null result, so the handler clears the list.
                List<ItemData> userToneInfo = ((ItemsResult) cRsp).getItems();
                if (userToneInfo == null || userToneInfo.size() == 0) {
                    AppLog.debug(TAG, "userToneInfo == null");
                    Message msg = handler.obtainMessage(0, (RingListResult) null);
                    handler.sendMessage(msg);
                } else {
                    RingListResult<RingData> ringResult = new RingListResult<RingData>();
                    ArrayList<RingData> rings = new ArrayList<RingData>();
                    for (int i = 0; i < userToneInfo.size(); i++) {
                        RingData itemData = new RingData();

                        //彩铃列表页，item显示内容为"歌名","歌手"
                        itemData.name = userToneInfo.get(i).getType();
                        itemData.artist = userToneInfo.get(i).getTitle();


                        if (listType == ListTypes.ListType.list_ring_ctcc) {
                            // The entry id is kept in ctccId and later mapped to a local rid
                            // through CailingIdHelper.
                            itemData.ctccId = userToneInfo.get(i).getId();
                            AppLog.debug(TAG, "用户铃音库：name:" + itemData.name + " 彩铃id：" + itemData.ctccId);
                            String imageUrl = userToneInfo.get(i).getImage();
                            //试听地址
                            try {
                                // Cuts the preview URL at the first space, e.g. "a.mp3 x" becomes
                                // "a.mp3"; a null image string becomes "".
                                if (imageUrl.indexOf(" ") > 0) {
                                    itemData.ctccUrl = imageUrl.substring(0, imageUrl.indexOf(" "));
                                } else {
                                    itemData.ctccUrl = imageUrl;
                                }
                            } catch (Exception ex) {
                                itemData.ctccUrl = "";
                                ex.printStackTrace();
                            }

                            itemData.ctccState = 0;

                            if (CailingIdHelper.getInstance((Context) null) == null) {
                                AppLog.error(TAG, "main activity is destroyed 3");
                                return;
                            }
                            //根据id，本地查询铃音rid
                            itemData.rid = CailingIdHelper.getInstance((Context) null).getCailingRid(itemData.ctccId);

                        }
                        rings.add(itemData);
                    }

                    ringResult.items = rings;
                    // Delivered as one complete page; it is cached here, and the update flag
                    // is cleared so later loads read the cache.
                    ringResult.hasMore = false;
                    cache.save(ringResult);

                    //清除需要更新铃音库的标志
                    PreferenceUtil.putInt(null, "NeedUpdateCaiLingLib", 0);

                    Message msg = handler.obtainMessage(0, ringResult);
                    handler.sendMessage(msg);
                }

            } else {
                //向主线程发送消息
                handler.sendEmptyMessage(1);
                AppLog.error(TAG, "查询失败，res：" + cRsp.getMessage());
            }
        }
    }

    /**
     * 加载系统铃声，并以列表的格式返回
     */
    private void loadSystemRings() {
        // 系统铃声类型：1 来电，2 通知，4 闹钟
        int sysRingType = 0;
        // Any type not listed here leaves sysRingType at 0, which is passed on to queryRingtones
        // unchanged.
        switch (this.listType) {
            case sys_ringtone:
                sysRingType = 1;
                break;
            case sys_alarm:
                sysRingType = 4;
                break;
            case sys_notify:
                sysRingType = 2;
                break;
        }

        if (systemRingLoader == null) {
            systemRingLoader = new RingtoneUtils(RingDDApp.getContext());
        }

        // This local ringList hides the field of the same name; the field changes only when the
        // handler receives the message sent below.
        List<RingtoneUtils.RingtoneItem> ringList = systemRingLoader.queryRingtones(sysRingType, true);
        if (ringList == null) {
            handler.sendEmptyMessage(1);
            AppLog.error(TAG, "get system ring error");
            return;
        }

        ArrayList<RingData> rings = new ArrayList<RingData>();
        for (RingtoneUtils.RingtoneItem ringtone : ringList) {
            RingData ring = new RingData();
            ring.localPath = ringtone.path;
            ring.name = ringtone.title;
            // The duration is divided by 1000 with a floor of 1, e.g. 3500 gives 3 and 500 gives
            // 1, so no ring shows a duration of 0.
            ring.duration = (ringtone.duration / 1000) == 0 ? 1 : (ringtone.duration / 1000);
            rings.add(ring);
        }

        // An empty system list is reported as failure code 1 rather than as an empty success.
        if (rings.size() > 0) {
            RingListResult result = new RingListResult();
            // Only items is filled; hasMore keeps whatever default RingListResult gives, and
            // needsSave stays false, so these rings are never cached.
            result.items = rings;

            Message msg = handler.obtainMessage(0, result);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(1);
            AppLog.error(TAG, "get system ring error");
        }
    }


    /**
     * 根据list的类型，从服务器获取一页列表数据
     *
     * @param pageNo
     * @return
     */
    private String requestPage(int pageNo) {
        String response;
        // Every request uses a page size of 25, which loadMoreRingList relies on when it divides
        // the list size by 25.
        switch (this.listType) {
            case list_ring_recommon:
            case list_ring_category:
                if (!TextUtils.isEmpty(extraParam)) {
                    // The ranked variants also send randomSuffix, so one instance keeps asking for
                    // the same ordering across pages.
                    if (randomized) {
                        response = ApiUrls.getRingListByAreaRanked(listId, pageNo, 25, extraParam, randomSuffix);
                    } else {
                        response = ApiUrls.getRingListByArea(listId, pageNo, 25, extraParam);
                    }
                } else {
                    if (randomized)
                        response = ApiUrls.getRingListRanked(listId, pageNo, 25, randomSuffix);
                    else
                        response = ApiUrls.getRingList(listId, pageNo, 25);
                }
                break;
            case list_ring_search:
                response = ApiUrls.searchRings(cacheKey, keyword, pageNo, 25);
                break;
            case list_ring_collect:
                // Collect and artist lists go through callServerMethod with listId sent as listid
                // or artistid; the collect request also adds iscol=1.
                response = ApiUrls.callServerMethod("&type=getlist&iscol=1", "&page=" + pageNo + "&pagesize=25&listid=" + listId);
                break;
            case list_ring_artist:
                response = ApiUrls.callServerMethod("&type=getlist",
                        "&page=" + pageNo + "&pagesize=25&artistid=" + listId);
                break;
            // Other types fall back to the plain list request by listId, in the same way as an
            // area-less recommon list.
            default:
                if (randomized)
                    response = ApiUrls.getRingListRanked(listId, pageNo, 25, randomSuffix);
                else
                    response = ApiUrls.getRingList(listId, pageNo, 25);
                break;
        }

        return response;
    }

    @Override
    public boolean hasMore() {
        // Starts true and is replaced by the hasMore of each successful result, so it is true
        // before the first load completes.
        return hasMore;
    }

    @Override
    public boolean isLoading() {
        // True from the moment refreshData or retrieveData starts a load until the handler
        // processes that load's message.
        return loading;
    }

    public RingData getRing(int index) {
        // Out-of-range indexes, negative ones included, return null instead of throwing.
        if (index >= 0 && index < ringList.size())
            return ringList.get(index);

        return null;
    }

    @Override
    public int getCount() {
        // Counts every page loaded so far, not only the last page received.
        return ringList.size();
    }

    public ListTypes.ListType getType() {
        return this.listType;
    }

    @Override
    public String getTitle() {
        String typeStr;

        // The returned string appears in log lines and in the error file name used by
        // loadRingList; the collect and artist types have no case here and return "unknown".
        switch (listType) {
            case list_ring_search: {
                typeStr =
                        "search_" + this.keyword;
                break;
            }

            case list_ring_recommon:
            case list_ring_category: {
                typeStr =
                        listId + "";
                break;
            }

            case sys_ringtone: {
                typeStr = "sys_ring_ringtone";
                break;
            }

            case sys_notify: {
                typeStr = "sys_ring_notify";
                break;
            }

            case sys_alarm: {
                typeStr = "sys_ring_alram";
                break;
            }

            case list_ring_cmcc: {
                typeStr = "cmcc_cailing";
                break;
            }
            case list_ring_ctcc: {
                typeStr = "ctcc_cailing";
                break;
            }
            case list_ring_cucc: {
                typeStr = "cucc_cailing";
                break;
            }

            default: {
                typeStr = "unknown";
                break;
            }
        }

        return typeStr;
    }
}
