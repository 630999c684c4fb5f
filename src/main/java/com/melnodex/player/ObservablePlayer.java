/*
 * Base for players that broadcast PCM data, progress and state changes to registered listeners.
 * Subclasses call notifyPcm, notifyProgress or notifyState, and each of these posts one Runnable
 * per non-null listener to handler. The callbacks therefore run later, on the thread of the
 * handler's Looper, and not on the caller's thread. The listener lists are plain ArrayLists with
 * no synchronization.
 */
package com.melnodex.player;

import android.os.Handler;

import java.util.ArrayList;

public abstract class ObservablePlayer {
    /**
     * new Handler() binds to the Looper of the thread that constructs the player; building one on
     * a thread with no Looper throws.
     */
    protected Handler handler = new Handler();
    public PlayerState state = PlayerState.none;

    protected int progress = 0;

    /**
     * add accepts duplicates: a listener added twice is called twice, and each remove drops one
     * occurrence.
     */
    protected ArrayList<PcmListener> pcmListeners = new ArrayList<PcmListener>();
    protected ArrayList<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    protected ArrayList<StateListener> stateListeners = new ArrayList<StateListener>();

    public enum PlayerState {
        none,
        Start,
        Pause,
        Stop,
        Complete,
        Error
    }

    public int getDuration() {
        return 0;
    }

    public PlayerState getState() {
        return state;
    }

    public interface PcmListener {
        void onPcmData(ObservablePlayer player, short[] data);
    }

    public interface ProgressListener {
        void onProgress(ObservablePlayer player, long progress);
    }

    public interface StateListener {
        void onStateChanged(ObservablePlayer player, PlayerState state);
    }

    public void addPcmListener(PcmListener listener) {
        pcmListeners.add(listener);
    }

    public void removePcmListener(PcmListener listener) {
        if(pcmListeners.contains(listener)) {
            pcmListeners.remove(listener);
        }
    }

    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        if (progressListeners.contains(listener)) {
            progressListeners.remove(listener);
        }
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    protected void notifyPcm(final ObservablePlayer player, final short[] data) {
        for(final PcmListener listener : pcmListeners) {
            if(listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPcmData(player, data);
                    }
                });
            }
        }
    }

    protected void notifyProgress(final ObservablePlayer player) {
        for(final ProgressListener listener : progressListeners) {
            if(listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // progress is read when the Runnable runs, not when it is posted, so
                        // listeners see whatever value the field holds at delivery.
                        listener.onProgress(player, progress);
                    }
                });
            }
        }
    }

    protected void notifyState(final ObservablePlayer player, final PlayerState newState) {
        // state is set before anything is posted, so getState already returns the new value before
        // any listener runs; each post captures its own newState.
        state = newState;
        for(final StateListener listener : stateListeners) {
            if(listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(player, newState);
                    }
                });
            }
        }
    }
}
