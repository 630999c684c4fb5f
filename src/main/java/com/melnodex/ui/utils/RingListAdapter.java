/*
 * Binds a ringtone list, interleaved with feed ad rows when enabled, to list rows, and drives the
 * playback controls and action buttons on the row of the ring the player is on. Row positions map
 * to ring indices through getItemViewType and toDataPosition, which share feedAdStartPos and
 * feedAdGap read in init. Play-status events from ObserverHub update selectedPosition,
 * isPlayingInList and adRefreshPending and then force a redraw, while getView reads the player
 * service again on every ring-row bind. The cailing button starts a carrier-specific ordering flow
 * (cm, cu, ct) that chains asynchronous ResultDispatcher callbacks, progress dialogs and observer
 * notifications, with some steps handed to separate callback objects that receive this adapter.
 * Call setList and enableFeedAd before init; destroy undoes init's subscriptions.
 */
package com.melnodex.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import com.melnodex.cailing.R;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.util.log.Logger;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.CategoryObserver;
import com.melnodex.callbacks.ListObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;
import com.melnodex.modules.ModuleRegistry;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.ad.cache.FeedAdData.FeedAdItem;
import com.melnodex.list.RingListSource;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.cailing.InputPhoneNumDialog;
import com.melnodex.ui.cailing.InputPhoneNumDialog2;
import com.melnodex.ui.cailing.PhoneInputListener;
import com.melnodex.ui.cailing.RingtoneOpenDialog;
import com.melnodex.ui.cailing.VipOpenDialog;
import com.melnodex.ui.home.MusicAlbumActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.IntParser;
import com.melnodex.util.PermissionUtil;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.UmengShareUtils;
import com.melnodex.util.UpdateTask;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.cucc.LocationResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.VipTaskResult;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * List adapter for ringtone lists, optionally mixed with feed ads.
 */
public class RingListAdapter extends DDListAdapter {
    private static final String TAG = "RingListAdapter";

    /**
     * Current list; every ring index used by the listeners and binders refers into it. It is null
     * until setList, and getCount and getView treat null as an empty list.
     */
    RingListSource ringList;
    /**
     * Ring index, not row position, that the action listeners act on. Play-status events set it,
     * and each ring-row bind overwrites it with the player service's current index; it is -1 until
     * one of those happens.
     */
    int selectedPosition = -1;
    /**
     * Set only by a load event for this list. The action buttons show on a row only when this is
     * true and the row holds the player's current index.
     */
    private boolean isPlayingInList;

    Context context;
    private LayoutInflater inflater;

    /**
     * List row positions whose ad the user closed; bindFeedAdView shrinks those rows to 1x1.
     * setList does not clear it, so the positions carry over to a new list.
     */
    private final Set<Integer> collapsedAdPositions = new HashSet<>();

