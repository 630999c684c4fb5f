/*
 * Download record of one ring: the row DownloadManager keeps in its resource table (rid, name,
 * artist, bytes downloaded and total, bitrate, format, source url, local file path), plus the
 * sources a download may use, copied from the RingData when the download starts: the carrier
 * ring ids with their states, the backup mp3 url and the ring's own aac, hq aac and mp3 urls with
 * their bitrates. totalSize is -1 while the size is unknown.
 */
package com.melnodex.base.bean;

import android.text.TextUtils;

import com.melnodex.util.BaseCache;

public class SongInfo {
	public String name;
	public String artist;
	public int rid;
	/** 已下载的字节数 */
	public int downSize;
	/** 文件总字节数, 未知时为 -1 */
	public int totalSize;
	public int bitrate;
	public String format;
	/** 下载所用的地址 */
	public String url;

	// 运营商铃音资源
	public String cmRingId = "";
	public int cmRingState;
	public String ctRingId = "";
	public int ctRingState;
	public String cuRingId = "";
	/** 备用的 mp3 地址 */
	public String backupMp3Url = "";

	/** 本地文件路径 */
	private String path = "";

	// 铃声自带的资源
	private String aacUrl = "";
	private int aacBitrate;
	private String hqAacUrl = "";
	private int hqAacBitrate;
	private String mp3Url = "";
	private int mp3Bitrate;
	private boolean melnodexSource;

	public SongInfo(String name, String artist, int rid, int downSize, int totalSize, int bitrate,
			String format, String url) {
		this.name = name;
		this.artist = artist;
		this.rid = rid;
		this.downSize = downSize;
		this.totalSize = totalSize;
		this.bitrate = bitrate;
		this.format = format;
		this.url = url;
	}

	/**
	 * 缓存目录下以 rid 命名的文件, 如 rid 42, 格式 "aac" 得到 ".../42.aac"; 格式为空时按 mp3.
	 */
	public static String getDefaultPath(int rid, String format) {
		return BaseCache.getCacheDir() + rid + "."
				+ (TextUtils.isEmpty(format) ? "mp3" : format);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAacUrl() {
		return aacUrl;
	}

	public void setAacUrl(String url) {
		aacUrl = url == null ? "" : url;
	}

	public int getAacBitrate() {
		return aacBitrate;
	}

	public void setAacBitrate(int bitrate) {
		aacBitrate = bitrate;
	}

	public String getHqAacUrl() {
		return hqAacUrl;
	}

	public void setHqAacUrl(String url) {
		hqAacUrl = url == null ? "" : url;
	}

	public int getHqAacBitrate() {
		return hqAacBitrate;
	}

	public void setHqAacBitrate(int bitrate) {
		hqAacBitrate = bitrate;
	}

	public String getMp3Url() {
		return mp3Url;
	}

	public void setMp3Url(String url) {
		mp3Url = url == null ? "" : url;
	}

	public int getMp3Bitrate() {
		return mp3Bitrate;
	}

	public void setMp3Bitrate(int bitrate) {
		mp3Bitrate = bitrate;
	}

	/**
	 * A source counts only with a non-empty url and a positive bitrate.
	 */
	public boolean hasAacUrl() {
		return !TextUtils.isEmpty(aacUrl) && aacBitrate > 0;
	}

	public boolean hasHqAacUrl() {
		return !TextUtils.isEmpty(hqAacUrl) && hqAacBitrate > 0;
	}

	public boolean hasMp3Url() {
		return !TextUtils.isEmpty(mp3Url) && mp3Bitrate > 0;
	}

	/**
	 * 铃声是否有多多自己的资源(aac 或 mp3), 由 RingData 在开始下载时给出.
	 */
	public boolean hasMelnodexSource() {
		return melnodexSource;
	}

	public void setHasMelnodexSource(boolean has) {
		melnodexSource = has;
	}
}
