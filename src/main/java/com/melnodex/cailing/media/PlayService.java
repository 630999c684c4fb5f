/*
 * Background service that owns the Player and pauses or resumes it on outside interruptions: audio
 * focus changes, phone call states and headset unplugging. Each of these reaches the player
 * through an inner listener. onCreate registers a ControlReceiver for control and media-removal
 * broadcasts, creates the Player, and starts listening for calls and headset plugs. onDestroy
 * unregisters these, releases the player and ends the process. Bound clients get a LocalBinder
 * that installs a single playback callback and reads player state.
 */
package com.melnodex.cailing.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.util.log.Logger;
import com.melnodex.cailing.util.NotificationUtil;
import com.melnodex.cailing.util.PrefUtil;

public class PlayService extends Service {
	/**
	 * Static, so other code can check it without binding; it is true from onCreate until
	 * onDestroy.
	 */
	public static boolean is_service_on = false;
	private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
	private PhoneCallListener phoneCallListener;
	private AudioManager audioManager;
	private AudioFocusListener focusListener;
	Player player;
	private PlayerCallbacks.PlaybackCallback playbackCallback;
	protected final LocalBinder binder = new LocalBinder();
	/**
	 * Built with this service at construction and registered in onCreate for the listed actions.
	 */
	protected BroadcastReceiver controlReceiver = new ControlReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.debug("PlayService", "onCreate()");
		is_service_on = true;
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.cailing.melnodex.prev");
		iFilter.addAction("com.cailing.melnodex.next");
		iFilter.addAction("com.cailing.melnodex.play");
		iFilter.addAction("com.cailing.melnodex.pause");
		iFilter.addAction("com.cailing.melnodex.stop");
		iFilter.addAction("com.cailing.melnodex.seek");
		iFilter.addAction("com.cailing.melnodex.exit");
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);

		// 注册广播
		registerReceiver(controlReceiver, iFilter);

		player = new Player();
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneCallListener = new PhoneCallListener();
		// From here, call state changes reach PhoneCallListener.onCallStateChanged.
		telManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command puts the service in the foreground under the same notification id,
		// 67329, so repeated starts replace the notification rather than adding new ones.
		startForeground(67329, NotificationUtil.buildNotification((String) null));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		is_service_on = false;
		// Both receivers were registered in onCreate, so these unregister calls pair with those
		// registrations.
		unregisterReceiver(controlReceiver);
		unregisterReceiver(headsetReceiver);
		if (phoneCallListener != null) {
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
			phoneCallListener = null;
		}

		if (player != null) {
			player.release();
		}

		stopForeground(true);
		// Ends the whole app process once cleanup is done, so nothing in it keeps running after
		// the service is destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each bind gets a new LocalBinder; every instance reads and writes this service's own fields.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		if (0 == 0) {
			return new LocalBinder();
		}
		return null;
	}

	/**
	 * Request the audio focus for the current audio stream
	 */
	final void requestAudioFocus() {
		// The audio focus API needs Froyo or later; the manager and listener are created on first
		// use and reused for later requests.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			Logger.info("PlayService", "Request audio focus");
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			}
			if (focusListener == null) {
				focusListener = new AudioFocusListener();
			}
			int get_focus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			// The result is only logged; playback goes ahead whether or not focus was granted.
			if (get_focus != AudioManager.AUDIOFOCUS_GAIN) {
				Logger.info("PlayService", "请求焦点失败. " + get_focus);
			} else {
				Logger.info("PlayService", "请求焦点结果. " + get_focus);
			}
		}
	}

	/**
	 * Passes fixed values (false, 0, 5, 0) to the registered callback; it does nothing if no
	 * callback is set.
	 */
	void updateNotification() {
		if (playbackCallback != null) {
			playbackCallback.onUpdate(false, 0, 5, 0);
		}
	}

	public class LocalBinder extends Binder {

		/**
		 * Only the first callback is kept and handed to the player; later calls are ignored until
		 * clearCallback empties the service's field.
		 */
		public void setCallback(PlayerCallbacks.PlaybackCallback callback) {
			if (playbackCallback == null) {
				playbackCallback = callback;
				player.setPlaybackCallback(playbackCallback);
			}
		}

		/**
		 * Clears only the service's field; the player keeps the callback it was given.
		 */
		public void clearCallback() {
			playbackCallback = null;
		}

		public void clearListener() {
			player.setPlayerListener((PlayerCallbacks.PlayerListener) null);
		}

		public int getState() {
			return player.getState();
		}

		public boolean isPlaying() {
			return player.isPlaying();
		}
	}

	/**
	 * 监听音频焦点状态改变。
	 */
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Logger.info("PlayService", "焦点状态改变state change : " + focusChange);
			switch (focusChange) {
			// Every kind of focus gain ends the interruption.
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				Logger.info("PlayService", "gain focus.");
				if ((player != null)) {
					player.onInterruptionEnd();
				}
				break;

			// Both permanent and transient loss interrupt playback.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (player != null) {
					player.onInterruption();
				}
				break;

			// Duck requests are ignored, leaving the player as it is.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
				break;
			}
			default: {
				Logger.info("PlayService", "unknow audio focus change");
				break;
			}
			}
		}
	}

	private class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(final int state, final String incomingNumber) {
			Logger.debug("PlayService", "onCallStateChanged: " + state);
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Returning to idle after ringing or an active call ends the interruption.
			case TelephonyManager.CALL_STATE_IDLE:
				if (player != null) {
					player.onInterruptionEnd();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (player != null) {
					player.onInterruption();
				}
				break;

			default:
				break;
			}
		}
	}

	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The preference defaults to true, so pausing on unplug is on unless it has been
			// turned off.
			if (PrefUtil.getBoolean("sp_headphone_pause", true)) {
				if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
					// A missing state extra defaults to 4, so only an explicit 0 (unplugged)
					// pauses, and only while the player is playing.
					int state = intent.getIntExtra("state", 4);
					if (state == 0) {// 拔出耳机
						if ((player != null) && player.isPlaying()) {
							player.pause();
						}
					}
				}
			}
		}
	}
}
