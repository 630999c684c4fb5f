/*
 * Shows a list of ring entries for one carrier, one row per RingData, with title, artist, that
 * carrier's validity date and a marker on the entry whose id matches the stored default id.
 * setList must run before rows are drawn, because it picks the carrier from the list id and that
 * carrier decides which id and date fields are read and which carrier utility is called.
 * Play-status events arriving through ObserverHub set selectedPosition and isPlaying. The matching
 * row then expands to show player controls and set-default and delete buttons, whose listeners
 * call PlayerService or a carrier utility. Result callbacks close the shared progress dialog,
 * write preferences and notify other observers; init attaches the status listener and destroy
 * detaches it.
 */
package com.melnodex.ui.cailing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.list.RingListSource;
import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.ListObserver;
import com.melnodex.callbacks.RingDataObserver;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.DDListAdapter;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.widget.ToastUtil;

public class CailingListAdapter extends DDListAdapter {

    private LayoutInflater inflater;
    private RingListSource ringList;
    private Context context;
    /**
     * Index of the row that play-status events or the buttons act on; -1 means none. Every button
     * listener reads the ring at this index, and a successful delete resets it to -1.
     */
    private int selectedPosition = -1;
    /**
     * Together with selectedPosition, this decides which single row getView expands: only the row
     * at selectedPosition, and only while this is true.
     */
    boolean isPlaying = false;
    /**
     * Assigned only in setList from the list id. It selects the cm, ct or cu fields of RingData
     * and the carrier utility used for delete and set-default.
     */
    private DeviceInfo.CarrierType operator;
    /**
     * The id sent in the latest set-default request. It is copied into defaultId only when that
     * request succeeds, so a failed request leaves the shown default unchanged.
     */
    private String pendingDefaultId = "";
    /**
     * Overwritten from the DEFAULT_CAILING_ID preference every time a row is bound, so the
     * preference, not this field, is what decides the marker.
     */
    private String defaultId = "";
    /**
     * Passed unchanged, together with orderChannel, to the cu setTone call.
     */
    private boolean useDefault;
    private String orderChannel;

