/*
 * Drives the platform MediaPlayer synchronously. play resets it, sets the source, prepares it on
 * the calling thread, then starts it or leaves it ready depending on autoPlay. Each step is
 * mirrored into the wrapper state and listeners, and completion and errors arrive through the
 * callbacks registered in the constructor.
 */
package com.melnodex.player;

import android.media.MediaPlayer;

import app.util.log.Logger;

/**
 * Media player wrapping the system MediaPlayer.
 * Bitrate and current position are not reported.
 */
public class SystemMediaPlayer extends MediaPlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

	private static final String TAG = SystemMediaPlayer.class.getSimpleName();
	private MediaPlayer mediaPlayer;
	private boolean playRequested;

	public SystemMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	@Override
	public int getBitrate() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		// Returns 0 unless the player reports playing or paused, so an idle or unprepared
		// MediaPlayer is not asked for its duration.
		return (isPlaying() || isPaused()) ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * State 3 is set only after MediaPlayer.pause returns without throwing.
	 */
	@Override
	synchronized public void pause() {
		Logger.info(TAG, "pause");
		if (!isPlaying()) {
			return ;
		}
		try {
			mediaPlayer.pause();
			setState(3);
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}

	/**
	 * prepare blocks the caller until the media is ready. Any exception returns 1 and leaves the
	 * last state set; for example, if start throws, state stays 2.
	 */
	@Override
	synchronized public int play(String path) {
		Logger.info(TAG, "play " + path);
		this.reset();
		playRequested = false;
		int result = 0;
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			setState(2);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			if (autoPlay) {
				mediaPlayer.start();
				setState(4);
				if (startListener != null) {
					startListener.onStart(this, 0, 1);
				}
			} else {
				setState(3);
			}
			result = 0;
		} catch (Exception e) {
			Logger.logException(e);
			result = 1;
		}
		return result;
	}

	@Override
	public void reset() {
		// MediaPlayer.reset returns the player to idle, which setDataSource needs when a source
		// was set before.
		mediaPlayer.reset();
		setState(0);
		setStopped(true);
	}

	@Override
	synchronized public void resume() {
		Logger.info(TAG, "resume");
	
		if (!isPaused()) {
			return ;
		}
		
		try {
			mediaPlayer.start();
			setState(4);
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.info(TAG, "func:onBufferingUpdate" +
				"  percent: " + percent + 
				"  isPlaying:" + isPlaying());
		if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(5);
		if (playerCallback != null) {
			playerCallback.onComplete(this);
		}
	}

	/**
	 * Returns true on every path, which tells MediaPlayer the error was handled, so it does not go
	 * on to call onCompletion. The what and extra pairs listed below are only logged, and any
	 * other pair goes to errorListener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Logger.info(TAG, "onError");
		Logger.info(TAG, "what:" + what + " extra:" + extra);
		
		// the following errors are swallowed without notifying the error listener
		if (what == -38) {
			return true;
		}
		
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			return true;
		}
		
		if (what == 0x80000000) {
			return true;
		}
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == 0x80000000) {
				return true;
			}
		}
		else if (what == -1) {
			// This branch is checked only when what is not MEDIA_ERROR_UNKNOWN.
			if (extra == 0) {
				return true;
			}
		}
		
		Logger.info(TAG, "tell another");
		if (errorListener != null) {
			errorListener.onError(this, what, extra);
		}
		
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "onPrepared");
		if (!playRequested) {
			return ;
		}
		setState(2);
		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}
		try {
			if (autoPlay) {
				mediaPlayer.start();
				setState(4);
				if (startListener != null) {
					startListener.onStart(this, 0, 1);
				}
			} else {
				setState(3);
			}
			
			if (playReadyListener != null) {
				playReadyListener.onPlayReady(this);
			}
		}
		catch (Exception e) {
			Logger.warn(TAG, "play failed!");
			Logger.logException(e);
			
			if (errorListener != null) {
				errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * After this the MediaPlayer is gone, so this object cannot play again. PlayerManager2 drops
	 * its reference and builds a new instance on the next request.
	 */
	public void release() {
		mediaPlayer.release();
		mediaPlayer = null;
		setState(0);
	}
}
