/*
 * Backs a list of the user's recorded rings, read on every call from the user list manager's
 * "make_ring_list", and binds each row's name, artist, duration, upload status and
 * phone/alarm/notification markers. Only the row at selectedPosition, and only when the player's
 * current list id equals this list's title, expands into upload, delete and set-ring buttons plus
 * one playback control chosen from the player status. Upload and play-status events reach the
 * adapter through ObserverHub and trigger a refresh, so registerObservers and unregisterObservers
 * must be called as a pair. Every row action works on the ring at selectedPosition, not on the row
 * whose view was clicked.
 */
package com.melnodex.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.callbacks.ListObserver;
import com.melnodex.callbacks.RingDataListObserver;

import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.home.MusicAlbumActivity;
import com.melnodex.ui.settings.SetRingDialog;
import com.melnodex.ui.user.UserLoginActivity;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;

/**
 * 录制铃声列表Adapter
 */
class MyRingMakeAdapter extends BaseAdapter {
    private static final String LOG_TAG = "MyRingMakeAdapter";

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Row the player reports as current, or -1 for none. The play-status observer sets it, getView
     * overwrites it from the player service, confirmDeleteListener clears it, and the click
     * listeners read it to find their ring.
     */
    private int selectedPosition = -1;
    /**
     * Set true only by onPageLoaded and false only by onPageError. getView needs it true before it
     * shows the status-specific control in the expanded row.
     */
    private boolean isPlaying = false; // 播放列表的播放状态，仅对当前列表管用

