/*
 * A playable address of a ring as the server's cailing url requests answer it
 * ("bitrate<tab>format<tab>url").
 */
package com.melnodex.base.bean;

public class RingUrlInfo {
	private final String url;
	private final String format;
	private final int bitrate;

	public RingUrlInfo(String url, String format, int bitrate) {
		this.url = url;
		this.format = format;
		this.bitrate = bitrate;
	}

	public String getUrl() {
		return url;
	}

	public String getFormat() {
		return format;
	}

	public int getBitrate() {
		return bitrate;
	}
}
