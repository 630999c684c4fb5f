/*
 * Holds one AudioTrackPlayer and one SystemMediaPlayer for the whole process. The holder class
 * builds the instance on the first getInstance, and JVM class initialization makes that happen
 * once. release stops, frees and nulls both players, and each getter builds a fresh player on its
 * next call.
 */
package com.melnodex.player;

public class PlayerManager2 {
	private static class SingletonHolder {
		public static PlayerManager2 instance = new PlayerManager2();
	};
	private PlayerManager2() {
		systemPlayer = new SystemMediaPlayer();
		audioPlayer = new AudioTrackPlayer();
	}
	public static PlayerManager2 getInstance() {
		return SingletonHolder.instance;
	}

	private AudioTrackPlayer audioPlayer = null;
	private SystemMediaPlayer systemPlayer = null;
	
	public MediaPlayerWrapper getAudioPlayer() {
		if (audioPlayer == null) {
			audioPlayer = new AudioTrackPlayer();
		}
		return audioPlayer;
	}
	
	public MediaPlayerWrapper getSystemPlayer() {
		if (systemPlayer == null) {
			systemPlayer = new SystemMediaPlayer();
		}
		return systemPlayer;
	}

	public void release() {
		if (systemPlayer != null) {
			systemPlayer.stop();
			systemPlayer.release();
			systemPlayer = null;
		}
		if (audioPlayer != null) {	
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}
	}
}
