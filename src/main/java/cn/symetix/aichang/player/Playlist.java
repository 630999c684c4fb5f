/*
 * The tracks the player plays: posts (WeiboItem) in the order they were added, one of them
 * selected. selectNext and selectPrev step through the list and wrap round at either end; in
 * SHUFFLE mode they step through a random order of the same tracks instead, each track once per
 * round. A post that is already in the list (same tid, see WeiboItem.equals) is not added twice.
 */
package cn.symetix.aichang.player;

import com.garretra.kshare.requestobjs.WeiboItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Playlist {

	public enum PlaylistPlaybackMode {
		NORMAL, // 顺序播放
		SHUFFLE // 随机播放
	}

	private List<WeiboItem> mTracks = new ArrayList<WeiboItem>();

	/**
	 * Play order: indexes into mTracks. In NORMAL mode it is 0, 1, 2 ...; SHUFFLE mixes it.
	 */
	private List<Integer> mOrder = new ArrayList<Integer>();

	/**
	 * Position in mOrder of the selected track, -1 while the list is empty.
	 */
	private int mSelected = -1;

	private PlaylistPlaybackMode mPlaybackMode = PlaylistPlaybackMode.NORMAL;

	public Playlist() {
	}

	public int size() {
		return mTracks.size();
	}

	public boolean isEmpty() {
		return mTracks.isEmpty();
	}

	/**
	 * Adds the post at the end of the list, or finds it when it is already there, and selects it
	 * when select is true. The first post added to an empty list is always selected.
	 */
	public void addPlaylistEntry(WeiboItem track, boolean select) {
		if (track == null) {
			return;
		}
		int index = mTracks.indexOf(track);
		if (index < 0) {
			mTracks.add(track);
			index = mTracks.size() - 1;
			// 新加的曲目放在播放顺序的最后
			mOrder.add(index);
		}
		if (select || mSelected < 0) {
			mSelected = mOrder.indexOf(index);
		}
	}

	/**
	 * Selects the track at this index of the list (the order it was added in); an index outside
	 * the list changes nothing.
	 */
	public void select(int index) {
		if (index >= 0 && index < mTracks.size()) {
			mSelected = mOrder.indexOf(index);
		}
	}

	public void selectNext() {
		if (isEmpty()) {
			return;
		}
		mSelected++;
		if (mSelected >= mOrder.size()) {
			// 一轮结束，从头开始；随机模式下重新打乱
			mSelected = 0;
			if (mPlaybackMode == PlaylistPlaybackMode.SHUFFLE) {
				Collections.shuffle(mOrder);
			}
		}
	}

	public void selectPrev() {
		if (isEmpty()) {
			return;
		}
		mSelected--;
		if (mSelected < 0) {
			mSelected = mOrder.size() - 1;
		}
	}

	/**
	 * The selected post, or null for an empty list.
	 */
	public WeiboItem getSelectedTrack() {
		if (mSelected < 0 || mSelected >= mOrder.size()) {
			return null;
		}
		return mTracks.get(mOrder.get(mSelected));
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mPlaybackMode;
	}

	/**
	 * Switching to SHUFFLE mixes the order of the other tracks and keeps the selected one first;
	 * switching back to NORMAL restores the order they were added in, still on the same track.
	 */
	public void setPlaylistPlaybackMode(PlaylistPlaybackMode mode) {
		if (mode == null || mode == mPlaybackMode) {
			return;
		}
		mPlaybackMode = mode;
		Integer current = (mSelected >= 0) ? mOrder.get(mSelected) : null;
		mOrder.clear();
		for (int i = 0; i < mTracks.size(); i++) {
			mOrder.add(i);
		}
		if (mode == PlaylistPlaybackMode.SHUFFLE) {
			Collections.shuffle(mOrder);
			if (current != null) {
				mOrder.remove(current);
				mOrder.add(0, current);
			}
		}
		mSelected = (current != null) ? mOrder.indexOf(current) : -1;
	}
}
