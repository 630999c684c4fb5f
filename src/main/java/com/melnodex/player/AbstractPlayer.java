/*
 * Keeps a player's current PlayState and three listener lists. Subclasses call the notify methods
 * from any thread, and each callback is posted to a Handler instead of being invoked directly, so
 * listeners run on the handler's thread.
 */
package com.melnodex.player;

import android.os.Handler;

import java.util.ArrayList;

public abstract class AbstractPlayer {

	public static enum PlayState{
		none,
		Start,
		Pause,
		Stop,
		Complete,
		Error
	}

	public interface StateListener{
		void onStateChanged(AbstractPlayer player, PlayState state);
	}

	public interface ProgressListener {
		void onProgress(AbstractPlayer player, long progress);
	}

	public interface PcmListener{
		void onPcm(AbstractPlayer player, short[] buf);
	}

	public AbstractPlayer(){

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the player, so a
	 * player must be created on a thread that has one.
	 */
	protected Handler handler = new Handler();

	public PlayState state = PlayState.none;

	protected int progress = 0;
	protected ArrayList<PcmListener> pcmListeners = new ArrayList<>();
	protected ArrayList<ProgressListener> progressListeners = new ArrayList<>();
	protected ArrayList<StateListener> stateListeners = new ArrayList<>();


	public void addProgressListener(ProgressListener l){
		progressListeners.add(l);
	}

	public void addStateListener(StateListener l){
		stateListeners.add(l);
	}

	public void addPcmListener(PcmListener l){
		pcmListeners.add(l);
	}

	public PlayState getState(){
		return state;
	}

	protected void notifyProgress(final AbstractPlayer player){
		for (final ProgressListener l : progressListeners) {
			if (l != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// progress is read when the posted Runnable runs, not when notifyProgress
						// was called, so listeners may see a later value of the field.
						l.onProgress(player, progress);
					}
				});
			}
		}
	}

	protected void notifyStateChanged(final AbstractPlayer player, final PlayState state){
		// The field changes at once, so getState returns the new state before any listener has
		// run.
		this.state = state;
		for(final StateListener l : stateListeners){
			if(l!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						l.onStateChanged(player, state);
					}
				});
			}
		}
	}


	protected void notifyPcm(final AbstractPlayer player, final short pcm[]){
		for(final PcmListener l : pcmListeners){
			if(l!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Every listener receives the same array object.
						l.onPcm(player, pcm);
					}
				});
			}
		}
	}

	public void removeProgressListener(ProgressListener l){
		// Only the first matching entry is removed, so a listener added twice stays registered
		// once.
		if(progressListeners.contains(l)) progressListeners.remove(l);
	}

	public void removeStateListener(StateListener l){
		if(stateListeners.contains(l)) stateListeners.remove(l);
	}

	public void removePcmListener(PcmListener l){
		if(pcmListeners.contains(l)) pcmListeners.remove(l);
	}

	public int getProgress(){
		return 0;
	}
}
