/*
 * Shows the user's saved ring list as rows and lets the row that is playing expand into share,
 * delete and apply buttons plus a play-state control. Every method re-reads the
 * "favorite_ring_list" source from the user list manager instead of caching it, so counts and
 * items always reflect that list's current state. The shared fields selectedPosition and isPlaying
 * tie the pieces together: play-status callbacks and the player service set them, getView reads
 * them to pick the expanded row and its icon, and the click listeners act on selectedPosition.
 * registerPlayObserver and unregisterPlayObserver must be called in pairs, because the registered
 * observer holds this adapter.
 */
package com.melnodex.ui.mine;

import com.melnodex.util.DeviceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.callbacks.ListObserver;
import com.melnodex.modules.ModuleRegistry;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.settings.SetRingDialog;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.UmengShareUtils;

/**
 * Adapter for the user's collected (favorite) ring list.
 */
class CollectRingListAdapter extends BaseAdapter {

	/**
	 * The inflater is built once from the activity and reused for every row that has no recycled
	 * view.
	 */
	public CollectRingListAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
	}

	public void registerPlayObserver() {
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
	}

	public void unregisterPlayObserver() {
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
	}

	/**
	 * getView overwrites this value with the player's song index whenever a player service exists,
	 * so a value set here only lasts while no player is available.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Fills the title, artist and duration texts and the three set-as icons for one row, reading
	 * the item at this position from the favorites list.
	 */
	private void bindItemInfo(View view, int position) {
		ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
		RingData ringData = (RingData) list.getItem(position);
		TextView songName = null;
		TextView artist = null;
		TextView duration = null;
		ImageView callSign = null;
		ImageView notificationSign = null;
		ImageView alarmSign = null;

		songName = (TextView) ViewHolder.findView(view, R.id.item_song_name);
		artist = (TextView) ViewHolder.findView(view, R.id.item_artist);
		duration = (TextView) ViewHolder.findView(view, R.id.item_duration);
		callSign = (ImageView) ViewHolder.findView(view, R.id.item_select_sign1);
		notificationSign = (ImageView) ViewHolder.findView(view, R.id.item_select_sign2);
		alarmSign = (ImageView) ViewHolder.findView(view, R.id.item_select_sign3);

		callSign.setVisibility(android.view.View.VISIBLE);
		notificationSign.setVisibility(android.view.View.VISIBLE);
		alarmSign.setVisibility(android.view.View.VISIBLE);

		songName.setText(ringData.name);
		artist.setText(ringData.artist);
		// Duration is in seconds, split into minutes and seconds; for example 125 becomes "02:05".
		duration.setText(String.format("%02d:%02d", ringData.duration / 60, ringData.duration % 60));
		// A zero duration would show "00:00", so the text is hidden but still takes up its space.
		if(ringData.duration == 0){
			duration.setVisibility(View.INVISIBLE);
		}else{
			duration.setVisibility(View.VISIBLE);
		}
		callSign.setVisibility(View.VISIBLE);
		notificationSign.setVisibility(View.VISIBLE);
		alarmSign.setVisibility(View.VISIBLE);

		// Each preference holds the rid of the ring chosen for calls, alarms or notifications,
		// with a fixed default used when none is set.
		String callRingId = PreferenceUtil.getStringOrDefault(activity,
				"user_ring_phone_select", "ringtoneduoduo_not_set");
		String alarmRingId = PreferenceUtil.getStringOrDefault(activity,
				"user_ring_alarm_select", "ringtoneduoduo_not_set");
		String notificationRingId = PreferenceUtil.getStringOrDefault(activity,
				"user_ring_notification_select", "ringtoneduoduo_not_set");

		// Matching ignores case, so a row shows the "true" icon only for the ring whose rid equals
		// the saved choice; notificationSign is driven by the notification choice and alarmSign by
		// the alarm choice.
		callSign.setImageResource(callRingId.equalsIgnoreCase(ringData.rid) ? R.drawable.ring_incoming_call_true
				: R.drawable.ring_incoming_call_false);
		notificationSign.setImageResource(notificationRingId.equalsIgnoreCase(ringData.rid) ? R.drawable.ring_notification_true
				: R.drawable.ring_notification_false);
		alarmSign.setImageResource(alarmRingId.equalsIgnoreCase(ringData.rid) ? R.drawable.ring_alarm_true
				: R.drawable.ring_alarm_false);
	}

	@Override
	public int getCount() {
		ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
		// A missing list counts as empty, so the ListView shows no rows instead of failing.
		if (null != list){
			return list.getCount();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
		// Positions at or past the end give null rather than reaching into the list.
		return (position < list.getCount() ? list.getItem(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
		// With no list or a stale position, the recycled view is handed back as-is, which may be
		// null.
		if (null == list || position >= list.getCount()) {
			return convertView;
		}

		if (convertView == null){
			convertView = inflater.inflate(R.layout.listitem_ring, parent, false);
		}

		bindItemInfo(convertView, position);

		// find views

		ProgressBar progress = (ProgressBar) ViewHolder.findView(convertView, R.id.ringitem_download_progress);
		TextView serial = (TextView) ViewHolder.findView(convertView, R.id.ringitem_serial_number);
		ImageButton play = (ImageButton) ViewHolder.findView(convertView, R.id.ringitem_play);
		ImageButton pause = (ImageButton) ViewHolder.findView(convertView, R.id.ringitem_pause);
		ImageButton failed = (ImageButton) ViewHolder.findView(convertView, R.id.ringitem_failed);

		// Listeners are set on every bind because recycled views can come from any row; each
		// listener looks up its item from selectedPosition, not from the view.
		play.setOnClickListener(playListener);
		pause.setOnClickListener(pauseListener);
		failed.setOnClickListener(retryListener);

		String playingListId = "";
		// The player's list id and song index take priority, so the expanded row follows playback,
		// not the last tap.
		PlayerService player = PlayerHolder.getInstance().getPlayerService();
		if (player != null) {
			playingListId = player.getCurrentListId();
			selectedPosition = player.getCurrentIndex();
		}
		// A row expands only when its index is the selected one and the player is playing this
		// same list; the list title is the id that gets compared.
		if (position == selectedPosition && playingListId.equals(list.getTitle())) {
			RingData data = (RingData) list.getItem(position);
			Button shareButton = (Button) ViewHolder.findView(convertView, R.id.ring_item_button0);
			Button deleteButton = (Button) ViewHolder.findView(convertView, R.id.ring_item_button1);
			Button applyButton = (Button) ViewHolder.findView(convertView, R.id.ring_item_button2);
			// The share button keeps its listener but stays hidden; only delete and apply are
			// shown.
			shareButton.setVisibility(View.GONE);
			shareButton.setOnClickListener(shareListener);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(deleteListener);
			applyButton.setVisibility(View.VISIBLE);
			applyButton.setOnClickListener(applyListener); // setup listeners
			serial.setVisibility(View.INVISIBLE); // hide serial number
			progress.setVisibility(View.INVISIBLE); // hide progress
			play.setVisibility(View.INVISIBLE); // hide play button
			pause.setVisibility(View.INVISIBLE); // hide pause button
			failed.setVisibility(View.INVISIBLE); // hide retry button

			// set visibility according to state
			PlayerService ps = PlayerHolder.getInstance().getPlayerService();
			// The state icon follows the player only when the observer has reported playback and
			// the player's current rid is this row's ring; otherwise the plain play button is
			// shown.
			if (isPlaying && ps != null && ps.getCurrentRid() == ((RingData) list.getItem(position)).getRid()) {
				// Status 1 shows the progress bar, 2 the pause button, 3 to 5 the play button and
				// 6 the retry button; any other value leaves all four hidden.
				switch (ps.getStatus()) { // current status
				case 1:
					progress.setVisibility(View.VISIBLE);
					break;
				case 2:
					pause.setVisibility(View.VISIBLE);
					break;
				case 3:
				case 4:
				case 5:
					play.setVisibility(View.VISIBLE);
					break;
				case 6:
					failed.setVisibility(View.VISIBLE); // show retry button
					break;
				default:
					break;
				}
			} else {
				play.setVisibility(View.VISIBLE); // show play button
			}
		} else {
			Button shareButton = (Button) ViewHolder.findView(convertView, R.id.ring_item_button0);
			Button deleteButton = (Button) ViewHolder.findView(convertView, R.id.ring_item_button1);
			Button applyButton = (Button) ViewHolder.findView(convertView, R.id.ring_item_button2);
			shareButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			applyButton.setVisibility(View.GONE);

			// Rows that are not expanded show a 1-based number, so position 0 is labelled "1".
			serial.setText(Integer.toString(position + 1)); // set serial number
			serial.setVisibility(View.VISIBLE); // show serial number
			progress.setVisibility(View.INVISIBLE); // hide progress
			play.setVisibility(View.INVISIBLE); // hide play button
			pause.setVisibility(View.INVISIBLE); // hide pause button
			failed.setVisibility(View.INVISIBLE); // hide retry button
		}

		return convertView;
	}

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * -1 means no row is selected; delete, share, apply and retry all act on this index.
	 */
	private int selectedPosition = -1; // current selected item
	/**
	 * Set only by the play-status observer; until its first callback, expanded rows always show
	 * the play button.
	 */
	private boolean isPlaying;

	private ListObserver playStatusObserver = new ListObserver() {

		@Override
		public void onPageLoaded(String listId, int index) {
			isPlaying = true;
			selectedPosition = index;
			notifyDataSetChanged();
		}

		@Override
		public void onPageError(String listId, int index) {
			isPlaying = false;
			selectedPosition = -1;
			notifyDataSetChanged();
		}

		@Override
		public void onPageRangeLoaded(String listId, int startIndex, int endIndex) {
			notifyDataSetChanged();
		}

	};

	private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int button) {
			// The same listener serves both dialog buttons; only the positive one changes
			// anything.
			switch (button) {
			case DialogInterface.BUTTON_POSITIVE: {
				ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
				PlayerService player = PlayerHolder.getInstance().getPlayerService();
				// Deletion happens only when a player service exists and the selected item is
				// present.
				if (player != null && list.getItem(selectedPosition) != null) {
					// If the ring being removed is the one the player holds, the player is reset
					// first.
					if (player.getCurrentRid() == ((RingData) list.getItem(selectedPosition)).getRid()) {
						player.reset();
					}
					// The index is copied before selectedPosition is cleared, so the removal uses
					// the old value and no row stays expanded afterwards.
					int removeIndex = selectedPosition;
					selectedPosition = -1;
					ModuleRegistry.getUserListMgr().removeByIndex("favorite_ring_list",
							removeIndex);
					notifyDataSetChanged();
				}
			}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.debug("CollectRingListAdapter", "RingtoneMelnodex: click share button!");
			ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
			// The shared ring is the selected one, not necessarily the row whose button was
			// tapped; the share board opens on the main activity instance, not on this adapter's
			// activity.
			RingData ringdata = (RingData) list.getItem(selectedPosition);
			UmengShareUtils.getInstance().showShareBoard(RingToneMelnodexActivity.getInstance(), ringdata, "myring");
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
			// The dialog opens only for an in-range selection; the confirm listener reads
			// selectedPosition again when the user answers.
			if (selectedPosition >= 0 && selectedPosition < list.getCount()) {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.hint)
						.setMessage(R.string.delete_ring_confirm)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok,
								deleteConfirmListener)
						.setNegativeButton(R.string.cancel,
								deleteConfirmListener).show();
			}
		}
	};

	private View.OnClickListener applyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.debug("CollectRingListAdapter", "MyRingtoneScene" + ":clickApplyButton:" + "SetRingTone:"
					+ "getInstance.");
			ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
			// The selected ring goes to the ring-set dialog together with source tags for the
			// collect scene and the favorites list type.
			RingData data = (RingData) list.getItem(selectedPosition);
			SetRingDialog dialog = new SetRingDialog(activity, R.style.MelnoDexDialog, data,
					"user_collect_ring", ListTypes.ListType.list_user_favorite.toString());
			dialog.show();
		}
	};

	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService player = PlayerHolder.getInstance().getPlayerService();
			if (player != null) {
				// Status 3 resumes the current song; any other status starts playback again.
				if (player.getStatus() == 3) {
					player.resumePlayback(); // begin playback
				} else {
					// A return of 1 from play() is sent to the error reporter with a note that
					// there was no current song.
					if (1 == player.playCurrent()) {
						DeviceInfo.reportError("play from MyRingtoneScene.ListAdapter, currentSong is null!");
					}
				}
			}
		}
	};

	private View.OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService player = PlayerHolder.getInstance().getPlayerService();
			if (player != null) {
				player.pausePlayback();
			}
		}
	};

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry reloads the whole favorites list into the player at the selected index, which
			// requires a selection to exist.
			if (selectedPosition >= 0) {
				PlayerService ps = PlayerHolder.getInstance().getPlayerService();
				ListSource list = ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list");
				if (ps != null) {
					ps.setSong((RingList) list, selectedPosition); // setup song
				}
			}
		}
	};
}
