/*
 * Abstract base for players: subclasses implement opening, the transport calls and the duration,
 * position and buffer queries. The base keeps optional listener slots, an enabled flag, and an
 * integer state guarded by its own lock. setState reports a change to the state listener, and
 * reset stops playback and returns the state to 0.
 */
package com.melnodex.player;

public abstract class MediaController {
	protected CompletionListener completionListener;
	protected PositionListener positionListener;
	protected Interceptor interceptor;
	protected ProgressListener progressListener;
	protected StateListener stateListener;
	protected PrepareListener prepareListener;
	protected boolean enabled;
	private final Object stateLock = new Object();
	private int state;

	public MediaController() {
		this.state = 0;
		this.enabled = true;
		this.prepareListener = null;
		this.completionListener = null;
		this.interceptor = null;
		this.stateListener = null;
		this.positionListener = null;
		this.progressListener = null;
	}

	public interface CompletionListener {
		void onCompleted(MediaController player);
	}

	public interface Interceptor {
		boolean shouldIntercept(MediaController player, int sec, int dur);
	}

	public interface PositionListener {
		void onPosition(MediaController player, int pos, int dur);
	}

	public interface StateListener {
		void onStateChanged(MediaController player);
	}

	public interface ProgressListener {
		void onProgress(MediaController player, int progress);
	}

	public interface PrepareListener {
		void onPrepared(MediaController player);
	}

	public void setEnabled(boolean bEnabled) {
		this.enabled = bEnabled;
	}

	public abstract int open(String url);

	public void reset() {
		stop();
		setState(0);
	}

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract int getDuration();

	public int getState() {
		synchronized (this.stateLock) {
			return this.state;
		}
	}

	public void setState(int state) {
		final int oldState;
		synchronized (this.stateLock) {
			oldState = this.state;
			this.state = state;
		}
		// The listener runs outside the lock, so it can call getState without waiting, and it is
		// not called when the same value is set again.
		if (oldState != state && this.stateListener != null) {
			this.stateListener.onStateChanged(this);
		}
	}

	public boolean isPaused() {
		return getState() == 4;
	}

	public boolean isPlaying() {
		return getState() == 3;
	}

	public boolean isIdle() {
		// Both 0 and 5 count as idle; the state is read separately for each comparison.
		return getState() == 0 || getState() == 5;
	}

	public abstract int getPosition();

	public abstract int getBufferSize();

	/**
	 * In this class, only the completion listener has a setter.
	 */
	public void setCompletionListener(CompletionListener l) {
		this.completionListener = l;
	}
}
