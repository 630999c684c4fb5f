/*
 * Mutable description of a ring or ring list entry. It has display fields and optional album, list
 * and range paths, each paired with a count. The URL getters join a path with the current server
 * host. The has checks treat a path as present only when it is non-empty and its count is
 * positive. buildFileName derives a local cache file name from a numeric id.
 */
package com.melnodex.base.bean;

import android.text.TextUtils;

import com.melnodex.util.ServerHost;
import com.melnodex.util.BaseCache;

public class RingInfo {
	public String name;
	public String artist;
	public int duration;
	public int score;
	public int playCount;
	private String albumPath;
	private int albumCount;
	private String listPath;
	private int listCount;
	private String rangePath;
	private int rangeCount;
	
	public int rank;
	public String rid;
	public String cover;
	private String extra;
	
	public String description;
	public int status;
	public String url;
	public int quality;
	public String coverUrl;
	
	public String tag;
	private String tagValue;

	/**
	 * Sets every string field not passed in to an empty string and quality to 0. The album, list
	 * and range paths stay null until their setters are called.
	 */
	public RingInfo(String name, String artist, int duration, int score, int playCount, int rank,
			String rid, String cover) {
		this.name = name;
		this.artist = artist;
		this.duration = duration;
		this.score = score;
		this.playCount = playCount;
		this.rank = rank;
		this.rid = rid;
		this.cover = cover;
		this.extra = "";
		this.description = "";
		this.status = 0;
		this.url = "";
		this.quality = 0;
		this.tag = "";
		this.coverUrl = "";
		this.tagValue = "";
	}

	public String getServerUrl() {
		return "http://" + ServerHost.getInstance().getCurrentHost();
	}

	/**
	 * Stores the value in tagValue; the public tag field is left unchanged.
	 */
	public void setTag(String tag) {
		this.tagValue = tag;
	}

	public String getAlbumUrl() {
		return getServerUrl() + albumPath;
	}
	
	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public String getListUrl() {
		return getServerUrl() + listPath;
	}
	
	public void setListPath(String listPath) {
		this.listPath = listPath;
	}

	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	public int getListCount() {
		return listCount;
	}

	public String getRangeUrl() {
		return getServerUrl() + rangePath;
	}
	
	public void setRangePath(String path) {
		rangePath = path;
	}

	public void setRangeCount(int count) {
		rangeCount = count;
	}

	public int getRangeCount() {
		return rangeCount;
	}
	
	/**
	 * TextUtils.isEmpty accepts null, so an unset path makes this and the other has checks false.
	 */
	public boolean hasRange() {
		return (!TextUtils.isEmpty(rangePath) && rangeCount > 0);
	}

	public boolean hasAnyPath() {
		return (!TextUtils.isEmpty(albumPath) && albumCount > 0)
				|| (!TextUtils.isEmpty(listPath) && listCount > 0);

	}

	public boolean hasAlbum() {
		return (!TextUtils.isEmpty(albumPath) && albumCount > 0);
	}

	public boolean hasList() {
		return (!TextUtils.isEmpty(listPath) && listCount > 0);
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Concatenates the cache directory, the numeric rid, a dot and the extension, with no
	 * separator added before rid. A null or empty type falls back to mp3, so rid 42 with type
	 * "aac" ends in "42.aac" and with type "" ends in "42.mp3".
	 */
	public static String buildFileName(int rid, String type) {
		return BaseCache.getCacheDir() + rid + "." + (type == null || type.length() == 0 ? "mp3" : type);
		
	}
}