    /**
     * Subscribed only when feed ads are enabled at init time. Any feed-ad category load just
     * redraws, so ad rows can poll fresh items.
     */
    private CategoryObserver feedAdObserver =  new CategoryObserver() {
        @Override
        public void onCategoryLoaded() {
            RingListAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Subscribed in init for play status. Each callback ignores events for other list ids, then
     * sets adRefreshPending before redrawing, so the next ad row bound keeps its current content
     * instead of polling or counting another show.
     */
    private ListObserver playStatusListener = new ListObserver() {
        @Override
        public void onPageRangeLoaded(String listid, int pos, int total) {
            if(ringList == null || !ringList.getListId().equals(listid))
                return;

            adRefreshPending = true;

            notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String listid, int pos) {
            if(ringList == null || !ringList.getListId().equals(listid))
                return;

            Logger.debug(TAG, "onSetPlay, listid:" + listid);

            // The guard above has already matched the id, so this branch marks the list as playing
            // and records pos as the selected ring index.
            if(listid.equals(ringList.getListId())) {
                isPlayingInList = true;
                selectedPosition = pos;
            } else {
                isPlayingInList = false;
            }

            adRefreshPending = true;

            notifyDataSetChanged();
        }

        @Override
        public void onPageError(String listid, int pos) {
            if(ringList == null || !ringList.getListId().equals(listid))
                return;

            Logger.debug(TAG, "onCanclePlay, listId:" + listid);

            // An error event clears the playing flag but still moves the selection to pos, so no
            // row shows the action buttons.
            isPlayingInList = false;
            selectedPosition = pos;

            adRefreshPending = true;

            notifyDataSetChanged();
        }
    };

    /**
     * Resolves the img tags built by bindRingView and bindAdTitle, whose src is a numeric drawable
     * resource id. A non-numeric src leaves id at 0. Every icon gets the same bounds, read from
     * two dimension resources, so inline badges render at one size whatever the drawable's own
     * size.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = 0;
            try {
                id = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            Resources resource = RingDDApp.getAppContext().getResources();

            Drawable drawable = resource.getDrawable(id);
            drawable.setBounds(0, 0, (int) resource.getDimension(2131165269),
                    (int) resource.getDimension(2131165268));

            return drawable;//获取图片
        }
    };

    /**
     * Bound to the resume button. Status 3 resumes in place, and any other status restarts the
     * player's current item through playCurrent. Nothing happens while no service is bound.
     */
    private View.OnClickListener togglePlayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (null == service)
                return;

            if (service.getStatus() == 3) {
                service.resumePlayback();
            } else {
                service.playCurrent();
            }
        }
    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (null != service) {
                service.pausePlayback();
            }
        }
    };

    /**
     * Bound to the retry button. It hands the whole list and selectedPosition to the service, so
     * the retried ring is whichever index the last bind or event stored.
     */
    private View.OnClickListener playRingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (null != service) {
                service.setSong(ringList, selectedPosition);
            }
        }
    };

    /**
     * Starts ordering the ring at selectedPosition as the user's cailing, routed by the device's
     * carrier. The ring is also kept in pendingRing, because orderForChinaMobile orders that field
     * rather than its argument once the VIP check succeeds.
     */
    private View.OnClickListener cailingClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checked first so that no dialog or carrier query starts while offline.
            if (!DeviceInfo.isNetworkConnected()) {
                ToastUtil.show("网络不可用，请检查网络");
                return;
            }

            Logger.debug(TAG, "RingtoneLele: click Cailing button!");
            final RingData data = ringList.getRing(selectedPosition);
            pendingRing = data;

            CarrierType type = DeviceInfo.getCarrierType();

            switch (type) {
                case cm:
                    startCmOrder(data);
                    break;

                case cu:
                    startCuccOrder(data);
                    break;

                // Unlike cm and cu, ct does not prompt for a number here; it goes straight to
                // orderByOperator with the stored phone number.
                case ct:
                    orderByOperator(data, ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum(), DeviceInfo.CarrierType.ct);
                    break;

                default:
                    ToastUtil.show("不支持的运营商类型!");
                    break;
            }
        }
    };

    /**
     * Both dialogs are created lazily by showUserCheckDialog and showWaitDialog and set to null on
     * dismiss, so each show after a dismiss builds a fresh dialog.
     */
    private ProgressDialog userCheckDialog = null;
    private ProgressDialog waitDialog = null;

    /**
     * Requires context to be an Activity for the share-board cast. The share is logged as action
     * code 5 against the current list id and user id.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.debug(TAG, "RingtoneLele: click share button!");
            RingData data = ringList.getRing(selectedPosition);
            UmengShareUtils.getInstance().showShareBoard((Activity)context, data, ringList.getListId());
            RingServerApi.logSetRing(5, ringList.getListId(), ModuleRegistry.getUserInfoMgr().getUid(), data.getStatParam());
        }
    };

    /**
     * Opens the album screen for the selected ring through the main activity instance, passing the
     * ring id, a fixed title and the ring_story album type. The album button shows only for rings
     * whose fromType is 1.
     */
    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.debug(TAG, "RingtoneLele: click weixiu button!");
            RingData data = ringList.getRing(selectedPosition);
            Intent intent = new Intent(RingDDApp.getAppContext(), MusicAlbumActivity.class);
            intent.putExtra("musicid", data.rid);
            intent.putExtra("title", "快秀");
            intent.putExtra("type", MusicAlbumActivity.AlbumType.ring_story);
            RingToneMelnodexActivity.getInstance().startActivity(intent);
        }
    };

    /**
     * Sets the selected ring as the device ringtone. RingtoneUtils does the permission check, and
     * it receives the list id and the list type string along with the ring.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.debug(TAG, "RingtoneLele: CategoryScene: click apply button!");
            final RingData data = ringList.getRing(selectedPosition);
            if (data == null)
                return;

            RingtoneUtils.setRingtoneWithPermissionCheck(context, data, ringList.getListId(),
                    ringList.getType().toString(), true);
        }
    };

    /**
     * Adds the selected ring to the favorite_ring_list user list only after storage permission is
     * granted, then shows a toast and logs a favorite event and action code 0. On denial nothing
     * happens here beyond the messages this listener supplies.
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.debug(TAG, "RingtoneLele: click collect button!");
            final RingData data = ringList.getRing(selectedPosition);
            if (data == null)
                return;

            PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionListener() {
                @Override
                public void onGranted() {
                    ModuleRegistry.getUserListMgr().addRing(data, "favorite_ring_list");
                    ToastUtil.show(2131689518);
                    RingServerApi.logFavorite(data.rid, 0, ringList.getListId(), ringList.getType().toString(), "&cucid=" + data.cuccId);
                    RingServerApi.logSetRing(0, ringList.getListId(), ModuleRegistry.getUserInfoMgr().getUid(), data.getStatParam());
                }

                @Override
                public void onDenied() {
                }

                @Override
                public String getRationaleMessage() {
                    return "收藏铃声需要[存储]权限";
                }

                @Override
                public String getDeniedMessage() {
                    return "收藏失败，收藏铃声需要 [存储] 权限";
                }
            });
        }
    };

    /**
     * Close buttons carry their row position as an Integer tag, set in bindFeedAdView. That
     * position is recorded as collapsed, and the redraw shrinks the row.
     */
    private final View.OnClickListener adCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                collapsedAdPositions.add((Integer) tag);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * feedAdEnabled comes from enableFeedAd, and feedAdStartPos and feedAdGap are read from online
     * config in init. Together they decide which rows are ads: with start 6 and gap 10, rows 5,
     * 15, 25 and so on.
     */
    private boolean feedAdEnabled;
    private int feedAdStartPos;
    private int feedAdGap;
    /**
     * Set by every play-status event. getView clears it after binding an ad row, and setList
     * resets it.
     */
    private boolean adRefreshPending;
    /**
     * Ads shown per list row position, so scrolling back to a row reuses its ad until that ad
     * becomes invalid or reaches its show limit.
     */
    private Map<Integer, FeedAdItem> feedAdCache;
    /**
     * Ring chosen by the last cailing click, read by the success path of orderForChinaMobile.
     */
    private RingData pendingRing;

    /**
     * Only stores the context and creates the inflater and the ad cache. Observers attach in init,
     * so setList, enableFeedAd and init come before the list is shown.
     */
    public RingListAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        feedAdCache = new HashMap<>();
    }

    /**
     * Decides whether a ring gets the badge icon and whether its cailing button shows. The checks
     * run in order, cm first: a ring with a cmccId on a cm-enabled device is enough. If ct is
     * enabled the answer is settled there: any ctccId gives true, otherwise only fee type 2 for a
     * user who is not a ct VIP. The cu check runs only when neither earlier branch returned.
     */
    private boolean needsVipBadge(RingData data) {
        if (!data.cmccId.equals("") && DeviceInfo.isCmccEnabled()) {
            return true;
        }

        if (DeviceInfo.isCtccEnabled()) {
            LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
            ChinaTelecomUtils.VipState vipState = ChinaTelecomUtils.getInstance().getVipState(userInfo.getPhoneNum());
            // A null state, a closed VIP or an open DIY VIP all count as not VIP for the fee-type
            // test below; for example vipOpen true with diyVipOpen true still counts as not VIP.
            boolean notVip = (vipState == null || !vipState.vipOpen || vipState.diyVipOpen);

            if (!data.ctccId.equals("")) {
                return true;
            }

            return data.ctccFeeType == 2 && notVip;

        }

        if (DeviceInfo.isCuccEnabled() && ChinaUnicomUtils.getInstance().isSupported()) {
            return data.cuccFeeType == 2;
        }

        return false;
    }

    /**
     * Reached from a 0703 failure in submitCtccVipOrder. It checks whether the basic ct cailing
     * service is active for phone. On failure it either tells the user that opening is already
     * pending or shows the open-service dialog with orderForSettingCailing false; success only
     * dismisses the wait dialog.
     */
    private void openBaseService(final RingData data, final String phone) {
        ChinaTelecomUtils.getInstance().checkCrbtOpen(phone, new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                Logger.debug(TAG, "彩铃基础业务尚未开通");

                dismissWaitDialog();

                ChinaTelecomUtils.OpenState state = ChinaTelecomUtils.getInstance().getOpenState(phone);
                if (state.equals(ChinaTelecomUtils.OpenState.wait_open)) {
                    ToastUtil.show("正在为您开通业务，请耐心等待一会儿.");
                } else {
                    showOpenServiceDialog(data, DeviceInfo.CarrierType.ct, phone, false);
                }
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);

                dismissWaitDialog();

                Logger.debug(TAG, "基础业务开通状态");
            }
        });
    }

    /**
     * Dispatches to the order flow for each carrier; any other type does nothing.
     */
    private void orderByOperator(final RingData data, String phone, DeviceInfo.CarrierType type) {
        if (type.equals(DeviceInfo.CarrierType.cu)) {
            orderCucc(data, phone);
        } else if (type.equals(DeviceInfo.CarrierType.ct)) {
            orderCtcc(data, phone);
        } else if (type.equals(DeviceInfo.CarrierType.cm)) {
            orderForChinaMobile(data);
        }
    }

    /**
     * Checks the cm user's VIP and cailing state before ordering. It shows the user-check dialog
     * and queries with the stored phone number, and the result updates the shared LoginInfo and
     * notifies observers.
     */
    private void orderForChinaMobile(final RingData data) {
        showUserCheckDialog();

        final LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();
        DataLoader.getInstance().queryVipState(new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                ToastUtil.show("检查用户信息失败");

                dismissUserCheckDialog();

                // On failure the operator binding is cleared (bindId 0), the user is saved and VIP
                // observers are told with code 0. No order is placed.
                user.setBindId(0);
                ModuleRegistry.getUserInfoMgr().setUserInfo(user);
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                    @Override
                    public void call() {
                        this.observer.onError(0);
                    }
                });
            }

            // A VipTaskResult stores the operator binding (1 when the VIP check succeeded, 0
            // otherwise, via saveUserOperator), the cailing type and a checked flag, then notifies
            // the user center. The order below runs for any success result and uses pendingRing.
            @Override
            public void onSuccess(BaseResult result) {
                dismissUserCheckDialog();

                if (result instanceof VipTaskResult) {
                    VipTaskResult vipRst = (VipTaskResult) result;

                    if (vipRst.vipResult.isSuccess()) {
                        saveUserOperator(true, DeviceInfo.CarrierType.cm);
                    } else {
                        saveUserOperator(false, DeviceInfo.CarrierType.cm);
                    }

                    if (vipRst.cailingResult.isSuccess()) {
                        user.setCailingType(1);
                    } else {
                        user.setCailingType(0);
                    }

                    user.setStateChecked(1);
                    ModuleRegistry.getUserInfoMgr().setUserInfo(user);
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                        @Override
                        public void call() {
                            this.observer.onDownloadFinished(1, true, "", "");
                        }
                    });
                }

                requestOrderRing(pendingRing);
            }
        }, user.getPhoneNum(), true);
    }

    /**
     * Chooses between asking for a phone, checking VIP state first and ordering straight away. No
     * login or no stored phone means a prompt. Otherwise it orders directly only when DataLoader
     * reports a cm member and, if the user is not cm-logged-in, also a VIP with cailing on; every
     * other case goes through orderForChinaMobile.
     */
    private void startCmOrder(final RingData data) {
        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (!ModuleRegistry.getUserInfoMgr().isLoggedIn() || TextUtils.isEmpty(userInfo.getPhoneNum())) {
            // 未登录
            promptPhoneNumber(data, "", DeviceInfo.CarrierType.cm);
            return;
        }

        if (!DataLoader.getInstance().isCmccLogin()) {
            if (DataLoader.getInstance().isCmccMember()) {
                if (!ModuleRegistry.getUserInfoMgr().isVip() || !ModuleRegistry.getUserInfoMgr().getUserInfo().isCailingOn()) {
                    orderForChinaMobile(data);
                } else {
                    requestOrderRing(data);
                }
            } else {
                orderForChinaMobile(data);
            }
        } else {
            if (DataLoader.getInstance().isCmccMember()) {
                requestOrderRing(data);
            } else {
                orderForChinaMobile(data);
            }
        }
    }

    /**
     * Shows the wait dialog and queries the ct user status. The callback receives this adapter,
     * the ring and the phone, and the dialog stays up until a later step dismisses it.
     */
    private void orderCtcc(final RingData data, final String phone) {
        showWaitDialog("请稍候...");

        ChinaTelecomUtils.getInstance().queryUserStatus(phone, new UserStatusCallback(this, data, phone));
    }

    /**
     * Orders a ct ring under the monthly package without a per-ring fee. A ring without ctccId
     * dismisses the wait dialog and stops. The cp parameter is built as query-style pairs: rid 7,
     * ctcid C1, list L and phone P give "&rid=7&ctcid=C1&from=L&phone=P&info=" followed by the
     * URL-encoded ring name.
     */
    final void submitCtccVipOrder(final RingData data, final String phone, final boolean orderForSettingDefaultRing) {
        if (StringUtils.isEmpty(data.ctccId)) {
            Logger.debug(TAG, "ctcc 包月订购, but ctcid is null, quit order");
            dismissWaitDialog();
            return;
        }

        String cpParam = "&rid=" + data.rid + "&ctcid=" + data.ctccId +
                "&from=" + ringList.getListId() +
                "&phone=" + phone + "&info=" + StringUtils.urlEncode("ringname:" + data.name);

        ChinaTelecomUtils.getInstance().orderCrbtNoFee(phone, data.ctccId, cpParam, new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                dismissWaitDialog();

                Logger.debug(TAG, "vipOrder onFailure:" + result.toString());

                // The failure code picks the next step. 0536, 0538, 0531 and 10407 try
                // setDefaultCtccRing instead, and 0703 checks the basic service. 0574, 0015 and
                // 9001 show a pending-opening toast only when orderForSettingDefaultRing is set,
                // and otherwise fall through to the generic dialog. 0556 and 10406 show the
                // ring-count-limit dialog, and any other code shows the server message.
                if (result.getCode().equals("0536") || result.getCode().equals("0538") || result.getCode().equals("0531")
                        || result.getCode().equals("10407")) {
                    setDefaultCtccRing(data, phone);
                } else if (result.getCode().equals("0703")) {
                    openBaseService(data, phone);
                } else if ((result.getCode().equals("0574") || result.getCode().equals("0015") || result.getCode().equals("9001"))
                        && orderForSettingDefaultRing) {
                    ToastUtil.show("正在为您开通会员业务，请稍等一会儿... ", Toast.LENGTH_LONG);
                } else if (result.getCode().equals("0556") || result.getCode().equals("10406")) {
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                    builder.setTitle("设置彩铃");
                    builder.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买");
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                } else {
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                    builder.setTitle("设置彩铃");
                    builder.setMessage(result.getMessage());
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                }

                super.onFailure(result);
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                Logger.debug(TAG, "ctcc vipOrder onSuccess:" + result.toString());

                dismissWaitDialog();

                // Success records the ring as the default cailing and flags the cailing library
                // for refresh, then tells ring-change observers (code 16) and cailing observers
                // that a ct download is starting.
                PrefsUtil.putString(context, "DEFAULT_CAILING_ID", data.ctccId);
                PrefsUtil.putInt(context, "NeedUpdateCaiLingLib", 1);

                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new ObserverHub.ObserverCallback<RingDataObserver>() {
                    @Override
                    public void call() {
                        this.observer.onRingDataLoaded(16, data);
                    }
                });

                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
                    @Override
                    public void call() {
                        this.observer.onDownloadStart(DeviceInfo.CarrierType.ct);
                    }
                });

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("设置彩铃");
                builder.setMessage("已成功设置为您的当前彩铃.赶快试试吧！");
                builder.setPositiveButton("确定", null);
                builder.create().show();

            }
        });
    }

    /**
     * Looks up the province of the cu phone first. On success the wait dialog shown here stays
     * open until the later order callbacks dismiss it; a lookup failure dismisses it and shows an
     * error dialog.
     */
    private void orderCucc(final RingData data, final String phone) {
        showWaitDialog("请稍候...");

        // 查询地域
        ChinaUnicomUtils.getInstance().queryUserLocation(phone, new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);

                dismissWaitDialog();

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("设置彩铃");
                builder.setMessage("获取当前手机号信息失败，请稍候再试试。");
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);

                // Only a LocationResult continues the flow, and its province id decides whether
                // the next step treats the province as supported.
                if (result instanceof LocationResult) {
                    LocationResult locationRst = (LocationResult) result;

                    Logger.debug(TAG, "user location, provinceid:" + locationRst.provinceId + ", province name:" + locationRst.provinceName);
                    boolean supported = ChinaUnicomUtils.getInstance().isProvinceSupported(locationRst.provinceId);
                    orderCuccWithLocation(data, phone, supported);
                }
            }
        });
    }

    /**
     * Checks cailing and VIP state, passing province support along with the ring and the phone to
     * the callback object.
     */
    private void orderCuccWithLocation(final RingData data, final String phone, boolean isProvinceSupported) {
        // 查询彩铃和会员状态
        ChinaUnicomUtils.getInstance().checkCailingAndVip(new CailingCheckCallback(this, data, phone, isProvinceSupported));
    }

    /**
     * Places the cu order with the prepared cp parameter. Both outcomes dismiss the wait dialog
     * and show a result dialog. Success also stores the cuccId as the default cailing, notifies
     * ring-change observers with code 16, flags the cailing library for refresh and tells cailing
     * observers that a cu download is starting.
     */
    private void submitCuccOrder(RingData data, final String cpParam) {
        ChinaUnicomUtils.getInstance().buyVipTone5G(data.cuccId, cpParam, new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);

                dismissWaitDialog();

                Logger.debug(TAG, "订购失败，" + result.toString());
                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("设置彩铃");
                builder.setMessage(result.getMessage());
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);

                dismissWaitDialog();

                Logger.debug(TAG, "订购成功");
                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("设置彩铃");
                builder.setMessage("已成功设置为您的当前彩铃.赶快试试吧！");
                builder.setPositiveButton("确定", null);
                builder.create().show();

                PrefsUtil.putString(context, "DEFAULT_CAILING_ID", data.cuccId);

                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new ObserverHub.ObserverCallback<RingDataObserver>() {
                    @Override
                    public void call() {
                        this.observer.onRingDataLoaded(16, data);
                    }
                });

                PrefsUtil.putInt(context, "NeedUpdateCaiLingLib", 1);

                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
                    @Override
                    public void call() {
                        this.observer.onDownloadStart(DeviceInfo.CarrierType.cu);
                    }
                });
            }
        });
    }

    /**
     * 检查开关是否打开
     */
    final boolean isCuccSecondConfirmEnabled() {
        // Reads the cucc_second_confirm key from ServerConfig; ServerConfig decides what a missing
        // key returns.
        return ServerConfig.getInstance().getBoolean("cucc_second_confirm");
    }

    /**
     * Without a stored phone the user is prompted, and the carrier of the entered number then
     * picks the flow. Otherwise the cu flow runs with the stored number.
     */
    private void startCuccOrder(final RingData data) {
        final LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (TextUtils.isEmpty(userInfo.getPhoneNum())) {
            promptPhoneNumber(data, "", DeviceInfo.CarrierType.cu);
        } else {
            orderByOperator(data, userInfo.getPhoneNum(), DeviceInfo.CarrierType.cu);
        }
    }

    /**
     * 做实际的业务逻辑
     */
    final void submitCuccOrderWithParams(RingData data, String phone, boolean orderForSettingCailing) {
        // Builds the cp parameter: rid 7, list L, cucid U, phone P, name N and sid S give
        // "&rid=7&from=L&cucid=U&phone=P&info=" plus the URL-encoded "ringname:N, cusid:S".
        String cpParam = "&rid=" + data.rid + "&from=" + ringList.getListId() +
                "&cucid=" + data.cuccId +
                "&phone=" + phone + "&info=" + StringUtils.urlEncode("ringname:" + data.name + ", cusid:" + data.cuccSid);
        submitCuccOrder(data, cpParam);
    }

    /**
     * Builds the body view of an operator dialog: a list of name, artist and valid-date rows, plus
     * one extra view made visible when isCoopVip is set. The from keys must match the map keys in
     * buildRingInfoList and line up one-to-one with the view ids in to.
     */
    final View createOperatorDialogView(RingData data, CarrierType type, boolean isCoopVip) {
        View  content = LayoutInflater.from(context).inflate(2131493001, null, false);

        ListView list = (ListView) content.findViewById(2131296472);
        if (isCoopVip) {
            View vip = content.findViewById(2131297534);
            vip.setVisibility(View.VISIBLE);
        }

        String[] from = new String[] { "cailing_info_des", "divider", "cailing_info_content"};
        int[] to = new int[] { 2131296471, 2131296609, 2131296470};
        SimpleAdapter adapter = new SimpleAdapter(context, buildRingInfoList(data, type), 2131493019, from, to);

        list.setAdapter(adapter);

        return content;
    }

    /**
     * Returns the date one year after today as yyyyMMdd. The Date(int, int, int) constructor takes
     * years since 1900, which is also what getYear returns, so adding 1 moves one year ahead while
     * the month and day stay the same.
     */
    @SuppressLint("SimpleDateFormat")
    private String getValidUntilDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date nowData = new Date();
        Date date = new Date(nowData.getYear() + 1, nowData.getMonth(), nowData.getDate());

        return sdf.format(date);
    }

    /**
     * Config value "1" picks the first ad layout; every other value, including "2" and "3", picks
     * the same second layout.
     */
    private int getAdLayoutRes() {
        final String layoutType = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_layout_type");

        if (layoutType.equals("1")) {
            return 2131493026;
        } else if (layoutType.equals("2")) {
            return 2131493027;
        } else if (layoutType.equals("3")) {
            return 2131493027;
        } else {
            return 2131493027;
        }
    }

    /**
     * Returns three rows keyed for the SimpleAdapter in createOperatorDialogView. The valid-date
     * text depends on the carrier: cm uses cmccValidDate; cu with fee type 1 and ct with fee type
     * 2 show the date one year from today; other cu and ct fee types use the stored date; any
     * other carrier leaves it empty.
     */
    private ArrayList<Map<String, Object>> buildRingInfoList(RingData data, CarrierType type) {
        ArrayList<Map<String, Object>> datas = new ArrayList<>();

        // 歌名
        HashMap<String, Object> song = new HashMap<>();
        song.put("cailing_info_des", "歌名");
        song.put("divider", ":");
        song.put("cailing_info_content", data.name);
        datas.add(song);

        // 歌手
        HashMap<String, Object> singer = new HashMap<>();
        singer.put("cailing_info_des", "歌手");
        singer.put("divider", ":");
        singer.put("cailing_info_content", data.artist);
        datas.add(singer);

        // 有效期
        HashMap<String, Object> validDate = new HashMap<>();
        validDate.put("cailing_info_des", "有效期");
        validDate.put("divider", ":");

        String content = "";
        switch (type) {
            case cm:
                content = data.cmccValidDate;
                break;

            case cu:
                if (data.cuccFeeType == 1) {
                    content = getValidUntilDate();
                } else {
                    content = data.cuccValidDate;
                }

                break;

            case ct:
                if (data.ctccFeeType == 2) {
                    content = getValidUntilDate();
                } else {
                    content = data.ctccValidDate;
                }
                break;

            default:
                break;
        }
        validDate.put("cailing_info_content", content);

        datas.add(validDate);
        return datas;
    }

    /**
     * Maps a list row to a ring index by subtracting the ad rows before it. With start 6 and gap
     * 10, rows 0 to 4 stay the same, row 6 gives 6 - ((7-6)/10 + 1) = 5, and row 16 gives 16 -
     * ((17-6)/10 + 1) = 14. It is called only for ring rows; ad rows have no ring index.
     */
    private int toDataPosition(int pos) {
        int dataPos = pos;
        if (feedAdEnabled && (dataPos + 1) >= feedAdStartPos) {
            dataPos -= ((pos + 1) - feedAdStartPos) / feedAdGap + 1;
        }

        return dataPos;
    }

    /**
     * Makes a ct ring the current cailing; reached from the first failure-code group in
     * submitCtccVipOrder. Both outcomes dismiss the wait dialog and show a dialog. Success also
     * stores the ctccId as the default and notifies ring-change observers with code 16, without
     * the library-refresh flag or the cailing download event that the order path sends.
     */
    private void setDefaultCtccRing(final RingData ring, final String phone) {
        Logger.debug(TAG, "setDefaultCtccCailing, id:" + ring.ctccId);

        ChinaTelecomUtils.getInstance().setRing(phone, ring.ctccId, new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                dismissWaitDialog();
                Logger.debug(TAG, "setDefaultCtccCailing, onFailure, " + result.toString());

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("设置彩铃");
                builder.setMessage("设置未成功, 原因:" + result.getMessage());
                builder.setPositiveButton("确定", null);
                builder.create().show();

                super.onFailure(result);
            }

            @Override
            public void onSuccess(BaseResult result) {
                dismissWaitDialog();

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("设置彩铃");
                builder.setMessage("已成功设置为您的当前彩铃.赶快试试吧！");
                builder.setPositiveButton("确定", null);
                builder.create().show();

                PrefsUtil.putString(context, "DEFAULT_CAILING_ID", ring.ctccId);

                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new ObserverHub.ObserverCallback<RingDataObserver>() {
                    @Override
                    public void call() {
                        this.observer.onRingDataLoaded(16, ring);
                    }
                });

                super.onSuccess(result);
            }
        });
    }

    /**
     * Fills the text of a ring row for ring index pos. Badges are appended as img tags whose src
     * is a drawable id, resolved by imageGetter: one when needsVipBadge holds, one for a non-zero
     * fromType and one for a non-zero exclusive flag.
     */
    private void bindRingView(View itemView, int pos) {
        final RingData data = ringList.getRing(pos);

        TextView nameView = (TextView) ViewHolder.findView(itemView, 2131296742);
        TextView artistView = (TextView) ViewHolder.findView(itemView, 2131296736);
        TextView durationView = (TextView) ViewHolder.findView(itemView, 2131296737);
        TextView playNumberTv = (TextView) ViewHolder.findView(itemView, 2131296738);
        String name = data.name;
        if (needsVipBadge(data)) {
            name += " <img src=\"2131231125\" align='center'/>";
        }
        if (data.fromType != 0) {
            name += " <img src=\"2131231192\" align='center'/>";
        }

        if (data.exclusive != 0) {
            name += " <img src=\"2131231167\" align='center'/>";
        }
        nameView.setText(Html.fromHtml(name, imageGetter, null));
        artistView.setText(data.artist);
        // duration is in seconds, so 125 shows "02:05"; a zero duration hides the text but keeps
        // its space.
        durationView.setText(String.format("%02d:%02d", data.duration / 60, data.duration % 60));
        durationView.setVisibility(data.duration == 0 ? View.INVISIBLE : View.VISIBLE);

        int count = data.playCount;
        String playText = "播放: ";
        if (count > 100000000) {
            playText += String.format("%.1f", (double) count / 100000000) + "亿";
        } else if (count > 10000) {
            playText += count / 10000;
            playText += "万";
        } else {
            playText += count;
        }

        playNumberTv.setVisibility(View.INVISIBLE);
    }



    /**
     * Layout types "2" and "3" append an inline icon after the title through imageGetter; other
     * values show plain text. This must stay in step with getAdLayoutRes and bindFeedAdView, which
     * read the same config key.
     */
    private void bindAdTitle(TextView view, String title) {
        final String layoutType = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_layout_type");

        if (layoutType.equals("1")) {
            view.setText(title);
        } else if (layoutType.equals("2") || layoutType.equals("3")) {
            view.setText(Html.fromHtml(title + " <img src=\"2131231114\" align='center'/>", imageGetter, null));
        } else {
            view.setText(title);
        }
    }

    /**
     * 保存用户运营商信息
     */
    final void saveUserOperator(boolean orderForSettingCailing, final CarrierType type) {
        // Maps the carrier to an operator code (cm 1, ct 2, cu 3, anything else 0). It is stored
        // as bindId only when orderForSettingCailing is true; otherwise bindId becomes 0.
        final LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();

        int operator = 0;

        if (type.equals(CarrierType.cu)) {
            operator = 3;
        } else if (type.equals(CarrierType.ct)) {
            operator = 2;
        } else if (type.equals(CarrierType.cm)) {
            operator = 1;
        }

        final int operatorCode = orderForSettingCailing ? operator: 0;

        user.setBindId(operatorCode);

        // A user who is not logged in gets an avatar and nickname built from the phone, login type
        // 1 and a user-center notification; a logged-in user is only saved.
        if (!user.isLoggedIn()) {
            // 如果还未设置过昵称
            if (type == CarrierType.cm && StringUtils.isEmpty(user.getPhoneNum())) {
                user.setAvatarUrl("乐乐VIP");
                user.setNickname("phone_" + user.getPhoneNum());
            } else {
                user.setAvatarUrl(user.getPhoneNum());
                user.setNickname("phone_" + user.getPhoneNum());
            }

            user.setLoginType(1);
            ModuleRegistry.getUserInfoMgr().setUserInfo(user);

            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                @Override
                public void call() {
                    this.observer.onDownloadFinished(1, true, "", "");
                }
            });
        } else {
            ModuleRegistry.getUserInfoMgr().setUserInfo(user);
        }

        // VIP observers receive the carrier code even when bindId was set to 0. For example, ct
        // with the flag false stores bindId 0 but still sends 2.
        final int vipType = operator;
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
            @Override
            public void call() {
                this.observer.onError(vipType);
            }
        });
    }

    /**
     * Binds an ad row at list position pos. The close button is tagged with pos so
     * adCloseClickListener can collapse the row. Collapsed rows are shrunk to 1x1 and skip the
     * rest; other rows are reset to full size, because a recycled view may still carry the
     * shrunken params.
     */
    private void bindFeedAdView(int pos, View itemView) {
        ImageView closeView = (ImageView) ViewHolder.findView(itemView, 2131296544);

        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(adCloseClickListener);
        closeView.setTag(pos);

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            if (collapsedAdPositions.contains(pos)) {
                Logger.debug(TAG, "setFeedAdView: gone");
                params.height = 1;
                params.width = 1;
                itemView.setLayoutParams(params);
                return;
            } else {
                Logger.debug(TAG, "setFeedAdView: visible");
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);
            }
        } else {
            Logger.debug(TAG, "setFeedAdView: parent = " + params);
        }

        TextView numberView = (TextView) itemView.findViewById(2131297126);
        TextView ringName = (TextView) itemView.findViewById(R.id.title);
        TextView ringDesp = (TextView) itemView.findViewById(R.id.content);
        ImageView albumCover = (ImageView) itemView.findViewById(2131296958);
        ImageView adLogoImage = (ImageView) itemView.findViewById(2131296316);
        RelativeLayout ringInfoLayout = (RelativeLayout) itemView.findViewById(2131296311);

        final String layoutType = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_layout_type");

        if (layoutType.equals("3")) {
            albumCover.setVisibility(View.GONE);
        }

        int number = pos + 1;
        numberView.setText("" + number);

        // While adRefreshPending is set, the row keeps whatever ad content it had, with no poll
        // and no show counted. getView clears the flag right after this call, so play-status
        // redraws do not rotate ads.
        if (!adRefreshPending) {
            FeedAdItem feedAd;
            // A cached ad is counted again on each bind and dropped from the cache once it is
            // invalid or at its limit, but it is still shown this time. A new ad from pollItem is
            // counted once and cached only if it stays valid and under its limit; a null poll
            // leads to the fallback content.
            if (feedAdCache.containsKey(pos)) {
                feedAd = feedAdCache.get(pos);
                feedAd.incrementShowCount();
                if (!feedAd.isValid() || feedAd.isLimitReached()) {
                    feedAdCache.remove(pos);
                }
            } else {
                feedAd = ModuleRegistry.getAdMgr().pollItem();
                if (feedAd != null) {
                    feedAd.incrementShowCount();
                    if (feedAd.isValid() && !feedAd.isLimitReached()) {
                        feedAdCache.put(pos, feedAd);
                    }
                }
            }

            if (feedAd != null) {
                // The ad type picks the logo: types 4 and 1 each have their own icon, and every
                // other type shares a third.
                if (feedAd.getAdType() == 4) {
                    adLogoImage.setVisibility(View.VISIBLE);
                    adLogoImage.setImageResource(2131231149);
                } else if (feedAd.getAdType() == 1) {
                    adLogoImage.setVisibility(View.VISIBLE);
                    adLogoImage.setImageResource(2131231123);
                } else {
                    adLogoImage.setVisibility(View.VISIBLE);
                    adLogoImage.setImageResource(2131231188);
                }
            }

            if (feedAd != null) {
                bindAdTitle(ringName, feedAd.getTitle());
                ringDesp.setText(feedAd.getDesc());
                final FeedAdItem currentAd = feedAd;
                ImageLoader.getInstance().displayImage(feedAd.getIconUrl(), albumCover,
                        ImageOptions.getInstance().getDefaultOptions());
                currentAd.recordExposure(itemView);

                // Real ads clear the row's own click handler; clicks go through the info layout so
                // recordClick receives that view. Type 5 ads get no click handler at all.
                itemView.setOnClickListener(null);
                if (feedAd.getAdType() != 5) {
                    ringInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentAd.recordClick(v);
                        }
                    });
                } else {
                    ringInfoLayout.setOnClickListener(null);
                }

            } else {
                // With no ad available the row shows built-in promotional content. Tapping the row
                // starts a download from the erge_down_url config value, but only when that URL is
                // non-empty and the target package is not installed.
                Logger.warn(TAG, "can not get valid feed ad, pos:" + number);
                bindAdTitle(ringName, "儿歌乐乐");
                ringDesp.setText("乐乐团队出品，最好的儿歌故事类应用");
                albumCover.setImageResource(2131231048);
                ringInfoLayout.setOnClickListener(null);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "erge_down_url");
                        if (!StringUtils.isEmpty(url) && !DeviceInfo.isPackageInstalled("com.melnodex.child.story")) {
                            ToastUtil.show("开始下载儿歌乐乐...");
                            new UpdateTask(context, url).execute();
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for the user's phone number with defaultPhone prefilled, and DataLoader's cm login
     * state decides which dialog appears. In both cases the entered number is saved on the user
     * (avatar and nickname only if not logged in) and the user center is notified. The carrier is
     * then recomputed from the number, which shadows the type argument; that argument only goes to
     * the second dialog.
     */
    final void promptPhoneNumber(final RingData data, String defaultPhone, final CarrierType type) {
        if (!DataLoader.getInstance().isCmccLogin()) {
            new InputPhoneNumDialog(context, defaultPhone, new PhoneInputListener() {
                @Override
                public void onPhoneInput(String phone) {
                    final DeviceInfo.CarrierType type = DeviceInfo.carrierTypeOf(phone);

                    final LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();
                    if (!user.isLoggedIn()) {
                        user.setAvatarUrl(phone);
                        user.setNickname("phone_" + phone);
                    }

                    user.setPhoneNum(phone);
                    user.setLoginType(1);
                    ModuleRegistry.getUserInfoMgr().setUserInfo(user);

                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                        @Override
                        public void call() {
                            this.observer.onDownloadFinished(1, true, "", "");
                        }
                    });

                    Logger.debug(TAG, "phoneNumInputted: " + type);

                    orderByOperator(data, phone, type);
                }
            }).show();
        } else {
            new InputPhoneNumDialog2(context, data, 2131755218, defaultPhone, type, new PhoneInputListener() {
                @Override
                public void onPhoneInput(String phone) {
                    final DeviceInfo.CarrierType type = DeviceInfo.carrierTypeOf(phone);

                    final LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();
                    if (!user.isLoggedIn()) {
                        user.setAvatarUrl(phone);
                        user.setNickname("phone_" + phone);
                    }

                    user.setPhoneNum(phone);
                    user.setLoginType(1);
                    ModuleRegistry.getUserInfoMgr().setUserInfo(user);

                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                        @Override
                        public void call() {
                            this.observer.onDownloadFinished(1, true, "", "");
                        }
                    });

                    Logger.debug(TAG, "phoneNumInputted: " + type);

                    // On this path a cm number is ordered through DataLoader with that phone
                    // directly, without the VIP check in orderForChinaMobile; other carriers go
                    // through orderByOperator.
                    if (type.equals(DeviceInfo.CarrierType.cm)) {
                        DataLoader.getInstance().orderRingWithPhone(context, phone, data, ringList.getListId());
                    } else {
                        orderByOperator(data, phone, type);
                    }
                }
            }).show();
        }
    }

    /**
     * Shows the dialog for opening the carrier's cailing service. Its callback receives this
     * adapter, the flag, the ring, the carrier and the phone so it can carry on afterwards.
     */
    final void showOpenServiceDialog(RingData data, CarrierType type, String phone, boolean orderForSettingCailing) {
        RingtoneOpenDialog dialog = new RingtoneOpenDialog(context, 2131755218, type, new OpenServiceCallback(this, orderForSettingCailing, data, type, phone));
        dialog.show();
    }

    /**
     * Shows the VIP ordering dialog with the source tag "ringlist"; its callback receives this
     * adapter, the carrier, the ring and the phone.
     */
    final void showOrderDialog(RingData data, String phone, CarrierType type, boolean orderForSettingCailing) {
        VipOpenDialog dialog = new VipOpenDialog(context, type, data,
                "ringlist", false, orderForSettingCailing,
                new OrderDialogCallback(this, type, data, phone));
        dialog.show();
    }

    /**
     * Places a cm order for data through DataLoader, tagged with the current list id.
     */
    private void requestOrderRing(RingData data) {
        DataLoader.getInstance().orderRing(context, data, ringList.getListId());
    }

    /**
     * Does nothing when no dialog exists. Setting the field to null lets the next show build a new
     * dialog.
     */
    void dismissUserCheckDialog() {
        if (userCheckDialog != null) {
            userCheckDialog.dismiss();
            userCheckDialog = null;
        }
    }

    void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    @Override
    public void init() {
        // Ad spacing comes from online config, with 10 and 6 passed to IntParser as fallbacks.
        // getCount divides by feedAdGap - 1 and toDataPosition by feedAdGap, so the gap has to be
        // at least 2 while ads are enabled.
        feedAdGap = IntParser.parseInt(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_gap"), 10);
        feedAdStartPos = IntParser.parseInt(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_start_pos"), 6);

        ObserverHub.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);

        // The feed-ad subscription follows feedAdEnabled as it is at this moment. Call
        // enableFeedAd before init and keep it unchanged until destroy, so that detach matches
        // attach.
        if (feedAdEnabled) {
            ObserverHub.getInstance().attach(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
        }
    }

    @Override
    public void destroy() {
        // Detaches what init attached, relying on feedAdEnabled still having the value it had at
        // init.
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);

        if (feedAdEnabled) {
            ObserverHub.getInstance().detach(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
        }
    }

    /**
     * Reuses the existing dialog if there is one. The positive button dismisses through
     * dismissUserCheckDialog, which also clears the field.
     */
    void showUserCheckDialog() {
        if (userCheckDialog == null) {
            userCheckDialog = new ProgressDialog(context);
            userCheckDialog.setMessage("正在检查用户信息，请稍后...");
            userCheckDialog.setIndeterminate(false);
            userCheckDialog.setCancelable(true);
            userCheckDialog.setCanceledOnTouchOutside(false);
            userCheckDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissUserCheckDialog();
                }
            });
        }

        userCheckDialog.show();
    }

    @Override
    public void setList(RingList ringList) {
        // Only a different list instance resets state; passing the same instance does nothing. The
        // cast requires a RingListSource. The playing flag and the ad-refresh flag reset, but
        // selectedPosition, the ad cache and the collapsed positions carry over.
        if (this.ringList != ringList) {
            this.ringList = null;
            this.ringList = (RingListSource) ringList;
            isPlayingInList = false;
            adRefreshPending = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void enableFeedAd(boolean enable) {
        // Affects row layout on the next redraw, but the feed-ad subscription follows it only at
        // init.
        feedAdEnabled = enable;
    }

    /**
     * The message is set only when a new dialog is built; if one already exists, it is shown again
     * with its old message.
     */
    void showWaitDialog(String message) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this.context);
            waitDialog.setMessage(message);
            waitDialog.setIndeterminate(false);
            waitDialog.setCancelable(true);
            waitDialog.setCanceledOnTouchOutside(false);
        }

        waitDialog.show();
    }

    @Override
    public int getCount() {
        // Adds ad rows to the ring count once the list reaches feedAdStartPos. With 20 rings,
        // start 6 and gap 10, the count is 20 + (20-6)/9 + 1 = 22 rows, with ads at rows 5 and 15,
        // and toDataPosition(21) = 19, the last ring.
        if (ringList == null) {
            return 0;
        }

        if (feedAdEnabled) {
            if (ringList.size() >= feedAdStartPos) {
                return ringList.size() + ((ringList.size() - feedAdStartPos) / (feedAdGap - 1)) + 1;
            } else {
                return ringList.size();
            }
        } else {
            return ringList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes the ring list directly with the given position, and returns null for a null list
        // or a position outside 0 to size - 1.
        if (ringList == null || position < 0 || position >= ringList.size()) {
            return null;
        }

        return ringList.getRing(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int pos) {
        // Row pos is an ad (type 1) when pos + 1 reaches feedAdStartPos and its distance from it
        // is a multiple of feedAdGap; start 6 and gap 10 give rows 5, 15, 25.
        if (feedAdEnabled) {
            return (pos + 1 >= feedAdStartPos && (pos + 1 - feedAdStartPos) % feedAdGap == 0) ? 1 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, so that ad rows are recycled only among
        // ad views.
        return feedAdEnabled ? 2 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are tagged ring_tag or ad_tag under one key, so a recycled view of the wrong kind
        // is replaced by a fresh inflate; a recycled view with no tag is reused as it is.
        View itemView;
        if (ringList == null) {
            return null;
        }

        int type = getItemViewType(position);
        if (type == 0) {
            // ring item
            if (null == convertView) {
                itemView = inflater.inflate(2131493032, parent, false);
                itemView.setTag(2131296781, "ring_tag");
            } else if (convertView.getTag(2131296781) != null
                    && !convertView.getTag(2131296781).toString().equals("ring_tag")) {
                Logger.debug(TAG, "View type is ring , but tag is not ring tag");
                itemView = inflater.inflate(2131493032, parent, false);
                itemView.setTag(2131296781, "ring_tag");
            } else {
                itemView = convertView;
            }


            // Ring rows are bound by ring index, not by row position.
            int truePos = toDataPosition(position);

            // An index past the end of the list returns the view without binding it.
            if (truePos >= ringList.size()) {
                Logger.debug(TAG, "fuck, 越界了");
                return itemView;
            }

            bindRingView(itemView, truePos);
            ProgressBar progressBar = (ProgressBar) ViewHolder.findView(itemView, 2131297023);
            TextView num = (TextView) ViewHolder.findView(itemView, 2131297029);
            ImageButton resumeButton = (ImageButton) ViewHolder.findView(itemView, 2131297027);
            ImageButton pauseButton = (ImageButton) ViewHolder.findView(itemView, 2131297026);
            ImageButton retryButton = (ImageButton) ViewHolder.findView(itemView, 2131297024);
            resumeButton.setOnClickListener(togglePlayClickListener);
            pauseButton.setOnClickListener(pauseClickListener);
            retryButton.setOnClickListener(playRingClickListener);

            String curListId = "";
            // The player service is read again on each bind: its current list and index overwrite
            // selectedPosition, so the action listeners act on the player's current ring.
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (service != null) {
                curListId = service.getCurrentListId();
                selectedPosition = service.getCurrentIndex();
            }
            final boolean isPlaying = curListId.equals(ringList.getListId());

            // Only the row holding the player's current ring of this list shows the action buttons
            // and a status control; every other row shows its number.
            if (isPlaying && truePos == selectedPosition && isPlayingInList) {
                final RingData curRing = ringList.getRing(truePos);

                Button share = (Button) ViewHolder.findView(itemView, 2131297013);
                Button collect = (Button) ViewHolder.findView(itemView, 2131297014);
                Button setRing = (Button) ViewHolder.findView(itemView, 2131297015);
                Button cailing = (Button) ViewHolder.findView(itemView, 2131297016);
                Button album = (Button) ViewHolder.findView(itemView, 2131297017);

                share.setVisibility(View.GONE);
                album.setVisibility((curRing.fromType == 1) ? View.VISIBLE : View.GONE);
                collect.setVisibility(View.VISIBLE);
                setRing.setVisibility(View.VISIBLE);
                // The cailing button appears under the same rule as the badge, through
                // needsVipBadge.
                cailing.setVisibility(needsVipBadge(curRing) ? View.VISIBLE : View.GONE);

                share.setOnClickListener(shareClickListener);
                collect.setCompoundDrawablesWithIntrinsicBounds(2131231178, 0, 0, 0);
                collect.setText(2131689664);
                collect.setOnClickListener(collectClickListener);
                setRing.setOnClickListener(applyClickListener);
                cailing.setOnClickListener(cailingClickListener);
                album.setOnClickListener(albumClickListener);

                num.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.INVISIBLE);

                // No service counts as status 5, which shows the resume button. Each status shows
                // one control: 1 the progress bar, 2 pause, 3 to 5 resume, 6 retry; any other
                // status leaves all four hidden.
                final int status = service != null ? service.getStatus() : 5;
                switch (status) {
                    case 1:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pauseButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        resumeButton.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        retryButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            } else {
                Button share = (Button) ViewHolder.findView(itemView, 2131297013);
                Button collect = (Button) ViewHolder.findView(itemView, 2131297014);
                Button setRing = (Button) ViewHolder.findView(itemView, 2131297015);
                Button cailing = (Button) ViewHolder.findView(itemView, 2131297016);
                Button album = (Button) ViewHolder.findView(itemView, 2131297017);
                share.setVisibility(View.GONE);
                collect.setVisibility(View.GONE);
                setRing.setVisibility(View.GONE);
                cailing.setVisibility(View.GONE);
                album.setVisibility(View.GONE);

                // Row numbers are 1-based list positions, so ad rows are counted too.
                num.setText(Integer.toString(position + 1));
                num.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
            }

        } else if (type == 1) {
            // ad item
            Logger.debug(TAG, "getview, ad type");
            if (convertView == null) {
                itemView = inflater.inflate(getAdLayoutRes(), parent, false);
                itemView.setTag(2131296781, "ad_tag");
            } else if (convertView.getTag(2131296781) != null
                    && !convertView.getTag(2131296781).toString().equals("ad_tag")) {
                Logger.debug(TAG, "View type is ad , but tag is not ad tag");
                itemView = inflater.inflate(getAdLayoutRes(), parent, false);
                itemView.setTag(2131296781, "ad_tag");
            } else {
                itemView = convertView;
            }
            // Ad rows are bound by list position, which keys both the ad cache and the collapsed
            // set.
            bindFeedAdView(position, itemView);
            // Clearing the flag here ends the hold that play-status events put on ad content.
            adRefreshPending = false;
        } else {
            itemView = convertView;
        }

        return itemView;
    }
}
