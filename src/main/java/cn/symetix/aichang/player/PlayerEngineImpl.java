/*
 * Plays the selected playlist track through one MediaPlayer subclass, which is rebuilt whenever
 * the selected track's path changes. Calls such as next, prev, skipTo and prevList change the
 * selection and then call play, which, like pause, runs 100 ms later on a Handler. A new player
 * prepares asynchronously, so play sets a flag and the prepared callback calls play again to start
 * it. Player callbacks, a 500 ms progress loop and errors are passed to one PlayerEngineListener,
 * and stop releases the player.
 */
package cn.symetix.aichang.player;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiboItem;

import java.io.File;
import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {

	protected static final String TAG = "PlayerEngineImpl";

	/**
	 * Current playlist; null when none is open or when the last playlist opened was empty.
	 */
	private Playlist mPlaylist = null;
	/**
	 * The one live player; play replaces it when the selected path differs, and cleanUp sets it to
	 * null.
	 */
	private InternalMediaPlayer mCurrentMediaPlayer;

	/**
	 * Playlist that the last non-empty openPlaylist call replaced; prevList uses it.
	 */
	private Playlist prevPlaylist = null;

	private PlayerEngineListener mPlayerEngineListener;

	/**
	 * Cached track length in ms; 0 means unknown and makes getDuration query the player.
	 */
	private int duration;
	
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Reports the position every TIME_UPDATE ms and posts itself again while a listener is set;
	 * play removes any pending copy before posting, so only one loop is queued.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (mPlayerEngineListener != null) {
					if (mCurrentMediaPlayer != null) {
						mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition());
					}
					mHandler.postDelayed(this, TIME_UPDATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * playPath records the source so play can tell whether the selected track needs a new player;
	 * preparing is true from prepareAsync until onPrepared, and playAfterPrepare asks onPrepared
	 * to start playback.
	 */
	private class InternalMediaPlayer extends MediaPlayer {
		public String playPath;
		public boolean preparing = false, playAfterPrepare = false;
	}

	/**
	 * Window start and count for errors whose code is -1; the error listener in build uses them.
	 */
	private long mLastFailTime = 0L;
	private long mTimesFailed = 0L;

	private static final long FAIL_TIME_FRAME = 1000L;
	private static final int ACCEPTABLE_FAIL_NUMBER = 2;
	private static final long TIME_UPDATE = 500L;

	/**
	 * Bound to the Looper of the thread that constructs the engine, so deferred play and pause
	 * steps and progress ticks run on that thread.
	 */
	private Handler mHandler = new Handler();

	public PlayerEngineImpl() {
		super();
	}
	@Override
	public MediaPlayer getMyCurrentMedia(){
		return mCurrentMediaPlayer;
	}

	@Override
	public void next() {
		if (mPlaylist != null) {
			mPlaylist.selectNext();
			play();
			ULog.d(TAG, "play next");
		}
	}

	@Override
	public void openPlaylist(Playlist playlist) {
		// An empty playlist clears the current one but leaves prevPlaylist as it was.
		if (!playlist.isEmpty()) {
			prevPlaylist = mPlaylist;
			mPlaylist = playlist;
		} else {
			mPlaylist = null;
		}

	}

	@Override
	public void pause() {
		try {
			// Uses the same 100 ms delay on the same handler as play, so a pause made after a play
			// runs after it.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					try{
					if (mCurrentMediaPlayer != null) {
						// While preparing, pausing only cancels the pending start; onPrepared then
						// leaves the player idle.
						if (mCurrentMediaPlayer.preparing) {
							mCurrentMediaPlayer.playAfterPrepare = false;
							return;
						}

						if (mCurrentMediaPlayer.isPlaying()) {
							mCurrentMediaPlayer.pause();

							if (mPlayerEngineListener != null)
								mPlayerEngineListener.onTrackPause();
						}
					}
					} catch(Exception e){
						
					}	
				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isPausing() {
		try{
		if (mCurrentMediaPlayer == null) {
			return false;
		}

		if (mCurrentMediaPlayer.preparing) {
			return false;
		}

		// Returns true only when the player holds the selected track's path, is prepared and is
		// not playing; with no open playlist the caught exception gives false.
		String playPath = getPlayPath(mPlaylist.getSelectedTrack());
		if (playPath != null && playPath.equals(mCurrentMediaPlayer.playPath)
				&& !mCurrentMediaPlayer.isPlaying()) {
			return true;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	@Override
	public void play() {
		try{
		mHandler.postDelayed(new Runnable() {
		public void run() {
			ULog.d(TAG, "call play start");
			if (mPlaylist == null) {
				return;
			}
			String playPath = getPlayPath(mPlaylist.getSelectedTrack());
			ULog.d(TAG, "player path: " + playPath);

			// The listener can veto the start by returning false; an empty path also stops here.
			if ((mPlayerEngineListener != null && !mPlayerEngineListener.onTrackStart()) || TextUtils.isEmpty(playPath)) {
				return;
			}
			
			if (mPlaylist != null) {
				// With no player yet, one is built; its path then matches, so the next check keeps
				// it.
				if (mCurrentMediaPlayer == null) {
					mCurrentMediaPlayer = build(playPath);
				}

				// Example: after next selects another track, the paths differ, so the old player
				// is released and a new one is built in the preparing state.
				if (mCurrentMediaPlayer != null && playPath != null
						&& !playPath.equals(mCurrentMediaPlayer.playPath)) {
					cleanUp();
					mCurrentMediaPlayer = build(playPath);
				}

				if (mCurrentMediaPlayer == null) {
					return;
				}

				// The player is not ready yet, so onPrepared is asked to call play again, and that
				// call reaches start.
				if (mCurrentMediaPlayer.preparing) {
					mCurrentMediaPlayer.playAfterPrepare = true;
				} else if (!mCurrentMediaPlayer.isPlaying()) {
					// Removing first keeps a single progress loop when play is called repeatedly.
					mHandler.removeCallbacks(mUpdateTimeTask);
	                mHandler.postDelayed(mUpdateTimeTask,
	                		TIME_UPDATE);
	                
					mCurrentMediaPlayer.start();
				}
			}			
		}
	}, 100);		
} catch (Exception e) {
		e.printStackTrace();
}
}

	@Override
	public void prev() {
		if (mPlaylist != null) {
			mPlaylist.selectPrev();
			play();
		}
	}

	@Override
	public void skipTo(int position) {
		// Needs an open playlist; with none this throws.
		mPlaylist.select(position);
		play();
	}

	@Override
	public void stop() {
		cleanUp();

		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackStop();
		}
		
		ULog.d(TAG, "play stop");
	}

	@SuppressLint({ "NewApi", "NewApi" })
	private void cleanUp() {
		if (mCurrentMediaPlayer != null) {
			try {
				// stop throws IllegalStateException in states where it is not allowed, such as
				// before preparation; reset and release still run in finally.
				mCurrentMediaPlayer.stop();
			} catch (IllegalStateException ignored) {

			} finally {
				mCurrentMediaPlayer.reset();
				mCurrentMediaPlayer.release();
				mCurrentMediaPlayer = null;
			}
		}
	}

	private String getPlayPath(WeiboItem track) {
		if (track == null) {
			return null;
		}

		String playPath = null;
		Song song = track.getSong();

		// playPath is still null here, so the check holds and the song's url is used; a null track
		// gives null, and play then returns.
		if (TextUtils.isEmpty(playPath) || !new File(playPath).exists())
			playPath = song.url;

		return playPath;
	}

	private InternalMediaPlayer build(String path) {
		// Reset so that getDuration asks the new player.
		duration = 0;
		InternalMediaPlayer player = new InternalMediaPlayer();

		// An empty path reports a stream error, and stop releases the current player before null
		// is returned.
		if (path == null || path.length() == 0) {
			if (mPlayerEngineListener != null) {
				mPlayerEngineListener.onTrackStreamError();
			}

			stop();

			return null;
		}

		try {
			player.setDataSource(path);
			player.playPath = path;

			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mPlayerEngineListener != null)
						mPlayerEngineListener.onTrackStop();
				}
			});

			player.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Cleared first so the play call below reaches start instead of setting the
					// flag again.
					player.preparing = false;
					
					ULog.d(TAG, "onPrepared");
					
					if (player.playAfterPrepare) {
						player.playAfterPrepare = false;
						
						// Duration is cached only when a start was requested; otherwise
						// getDuration reads it lazily.
						duration = mp.getDuration();
		                
						if (mPlayerEngineListener != null)
							mPlayerEngineListener.onTrackPlay();

		                // Calls play again; after 100 ms it asks onTrackStart once more and starts
		                // this player if it is still the current one.
		                play();						
					}
				}
			});

			player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp,
						int percent) {
					ULog.d(TAG, "onBuffering: " + percent);

					if (mPlayerEngineListener != null) {
						mPlayerEngineListener.onTrackBuffering(percent);
					}
				}
			});
			
			player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					if (mPlayerEngineListener != null) {
						mPlayerEngineListener.onVideoSizeChange(width, height);
					}
				}
			});

			player.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what,
						int extra) {
					ULog.d(TAG, "PlayerEngineImpl fail, what (" + what
							+ ") extra (" + extra + ")");

					// Unknown errors end playback at once; returning true marks the error as
					// handled.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						if (mPlayerEngineListener != null) {
							mPlayerEngineListener.onTrackStreamError();
						}
						stop();
						return true;
					} else if (what == -1) {
						long currentTime = System.currentTimeMillis();
						if (currentTime - mLastFailTime > FAIL_TIME_FRAME) {
							mTimesFailed = 1;
							mLastFailTime = currentTime;
							ULog.d(TAG,
									"PlayerEngineImpl " + mTimesFailed
											+ " fail within FAIL_TIME_FRAME");
						} else {
							++mTimesFailed;
							// Too many attempts?
							if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
								ULog.d(TAG,
										"PlayerEngineImpl too many fails, aborting playback");
								if (mPlayerEngineListener != null) {
									mPlayerEngineListener.onTrackStreamError();
								}
								stop();
								return true;
							}
						}
					}

					// Returning false lets MediaPlayer call the completion listener, which reports
					// onTrackStop.
					return false;
				}
			});

			ULog.d(TAG, "Player [buffering] " + player.playPath);

			// Set before prepareAsync so that a play call arriving before onPrepared defers its
			// start.
			player.preparing = true;
			player.prepareAsync();
			
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// The holder is applied only here, so a holder set later affects only the next player
			// built.
			if (mSurfaceHolder != null)
				player.setDisplay(mSurfaceHolder);

			if (mPlayerEngineListener != null) {
				mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			player.release();

			return null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			player.release();

			return null;
		} catch (IOException e) {
			e.printStackTrace();
			player.release();

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			player.release();

			return null;
		}

		return player;
	}

	@Override
	public Playlist getPlaylist() {
		return mPlaylist;
	}

	@Override
	public boolean isPlaying() {
		try{
		if (mCurrentMediaPlayer == null) {
			return false;
		}

		if (mCurrentMediaPlayer.preparing) {
			return false;
		}

		return mCurrentMediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setListener(PlayerEngineListener listener) {
		mPlayerEngineListener = listener;
	}

	@Override
	public void setPlaybackMode(Playlist.PlaylistPlaybackMode playbackMode) {
		// Needs an open playlist; the mode is stored on the playlist, not on the engine.
		mPlaylist.setPlaylistPlaybackMode(playbackMode);
	}

	@Override
	public Playlist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaylist.getPlaylistPlaybackMode();
	}

	@Override
	public void forward(int millis) {
		try{
		// Seeks relative to the current position with no bounds applied here; the catch absorbs
		// the error when there is no player.
		mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition()
				+ millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void rewind(int millis) {
		try{
		mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition()
				- millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prevList() {
		// Swaps playlists: opening prevPlaylist makes the current list the new prevPlaylist, so
		// repeated calls switch back and forth between two lists.
		if (prevPlaylist != null) {
			openPlaylist(prevPlaylist);
			play();
		}
	}

	@Override
	public void seekToPosition(int msec) {
		try{
		// Seeks are dropped while the player is preparing.
		if (this.mCurrentMediaPlayer != null && !this.mCurrentMediaPlayer.preparing) {
			this.mCurrentMediaPlayer.seekTo(msec);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	@Override
	public int getDuration() {
		// Reads and caches the length on first use; it stays 0 while no player exists.
		if (duration == 0 && mCurrentMediaPlayer != null) {
			duration = mCurrentMediaPlayer.getDuration();
		}
		
		return duration;
	}
	@Override
	public void setPlayerSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}
}
