/*
 * Common base of the two players PlayerService switches between: SystemMediaPlayer (the system
 * MediaPlayer, for complete files) and AudioTrackPlayer (native decoders feeding an AudioTrack, for
 * files still downloading). It keeps the play state and the listeners the players call back.
 * States: 0 idle, 1 loading, 2 prepared, 3 paused, 4 playing, 5 completed. The stopped flag is set
 * by stop() and reset, and cleared when a new playback starts loading.
 */
package com.melnodex.player;

public abstract class MediaPlayerWrapper {

	/** 播放结束的回调 */
	public interface PlayerCallback {
		void onComplete(MediaPlayerWrapper player);
	}

	/** 播放出错的回调, what/extra 为播放器给出的错误码 */
	public interface ErrorListener {
		boolean onError(MediaPlayerWrapper player, int what, int extra);
	}

	/** 播放过程的回调: 准备好, 开始, 可以播放, 缓冲进度 */
	public interface PlaybackListener {
		void onPrepared(MediaPlayerWrapper player);

		void onStart(MediaPlayerWrapper player, int what, int extra);

		void onPlayReady(MediaPlayerWrapper player);

		void onBufferingUpdate(MediaPlayerWrapper player, int percent);
	}

	/** 准备好后是否立即开始播放 */
	protected boolean autoPlay = true;

	protected PlayerCallback playerCallback;
	protected ErrorListener errorListener;
	protected PlaybackListener preparedListener;
	protected PlaybackListener startListener;
	protected PlaybackListener playReadyListener;
	protected PlaybackListener bufferingListener;

	private volatile int state = 0;
	private volatile boolean stopped = true;

	/**
	 * Starts playing the file at path. Returns 0 on success and a non-zero code on failure.
	 */
	public abstract int play(String path);

	public abstract void pause();

	public abstract void resume();

	public abstract void reset();

	/** Duration in milliseconds, 0 when nothing is loaded. */
	public abstract int getDuration();

	public abstract int getBitrate();

	public abstract int getCurrentPosition();

	public void stop() {
		setStopped(true);
		reset();
	}

	/** Playing position in milliseconds. */
	public int getProgress() {
		return getCurrentPosition();
	}

	public boolean isPlaying() {
		return state == 4;
	}

	public boolean isPaused() {
		return state == 3;
	}

	public boolean isStopped() {
		return stopped;
	}

	protected void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	protected void setState(int state) {
		this.state = state;
		if (state >= 1 && state <= 4) {
			stopped = false;
		}
	}

	/**
	 * Registers the callback told when playback completes; a later call replaces it.
	 */
	public void setPlayerCallback(PlayerCallback callback) {
		playerCallback = callback;
	}
}
