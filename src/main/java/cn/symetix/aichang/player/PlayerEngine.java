/*
 * What the player screen asks of a player: the playlist it plays, the transport controls, the
 * position and the video surface. PlayerEngineImpl plays through a MediaPlayer inside
 * PlayerService; KShareApplication hands out a stand-in that forwards to it, or starts the service
 * when it is not running yet.
 */
package cn.symetix.aichang.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public interface PlayerEngine {

	/**
	 * Gives the engine a list to play; the selected track of the list is the one play() starts.
	 */
	void openPlaylist(Playlist playlist);

	Playlist getPlaylist();

	/**
	 * Goes back to the list that was open before the current one and plays it.
	 */
	void prevList();

	void play();

	boolean isPlaying();

	/**
	 * True while the selected track is loaded but paused.
	 */
	boolean isPausing();

	void stop();

	void pause();

	void next();

	void prev();

	/**
	 * Selects the track at this index of the playlist and plays it.
	 */
	void skipTo(int index);

	void setListener(PlayerEngineListener listener);

	void setPlaybackMode(Playlist.PlaylistPlaybackMode mode);

	Playlist.PlaylistPlaybackMode getPlaybackMode();

	/**
	 * Moves the position forward or back by this many milliseconds.
	 */
	void forward(int millis);

	void rewind(int millis);

	void seekToPosition(int millis);

	/**
	 * Length of the current track in milliseconds, 0 while unknown.
	 */
	int getDuration();

	/**
	 * Surface that video tracks are drawn on; null plays the sound only.
	 */
	void setPlayerSurfaceHolder(SurfaceHolder holder);

	MediaPlayer getMyCurrentMedia();
}
