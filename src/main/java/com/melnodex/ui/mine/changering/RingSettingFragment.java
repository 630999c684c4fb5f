/*
 * Builds a settings list with rows for the device's default incoming-call, message and alarm
 * sounds plus one carrier-dependent cailing row, and lets the user preview each sound or open its
 * setting screen. Default sounds are loaded on a pool thread in onCreateView. RingHandler then
 * attaches the adapter on its own thread and starts queryCurrentRing, whose cm, cu and ct branches
 * fetch the current cailing asynchronously and write it into row index 3. The shared fields
 * ringItems, ringState, selectedPosition and isPlaying are read by RingListAdapter.getView, so
 * most changes to them are followed by notifyDataSetChanged. Row taps go to the hosting activity
 * through RingChangeListener, which is set in onAttach. ObserverHub observers, attached in
 * onCreateView and detached in onDestroyView, feed playback and ring-change events back in.
 */
package com.melnodex.ui.mine.changering;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.ListObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.cailing.InputPhoneNumDialog;
import com.melnodex.ui.cailing.PhoneInputListener;
import com.melnodex.ui.cailing.RingtoneOpenDialog;
import com.melnodex.ui.utils.ProgressHelper;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.model.RingListResult;
import com.melnodex.util.cucc.ToneSetResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.cucc.RingConcise;
import com.melnodex.util.cucc.UserToneResult;
import com.melnodex.util.result.VipTaskResult;
import com.melnodex.util.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The host activity must implement RingChangeListener, because onAttach casts it and rethrows a
 * ClassCastException otherwise.
 */
public class RingSettingFragment extends Fragment {
    private final static String TAG="RingSettingFragment";

    private ListView listView;
    private RingListAdapter ringAdapter;
    private RingChangeListener listener;

    /**
     * Rows in display order: up to three system sounds, each added only when it loaded, then at
     * most one cailing row. Code that writes the cailing row uses index 3 and first checks size()
     * > 3.
     */
    private ArrayList<RingItem> ringItems;
    /**
     * Details of the current cailing, filled by the query callbacks and joined as artist-name for
     * the cailing row title.
     */
    private String ringArtist,ringName,ringId;
    /**
     * The row whose play button was last pressed; only this row shows the status-dependent play,
     * pause, stop or progress widget.
     */
    private int selectedPosition;
    /**
     * Set true by playStatusObserver when loading finishes and false on error; getView consults it
     * only for selectedPosition.
     */
    private boolean isPlaying;
    /**
     * False until loadRingItems has finished on the pool thread; the observers ignore events until
     * then, since ringItems may still be null.
     */
    private boolean isReady;

    private Timer queryTimer;

    /**
     * 查询运营商当前彩铃
     */
    private enum RingState {
        /**
         * uninit means no cailing query can be made yet, querying is set while a carrier request
         * runs, success once the row holds ring data, and fail after onQueryFailed or a failed
         * open; the play and row-click handlers branch on these.
         */
        uninit, querying, success, fail
    }

    private RingState ringState;

    /**
     * 设置彩铃类型
     */
    public enum RingType {
        /**
         * Kind of a row: play handling treats the three system kinds alike and gates cailing on
         * ringState.
         */
        ringtone, notification, alarm, cailing
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to that
     * thread's looper and runs messages posted from the pool thread and the observers there.
     */
    private RingHandler ringHandler;

