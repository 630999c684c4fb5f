/*
 * Plays rings from a list as a started and bound Android service, either from a local file or
 * while DownloadManager is still fetching it. setSong turns a RingData into a SongInfo through
 * resolveSong, which picks the download format, and then starts playback or waits for enough
 * buffered data. Download, player and phone-state callbacks arrive on other threads and are
 * forwarded under lock as Messages to one Handler, which updates byte counts, starts pending
 * playback, pauses to buffer, resumes, and moves to the next song. Every status change goes
 * through setStatus, which notifies list observers and rebuilds the ongoing notification.
 */
package com.melnodex.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.ListObserver;
import shared.core.app.listener.RingStateListener;
import com.melnodex.list.RingDataList;

import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.SongInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.WelcomeActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.FileUtils;
import com.melnodex.util.IntParser;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.widget.ToastUtil;
import com.melnodex.cailing.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerService extends Service implements RingStateListener, MediaPlayerWrapper.PlayerCallback {
	
	private static final String TAG = PlayerService.class.getSimpleName();

	/**
	 * Static, so the current list and song are shared by every instance of the service and outlive
	 * any one of them.
	 */
	private static RingList playList;
	
	/**
	 * Written by onDownloadFailed on the download thread; setStatus shows a toast for -12 and
	 * resets it to 0.
	 */
	public int errorCode = 0;

	private TelephonyManager telephonyManager;
	private CallStateListener callListener;
	private boolean playing = false;
	/**
	 * pendingPlay means setSong is waiting for enough data before calling playCurrent;
	 * resumeAfterBuffer means stopForBuffer paused playback and a later download message must
	 * resume it.
	 */
	private boolean pendingPlay, callIn, resumeAfterBuffer = false;
	/**
	 * Guards every send to handler from other threads against onDestroy setting handler to null,
	 * and serialises setSong and reset.
	 */
	private final Object lock = new Object();
	private int duration, bitrate;
	private DownloadManager downloadManager;
	private MediaPlayerWrapper player;
	private Timer progressTimer;
	private IBinder binder = new LocalBinder();
	private static SongInfo currentSong;
	/**
	 * Position of currentSong in playList, or -1 after reset.
	 */
	private int listIndex = -1;
	private boolean resumeAfterCall = false;
	private boolean localPlayback;
	private NotificationManager notificationManager;
	/**
	 * Status codes used throughout, from the existing comments: 1 buffering, 2 playing, 3 paused,
	 * 4 finished, 5 stopped, 6 error.
	 */
	private int status;
	/**
	 * One-shot flag read by resolveSong; set by retrySetSong and cleared by setSong once the song
	 * is resolved.
	 */
	private boolean forceNextSet;

	/**
	 * When true, neither completion nor the notification's next button advances to another song.
	 */
	private static boolean autoNextBlocked;
	
	private class SongMessage {
		public SongInfo song;
	}
	
	/**
	 * The 30xx codes carry download events, the 31xx codes playback events, and the 32xx codes the
	 * mp3 retry and phone-call events.
	 */
	private final int MESSAGE_DOWNLOAD_START = 3001;
	private final int MESSAGE_DONLOAD_PROGRESS = 3002;
	private final int MESSAGE_DONLOAD_FINISH = 3003;
	private final int MESSAGE_DOWNLOAD_INFO = 3004;
	private final int MESSAGE_DOWNLOAD_ERROR = 3005;
	
	private final int MESSAGE_PLAY_PROGRESS = 3100;
	private final int MESSAGE_PLAY_COMPLETE = 3101;

	private final int MESSAGE_PLAY_RETRY_CAILING = 3200;

	private final int MESSAGE_CALL_IDLE = 3201;
	private final int MESSAGE_CALL_ACTIVE = 3202;
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the service; all status and playback changes from callbacks are applied here in
	 * arrival order.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			int downloaded;
			int bufferedBytes;

			switch (msg.what) {
				// Posted by playCurrent when a player fails on a non-mp3, non-local song, so the
				// song is resolved again as mp3.
				case MESSAGE_PLAY_RETRY_CAILING:
					retrySetSong(playList, listIndex);
					break;
				// Ringing and off-hook both land here; only a playing song is paused, and
				// resumeAfterCall remembers to restart it.
				case MESSAGE_CALL_ACTIVE:
					callIn = true;
					if (status == 2) { // 播放中
						pausePlayback();
						resumeAfterCall = true;
					}
					break;
				// If the song was paused for the call it is resumed; otherwise, such as when
				// playCurrent was called during the call, playback starts from scratch.
				case MESSAGE_CALL_IDLE:
					callIn = false;
					if (resumeAfterCall) {
						resumeAfterCall = false;
						if (status == 3) { // 已暂停
							resumePlayback();
						} else {
							if(PlayerService.this.playCurrent() == 1){
								DeviceInfo.reportError("play from PlayerService call idle message handler, currentSong is null!");
							}
						}
					}
					break;
				// Runs once a second from progressTimer and pauses for buffering when fewer than 5
				// seconds of audio lie ahead of the play position. With the size known, played
				// bytes are progress times totalSize over duration; e.g. totalSize 1,000,000,
				// duration 200,000 and progress 60,000 give 300,000 played, so 400,000 downloaded
				// leaves 100,000.
				case MESSAGE_PLAY_PROGRESS:
					if (currentSong == null) {
						return;
					}
					
					/* 在线数据缓存过少时，停止播放，直到缓存够用 */
					if (currentSong.totalSize > 0 && currentSong.downSize < currentSong.totalSize) {
						// 计算已经播放的字节数
						int playedBytes = (int)((float)player.getProgress() * currentSong.totalSize / duration);
						bufferedBytes = currentSong.downSize - playedBytes;
					} else if (currentSong.totalSize < 0) {
						// 文件大小未知时按码率计算已经播放的字节数
						int playedBytes = (int)((float)currentSong.bitrate * player.getProgress() / 8000);
						// With the size unknown (negative), bitrate times progress over 8000
						// converts milliseconds at bits per second into bytes; e.g. 128000 bps at
						// 60,000 ms gives 960,000 bytes.
						bufferedBytes = currentSong.downSize - playedBytes;
					} else {
						// A fully downloaded or zero-size song gets a huge figure so it never
						// stalls.
						bufferedBytes = 1234567890;
					}
					
					// bitrate * 5 / 8 is the byte count of 5 seconds; at 128000 bps that is
					// 80,000, so the 100,000 from the example above keeps playing.
					if (bufferedBytes < currentSong.bitrate * 5 / 8) { // 少于5秒的下载量
						stopForBuffer();
						resumeAfterBuffer = true;
					}
					break;
				// Copies server-side size, format, url and bitrate onto the current song so the
				// buffering arithmetic uses them.
				case MESSAGE_DOWNLOAD_START: {
					SongInfo song = (SongInfo)msg.obj;
					if (currentSong != null && song != null && song.rid == currentSong.rid) {
						currentSong.totalSize = song.totalSize;
						currentSong.format = song.format;
						currentSong.url = song.url;
						currentSong.bitrate = song.bitrate;
						Logger.debug(TAG, "download_start message: bitrate = " + currentSong.bitrate + ", " +
								"filesize:" + song.totalSize);
					}
				}
					break;
				case MESSAGE_DONLOAD_PROGRESS: {
					SongInfo info = (SongInfo)msg.obj;
					// Progress of the same rid in a different format, such as an aac download
					// still running before an mp3 retry, is ignored.
					if (currentSong != null && info != null && info.rid == currentSong.rid
							&& mCurFormat.equals(info.format)) {
						currentSong.downSize = info.downSize;
						
						if (pendingPlay) {
							// try to start play
							if (isReadyToPlay(currentSong)) {
								Logger.debug(TAG, "download_progress message: start play, bitrate = " + currentSong.bitrate);
								Logger.debug(TAG, "Download Enough, Start Play!");
								// pendingPlay is cleared after this call whatever playCurrent
								// returns.
								if(PlayerService.this.playCurrent() == 1){
									DeviceInfo.reportError("play from PlayerService download progress message handler, currentSong is null!");
								}
								pendingPlay = false;
							}
						}
						
						// conditionally start playback after buffering
						if (resumeAfterBuffer) {
							// Resumes only above 10 seconds of buffered audio, e.g. 160,000 bytes
							// at 128000 bps, against the 5-second pause threshold, so playback
							// does not flip between paused and playing on every tick.
							if (currentSong.totalSize > 0) {
								downloaded = currentSong.downSize;
								bufferedBytes = downloaded - (int)((float)player.getProgress() * currentSong.totalSize / duration);
							} else {
								downloaded = currentSong.downSize;
								bufferedBytes = downloaded - (int)((float)currentSong.bitrate * player.getProgress() / 8000);
							}
							
							// 多于10秒的下载量时恢复播放
							if (bufferedBytes  > currentSong.bitrate * 10 / 8) {
								resumePlayback();
								resumeAfterBuffer = false;
							}
						}
					}
				} 
					break;
					
				// A finished download starts any pending playback and ends any buffering pause at
				// once, without the threshold checks.
				case MESSAGE_DONLOAD_FINISH: {
					Logger.debug(TAG, "PlayerService: MESSAGE_DONLOAD_FINISH received!");
					SongInfo song = (SongInfo)msg.obj;
					if (song == null) {
						break;
					}
					if (currentSong != null && currentSong.rid == song.rid) {
						// try to start play if not started
						if (pendingPlay) {
							if(PlayerService.this.playCurrent() == 1){
								DeviceInfo.reportError("play from PlayerService download finish message handler, currentSong is null!");
							}
							pendingPlay = false;
						}
						
						if (resumeAfterBuffer) {
							resumePlayback();
							resumeAfterBuffer = false;
						}
					}
					
				} 
					break;
				
				// Sent for cancelled downloads; the song's state is passed back to the download
				// manager.
				case MESSAGE_DOWNLOAD_INFO: {
					SongInfo song = (SongInfo)msg.obj;
					if (song != null) {
						downloadManager.updateSongInfo(song);
					}
				}
					break;
					
				// Stops the timer before stopPlayback so no progress tick follows; status 4 then
				// replaces the 5 set by stopPlayback unless the next song is started.
				case MESSAGE_PLAY_COMPLETE:
					if (progressTimer != null) {
						progressTimer.cancel();
						progressTimer = null;
					}
					stopPlayback();
					
					setStatus(4); // 播放完成
					
					//switch to next song
					if(DeviceInfo.isContinuousPlay()) {
						// Advances with wrap-around, e.g. index 2 in a list of 3 becomes 0;
						// single-song lists stay stopped.
						if(!autoNextBlocked && playList.size() > 1) {
							listIndex = (listIndex + 1) % playList.size();
							setSong(playList, listIndex);
						}
					}
					break;
					
				case MESSAGE_DOWNLOAD_ERROR: {
					SongMessage songMesg = (SongMessage) msg.obj;
					if (songMesg == null) {
						break;
					}
					
					SongInfo song = songMesg.song;
					if (song == null) {
						break;
					}
					
					// Any partial byte count of the failed song is recorded with the download
					// manager before the current song is examined.
					if (song.downSize > 0) {
						downloadManager.updateDownloadProgress(song.downSize,
								song.rid);
					}
					
					if (currentSong == null) {
						return;
					}
					
					// Playback is stopped only when the failed song is the current one, but with
					// any current song the status still becomes 6.
					if (song.rid == currentSong.rid && playing) {
						stopPlayback();
					}

					setStatus(6); // 出错
				}
					break;
			}
		}
	};
	
	/**
	 * Resolves a ring into a playable SongInfo and, as side effects, sets mCurFormat and
	 * localPlayback. Local files are returned without downloading; otherwise a download in the
	 * chosen format is started and its SongInfo returned. Returns null when there is neither a
	 * local file nor a way to fetch one.
	 */
	private SongInfo resolveSong(RingData ring, boolean forceNextSet) {
		SongInfo ret = null;

		localPlayback = false;
		boolean forceMakeCailing = false;
		boolean forceCmccCailing = false;
		boolean forceCtccCailing = false;
		boolean forceCuccCailing = false;

		// Made rings play their local file if present, else download as mp3 by rid; an empty rid
		// gives null.
		if (ring instanceof MakeRingData) {
			Logger.debug(TAG, "制作的铃声");
			MakeRingData makeRing = (MakeRingData)ring;
			File localFile = new File(makeRing.localPath);
			if (localFile.exists()) {
				Logger.debug(TAG, "本地存在, path:" + makeRing.localPath);
				String format = FileUtils.getFileExtension(makeRing.localPath);
				// A rid that is not an integer becomes 0; local files are given a fixed bitrate of
				// 128000 and a downloaded size equal to their length, so they count as complete.
				int songid = IntParser.parseInt(makeRing.rid, 0);
				mCurFormat = format;
				localPlayback = true;
				ret = new SongInfo(makeRing.name, makeRing.artist, songid, 
						(int)localFile.length(), (int)localFile.length(), 128000, format, "");
				ret.setPath(makeRing.localPath);
				return ret;
			}
			
			if (!makeRing.rid.equals("")) {
				mCurFormat = "mp3";
				Logger.debug(TAG, "mCurFormat = mp3");
				ret = downloadManager.startDownload(ring, mCurFormat);
			} else {
				Logger.error(TAG, "制作的铃声，但本地没有，线上也没有，无法播放");
				return null;
			}
		} else {
			// A ring with a non-empty local path never downloads: a missing file gives null.
			if (!ring.localPath.equals("")) {
				File localFile = new File(ring.localPath);
				if (localFile.exists()) {
					Logger.debug(TAG, "本地存在, path:" + ring.localPath);
					String format = FileUtils.getFileExtension(ring.localPath);
					mCurFormat = format;
					localPlayback = true;
					ret = new SongInfo(ring.name, ring.artist, 0, (int)localFile.length(), (int)localFile.length(), 128000, format, "");
					ret.setPath(ring.localPath);
					
					return ret;
				} else {
					return ret;
				}
			}
			
			Logger.debug(TAG, "在线铃声");
			// 1. 判断彩铃类型，给出下载格式
			if (!ring.cmccId.equals("") && ring.cmccState == 0) {
				// 移动彩铃
				Logger.debug(TAG, "SetSong: current ring is cmcc cailing");
				// Rings whose cmcc id is set with cmccState 0 are fetched as mp3.
				forceCmccCailing = true;
			} else if (!ring.ctccId.equals("") && ring.ctccState == 0) {
				// 电信彩铃 
				Logger.debug(TAG, "SetSong: current ring is ctcc cailing");
				forceCtccCailing = true;
				// Ctcc ids with this prefix are fetched as wav, which isReadyToPlay only accepts
				// once fully downloaded.
				if (ring.ctccId.startsWith("81007")) {
					Logger.debug(TAG, "ctcc diy cailing");
					forceMakeCailing = true;
				}
				
			} else if (!ring.cuccId.equals("") && (ring.cuccMrbtId.equals("") && !ring.preferAac())) {
				// 联通彩铃
				Logger.debug(TAG, "SetSong: current ring is cucc cailing");
				// A cucc ring qualifies only with no cucc mrbt id and no aac preference.
				forceCuccCailing = true;
			}
			
			// For ordinary online rings, a retry forces mp3; otherwise aac is chosen unless the
			// ring is an mrbt one, which gets mp3.
			if (forceMakeCailing) {
				mCurFormat = "wav";
			} else {
				if (!forceCmccCailing && !forceCtccCailing && !forceCuccCailing) {
					if (forceNextSet) {
						mCurFormat = "mp3";
					} else if (ring.preferAac()) {
						mCurFormat = "aac";
					} else if (ring.isCtccMrbt() || !ring.cuccMrbtId.equals("")) {
						mCurFormat = "mp3";
					} else {
						mCurFormat = "aac";
					}
					
				} else {
					mCurFormat = "mp3";
				}
			}
			
			Logger.debug(TAG, "mCurFormat = " + mCurFormat);
			ret = downloadManager.startDownload(ring, mCurFormat);
		}
		
		return ret;
	}

	/**
	 * Both native decoders must be loaded before playback can start from a partial download.
	 */
	private boolean canUseNativeDecoders() {
		return NativeAACDecoder.isLoaded() && NativeMP3Decoder.isLoaded();
	}
	
	/**
	 * Decides whether a song may start now: wav needs the full file, other formats need either the
	 * full file or more than 10 seconds of data with native decoders. E.g. at 128000 bps, 170,000
	 * bytes is over the 160,000 needed.
	 */
	private boolean isReadyToPlay(SongInfo song) {
		boolean ready = false;

		boolean isSmooth = song.downSize == song.totalSize;
		boolean isBuffered = song.bitrate > 0 
				&& song.downSize > song.bitrate * 10 / 8;	// 至少10秒的下载量
		
		if (song.format.equals("wav")) {
			ready = isSmooth;
		} else {
			ready = (isBuffered && canUseNativeDecoders()) || isSmooth;

		}
	
		return ready;
	}
	
	/**
	 * Reads the sizes of currentSong; an unknown or zero total size never counts as complete.
	 */
	private boolean isDownloadComplete(SongInfo song) {
		return currentSong.downSize == currentSong.totalSize
				&& currentSong.totalSize > 0;
	}

	/**
	 * Re-runs setSong with forceNextSet so resolveSong picks mp3 for an ordinary online ring.
	 */
	private void retrySetSong(RingList list, int index) {
		forceNextSet = true;
		this.setSong(list, index);
	}

	/**
	 * Format of the download last requested by resolveSong; compared with download progress and
	 * with the mp3 retry rule.
	 */
	private String mCurFormat = "";

	/**
	 * Builds the ongoing notification whose tap opens WelcomeActivity and whose expanded view has
	 * play/pause, next and close buttons. The two service intents share request code 0 but differ
	 * in action, so each gets its own PendingIntent.
	 */
	private Notification buildNotification() {
		final int NOTIFICATION_ID = 2001;
		Intent topIntent = new Intent(Intent.ACTION_MAIN);
		topIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		topIntent.setClass(this, WelcomeActivity.class);
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		final String ACTION = "com.melnodex.cailing.PlayerService.togglePlayPause";
		Intent playPauseIntent = new Intent(ACTION);         
		ComponentName service = new ComponentName(this, PlayerService.class);
		playPauseIntent.setComponent(service);
		final PendingIntent playPauseButtonIntent = PendingIntent.getService(this, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent closeAppIntent = new Intent("com.melnodex.cailing.exitapp");
		final PendingIntent closeAppButtonIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, closeAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		final String ACTION2 = "com.melnodex.cailing.PlayerService.toggleNext";
		Intent nextIntent = new Intent(ACTION2);
		nextIntent.setComponent(service);
		final PendingIntent nextButtonIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String contentText = getResources().getString(R.string.default_song_name);
		String title = getResources().getString(R.string.app_name);
		if (currentSong != null) {
			contentText = currentSong.name + " - " + currentSong.artist;
		}

		final NotificationCompat.Builder builder;
		int osVersion = Build.VERSION.SDK_INT;
		// From Android O a channel is required, so it is created with no sound before each build;
		// older versions pass the same id, which they do not use.
		if (osVersion >= Build.VERSION_CODES.O) {
			String channelId = "duo_play_cailing_channel";
			String channelName = "铃声播放控制";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			channel.setSound(null, null);
			notificationManager.createNotificationChannel(channel);
			builder = new NotificationCompat.Builder(PlayerService.this, channelId);
		} else {
			builder = new NotificationCompat.Builder(PlayerService.this, "duo_play_cailing_channel");
		}

		builder.setSmallIcon(R.drawable.ic_notify);
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setTicker(title);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);

		if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
			RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_expanded_base);
			expandedView.setImageViewResource(R.id.image, R.drawable.ic_notify);
			expandedView.setTextViewText(R.id.notify_songname, (currentSong != null ? currentSong.name : title));
			expandedView.setTextViewText(R.id.notify_artist, (currentSong != null ? currentSong.artist : getResources().getString(R.string.default_song_name)));
			
			// The play-state icon reflects only status 2 versus everything else.
			if (status == 2) { // 播放中
				expandedView.setImageViewResource(R.id.notify_playstate, R.drawable.btn_notify_playing_selector);
			} else {
				expandedView.setImageViewResource(R.id.notify_playstate, R.drawable.btn_notify_pause_selector);
			}
			expandedView.setOnClickPendingIntent(R.id.notify_playstate, playPauseButtonIntent);
			expandedView.setOnClickPendingIntent(R.id.notify_next, nextButtonIntent);
			expandedView.setOnClickPendingIntent(R.id.notify_close, closeAppButtonIntent);
			
			builder.setContent(expandedView);
		}
		
		return builder.build();
	}

	/**
	 * Like pausePlayback but sets status 1 and is ended by download messages rather than by the
	 * user; playing stays true.
	 */
	public boolean stopForBuffer() {
		player.pause();
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		setStatus(1); // 缓冲中
		return true;
	}

	/**
	 * Static, so callers can block auto-advance without a service reference.
	 */
	public static void setAutoNextBlocked(boolean blocked) {
		autoNextBlocked = blocked;
	}

	/**
	 * Runs on the telephony callback thread and only posts call messages; the handler decides
	 * whether to pause or resume.
	 */
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: {
					synchronized (lock) {
						if (handler != null) {
							handler.sendEmptyMessage(MESSAGE_CALL_IDLE);
						}
					}
				}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING: {
					synchronized (lock) {
						if (handler != null) {
							handler.sendEmptyMessage(MESSAGE_CALL_ACTIVE);
						}
					}
				}
					break;
			}
		}
	}
	
	/**
	 * Empty when no song is current, even if a list is held.
	 */
	public String getCurrentListId() {
		return playList != null && currentSong != null ? playList.getListId() : "";
	}

	public int getCurrentIndex() {
		return currentSong == null ? -1 : listIndex;
	}

	/**
	 * Reads under lock because setSong and reset replace currentSong while holding it.
	 */
	public int getCurrentRid() {
		int ret = -1;
		synchronized (lock) {
			if (currentSong != null) {
				ret = currentSong.rid;
			}
		}
		
		return ret;
	}

	public String getListId() {
		return playList != null ? playList.getListId() : "";
	}

	public int getStatus() {
		return status;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Pauses and stops progress ticks; playing stays true, so a later stop still stops the player.
	 */
	public boolean pausePlayback() {
		player.pause();
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		setStatus(3); // 已暂停
		return true;
	}
	
	/**
	 * Starts the current song and returns 0 on success or when deferred by a call, 1 with no
	 * current song, 2 with no path, and 4 when the player fails. A failed aac or wav online song
	 * posts an mp3 retry; a failed mp3 or local song ends in status 6.
	 */
	public int playCurrent() {
		Logger.debug(TAG, "PlayerService: play!");
		int ret = 0;
		// During a call nothing is played; resumeAfterCall makes the idle message start it later.
		if (callIn) {
			resumeAfterCall = true;
			ret = 0;
			Logger.warn(TAG, "play failed, mCallIn == true");
			return ret;
		}

		if (currentSong == null) {
			DeviceInfo.reportError("currentSong is null when Play!");
			Logger.warn(TAG, "play failed, currentSong == null");
			ret = 1;
			return ret;
		}
		
		if (currentSong.getPath() == null) {
			DeviceInfo.reportError("currentSong.getSongPath is null when Play!");
			Logger.warn(TAG, "play failed, currentSong.getSongPath() == null");
			ret = 2;
			return ret;
		}

		// Incomplete data needs the native audio player; complete or local data, or missing native
		// decoders, use the system player.
		if (!isDownloadComplete(currentSong) && canUseNativeDecoders()) {// 下载未完成
			Logger.info(TAG, "download unfinished data");
			player = PlayerManager2.getInstance().getAudioPlayer();
			if (player.play(currentSong.getPath()) != 0) {
				Logger.warn(TAG, "ringbox player play failed");
				if (localPlayback || mCurFormat.equals("mp3")) {
					Logger.error(TAG, "ringbox player play failed! final fail!!");	// 再播不了，就跪了
					setStatus(6);
				} else {
					Logger.info(TAG, "retry mp3 format");
					handler.sendEmptyMessage(MESSAGE_PLAY_RETRY_CAILING);
				}
				ret = 4;
				return ret;
			}
		} else {	// 下载完成
			Logger.info(TAG, "download finished data or local data");
			player = PlayerManager2.getInstance().getSystemPlayer();  
			if (player.play(currentSong.getPath()) != 0) {
				Logger.warn(TAG, "system player play failed!");
				if (localPlayback || mCurFormat.equals("mp3")) {
					Logger.error(TAG, "ringbox player play failed! final fail!!");	// 再播不了，就跪了
					setStatus(6);
				} else {
					Logger.info(TAG, "retry mp3 format");
					handler.sendEmptyMessage(MESSAGE_PLAY_RETRY_CAILING);
				}
				ret = 4;
				return ret;
			}
		}
		
		// Logged only after a successful start, with the list id and type.
		RingServerApi.logEventWithParam("play_music", "play", 
				"&rid=" + currentSong.rid + "&listid=" + playList.getListId() + "&listtype=" + playList.getListType().toString());
		
		playing = true;

		// Read back from the player; the progress handler divides by duration.
		duration = player.getDuration();
		bitrate = player.getBitrate();
		
		Logger.debug(TAG, "PlayerService: play success: duration = " + duration 
				+ ", bitrate = " + bitrate);

		startProgressTimer();
		
		setStatus(2); // 播放中
		
		return ret;
	}

	/** Sends MESSAGE_PLAY_PROGRESS every second, in place of any timer that runs. */
	private void startProgressTimer() {
		// The old timer is cancelled first so two timers never post ticks at the same time.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, so the handler is checked under lock in case onDestroy
				// has cleared it.
				synchronized (lock) {
					if (handler != null) {
						handler.sendEmptyMessage(MESSAGE_PLAY_PROGRESS);
					}
				}
			}
		}, 1000, 1000);
	}
	
	
	/**
	 * Stops and forgets the current song but keeps playList, so getListId still answers
	 * afterwards.
	 */
	public void reset() {
		synchronized (lock) {
			Logger.debug(TAG, "reset: enter: get mLock.");
			if (playing) {
				stopPlayback();
			}
			
			currentSong = null;
			listIndex = -1;
			resumeAfterBuffer = false;
			Logger.debug(TAG, "reset: leave, release mLock.");
		}
	}
	
	/**
	 * During a call this only marks the song for resumption after the call and reports success.
	 */
	public boolean resumePlayback() {
		if (callIn) {
			resumeAfterCall = true;
			return true;
		}
		
        player.resume();
        startProgressTimer();
		
		setStatus(2); // 播放中
		return true;
	}

	/**
	 * Switches to the song at index in list: stops current playback, tells observers about the
	 * list change, resolves the ring, then plays at once or waits in status 1 for download
	 * messages. Returns quietly on a null list or ring.
	 */
	public void setSong(RingList list, int index) {
		if (list == null) {
			return;
		}
		
		RingData ring = (RingData) list.get(index);
		if (ring == null) {
			return;
		}
		
		Logger.debug(TAG, "setSong in, listId:" + list.getListId() + ", index:" + index);
		
		synchronized (lock) {
			Logger.debug(TAG, "SetSong: enter, get mLock.");
			if (playing) {
				stopPlayback();
			}
			
			// When the list changes, observers get onPageError for the old list and index before
			// onPageLoaded for the new one.
			if (playList != list) {
				if (playList != null) {
					final String prevListid = playList.getListId();
					final int pos = listIndex;
					
					ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverHub.ObserverCallback<ListObserver>() {
						@Override
						public void call() {
							observer.onPageError(prevListid, pos);
						}
					});
				}
				
				playList = list;
			}
			
			listIndex = index;

			final String listid = playList.getListId();
			final int pos = listIndex;
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverHub.ObserverCallback<ListObserver>() {
				@Override
				public void call() {
					observer.onPageLoaded(listid, pos);
				}
			});
			
			// Clears state left by the previous song, including a completion message not yet
			// handled, so it cannot advance past the new one.
			resumeAfterBuffer = false;
			pendingPlay = false;
			handler.removeMessages(MESSAGE_PLAY_COMPLETE);
			
			SongInfo ret = null;
			try {
				// forceNextSet is cleared in finally so it affects only this one resolution even
				// if resolveSong throws.
				ret = resolveSong(ring, forceNextSet);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				forceNextSet = false;
			}

			if (ret != null) {
				currentSong = ret;
				// For these two list ids some rings only get a toast: currentSong is already set
				// and any download already started, but nothing plays and the status stays 5 from
				// the stop.
				if (list.getListId().equals("cmcc_cailing")) {
					if (ring.cmccId.equals("") || ring.cmccId.length() != 32) {
						ToastUtil.show("该彩铃为移动赠送彩铃，暂时无法试听，可以正常设置为默认彩铃");
						return;
					}
				} else if (list.getListId().equals("cucc_cailing")) {
					if (ring.cuccId.startsWith("91789000")) {
						ToastUtil.show("该彩铃暂时无法试听, 可以正常设置为默认彩铃");
						return;
					}
				}
				
				// Picks the player the same way playCurrent does, so player is set even while
				// waiting for data.
				if (!isDownloadComplete(currentSong) && canUseNativeDecoders()) {	// 下载未完成
					Logger.debug(TAG, "play incomplete resource.");
					player = PlayerManager2.getInstance().getAudioPlayer();
				} else {
					Logger.debug(TAG, "play complete resource.");
					player = PlayerManager2.getInstance().getSystemPlayer();
				}
				
				Logger.debug("TAG", "setSong: currentSong rid = " + currentSong.rid);
				if (isReadyToPlay(currentSong)) {
					pendingPlay = false;
					playCurrent();	
				} else {	// 等待缓冲
					pendingPlay = true;
					setStatus(1); // 缓冲中
				}
				
				Logger.debug(TAG, "SetSong: leave, release mLock.");
			} else {
				setStatus(6); // 出错
			}
		}
	}
	
	/**
	 * Wraps a single ring in a fresh one-item list and plays it at index 0.
	 */
	public void setSongFromRing(RingData ring) {
		RingDataList list = new RingDataList();
		list.addRingData(ring);
		setSong(list, 0);
	}
	
	/**
	 * Observers hear only real changes and only with a list; the notification is rebuilt on every
	 * call.
	 */
	public void setStatus(final int status) {
		if (playList != null && this.status != status) {
			final String listid = playList.getListId();
			final int pos = listIndex;

			Logger.debug("RingListAdapter","playerService, listid:"+listid+", status:"+status);
			
			ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY_STATUS, new ObserverHub.ObserverCallback<ListObserver>() {
				@Override
				public void call() {
					observer.onPageRangeLoaded(listid, pos, status);
				}
			});
		}
		this.status = status;
		
		updateNotification();
	
		// The -12 code from onDownloadFailed is shown once, at the first status change after it is
		// recorded.
		if (errorCode == -12) {
			ToastUtil.show(R.string.errcode_no_flow);
			errorCode = 0;
		}
	}

	/**
	 * Registers this service as download listener, phone-state listener and callback of both
	 * players, then posts the stopped-state notification. Missing native libraries are reported to
	 * analytics; without them every song waits for its full download.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, "PlayerService onCreate.");
		
		downloadManager = DownloadManager.getInstance(getApplicationContext());
		downloadManager.addListener(this);
		downloadManager.setPlayerService(this);

        callListener = new CallStateListener();
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		PlayerManager2.getInstance().getSystemPlayer().setPlayerCallback(this);
		PlayerManager2.getInstance().getAudioPlayer().setPlayerCallback(this);

		status = 5; // 已停止
		currentSong = null;
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification();
		
		if (!NativeMP3Decoder.isLoaded()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lib", "mad");
			MobclickAgent.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
		}
		
		if (!NativeAACDecoder.isLoaded()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lib", "aac");
			MobclickAgent.onEvent(getApplicationContext(), "LOAD_SO_ERROR", map);
		}
		 
		Logger.debug(TAG, "Service: PlayerService onCreate Finished!");
	}

	/**
	 * Stops the player before the player manager releases it, then clears handler under lock so
	 * late callbacks from other threads drop their messages.
	 */
	@Override
	public void onDestroy() {     
		Logger.debug(TAG, "PlayerService onDestroy.");
		
		if (playing) {
			stopPlayback();
		}
		
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        callListener = null;
        PlayerManager2.getInstance().release();
		
		notificationManager.cancel(2001);
		notificationManager = null;
		stopSelf();
		
		currentSong = null;
		synchronized (lock) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
			Logger.debug(TAG, "ServiceOnDestroy: mHandler = null!");
		}

		DownloadManager.getInstance(getApplicationContext()).reset();

		stopForeground(true);
		Logger.debug(TAG, "Service: onDestroy Finished!");

		super.onDestroy();
    }
	
	/**
	 * Each start re-enters the foreground with notification 2001 and then handles the notification
	 * button actions.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, "PlayerService onStartCommand.");
		try {
			startForeground(2001, buildNotification());
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(RingDDApp.getApp(), e);
		}
		
		// Play/pause toggles status 2 and 3 and calls playCurrent for any other status; it does
		// nothing with no current song.
		if (intent != null) {
			String action = intent.getAction();
			
			if (action != null && action.equals("com.melnodex.cailing.PlayerService.togglePlayPause")) {
				if (currentSong != null) {
					if (status == 2) { // 播放中
						pausePlayback();
						MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
					} else if (status  == 3) { // 已暂停
						resumePlayback();
						MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_RESUME_IN_NOTIF");
					} else {
						if(PlayerService.this.playCurrent() == 1){
							Logger.debug(TAG, "fuck, current song is full from notification bar");
							DeviceInfo.reportError("play from notification bar. currentSong is null!");
						}
						MobclickAgent.onEvent(this, "CONTINUOUS_PLAY_PLAY_IN_NOTIF");
					}
				}
			} else if (action != null && action.equals("com.melnodex.cailing.PlayerService.toggleNext")) {
				if (currentSong != null) {
					if (playing) {
						stopPlayback();
					}
					
					// Next follows the same wrap-around and blocking rules as automatic advance;
					// when they forbid it, the song just stays stopped.
					if (DeviceInfo.isContinuousPlay()) {
						if (!autoNextBlocked && playList.size() > 1) {
							listIndex = (listIndex + 1) % playList.size();
							setSong(playList, listIndex);
						}
					}
				}
			}
		}
		Logger.debug(TAG, "Service: onStartCommand Finished!");
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Uses the same id as startForeground, so the foreground notification is replaced in place.
	 */
	public void updateNotification() {
		final int NOTIFICATION_ID = 2001;
		try {
			notificationManager.notify(NOTIFICATION_ID, buildNotification());
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(RingDDApp.getApp(), e);
		}
	}
	
	/**
	 * Does not clear currentSong, so the song can be played again from the notification.
	 */
	public boolean stopPlayback() {
		// 停止当前播放器
		if (player != null) {
			player.stop();
		}

		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		
		playing = false;
		// Clearing resumeAfterCall keeps a call ending later from restarting a stopped song.
		resumeAfterCall = false;
		setStatus(5); // 已停止
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(TAG, "Service: PlayerService onBind Finished!");
		return binder;
	}

	/**
	 * Handed out by onBind so bound clients in the same process can call the service directly.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Returns this service instance.
		 */
		public PlayerService getService() {
			Logger.debug(TAG, "Service: getService finished!");
			return PlayerService.this;
		}
	}

	/**
	 * The error code is stored before the message is sent so setStatus can see it when the handler
	 * processes the failure.
	 */
	@Override
	public void onDownloadFailed(SongInfo song, int errorCode) {
		SongMessage songMesg = new SongMessage();
		songMesg.song = song;
		this.errorCode = errorCode;
		
		// send download error to the handler
		synchronized (lock) {
			if (handler != null) {
				Message msg = handler.obtainMessage(MESSAGE_DOWNLOAD_ERROR,
						songMesg);
				handler.sendMessage(msg);
			}
		}

	}
	
	/**
	 * Forwards every completion; the handler ignores songs that are not current.
	 */
	@Override
	public void onDownloadComplete(SongInfo song) {
		Logger.debug(TAG, "PlayerService: onDownloadFinish!");
		synchronized (lock) {
			if (handler != null) {
				Message msg = handler.obtainMessage(MESSAGE_DONLOAD_FINISH,
						song);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Filters by rid here as well as in the handler, to avoid posting a message per chunk for
	 * other songs.
	 */
	@Override
	public void onDownloadProgress(SongInfo song) {
		// 只处理当前歌曲的下载进度
		if (currentSong == null || song == null || song.rid != currentSong.rid) {
			return;
		}
		
		synchronized (lock) {
			if (handler != null) {
				Message msg = handler.obtainMessage(MESSAGE_DONLOAD_PROGRESS,
						song);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only the current song's start is forwarded to copy its size, format and bitrate.
	 */
	@Override
	public void onDownloadStart(SongInfo song) {
		if (currentSong != null && song != null) {
			if (song.rid == currentSong.rid) {
				synchronized (lock) {
					if (handler != null) {
						Message msg = handler.obtainMessage(MESSAGE_DOWNLOAD_START, song);
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	@Override
	public void onDownloadCanceled(SongInfo song) {
		synchronized (lock) {
			if (handler != null) {
				Message msg = handler.obtainMessage(MESSAGE_DOWNLOAD_INFO, song);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Called by either player at end of track; the handler stops playback and may advance to the
	 * next song.
	 */
	@Override
	public void onComplete(MediaPlayerWrapper player) {
		synchronized (lock) {
			if (handler != null) {
				Message msg = handler.obtainMessage(MESSAGE_PLAY_COMPLETE,
						null);
				Logger.debug(TAG, "PlayerService: send MESSAGE_PLAY_COMPLETE");
				handler.sendMessage(msg);
			}
		}

	}

}
