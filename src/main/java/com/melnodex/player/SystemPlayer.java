/*
 * Wraps Android's MediaPlayer behind the MediaController interface. open resets the player, sets
 * the data source and prepares synchronously, then starts playback at once when enabled, returning
 * 0 or 1. The completion and error callbacks are registered in the constructor and routed back
 * through this object to the controller's listeners. stop resets the player for another open,
 * while release frees it and sets the field to null.
 */
package com.melnodex.player;

import android.media.MediaPlayer;

import com.melnodex.base.log.AppLog;

public class SystemPlayer extends MediaController implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final String TAG =  SystemPlayer.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    /**
     * Cleared by open; onPrepared does nothing unless this is true.
     */
    private boolean preparing;

    public SystemPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public synchronized int open(String url) {
        int result = 0;
        AppLog.verbose(TAG, "play " + url);
        // stop resets MediaPlayer to its idle state, which setDataSource requires, and also calls
        // setEnabled(true).
        this.stop();
        preparing = false;
        try {
            mediaPlayer.setDataSource(url);
            // prepare blocks until the source is ready, so for a network URL this call waits on
            // the network while holding the object monitor.
            mediaPlayer.prepare();
            setState(2);
            if (prepareListener != null) {
                prepareListener.onPrepared(this);
            }
            if (this.enabled) {
                mediaPlayer.start();
                setState(4);
                if (positionListener != null) {
                    positionListener.onPosition(this, 0, 1);
                }
            } else {
                setState(3);
            }
        } catch (Exception e) {
            AppLog.logException(e);
            result = 1;
        }
        return result;
    }

    @Override
    public synchronized void start() {
        AppLog.verbose(TAG, "pause");
        if (!isPaused()) {
            return;
        }

        try {
            mediaPlayer.pause();
            setState(3);
        } catch (IllegalStateException e) {
            AppLog.logException(e);
            return;
        }

    }

    @Override
    public synchronized void pause() {
        AppLog.verbose(TAG, "resume");
        if (!isPlaying()) {
            return;
        }
        try {
            mediaPlayer.start();
            setState(4);
        } catch (IllegalStateException e) {
            AppLog.logException(e);
            return;
        }

    }


    @Override
    public void stop() {
        mediaPlayer.reset();
        setState(0);
        setEnabled(true);
    }


    /**
     * Frees the native MediaPlayer and drops the reference before resetting the state.
     */
    public void release() {
        mediaPlayer.release();
        mediaPlayer = null;
        setState(0);
    }

    @Override
    public int getDuration() {

        return 0;
    }

    @Override
    public int getPosition() {
        if (!isPaused() && !isPlaying()) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setState(5);
        if (completionListener != null) {
            completionListener.onCompleted(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AppLog.verbose(TAG, "onError");
        AppLog.verbose(TAG, "what:" + what + " extra:" + extra);
        if (what == -38) {
            // Error (-38,0)
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == Integer.MIN_VALUE) {
            // 本地路径错误
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && (extra == MediaPlayer.MEDIA_ERROR_IO || extra == Integer.MIN_VALUE)) {
            // io error {1, -1004} {1, Integer.MIN_VALUE}
        } else if (what == -1 && extra == 0) {
        } else {
            AppLog.verbose(TAG, "tell another");
            if (interceptor != null)
                interceptor.shouldIntercept(this, what, extra);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        AppLog.verbose(TAG, "func:onBufferingUpdate  percent: " + percent + "  isPlaying:" + isPaused());
        // percent is MediaPlayer's buffered percentage, from 0 to 100, and is forwarded unchanged.
        if (progressListener != null) {
            progressListener.onProgress(this, percent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        AppLog.verbose(TAG, "onPrepared");
        // Repeats the last part of open: it sets the state, calls the prepare listener, then
        // either starts playback or sets state 3, depending on enabled.
        if (preparing) {
            setState(2);
            if (prepareListener != null) {
                prepareListener.onPrepared(this);
            }

            try {
                if (enabled) {
                    this.mediaPlayer.start();
                    setState(4);
                    if (positionListener != null) {
                        positionListener.onPosition(this, 0, 1);
                    }
                } else {
                    setState(3);
                }

                // Only this path calls onStateChanged once more after setState; open does not.
                if (stateListener != null) {
                    stateListener.onStateChanged(this);
                }
            } catch (Exception e) {
                AppLog.warn(TAG, "play failed!");
                AppLog.logException(e);
                // A failure to start playback here is reported to the interceptor as (1, 0).
                if (interceptor != null) {
                    interceptor.shouldIntercept(this, 1, 0);
                }
            }
        }
    }
}