    private class RingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message what values: 5 follows loadRingItems and attaches the adapter and starts the
            // cailing query, 10 carries a request type from ringChangeObserver, and 4 only redraws
            // the list.
            switch (msg.what) {
                case 4:
                    ringAdapter.notifyDataSetChanged();
                    break;
                case 10:
                    // msg.obj is the Integer boxed by obtainMessage in ringChangeObserver, so the
                    // cast unboxes it.
                    int reqType = (int) msg.obj;
                    // Types 1, 2 and 4 reload the row at index 0, 1 or 2 from the system defaults;
                    // 16 re-queries the cailing; any other value only redraws.
                    if (reqType == 1 || reqType == 2 || reqType == 4) {
                        refreshRingItem(reqType);
                    } else if (reqType == 16) {
                        queryCurrentRing();
                    }
                    ringAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    // The adapter is set only here, after ringItems exists, so the ListView does
                    // not ask getCount for a list that is still null.
                    listView.setAdapter(ringAdapter);
                    queryCurrentRing();
                    break;
            }
        }
    }

    /**
     * 铃声项数据
     */
    private class RingItem {
        public String title; // 设置项标题
        /**
         * In milliseconds: getView hides the duration label when it is 0 and shows whole seconds
         * otherwise.
         */
        public int duration; // 铃声时长
        /**
         * Handed to the player on play; null for a cailing row until a query succeeds.
         */
        public RingData data;
        public RingType type;

        public RingItem(String title, int duration, RingData data, RingType type) {
            this.title = title;
            this.duration = duration;
            this.data = data;
            this.type = type;
        }
    }

    /**
     * 适配器
     */
    private class RingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ringItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ringItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every listener and visibility below is set again on each bind
            // rather than only when the view is inflated.
            View rowView = convertView;
            // 1. 缓存
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.system_ringtone_list_item, parent, false);
            }

            // 2. 设置项标题
            TextView title = rowView.findViewById(R.id.tv_setting_title);

            // 3. 设置项点击区域
            TextView settingView = rowView.findViewById(R.id.tv_setting_user);
            // The listener captures this position, so a recycled view gets a fresh listener on
            // each bind.
            settingView.setOnClickListener(new ItemClickListener(position));

            // 4. 其他视图
            switch (position) {
                // The header label is chosen by position 0 to 3, while the per-row sound name
                // comes from RingItem.title further down.
                case 0:
                    title.setText("来电铃声");
                    break;
                case 1:
                    title.setText("短信铃声");
                    break;
                case 2:
                    title.setText("闹钟铃声");
                    break;
                case 3:
                    title.setText("彩铃");
                    break;
            }

            // 5. 音频播放控件
            ImageView imgBtnPlay = rowView.findViewById(R.id.imgbtn_play);
            imgBtnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Recorded before the checks, so even a rejected tap moves the status
                            // widget to this row.
                            selectedPosition = position;
                            RingData ringData;

                            switch (ringItems.get(position).type) {
                                case ringtone:
                                case notification:
                                case alarm:
                                    ringData = ringItems.get(position).data;
                                    // A missing RingData returns silently, while an entry without
                                    // a local file path shows a toast instead.
                                    if (ringData == null) {
                                        return;
                                    } else if (TextUtils.isEmpty(ringData.localPath)) {
                                        ToastUtil.show(R.string.system_no_find_file);
                                        return;
                                    }

                                    break;
                                case cailing:
                                    // Each non-success state shows its own toast and stops;
                                    // success still needs the RingData written by a query
                                    // callback.
                                    switch (ringState) {
                                        case uninit:
                                            ToastUtil.show("请先设置一首彩铃吧");
                                            return;
                                        case fail:
                                            ToastUtil.show("未查询到您的当前彩铃");
                                            return;
                                        case querying:
                                            ToastUtil.show("正在查询彩铃状态，请稍候...");
                                            return;
                                        default:
                                            if (ringItems.get(position).data == null) {
                                                Logger.error(TAG, "cailing data error");
                                                return;
                                            }
                                            break;
                                    }
                                    break;
                            }

                            // The shared player is reached through PlayerHolder; when it is absent
                            // the tap only logs an error.
                            PlayerService service = PlayerHolder.getInstance().getPlayerService();
                            if (service != null) {
                                // The redraw lets getView show the widget that matches the new
                                // player status on selectedPosition.
                                service.setSongFromRing(ringItems.get(position).data);
                                ringAdapter.notifyDataSetChanged();
                            } else {
                                Logger.error(TAG, "PlayerService is unavailable!");
                            }
                        }
                    }
            );
            ImageView imgBtnPause = rowView.findViewById(R.id.imgbtn_pause);
            imgBtnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerService service = PlayerHolder.getInstance().getPlayerService();
                    if (service != null) {
                        // Pauses whatever the service currently holds; it does not check which row
                        // is selected.
                        service.pausePlayback();
                    }
                }
            });
            ImageView imgBtnStop = rowView.findViewById(R.id.imgbtn_stop);
            imgBtnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerService service = PlayerHolder.getInstance().getPlayerService();
                    if (service != null) {
                        service.setSongFromRing(ringItems.get(position).data);
                        ringAdapter.notifyDataSetChanged();
                    } else {
                        Logger.error(TAG, "PlayerService is unavailable!");
                    }
                }
            });
            ProgressBar progressBar = rowView.findViewById(R.id.progressbar);
            // Every widget starts hidden because the view may be recycled from another row;
            // exactly one is then made visible, or none for a status not listed below.
            progressBar.setVisibility(View.INVISIBLE);
            imgBtnPlay.setVisibility(View.INVISIBLE);
            imgBtnPause.setVisibility(View.INVISIBLE);
            imgBtnStop.setVisibility(View.INVISIBLE);
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            // Example: with row 2 selected, isPlaying true and status 2, only the pause button
            // shows on row 2 while rows 0, 1 and 3 show play.
            if (position == selectedPosition && service != null) {
                if (isPlaying) {
                    // Status 1 shows the progress bar, 2 the pause button, 3 to 5 the play button
                    // and 6 the stop button; other values leave all four hidden.
                    switch (service.getStatus()) {
                        case 1:
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imgBtnPause.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            imgBtnPlay.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            imgBtnStop.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Selected but not playing, for example after onPageError, falls back to the
                    // play button.
                    imgBtnPlay.setVisibility(View.VISIBLE);
                }
            } else {
                imgBtnPlay.setVisibility(View.VISIBLE);
            }

            // 6. 铃声名称
            TextView tvRingName = rowView.findViewById(2131297022);
            tvRingName.setText(ringItems.get(position).title);

            // 7. 时长
            TextView tvDuration = rowView.findViewById(R.id.tv_setting_ringtime);
            // Cailing rows start at 0, so their label stays hidden until a query callback writes
            // 48000.
            if (ringItems.get(position).duration == 0) { // 无时长
                tvDuration.setVisibility(View.GONE);
            } else {
                tvDuration.setVisibility(View.VISIBLE);
                // Integer division drops the remainder: 48000 gives 48 seconds, 1500 gives 1, and
                // anything under 1000 gives 0, which is shown as 1 so the label never reads zero.
                int second = ringItems.get(position).duration / 1000;
                String duration = "时长:" + ((second == 0) ? 1 : second) + "秒";
                tvDuration.setText(duration);
            }
            return rowView;
        }
    }

    /**
     * 设置项点击回调监听
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) { // 视图点击事件
            // Positions 0 to 2 go straight to the host; any other position runs the cailing flow,
            // which first needs a logged-in user with a phone number.
            if (position == 0 || position == 1 || position == 2) {
                listener.onRingOptionSelected(position);
            } else { // 启动彩铃设置
                CarrierType carrierType = DeviceInfo.getCarrierType();

                // Without login or a phone number, the bind dialog collects one and routes by that
                // number's carrier rather than the device's.
                if (!ModuleRegistry.getUserInfoMgr().isLoggedIn() || StringUtils.isEmpty(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum())) {
                    showBindDialog("", carrierType);
                    return;
                }

                switch (carrierType) {
                    case cm:
                        // A cm user already marked checked opens option 3 at once; otherwise
                        // checkUserVip runs first and opens it on a successful reply.
                        if (DataLoader.getInstance().isUserChecked()) {
                            listener.onRingOptionSelected(3);
                        } else {
                            checkUserVip();
                        }
                        break;
                    case cu:
                        // For cu and ct, uninit or fail tries to open the service with the stored
                        // phone, or asks for one when it is empty; success opens option 3, and
                        // querying does nothing.
                        switch (ringState) {
                            case uninit:
                            case fail:
                                String unicomPhone = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
                                if (!TextUtils.isEmpty(unicomPhone)) {
                                    openUnicomService(unicomPhone);
                                } else {
                                    new InputPhoneNumDialog(getActivity(), "", new PhoneInputListener() {
                                        @Override
                                        public void onPhoneInput(String phone) {
                                            openUnicomService(phone);
                                        }
                                    }).show();
                                }
                                break;
                            case success:
                                listener.onRingOptionSelected(3);
                                break;
                        }
                        break;
                    case ct:
                        switch (ringState) {
                            case uninit:
                            case fail:
                                String ctccPhone = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
                                if (!TextUtils.isEmpty(ctccPhone)) {
                                    openCailingService(ctccPhone);
                                } else {
                                    new InputPhoneNumDialog(getActivity(), "", new PhoneInputListener() {
                                        @Override
                                        public void onPhoneInput(String phone) {
                                            openCailingService(phone);
                                        }
                                    }).show();
                                }
                                break;
                            case success:
                                listener.onRingOptionSelected(3);
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * 彩铃开通服务
     */
    private void openCailingService(final String phone) {
        // Used by the ct branch: shows a progress dialog and calls checkCrbtOpen for the phone; on
        // success it marks success and re-queries the current cailing.
        ProgressHelper.show(getActivity());
        ChinaTelecomUtils.getInstance().checkCrbtOpen(phone, new ResultDispatcher() {
            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                // Both outcomes dismiss the progress dialog before ringState changes.
                ProgressHelper.dismiss();
                // 开通成功
                ringState = RingState.success;
                queryCurrentRing();
            }

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                ProgressHelper.dismiss();
                ringState = RingState.fail;

                // When getOpenState(phone) is wait_open only a waiting toast is shown; any other
                // state offers RingtoneOpenDialog for ct.
                if (ChinaTelecomUtils.getInstance().getOpenState(phone)
                        .equals(ChinaTelecomUtils.OpenState.wait_open)) {
                    ToastUtil.show("正在为您开通业务，请耐心等待一会儿.");
                } else {
                    new RingtoneOpenDialog(getActivity(), R.style.dialogStyle, CarrierType.ct,
                            new RingtoneOpenDialog.OpenStatusListener() {
                                @Override
                                public void onStatusChanged(RingtoneOpenDialog.OpenStatusListener.OpenStatus status) {
                                    // Only the open status counts; any other status leaves
                                    // ringState at fail.
                                    if (status == RingtoneOpenDialog.OpenStatusListener.OpenStatus.open) {
                                        ringState = RingState.success;
                                        queryCurrentRing();
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 开通联通彩铃业务
     *
     * @param phone unused
     */
    private void openUnicomService(final String phone) {
        // On success marks success and re-queries; on failure marks fail and offers
        // RingtoneOpenDialog for cu, which re-queries only when it reports open.
        ProgressHelper.show(getActivity());
        ChinaUnicomUtils.getInstance().openAccount("", new ResultDispatcher() {
            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                ProgressHelper.dismiss();

                ringState = RingState.success;
                queryCurrentRing();
            }

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);

                ProgressHelper.dismiss();
                ringState = RingState.fail;
                new RingtoneOpenDialog(getActivity(), R.style.dialogStyle, CarrierType.cu,
                        new RingtoneOpenDialog.OpenStatusListener() {
                            @Override
                            public void onStatusChanged(RingtoneOpenDialog.OpenStatusListener.OpenStatus status) {
                                if (status == RingtoneOpenDialog.OpenStatusListener.OpenStatus.open) {
                                    ringState = RingState.success;
                                    queryCurrentRing();
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 铃声项数据
     */
    private RingData ringDataFromRingtone(RingtoneUtils.DefaultRingtones ringtones) {
        // Copies path and title of the default incoming-call sound and converts its duration from
        // milliseconds to whole seconds, so 29500 becomes 29; the caller must have checked
        // ringtones.ringtone for null.
        RingData ringData = new RingData();
        ringData.localPath = ringtones.ringtone.path;
        ringData.name = ringtones.ringtone.title;
        ringData.duration = ringtones.ringtone.duration / 1000;
        return ringData;
    }

    /**
     * Same copy and conversion for the notification sound, which backs the message row.
     */
    private RingData ringDataFromNotification(RingtoneUtils.DefaultRingtones ringtones) {
        RingData ringData = new RingData();
        ringData.localPath = ringtones.notification.path;
        ringData.name = ringtones.notification.title;
        ringData.duration = ringtones.notification.duration / 1000;
        return ringData;
    }

    /**
     * Same copy and conversion for the alarm sound.
     */
    private RingData ringDataFromAlarm(RingtoneUtils.DefaultRingtones ringtones) {
        RingData ringData = new RingData();
        ringData.localPath = ringtones.alarm.path;
        ringData.name = ringtones.alarm.title;
        ringData.duration = ringtones.alarm.duration / 1000;
        return ringData;
    }

    /**
     * 检查用户会员信息
     */
    private void checkUserVip() {
        // Queries membership for the stored phone, records the results on the user info and tells
        // OBSERVER_VIP observers; a successful reply then opens option 3 and loads the cailing
        // row.
        ProgressHelper.show(getActivity());
        final LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        DataLoader.getInstance().queryVipState(new ResultDispatcher() {
            @Override
            public void onSuccess(BaseResult result) {
                ProgressHelper.dismiss();
                // A result of any other type only dismisses the dialog: nothing is saved and
                // option 3 does not open.
                if (result instanceof VipTaskResult) {
                    VipTaskResult vipInfo = (VipTaskResult) result;
                    // vipResult decides both bindId and the value sent to observers: 1 when it
                    // succeeded, 0 otherwise.
                    if (vipInfo.vipResult.isSuccess()) {
                        userInfo.setBindId(1);
                        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(1);
                                    }
                                });
                    } else {
                        userInfo.setBindId(0);
                        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(0);
                                    }
                                });
                    }
                    // cailingResult sets cailingType independently of the membership result.
                    if (vipInfo.cailingResult.isSuccess()) {
                        userInfo.setCailingType(1);
                    } else {
                        userInfo.setCailingType(0);
                    }
                    // stateChecked is set to 1 whatever the two results were, just before the
                    // object is saved through the user manager.
                    userInfo.setStateChecked(1);
                    ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                    //跳动彩铃界面
                    listener.onRingOptionSelected(3);
                    // updateFromCurrentRing reads DataLoader's default cailing; when that is null
                    // the row and ringState are left as they were.
                    updateFromCurrentRing();
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                // Failure only clears bindId; cailingType and stateChecked are not touched and
                // option 3 is not opened.
                ToastUtil.show("检查用户信息失败");
                ProgressHelper.dismiss();
                userInfo.setBindId(0);
                ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                        new ObserverHub.ObserverCallback<ErrorObserver>() {
                            @Override
                            public void call() {
                                observer.onError(0);
                            }
                        });
            }
        }, userInfo.getPhoneNum(), false);
    }

    /**
     * 加载系统默认铃声文件信息
     */
    private void loadRingItems() {
        // Runs on the pool thread from onCreateView and replaces ringItems with a fresh list; the
        // adapter is attached only after it returns.
        ringItems = new ArrayList<>();

        RingtoneUtils.DefaultRingtones defaultRingtones = new RingtoneUtils(getActivity()).loadDefaultRingtones();

        // Each system sound is added only if it loaded, so the list can hold fewer than three
        // system rows and the cailing row then sits below index 3.
        if (defaultRingtones.ringtone != null) {
            ringItems.add(new RingItem(
                    defaultRingtones.ringtone.title,
                    defaultRingtones.ringtone.duration,
                    ringDataFromRingtone(defaultRingtones),
                    RingType.ringtone));
        }

        if (defaultRingtones.notification != null) {
            ringItems.add(new RingItem(
                    defaultRingtones.notification.title,
                    defaultRingtones.notification.duration,
                    ringDataFromNotification(defaultRingtones),
                    RingType.notification));
        }

        if (defaultRingtones.alarm != null) {
            ringItems.add(new RingItem(
                    defaultRingtones.alarm.title,
                    defaultRingtones.alarm.duration,
                    ringDataFromAlarm(defaultRingtones),
                    RingType.alarm));
        }

        // At most one cailing row is added, only when the device's carrier is cm, ct or cu and
        // that carrier's flag is enabled; ringState is set together with it.
        CarrierType carrierType = DeviceInfo.getCarrierType();
        switch (carrierType) {
            case cm:
                if (DeviceInfo.isCmccEnabled()) {
                    // cm needs login, a checked user and a default cailing with a non-empty name
                    // to show the refreshing title; any missing piece gives the uninit title and
                    // state.
                    if (!ModuleRegistry.getUserInfoMgr().isLoggedIn() || !DataLoader.getInstance().isUserChecked()
                            || StringUtils.isEmpty(DataLoader.getInstance().getDefaultCailing().name)) {
                        ringState = RingState.uninit;
                        ringItems.add(new RingItem(
                                RingDDApp.getInstance().getString(R.string.setting_cailing_uninit),
                                0,
                                null,
                                RingType.cailing));
                    } else {
                        ringState = RingState.querying;
                        ringItems.add(new RingItem(
                                RingDDApp.getInstance().getString(R.string.setting_cailing_refreshing),
                                0,
                                null,
                                RingType.cailing));
                    }
                }
                break;
            case ct:
                if (DeviceInfo.isCtccEnabled()) {
                    // ct and cu only need a stored phone number to start in querying.
                    if (StringUtils.isEmpty(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum())) {
                        ringState = RingState.uninit;
                        ringItems.add(new RingItem(
                                RingDDApp.getInstance().getString(R.string.setting_cailing_uninit),
                                0,
                                null,
                                RingType.cailing));
                    } else {
                        ringState = RingState.querying;
                        ringItems.add(new RingItem(
                                RingDDApp.getInstance().getString(R.string.setting_cailing_refreshing),
                                0,
                                null,
                                RingType.cailing));
                    }
                }
                break;
            case cu:
                if (DeviceInfo.isCuccEnabled()) {
                    if (StringUtils.isEmpty(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum())) {
                        ringState = RingState.uninit;
                        ringItems.add(new RingItem(
                                RingDDApp.getInstance().getString(R.string.setting_cailing_uninit),
                                0,
                                null,
                                RingType.cailing));
                    } else {
                        ringState = RingState.querying;
                        ringItems.add(new RingItem(
                                RingDDApp.getInstance().getString(R.string.setting_cailing_refreshing),
                                0,
                                null,
                                RingType.cailing));
                    }
                }
                break;
        }
    }

    /**
     * 查询当前彩铃状态
     *
     */
    private void queryCurrentRing() {
        // Sets querying and redraws first, so a play tap on the cailing row shows the waiting
        // toast while the request runs.
        ringState = RingState.querying;
        ringAdapter.notifyDataSetChanged();

        CarrierType carrierType = DeviceInfo.getCarrierType();
        switch (carrierType) {
            case cm:
                if (DeviceInfo.isCmccEnabled()) {
                    // cm skips the request and sets uninit when the user is not logged in, cailing
                    // is not on or the user is unchecked; otherwise cailingQueryCallback handles
                    // the reply.
                    if (!ModuleRegistry.getUserInfoMgr().isLoggedIn() || !ModuleRegistry.getUserInfoMgr().getUserInfo().isCailingOn()
                            || !DataLoader.getInstance().isUserChecked()) {
                        ringState = RingState.uninit;
                    } else
                        DataLoader.getInstance().queryDefaultCailing(cailingQueryCallback);
                }
                break;
            case cu:
                if (DeviceInfo.isCuccEnabled()) {
                    // cu and ct send their request without further checks; replies go to
                    // cuQueryCallback and cailingStatusCallback.
                    ChinaUnicomUtils.getInstance().queryToneSettings(cuQueryCallback);
                }
                break;
            case ct:
                if (DeviceInfo.isCtccEnabled()) {
                    LoginInfo userinfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                    ChinaTelecomUtils.getInstance().queryDefaultRing(userinfo.getPhoneNum(), cailingStatusCallback);
                }
                break;
        }
    }

    /**
     * 刷新列表项
     */
    private void refreshRingItem(int ringType) {
        // Reloads the defaults and overwrites only the row for the given type: 1 updates index 0,
        // 2 index 1 and 4 index 2. Other values change nothing but still redraw, and the matching
        // default sound must be non-null here.
        RingtoneUtils.DefaultRingtones defaultRingtones = new RingtoneUtils(getActivity()).loadDefaultRingtones();

        switch (ringType) {
            case 1:
                ringItems.get(0).duration = defaultRingtones.ringtone.duration;
                ringItems.get(0).title = defaultRingtones.ringtone.title;
                ringItems.get(0).data = ringDataFromRingtone(defaultRingtones);
                break;
            case 2:
                ringItems.get(1).duration = defaultRingtones.notification.duration;
                ringItems.get(1).title = defaultRingtones.notification.title;
                ringItems.get(1).data = ringDataFromNotification(defaultRingtones);
                break;
            case 4:
                ringItems.get(2).duration = defaultRingtones.alarm.duration;
                ringItems.get(2).title = defaultRingtones.alarm.title;
                ringItems.get(2).data = ringDataFromAlarm(defaultRingtones);
                break;
        }
        ringAdapter.notifyDataSetChanged();
    }

    /**
     * 查询回调
     */
    private ResultDispatcher cuQueryCallback = new ResultDispatcher() {
        // Two-step cu lookup: find the id of the setting whose toneType is "0", then look that id
        // up in the user's tones to get singer and name.
        @Override
        public void onSuccess(BaseResult result) {
            super.onSuccess(result);
            if (result != null && result instanceof ToneSetResult) {
                ToneSetResult toneSetResult = (ToneSetResult) result;
                if (toneSetResult.toneSettings != null) {
                    // Only the first setting with toneType "0" is used, since the loop breaks
                    // there.
                    for (int i = 0; i < toneSetResult.toneSettings.length; i++) {
                        if (toneSetResult.toneSettings[i].toneType.equals("0")) {
                            ringId = toneSetResult.toneSettings[i].toneId;
                            Logger.debug(TAG, "default cucc cailing id:" + ringId);
                            break;
                        }
                    }
                }

                // An empty id ends the lookup as a failure without sending the second request.
                if (StringUtils.isEmpty(ringId)) {
                    onQueryFailed();
                } else {
                    ChinaUnicomUtils.getInstance().queryUserTones(new ResultDispatcher() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            super.onSuccess(result);

                            if (result instanceof UserToneResult) {
                                UserToneResult userToneResult = (UserToneResult) (result);
                                RingConcise[] userToneInfo = userToneResult.userTones;
                                // A null or empty tone list counts as failure.
                                if (userToneInfo == null || userToneInfo.length == 0) {
                                    Logger.debug(TAG, "userToneInfo == null");
                                    onQueryFailed();
                                } else {
                                    for (int i = 0; i < userToneInfo.length; i++) {
                                        // On a match the cailing row becomes artist-name, with
                                        // 48000 ms as row duration and 48 s in RingData, which
                                        // getView shows as 48 seconds.
                                        if (ringId.equals(userToneInfo[i].ringId)) {
                                            ringArtist = userToneInfo[i].ringSinger;
                                            ringName = userToneInfo[i].ringName;
                                            ringState = RingState.success;

                                            RingData ringData = new RingData();
                                            ringData.cuccId = ringId;
                                            ringData.name = ringArtist + "-" + ringName;
                                            ringData.duration = 48;

                                            // The size check skips the row update when fewer rows
                                            // were loaded and index 3 holds no cailing row.
                                            if (ringItems.size() > 3) {
                                                ringItems.get(3).duration = 48000;
                                                ringItems.get(3).title = ringArtist + "-" + ringName;
                                                ringItems.get(3).data = ringData;
                                            }

                                            ringAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    // No match leaves ringState unchanged, so any state other than
                                    // success routes to onQueryFailed.
                                    if (ringState != RingState.success) {
                                        onQueryFailed();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            super.onFailure(result);
                            onQueryFailed();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(BaseResult result) {
            super.onFailure(result);
            onQueryFailed();
        }
    };

    /**
     * cm reply: the result itself is not read; updateFromCurrentRing pulls the default cailing
     * from DataLoader instead.
     */
    private ResultDispatcher cailingQueryCallback = new ResultDispatcher() {
        @Override
        public void onSuccess(BaseResult result) {
            super.onSuccess(result);
            updateFromCurrentRing();
        }

        @Override
        public void onFailure(BaseResult result) {
            super.onFailure(result);
            Logger.error(TAG, "查询默认彩铃失败，code:" + result.getCode() + " msg:" + result.getMessage());
            onQueryFailed();
        }
    };

    /**
     * ct reply: takes the first entry's ringId, then a second queryRingList call for the same
     * phone supplies that ring's name and author.
     */
    private ResultDispatcher cailingStatusCallback = new ResultDispatcher() {
        @Override
        public void onSuccess(final BaseResult result) {
            super.onSuccess(result);

            // A null or other-type result returns without touching ringState or the row.
            if (result == null || !(result instanceof RingListResult))
                return;

            final RingListResult cailingListResult = (RingListResult) result;
            final List<com.melnodex.util.model.RingItem> dataList = cailingListResult.ringList;
            // A null code or an empty list is treated as failure.
            if (cailingListResult.getCode() == null || dataList == null || dataList.size() <= 0) {
                Logger.error(TAG, "查询默认彩铃失败，code:" + result.getCode() + " msg:" + result.getMessage());
                onQueryFailed();
                return;
            }

            ringId = dataList.get(0).ringId;

            LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
            ChinaTelecomUtils.getInstance().queryRingList(userInfo.getPhoneNum(), new ResultDispatcher() {
                @Override
                public void onSuccess(BaseResult result) {
                    super.onSuccess(result);

                    if (result instanceof RingListResult) {
                        RingListResult cailingListResult = (RingListResult) result;
                        List<com.melnodex.util.model.RingItem> dataList = cailingListResult.ringList;
                        boolean matchId = false;
                        // The saved ringId is compared with each bean's ringId; the first match
                        // supplies ringName and author.
                        for (com.melnodex.util.model.RingItem bean : dataList) {
                            if (ringId.equals(bean.ringId)) {
                                ringName = bean.ringName;
                                ringArtist = bean.author;
                                matchId = true;
                                break;
                            }
                        }

                        // Same row update as the cu path, but the id goes to ctccId with ctccState
                        // 0.
                        if (matchId) {
                            ringState = RingState.success;
                            RingData ringData = new RingData();
                            ringData.ctccId = ringId;
                            ringData.ctccState = 0;
                            ringData.name = ringArtist + "-" + ringName;
                            ringData.duration = 48;

                            if (ringItems.size() > 3) {
                                ringItems.get(3).duration = 48000;
                                ringItems.get(3).title = ringArtist + "-" + ringName;
                                ringItems.get(3).data = ringData;
                            }

                            ringAdapter.notifyDataSetChanged();
                        } else {
                            onQueryFailed();
                        }
                    }
                }

                @Override
                public void onFailure(BaseResult result) {
                    super.onFailure(result);
                    Logger.error(TAG, "查询默认彩铃失败，code:" + result.getCode() + " msg:" + result.getMessage());
                    onQueryFailed();
                }
            });
        }

        @Override
        public void onFailure(BaseResult result) {
            super.onFailure(result);
            Logger.error(TAG, "查询默认彩铃失败，code:" + result.getCode() + " msg:" + result.getMessage());
            onQueryFailed();
        }
    };

    /**
     * 更新项当前彩铃状态
     */
    private void updateFromCurrentRing() {
        // Fills the cailing row from DataLoader's default cailing and marks success; it returns
        // early, leaving ringState as it was, when no default exists.
        RingData ringData;

        RingData defaultCailing = DataLoader.getInstance().getDefaultCailing();
        if (defaultCailing == null) return;
        ringId = defaultCailing.cmccId;
        ringArtist = defaultCailing.artist;
        ringName = defaultCailing.name;

        ringState = RingState.success;
        ringData = new RingData();
        ringData.cmccId = ringId;
        ringData.cmccState = 0;
        // rid is the decimal string of the id's String.hashCode, so an id "abc" gives "96354".
        ringData.rid = ringData.cmccId.hashCode() + "";
        ringData.name = ringArtist + "-" + ringName;
        ringData.duration = 48;

        if (ringItems.size() > 3) {
            ringItems.get(3).duration = 48000;
            ringItems.get(3).title = ringArtist + "-" + ringName;
            ringItems.get(3).data = ringData;
        }
        ringAdapter.notifyDataSetChanged();
    }

    /**
     * Shared failure path: marks fail, swaps the cailing row title for the default-failure string
     * when that row exists and shows a toast; the row's data and duration keep their earlier
     * values.
     */
    private void onQueryFailed() {
        ringState = RingState.fail;
        if (ringItems.size() > 3) {
            ringItems.get(3).title = RingDDApp.getInstance().getString(R.string.setting_cailing_uninit_for_default);
        }
        ringAdapter.notifyDataSetChanged();
        ToastUtil.show("当前彩铃查询失败，请稍后再试");
    }

    /**
     * 声音需求改变观察者
     *
     */
    private RingDataObserver ringChangeObserver = new RingDataObserver() {
        @Override
        public void onRingDataLoaded(int reqType, RingData ringData) {
            // Events before loadRingItems finishes are dropped; accepted ones are posted as
            // message 10 with reqType boxed in obj, so the list is changed on the handler's
            // thread.
            if (isReady) {
                ringHandler.sendMessage(ringHandler.obtainMessage(10, reqType));
            }
        }
    };

    /**
     * Tracks playback of the previewed sound: onPageLoaded sets isPlaying, onPageError clears it
     * and onPageRangeLoaded only redraws, each ignored until isReady.
     */
    private ListObserver playStatusObserver = new ListObserver() {

        @Override
        public void onPageLoaded(String url, int duration) {
            if (isReady) {
                isPlaying = true;
                ringAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageRangeLoaded(String url, int progress, int duration) {
            if (isReady) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageError(String url, int errType) {
            if (isReady) {
                isPlaying = false;
                ringAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shown only while the activity exists and is not finishing; the entered phone is saved on the
     * user info before the flow is routed.
     */
    private void showBindDialog(String defaultPhone, CarrierType carrierType) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            new InputPhoneNumDialog(getActivity(), defaultPhone, new PhoneInputListener() {
                @Override
                public void onPhoneInput(String phone) {
                    // ringState becomes success as soon as a number is entered, before any query
                    // runs.
                    ringState = RingState.success;
                    LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                    // For a user not logged in, the phone also fills the avatar URL and a nickname
                    // of phone_ followed by the number.
                    if (!userInfo.isLoggedIn()) {
                        userInfo.setAvatarUrl(phone);
                        userInfo.setNickname("phone_" + phone);
                    }
                    userInfo.setPhoneNum(phone);
                    userInfo.setLoginType(1);
                    ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);

                    // USER_CENTER observers are called with onDownloadFinished(1, true, "", "")
                    // after the user info is saved.
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                        @Override
                        public void call() {
                            observer.onDownloadFinished(1, true, "", "");
                        }
                    });

                    // Routing uses the carrier of the entered number: cm runs checkUserVip, cu and
                    // ct open option 3 directly, and any other carrier does nothing more.
                    CarrierType phoneCarrierType =
                            DeviceInfo.carrierTypeOf(userInfo.getPhoneNum());
                    if (phoneCarrierType == CarrierType.cm) {
                        checkUserVip();
                    } else if (phoneCarrierType == CarrierType.cu
                            || phoneCarrierType == CarrierType.ct) {
                            listener.onRingOptionSelected(3);
                    }
                }
            }).show();
        }
    }

    /**
     * Stores the activity as listener; an activity that does not implement the interface fails at
     * attach time with a ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (RingChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implents ChangRingListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it exists before any view is built or any message can
        // be sent.
        ringHandler = new RingHandler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Reset on each view creation so the observers ignore events until the new list is loaded.
        isReady = false;
        View rootView = inflater.inflate(R.layout.fragment_system_ring_tone_list, container, false);
        listView = rootView.findViewById(R.id.lv_set_ring_tone);
        ringAdapter = new RingListAdapter();

        // loadRingItems reads the system sounds off the main thread, and message 5 then attaches
        // the adapter on the handler's thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Loading is skipped when the fragment is already detached; isReady then stays
                // false and no message is sent.
                if (getActivity() == null)
                    return;
                loadRingItems();
                isReady = true;
                ringHandler.sendEmptyMessage(5);
            }
        });

        // Attached here and detached in onDestroyView, so each view lifetime registers both
        // observers once.
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        super.onDestroyView();
        // Pending messages are dropped first, so none reach the adapter of a destroyed view.
        if (ringHandler != null)
            ringHandler.removeCallbacksAndMessages(null);
        if (queryTimer != null)
            queryTimer.cancel();
        PlayerService service = PlayerHolder.getInstance().getPlayerService();
        if (service != null) {
            // Preview playback stops with the view, but only when the service reports that it is
            // playing.
            if (service.isPlaying()) service.stopPlayback();
        }
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
    }

    /**
     * Implemented by the host activity: position 0 to 2 for a system row, or 3 when the cailing
     * flow finishes, is passed to onRingOptionSelected.
     */
    public interface RingChangeListener {
        void onRingOptionSelected(int position);
    }
}
