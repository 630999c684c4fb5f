/*
 * Playback listener; unlike most callbacks here, it does not extend Observer.
 */
package com.melnodex.callbacks;

public interface PlaybackObserver {
	public void onPlay();
	public void onIndexChanged(int newIndex);
	public void onPositionChanged(long position);
	public void onStop();
	public void onSeekTo(long position);
}