    public MyRingMakeAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Fills the fields that every row has, whether collapsed or expanded. It returns early,
     * leaving the recycled view's old contents, when the list has no item at this position.
     */
    private void bindItemView(View root, int position) {
        MakeRingData ring = (MakeRingData) ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(position);
        if (ring == null)
            return;

        TextView ringName = (TextView) ViewHolder.findView(root, R.id.name);
        TextView author = (TextView) ViewHolder.findView(root, R.id.author);
        TextView cutLen = (TextView) ViewHolder.findView(root, R.id.len);
        ImageView ivPhone = (ImageView) ViewHolder.findView(root, R.id.iv_phone);
        ImageView ivAlarm = (ImageView) ViewHolder.findView(root, R.id.iv_alarm);
        ImageView ivNotification = (ImageView) ViewHolder.findView(root, R.id.iv_notification);
        // All three markers stay visible. Only their images change below, orange for a match and
        // gray for none.
        ivPhone.setVisibility(View.VISIBLE);
        ivAlarm.setVisibility(View.VISIBLE);
        ivNotification.setVisibility(View.VISIBLE);
        String initValue = "ringtoneduoduo_not_set";
        String selectedPhone = PrefsUtil.getStringWithDefault(activity, "user_ring_phone_select", initValue);
        String selectedAlarm = PrefsUtil.getStringWithDefault(activity, "user_ring_alarm_select", initValue);
        String selectedNotification = PrefsUtil.getStringWithDefault(activity, "user_ring_notification_select", initValue);
        
        String defaultPhone = PrefsUtil.getStringWithDefault(activity, "user_ring_phone_select", initValue);
        String defaultAlarm = PrefsUtil.getStringWithDefault(activity, "user_ring_alarm_select", initValue);
        String defaultNotification = PrefsUtil.getStringWithDefault(activity, "user_ring_notification_select", initValue);
        
        boolean phone = false, alarm = false, notification = false;
        // When the phone preference still holds the initValue sentinel, the ring is matched by
        // name. Otherwise the stored id is compared with ring.rid, ignoring case. The notification
        // and alarm blocks below use the same rule.
        if (selectedPhone.equals(initValue)) {
        	phone = defaultPhone.equals(ring.name);
        } else {
        	phone = selectedPhone.equalsIgnoreCase(ring.rid);
        }
        if (selectedNotification.equals(initValue)) {
        	notification = defaultNotification.equals(ring.name);
        } else {
        	notification = selectedNotification.equalsIgnoreCase(ring.rid);
        }
        if (selectedAlarm.equals(initValue)) {
        	alarm = defaultAlarm.equals(ring.name);
        } else {
        	alarm = selectedAlarm.equalsIgnoreCase(ring.rid);
        }
        ivPhone.setImageResource(phone?R.drawable.melnodex_mytone_icon_phone_orange:R.drawable.melnodex_mytone_icon_phone_gray);
        ivNotification.setImageResource(notification?R.drawable.melnodex_mytone_icon_notification_orange:R.drawable.melnodex_mytone_icon_notification_gray);
        ivAlarm.setImageResource(alarm?R.drawable.melnodex_mytone_icon_alarm_orange:R.drawable.melnodex_mytone_icon_alarm_gray);

        ringName.setText(ring.name);
        author.setText(ring.artist);

        String status;
        // For makeType 0, a makeState of -1 means failed, 0 gives no status, and any other value
        // is shown as an upload percentage. For example, 45 appends the uploading text followed by
        // "45%". Any other makeType shows the waiting-to-upload text.
        if (ring.makeType == 0) {
            if (ring.makeState == -1)
                status = activity.getResources().getString(R.string.ring_status_fail);
            else if (ring.makeState == 0)
                status = "";
            else
                status = activity.getResources().getString(R.string.ring_status_uploading) + String.valueOf(ring.makeState) + "%";
        } else {
            status = activity.getResources().getString(R.string.ring_status_waiting_upload);
        }

        // Duration is in seconds and is split into minutes and seconds. For example, 125 gives
        // "02:05". The upload status is appended only for a logged-in user.
        if (!ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
            cutLen.setText(String.format("%02d:%02d", ring.duration / 60, ring.duration % 60));
        } else {
            cutLen.setText(String.format("%02d:%02d %s", ring.duration / 60, ring.duration % 60, status));
        }

        // INVISIBLE rather than GONE hides a zero-length duration while keeping its space in the
        // row layout.
        if (ring.duration == 0) {
            cutLen.setVisibility(View.INVISIBLE);
        } else {
            cutLen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches both observers so that upload and playback events redraw the list. Call it once per
     * attach; unregisterObservers must detach the same instances.
     */
    public void registerObservers() {
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_UPLOAD, uploadObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
    }

    public void unregisterObservers() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_UPLOAD, uploadObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
    }

    /**
     * Each upload callback redraws every row through notifyDataSetChanged, so the status text from
     * bindItemView picks up the new makeState.
     */
    private RingDataListObserver uploadObserver = new RingDataListObserver() {
        @Override
        public void onRingDataInserted(RingData ring, int uploadPercent) {
            notifyDataSetChanged();
        }

        @Override
        public void onRingDataAdded(RingData ring) {
            notifyDataSetChanged();
        }

        @Override
        public void onRingDataUpdated(RingData ring) {
            notifyDataSetChanged();
        }

		@Override
		public void onRingDataRemoved(RingData data) {
			Logger.debug(LOG_TAG,
					"makeringlistadapter, onuploadcomplete");
			// Removal from the upload observer is treated as a completed upload, so the success
			// toast appears here before the redraw.
			ToastUtil.show("铃声上传成功！");
			notifyDataSetChanged();
		}
    };

    private ListObserver playStatusObserver = new ListObserver() {
        @Override
        public void onPageRangeLoaded(String listId, int playIndex, int progress) {
            notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String listId, int playIndex) {
            // A page load marks this adapter as playing and moves the expanded row to the index
            // being played.
            isPlaying = true;
            selectedPosition = playIndex;
            notifyDataSetChanged();
        }

        @Override
        public void onPageError(String listId, int nextPlayIndex) {
            // On error the expanded row is cleared and playing stops, so the next redraw collapses
            // every row.
            isPlaying = false;
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    };

    @Override
    public int getCount() {
        return ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getCount();
    }

    @Override
    public Object getItem(int position) {
		// Positions at or past the count yield null instead of asking the list for them.
		if (position < ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getCount()) {
			return ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(position);
		} else {
			return null;
		}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
		// The list count is checked again here. Positions past it return convertView unchanged,
		// which may be null.
		if (position < ModuleRegistry.getUserListMgr()
				.getRingList("make_ring_list").getCount()) {
			if (convertView == null)
				view = inflater.inflate(R.layout.list_item_my_ring_make_new, parent, false);
			else
				view = convertView;

			// The shared fields are bound first, then the row is set up below as either collapsed
			// or expanded.
			bindItemView(view, position);

			ProgressBar progressBar = (ProgressBar) ViewHolder.findView(view,
					R.id.pb_progress);
			TextView sequenceNumber = (TextView) ViewHolder.findView(view,
					R.id.sequence_number);
			ImageButton btnPlayPause = (ImageButton) ViewHolder.findView(view,
					R.id.play_pause);
			ImageButton btnStop = (ImageButton) ViewHolder.findView(view,
					R.id.stop);
			ImageButton btnPlayList = (ImageButton) ViewHolder.findView(view,
					R.id.btn_play_list);
			btnPlayPause.setOnClickListener(playPauseClickListener);
			btnStop.setOnClickListener(stopClickListener);
			btnPlayList.setOnClickListener(playListClickListener);

			String playingListId = "";
			// When the player service exists, its current index replaces selectedPosition. Each
			// redraw therefore follows the player, not the value left by the observers.
			PlayerService service = PlayerHolder.getInstance().getPlayerService();
			if (null != service) {
				playingListId = service.getCurrentListId();
				selectedPosition = service.getCurrentIndex();
			}

			// A row collapses unless it is the selected position and the player's current list id
			// equals this list's title. For example, with the player on index 2 of another list,
			// every row collapses.
			if (position != selectedPosition
					|| !playingListId.equals(ModuleRegistry
							.getUserListMgr().getRingList("make_ring_list")
							.getTitle())) {
				Button btnUpload = (Button) ViewHolder.findView(view,
						R.id.btn_upload);
				Button btnDelete = (Button) ViewHolder.findView(view,
						R.id.btn_delete);
				Button btnSetring = (Button) ViewHolder.findView(view,
						R.id.btn_setring);
				Button btnMakeStory = (Button) ViewHolder.findView(view,
						R.id.btn_make_story);

				btnUpload.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnSetring.setVisibility(View.GONE);
				btnMakeStory.setVisibility(View.GONE);

				// Collapsed rows show their 1-based number, so position 0 displays "1", and hide
				// every action and playback control.
				sequenceNumber.setText(Integer.toString(position + 1));
				sequenceNumber.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				btnPlayPause.setVisibility(View.INVISIBLE);
				btnStop.setVisibility(View.INVISIBLE);
				btnPlayList.setVisibility(View.INVISIBLE);
			} else {
				MakeRingData ring = (MakeRingData) ModuleRegistry
						.getUserListMgr().getRingList("make_ring_list").getItem(position);
				Button btnUpload = (Button) ViewHolder.findView(view,
						R.id.btn_upload);
				Button btnDelete = (Button) ViewHolder.findView(view,
						R.id.btn_delete);
				Button btnSetring = (Button) ViewHolder.findView(view,
						R.id.btn_setring);
				Button btnMakeStory = (Button) ViewHolder.findView(view,
						R.id.btn_make_story);
				// The expanded row shows upload, delete and set-ring. The story button gets its
				// listener but stays GONE.
				btnUpload.setVisibility(View.VISIBLE);
				btnUpload.setOnClickListener(uploadClickListener);
				int resId = R.drawable.melnodex_ringmake_upload_submit;
				btnUpload.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0,
						0);
				btnUpload.setText(R.string.ring_upload);
				btnMakeStory.setVisibility(View.GONE);
				btnMakeStory.setOnClickListener(makeStoryClickListener);
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete.setOnClickListener(deleteClickListener);
				btnSetring.setVisibility(View.VISIBLE);
				btnSetring.setOnClickListener(setRingClickListener);

				// Every playback control is hidden first, so at most one is made visible again
				// below.
				sequenceNumber.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				btnPlayPause.setVisibility(View.INVISIBLE);
				btnStop.setVisibility(View.INVISIBLE);
				btnPlayList.setVisibility(View.INVISIBLE);

				service = PlayerHolder.getInstance().getPlayerService();
				RingData ringData = (RingData) ModuleRegistry.getUserListMgr()
						.getRingList("make_ring_list").getItem(position);
				// The status-specific control is shown only when this adapter is playing and the
				// service's current rid matches this row's ring. Otherwise only the play/pause
				// button appears.
				if (isPlaying && service != null
						&& service.getCurrentRid() == ringData.getRid()) {
					// player status codes decide which control is shown
					switch (service.getStatus()) {
					// Status 1 shows the progress bar, 2 shows stop, 3 to 5 show play/pause, and 6
					// shows the play-list button. Any other status leaves all four hidden.
					case 1:
						progressBar.setVisibility(View.VISIBLE);
						break;
					case 2:
						btnStop.setVisibility(View.VISIBLE);
						break;
					case 3:
					case 4:
					case 5:
						btnPlayPause.setVisibility(View.VISIBLE);
						break;
					case 6:
						btnPlayList.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				} else {
					btnPlayPause.setVisibility(View.VISIBLE);
				}
			}
		} else {
			view = convertView;
		}
        return view;
    }

    /**
     * Used for both dialog buttons, so only BUTTON_POSITIVE acts and cancel does nothing.
     */
    private DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PlayerService service = PlayerHolder.getInstance().getPlayerService();
                if (service != null && ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(selectedPosition) != null) {
                    RingData ring = (RingData) ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(selectedPosition);
                    // The player is reset before removal if it holds the ring being deleted.
                    if (service.getCurrentRid() == ring.getRid()) {
                        service.reset();
                    }
                    // The index is saved and selectedPosition cleared before removeByIndex, so no
                    // row stays expanded at a shifted position.
                    int removeIndex = selectedPosition;
                    selectedPosition = -1;
                    ModuleRegistry.getUserListMgr().removeByIndex("make_ring_list", removeIndex);
                }
            }
        }
    };

    private OnClickListener uploadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(LOG_TAG, "RingtoneMelnodex: click upload button!");
            MobclickAgent.onEvent(activity, "USER_CLICK_UPLOAD");
            // Logged-out users are sent to the login screen instead of the upload flow.
            if (!ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                Intent loginIntent = new Intent(activity, UserLoginActivity.class);
                activity.startActivity(loginIntent);
            } else {
                RingData ring = (RingData) ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(selectedPosition);
                if (ring != null) {
                	String filePath = ((MakeRingData)ring).localPath;
					if (!TextUtils.isEmpty(filePath)) {
						File ringFile = new File(filePath);
						// A missing or zero-byte recording is refused with a toast, and the upload
						// dialog never opens.
						if (!ringFile.exists() || ringFile.length() == 0) {
							Toast.makeText(activity,
									R.string.ring_error_file_not_exist_or_size_too_small, Toast.LENGTH_LONG)
									.show();
							Logger.error(LOG_TAG, "当前录制铃声长度太小，不满足上传要求");
							return;
						}
						new MakeRingDialog(activity, R.style.melnodex_dialog_theme, ring).show();
					} else {
						Toast.makeText(activity, R.string.ring_error_file_not_found, Toast.LENGTH_LONG).show();
						Logger.error(LOG_TAG, "未找到当前录制铃声");
					}
                }
            }
        }
    };
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no selected row, the delete confirmation is never shown.
            if (selectedPosition < 0) {
                return;
            }
            new AlertDialog.Builder(activity).setTitle(R.string.ringtoneduoduo_tip)
                    .setMessage(R.string.ringtoneduoduo_delete).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ringtoneduoduo_sure, confirmDeleteListener)
                    .setNegativeButton(R.string.ringtoneduoduo_cancel, confirmDeleteListener).show();
        }
    };

    private OnClickListener setRingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(LOG_TAG, "MyRingtoneScene:clickApplyButton:SetRingTone:getInstance.");
            RingData ring = (RingData) ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(selectedPosition);
            if (ring != null) {
            	// The dialog receives the ring with a fixed source key and the user-make list
            	// type.
            	new SetRingDialog(activity, R.style.melnodex_dialog_theme, ring, "user_make_ring", ListType.list_user_make.toString()).show();
            }
        }
    };

    private OnClickListener makeStoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(LOG_TAG, "RingtoneMelnodex: click weixiu button!");
            RingData ring = (RingData) ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(selectedPosition);
            // The album screen gets the ring's rid, its name as the description, and the
            // create-ring-story album type. It is started from the RingToneMelnodexActivity
            // instance, not from this adapter's activity.
            Intent intent = new Intent(RingDDApp.getContext(), MusicAlbumActivity.class);
            intent.putExtra("musicid", ring.rid);
            intent.putExtra("title", "快秀");
            intent.putExtra("desc", ring.name);
            intent.putExtra("type", MusicAlbumActivity.AlbumType.create_ring_story);
            RingToneMelnodexActivity.getInstance().startActivity(intent);
        }
    };
    
	private OnClickListener playPauseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerHolder.getInstance().getPlayerService();
			if (null == service) {
				return;
			}

			// Status 3 resumes the paused track. Any other status asks the service to play its
			// current item from the start.
			if (service.getStatus() == 3) {
				service.resumePlayback();
			} else {
				service.playCurrent();
			}
		}
	};

	private OnClickListener stopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerHolder.getInstance().getPlayerService();
			if (null != service) {
				service.stopPlayback();
			}
		}
	};

	private OnClickListener playListClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored when no row is selected. Otherwise the whole make-ring list is handed to the
			// player with the selected index as the song to play.
			if (selectedPosition < 0)
				return;

			PlayerService service = PlayerHolder.getInstance().getPlayerService();
			if (null != service) {
				service.setSong((RingList) ModuleRegistry.getUserListMgr()
						.getRingList("make_ring_list"), selectedPosition);
			}
		}
	};
}