    /**
     * The context is kept for building dialogs and starting the give activity, not only for
     * inflating rows.
     */
    public CailingListAdapter(Context ctx) {
        super();
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    /**
     * Each of the three callbacks ignores events when no list is set or the event's list id
     * differs from the current list's id, so events for other lists never move the selection here.
     */
    private ListObserver playStatusListener = new ListObserver() {
        @Override
        public void onPageRangeLoaded(String listid, int index, int status) {
            if (ringList != null
                    && ringList.getListId().equals(listid)) {
                Logger.debug("CailingListAdapter", "onStatusChange, listid:"
                        + listid);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPageLoaded(String listid, int index) {
            if (ringList != null
                    && ringList.getListId().equals(listid)) {
                Logger.debug("CailingListAdapter", "onSetPlay, listid:"
                        + listid);
                if (listid.equals(ringList.getListId())) {
                    // Marks the reported index as the playing row; notifyDataSetChanged then
                    // redraws so that row expands and any previously expanded row collapses.
                    isPlaying = true;
                    selectedPosition = index;
                } else
                    isPlaying = false;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPageError(String listid, int index) {
            if (ringList != null
                    && ringList.getListId().equals(listid)) {
                Logger.debug("CailingListAdapter", "onCanclePlay, listId:"
                        + listid);
                // Clears the playing flag but still records the index. The row at that index stays
                // selected for the buttons but is drawn collapsed.
                isPlaying = false;
                selectedPosition = index;
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Must be paired with destroy; without the detach, ObserverHub keeps calling this adapter
     * after its list is gone.
     */
    @Override
    public void init() {
        ObserverHub.getInstance().attach(
                ObserverType.OBSERVER_PLAY_STATUS,
                playStatusListener);
    }

    @Override
    public void destroy() {
        ObserverHub.getInstance().detach(
                ObserverType.OBSERVER_PLAY_STATUS,
                playStatusListener);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * The list must be non-null and must be a RingListSource, or the cast fails. The redraw
     * happens only when a different list object is passed, but the carrier is worked out again on
     * every call. For example, id "ctcc_cailing" gives ct, while an id matching none of the three
     * leaves the previous carrier in place.
     */
    @Override
    public void setList(RingList list) {
        if (ringList != list) {
            ringList = (RingListSource) list;
            notifyDataSetChanged();
        }
        if (list.getListId().equals("cmcc_cailing"))
            operator = DeviceInfo.CarrierType.cm;
        else if (list.getListId().equals("ctcc_cailing"))
            operator = DeviceInfo.CarrierType.ct;
        else if (list.getListId().equals("cucc_cailing"))
            operator = DeviceInfo.CarrierType.cu;
        refreshState();
    }

    private void refreshState() {
    }

    @Override
    public int getCount() {
        // With no list set, the view shows zero rows, and getView is never asked for a position.
        return ringList == null ? 0 : ringList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for a missing list or for an index outside 0..size-1;
        // for example, position 5 on a 5-entry list gives null.
        if (ringList == null)
            return null;
        if (position >= 0 && position < ringList.size())
            return ringList.getRing(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list content changes.
        return position;
    }

    /**
     * Decides by the player's current status: status 3 calls resumePlayback, and every other
     * status calls playCurrent. Does nothing when no PlayerService is bound.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (service != null) {
                if (service.getStatus() == 3)
                    service.resumePlayback();
                else
                    service.playCurrent();
            }
        }
    };
    /**
     * Pauses through the bound PlayerService; a missing service makes the click a no-op.
     */
    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (service != null)
                service.pausePlayback();
        }
    };

    /**
     * Hands the whole current list and the selected index to the player, so the player itself
     * moves between entries of this list.
     */
    private View.OnClickListener playItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService service = PlayerHolder.getInstance().getPlayerService();
            if (service != null)
                service.setSong(ringList, selectedPosition);
        }
    };
    /**
     * For ct, a phone-and-password dialog opens, prefilled with the saved phone number, and the
     * delete runs only after onVerified. Every other carrier gets a confirm dialog instead. Both
     * paths show the progress dialog and reset the player before sending the request to the
     * carrier.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (operator == DeviceInfo.CarrierType.ct) {
                String phone = PrefsUtil.getStringWithDefault(RingDDApp.getContext(),
                        "pref_phone_num", "");
                InputPhoneNumDialog dlg = new InputPhoneNumDialog(context, phone,
                        new InputPhoneNumDialog.PhoneResultListener() {
                            @Override
                            public void onVerified(String phone, String password) {
                                showProgress("正在删除...");
                                RingData ring = ringList
                                        .getRing(selectedPosition);
                                PlayerService service = PlayerHolder.getInstance().getPlayerService();
                                if (service != null)
                                    service.reset();
                                // The phone and password passed here are the values returned by
                                // the dialog, not the stored number used to prefill it.
                                ChinaTelecomUtils.getInstance().deleteCrbtRing(phone, ring.ctccId, password,
                                        deleteCallback);
                            }
                        });
                dlg.enableCarrierMode();
                dlg.show();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("删除后将无法使用该彩铃，确定删除吗？")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Logger.debug("CailingListAdapter", "delete cailing");
                                        showProgress("正在删除...");
                                        RingData ring = ringList.getRing(selectedPosition);
                                        PlayerService service = PlayerHolder.getInstance().getPlayerService();
                                        if (service != null)
                                            service.reset();

                                        // Only cm and cu reach a request from this branch, since
                                        // ct is handled by the outer dialog path. A carrier that
                                        // matches none of these leaves the progress dialog open
                                        // with no request sent.
                                        if (operator == DeviceInfo.CarrierType.cm) {
                                            ChinaMobileUtils.getInstance().deleteRingtone(ring.cmccId, deleteCallback);
                                        } else if (operator == DeviceInfo.CarrierType.ct) {
                                        } else if (operator == DeviceInfo.CarrierType.cu)
                                            ChinaUnicomUtils.getInstance().deleteTone(ring.cuccId,
                                                    deleteCallback);
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        }
    };

    /**
     * Shared by both delete paths. Dialog work is wrapped in ObserverHub.post, while the selection
     * reset, preference write and notify run directly in the callback.
     */
    private ResultDispatcher deleteCallback = new ResultDispatcher() {

        @Override
        public void onFailure(final BaseResult result) {
            super.onFailure(result);
            ObserverHub.getInstance().post(
                    new ObserverHub.EventAction() {
                        @Override
                        public void run() {
                            dismissProgress();
                            // A failure closes the progress dialog and shows a single-button
                            // alert; selection and preferences stay as they were, so the user can
                            // retry on the same row.
                            new AlertDialog.Builder(context)
                                    .setTitle("")
                                    .setMessage("操作失败，请稍后再试")
                                    .setPositiveButton("确认", null).show();
                        }
                    });
        }

        @Override
        public void onSuccess(final BaseResult result) {
            super.onSuccess(result);

            ObserverHub.getInstance().post(
                    new ObserverHub.EventAction() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });

            Logger.debug("CailingListAdapter", "删除铃声成功，设置需要获取铃音库标识true");
            // Clears the selection so no row stays expanded for the deleted entry; the flag
            // NeedUpdateCaiLingLib is set to 1 for whoever reads that preference.
            selectedPosition = -1;
            PrefsUtil.putInt(RingDDApp.getContext(),
                    "NeedUpdateCaiLingLib", 1);

            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING,
                    new ObserverHub.ObserverCallback<DownloadObserver>() {
                        @Override
                        public void call() {
                            // Reports the device's carrier from DeviceInfo, which can differ from
                            // the operator chosen for this list.
                            observer.onDownloadFinish(DeviceInfo.getCarrierType());
                        }
                    });
        }
    };

    /**
     * Sends the selected ring to GiveCailingActivity as a parcelable. cm takes priority over ct:
     * operator_type is 0 when cm is enabled, else 1 when ct is enabled. When neither is enabled,
     * no operator_type extra is added and listtype stays list_ring_cmcc. After starting the
     * activity, the action is logged with code 7 and the cu id appended, for example "&cucid="
     * followed by ring.cuccId.
     */
    private View.OnClickListener giveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("CailingListAdapter", "give cailing");
            RingData ring = ringList.getRing(selectedPosition);
            if (ring == null)
                return;
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, GiveCailingActivity.class);
            bundle.putParcelable("ringdata", ring);
            intent.putExtras(bundle);
            intent.putExtra("listid", "cailingmanage");
            ListType listType = ListType.list_ring_cmcc;
            if (DeviceInfo.isCmccEnabled()) {
                intent.putExtra("operator_type", 0);
                listType = ListType.list_ring_cmcc;
            } else if (DeviceInfo.isCtccEnabled()) {
                intent.putExtra("operator_type", 1);
                listType = ListType.list_ring_ctcc;
            }

            intent.putExtra("listtype", listType.toString());
            context.startActivity(intent);

            RingServerApi.logFavorite(ringList.getRing(selectedPosition).rid,
                    7, "cailingmanage", listType.toString(),
                    "&cucid=" + ringList.getRing(selectedPosition).cuccId);
        }
    };

    private View.OnClickListener setDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress dialog appears before the null-ring check, so this order decides
            // whether a dialog is shown when the index has no entry.
            Logger.debug("CailingListAdapter", "set default cailing");
            showProgress("正在设置...");
            RingData ring = ringList.getRing(selectedPosition);
            if (ring == null)
                return;
            // Any carrier other than cm and ct, including cu, falls through to the final branch.
            // The id stored in pendingDefaultId always matches the carrier of the request that is
            // sent.
            if (operator.equals(DeviceInfo.CarrierType.cm)) {
                pendingDefaultId = ring.cmccId;
                ChinaMobileUtils.getInstance().setDefaultRingtone(ring.cmccId, setDefaultCallback);
            } else if (operator.equals(DeviceInfo.CarrierType.ct)) {
                pendingDefaultId = ring.ctccId;
                String phoneNum = PrefsUtil.getString(RingDDApp.getContext(),
                        "pref_phone_num");
                ChinaTelecomUtils.getInstance().setRing(phoneNum, ring.ctccId, setDefaultCallback);
            } else {
                pendingDefaultId = ring.cuccId;
                ChinaUnicomUtils.getInstance().setTone(ring.cuccId, useDefault,
                        orderChannel, setDefaultCallback);
            }
        }
    };

    /**
     * On success this stores the new default in DEFAULT_CAILING_ID. The following redraw matters,
     * because bindItemView reads that preference to place the marker. Ring-change observers then
     * receive code 16 with the selected ring, or nothing if that index has no entry.
     */
    public ResultDispatcher setDefaultCallback = new ResultDispatcher() {
        @Override
        public void onSuccess(BaseResult result) {
            dismissProgress();
            defaultId = pendingDefaultId;
            ToastUtil.show("已设置为默认彩铃");
            PrefsUtil.putString(context,
                    "DEFAULT_CAILING_ID", defaultId);
            notifyDataSetChanged();
            ObserverHub.getInstance().notifyObservers(
                    ObserverType.OBSERVER_RING_CHANGE,
                    new ObserverHub.ObserverCallback<RingDataObserver>() {
                        @Override
                        public void call() {
                            RingData ring = ringList
                                    .getRing(selectedPosition);
                            if (ring != null)
                                observer.onRingDataLoaded(16, ring);
                        }
                    });
        }

        @Override
        public void onFailure(BaseResult result) {
            dismissProgress();

            // these result codes ask for the user's phone number
            if (result.getCode().equals("999018") ||
                    result.getCode().equals("999019")) {
                String userPhone = PrefsUtil.getStringWithDefault(RingDDApp.getContext(),
                        "user_phone_num", "");
                InputPhoneNumDialog dlg = new InputPhoneNumDialog(context, userPhone,
                        new PhoneInputListener() {
                            @Override
                            public void onPhoneInput(String phone) {
                                ringList.getRing(selectedPosition);
                            }
                        });
                dlg.show();

            } else {
                String msg = "对不起，彩铃设置失败。";
                if (result != null)
                    msg = result.getMessage();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * At most one progress dialog exists at a time; both delete and set-default callbacks close it
     * through dismissProgress.
     */
    private ProgressDialog progressDialog = null;

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field is what lets the next showProgress build a fresh dialog, and it
            // makes a second dismiss harmless.
            progressDialog = null;
        }
    }

    void showProgress(String msg) {
        // A call made while a dialog is already open keeps the first dialog and its message, and
        // the new text is dropped.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Fills the text fields of one row from the ring at position. The validity date and the id
     * compared with the default both come from the fields of the current carrier.
     */
    private void bindItemView(View view, int position) {
        RingData ring = ringList.getRing(position);
        TextView title = (TextView) ViewHolder.findView(
                view, R.id.title);
        TextView singer = (TextView) ViewHolder.findView(
                view, R.id.singer);
        TextView validity = (TextView) ViewHolder.findView(
                view, R.id.validity);
        TextView default_info = (TextView) ViewHolder.findView(
                view, R.id.default_info);

        title.setText(ring.name);
        singer.setText(ring.artist);
        String validTime = "";
        String remoteId = "";
        if (operator.equals(DeviceInfo.CarrierType.cm)) {
            validTime = ring.cmccValidDate;
            remoteId = ring.cmccId;
        } else if (operator.equals(DeviceInfo.CarrierType.ct)) {
            validTime = ring.ctccValidDate;
            remoteId = ring.ctccId;
        } else if (operator.equals(DeviceInfo.CarrierType.cu)) {
            validTime = ring.cuccValidDate;
            remoteId = ring.cuccId;
        }
        validity.setText(String.format("有效期:" + validTime));
        // An empty date hides the validity label with INVISIBLE, so the row keeps its height and
        // layout.
        if (validTime.equals(""))
            validity.setVisibility(View.INVISIBLE);
        else
            validity.setVisibility(View.VISIBLE);

        default_info.setText("当前彩铃");
        defaultId = PrefsUtil.getStringWithDefault(RingDDApp.getContext(),
                "DEFAULT_CAILING_ID", "");
        // The marker shows only on rows whose carrier id equals the stored default, so a row whose
        // id is empty matches while no default is stored.
        if (remoteId.equals(defaultId)) {
            default_info.setVisibility(View.VISIBLE);
        } else {
            default_info.setVisibility(View.GONE);
        }
    }

    /**
     * A recycled convertView is reused as is, so every branch below must set the visibility of
     * each control itself, or a state left over from another row would stay visible. Listeners are
     * reattached on every bind for the same reason.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (ringList == null)
            return null;
        View contentview = convertView;
        // A position at or past the list size returns convertView unbound, which is null when
        // there is nothing to recycle.
        if (position < ringList.size()) {
            if (contentview == null) {
                contentview = inflater.inflate(
                        R.layout.cailing_manage_list_item, null, false);
            }
            bindItemView(contentview, position);
            ProgressBar progressbar = (ProgressBar) ViewHolder.findView(
                    contentview, R.id.circular_progress_bar);
            TextView index = (TextView) ViewHolder.findView(contentview,
                    R.id.id_container);
            ImageButton playBtn = (ImageButton) ViewHolder.findView(
                    contentview, R.id.play);
            ImageButton pauseBtn = (ImageButton) ViewHolder.findView(
                    contentview, R.id.next);
            ImageButton itemPlayBtn = (ImageButton) ViewHolder.findView(
                    contentview, R.id.item_play);
            itemPlayBtn.setOnClickListener(playItemListener);
            playBtn.setOnClickListener(playPauseListener);
            pauseBtn.setOnClickListener(pauseListener);

            // Only the selected row, and only while isPlaying, gets the action buttons. The give
            // button stays hidden in both states, while set-default and delete are shown here.
            if (position == selectedPosition && isPlaying) {
                Button setdefault = (Button) ViewHolder.findView(
                        contentview, R.id.setdefault);
                Button give = (Button) ViewHolder.findView(contentview,
                        R.id.give_cailing);
                Button delete = (Button) ViewHolder.findView(contentview,
                        R.id.delete_cailing);
                setdefault.setVisibility(View.VISIBLE);
                give.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                setdefault.setOnClickListener(setDefaultListener);
                give.setOnClickListener(giveListener);
                delete.setOnClickListener(deleteListener);

                // All player controls are hidden first, then the status switch makes at most one
                // visible. If no service is bound, the expanded row shows no player control.
                index.setVisibility(View.INVISIBLE);
                progressbar.setVisibility(View.INVISIBLE);
                playBtn.setVisibility(View.INVISIBLE);
                pauseBtn.setVisibility(View.INVISIBLE);
                itemPlayBtn.setVisibility(View.INVISIBLE);

                PlayerService service = PlayerHolder.getInstance().getPlayerService();
                if (service != null) {
                    // Statuses map to one control each: 1 shows the progress bar, 2 the pause
                    // button, 3 to 5 the play button and 6 the item-play button. Any other status
                    // leaves all four hidden.
                    switch (service.getStatus()) {
                        case 1:
                            progressbar.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            pauseBtn.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            playBtn.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            itemPlayBtn.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Button setdefault = (Button) ViewHolder.findView(
                        contentview, R.id.setdefault);
                Button give = (Button) ViewHolder.findView(contentview,
                        R.id.give_cailing);
                Button delete = (Button) ViewHolder.findView(contentview,
                        R.id.delete_cailing);
                setdefault.setVisibility(View.GONE);
                give.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                // Collapsed rows show a 1-based number in place of the controls; for example,
                // position 0 shows "1" and position 9 shows "10".
                index.setText(Integer.toString(position + 1));
                index.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.INVISIBLE);
                playBtn.setVisibility(View.INVISIBLE);
                pauseBtn.setVisibility(View.INVISIBLE);
                itemPlayBtn.setVisibility(View.INVISIBLE);
            }
        }
        return contentview;
    }

}
