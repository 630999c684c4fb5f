/*
 * Lists the rings of one RingListSource and marks the row being played with play-state controls
 * and a set button. refresh registers playStatusListener with ObserverHub and release removes it,
 * so the two calls must be paired. Play-status events whose title matches the current list update
 * playing and playingPosition, then redraw. getView then reads the PlayerService status to choose
 * which control to show on that row. The set button applies the played file through
 * RingtoneUtils and announces the change to OBSERVER_RING_CHANGE observers.
 */
package com.melnodex.ui.mine.changering;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.list.RingListSource;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.ListObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.BaseListAdapter;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.widget.ToastUtil;

import java.io.File;

public class SystemRingListAdapter extends BaseListAdapter {

	private Context context;
	/**
	 * Row index of the current ring in ringList; stays -1 until a play event arrives.
	 */
	private int playingPosition = -1;
	private RingListSource ringList;
	/**
	 * 是否正在播放
	 */
	private boolean playing;

	public SystemRingListAdapter(Context _context) {
		context = _context;
	}

	@Override
	public void refresh() {
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
	}

	@Override
	public void release() {
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows show before setData.
		return ringList == null ? 0 : ringList.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, or any position before setData, return null instead of throwing.
		return ringList != null && position >= 0
				&& position < ringList.getCount() ? ringList.getRing(position)
				: null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (ringList == null) {
			return null;
		}

		// Positions past the source's count return the recycled view unchanged, which may be null.
		if (position >= ringList.getCount()) {
			return convertView;
		}

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.system_ring_item, null, false);
		} else {
			v = convertView;
		}

		bindItem(v, position);

		ProgressBar progress = (ProgressBar) ViewHolder.findView(v, R.id.ringitem_download_progress);
		TextView serialNumber = (TextView) ViewHolder.findView(v, R.id.ringitem_serial_number);

		ImageButton playButton = (ImageButton) ViewHolder.findView(v, R.id.ringitem_play);
		playButton.setOnClickListener(playClickListener);

		ImageButton pauseButton = (ImageButton) ViewHolder.findView(v, R.id.ringitem_pause);
		pauseButton.setOnClickListener(pauseClickListener);

		ImageButton failed = (ImageButton) ViewHolder.findView(v, R.id.ringitem_failed);
		failed.setOnClickListener(failedClickListener);

		PlayerService srv = PlayerHolder.getInstance().getPlayerService();

		// Only the playing row shows the set button and a status control, and its row number is
		// hidden.
		if (position == playingPosition && playing) {
			Button setBtn = (Button) ViewHolder.findView(v, R.id.ring_item_set);
			setBtn.setVisibility(View.VISIBLE);
			setBtn.setOnClickListener(setClickListener);
			serialNumber.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			failed.setVisibility(View.INVISIBLE);
			// Without a bound service the status defaults to 5, which shows the play button.
			int status = 5;
			if (srv != null) {
				status = srv.getStatus();
			}

			// 按播放状态显示对应的控件
			switch (status) {
			// Status 1 shows progress, 2 the pause button, 3–5 the play button and 6 the retry
			// button; any other value leaves all four hidden.
			case 1:
				progress.setVisibility(View.VISIBLE);
				break;

			case 2:
				pauseButton.setVisibility(View.VISIBLE);
				break;

			case 3:
			case 4:
			case 5:
				playButton.setVisibility(View.VISIBLE);
				break;

			case 6:
				failed.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		} else {
			Button setBtn = (Button) ViewHolder.findView(v, R.id.ring_item_set);
			setBtn.setVisibility(View.GONE);
			// Row numbers are one-based, so position 0 shows "1".
			serialNumber.setText(Integer.toString(position + 1));
			serialNumber.setVisibility(View.VISIBLE);
			// Every control is reset here, because a recycled view may come from the playing row.
			progress.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			failed.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	private void bindItem(View v, int position) {
		RingData ring = ringList.getRing(position);
		TextView time = (TextView) ViewHolder.findView(v, R.id.item_duration);
		TextView name = (TextView) ViewHolder.findView(v, R.id.item_song_name);

		name.setText(ring.name);
		// Splits the duration by 60, so 125 becomes "02:05".
		time.setText(String.format("%02d:%02d", ring.duration / 60,
				ring.duration % 60));

		// A zero duration hides the time field instead of showing 00:00.
		if (ring.duration == 0) {
			time.setVisibility(View.INVISIBLE);
		} else {
			time.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setEditMode(boolean edit) {

	}

	@Override
	public void setData(ListSource src) {
		// Passing the same source does nothing and keeps the play marking. A new source clears
		// playing so that no stale row stays highlighted.
		if (ringList == src) {
			return;
		}
		ringList = null;
		ringList = (RingListSource) src;
		playing = false;
		notifyDataSetChanged();
	}

	private ListObserver playStatusListener = new ListObserver() {

		@Override
		public void onPageLoaded(String title, int offset) {
			// Events for other lists are ignored by comparing titles; for a match, the event's
			// offset becomes the playing row.
			if (ringList != null && ringList.getTitle().equals(title)) {
				AppLog.debug("SystemRingListAdapter", "onSetPlay, listid:"
						+ title);
				if (title.equals(ringList.getTitle())) {
					playing = true;
					playingPosition = offset;
				} else {
					playing = false;
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public void onPageError(String title, int offset) {
			if (ringList != null && ringList.getTitle().equals(title)) {
				AppLog.debug("SystemRingListAdapter", "onCanclePlay, listId:"
						+ title);
				playing = false;
				// Clears playing but keeps the offset, which the failed button later passes to
				// setSong.
				playingPosition = offset;
				notifyDataSetChanged();
			}
		}

		@Override
		public void onPageRangeLoaded(String title, int startIndex,
				int pageCount) {
			if (ringList != null && ringList.getTitle().equals(title)) {
				AppLog.debug("SystemRingListAdapter", "onStatusChange, listid:"
						+ title);
				// Range events only redraw, so the rows read the player status again.
				notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerService srv = PlayerHolder.getInstance().getPlayerService();
			if (srv != null) {
				// Status 3 resumes the current track; any other status starts playback.
				if (srv.getStatus() == 3) {
					srv.resumePlayback();
				} else {
					srv.playCurrent();
				}
			}
		}
	};

	private View.OnClickListener pauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerService srv = PlayerHolder.getInstance().getPlayerService();
			if (srv != null) {
				srv.pausePlayback();
			}
		}
	};

	private View.OnClickListener failedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerService srv = PlayerHolder.getInstance().getPlayerService();
			if (srv != null) {
				// Retry loads the current list again at the recorded playingPosition.
				srv.setSong(ringList, playingPosition);
			}
		}
	};

	private View.OnClickListener setClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ringList.getRing(playingPosition) == null) {
				return;
			}
			// Type code passed to RingtoneUtils.setRingtone: the system alarm list gives 4, notify gives 2
			// and ringtone gives 1; any other list type leaves 0.
			int type = 0;
			switch (ringList.getListType()) {
			case sys_alarm:
				type = 4;
				break;

			case sys_notify:
				type = 2;
				break;

			case sys_ringtone:
				type = 1;
				break;

			default:
				break;
			}

			RingtoneUtils settings = new RingtoneUtils(
					RingDDApp.getContext());
			// localPath is used as the ring's file path. Setting the ring, the toast and the event all
			// happen only if that file exists.
			final File file = new File(ringList.getRing(playingPosition).localPath);
			if (file.exists()) {
				settings.setRingtone(context, type, Uri.fromFile(file),
						ringList.getRing(playingPosition).localPath);
				String succMsg = "";
				String name = ringList.getRing(playingPosition).name;
				String afterName = context.getResources().getString(
						R.string.set_ring_hint2);
				// The message is the title, then the hint, then the kind, chosen by the same type
				// code; type 0 leaves it empty.
				switch (type) {
				case 4:
					succMsg = name + afterName
							+ context.getResources().getString(R.string.set_ring_alarm);
					break;
				case 2:
					succMsg = name + afterName
							+ context.getResources().getString(R.string.set_ring_message);
					break;
				case 1:
					succMsg = name + afterName
							+ context.getResources().getString(R.string.set_ring_incoming_call);
					break;
				}

				ToastUtil.show(succMsg);
				// Copied to a final local so that the anonymous callback can read it.
				final int ringType = type;
				ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverHub.ObserverCallback<RingDataObserver>() {

							// Observers receive the type code together with a new, empty RingData.
							@Override
							public void call() {
								observer.onRingDataLoaded(ringType,
										new RingData());
							}
						});
			}
		}
	};
}
