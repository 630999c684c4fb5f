/*
 * Parcelable record for one ring, with the fields the ring list XML gives it (DataParser.fillRing):
 * display fields, the ring's own sources (hq aac, aac and mp3, each a url with a bitrate, plus the
 * backup url bdUrl), and per carrier the cailing id, state, validity, price and fee type. A carrier
 * state of 0 means the ring plays only through that carrier (a cailing without own media), which
 * is how PlayerService and DownloadManager pick the carrier source. Source urls are stored as the
 * server sends them and joined on demand with the list's base url, or with the current server host
 * when the list has none; absolute urls are returned as they are. localPath is the file of a ring
 * made or set from a local file. writeToParcel and CREATOR must handle the same fields in the same
 * order.
 */
package com.melnodex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.util.ServerHost;

public class RingData implements Parcelable {
	public String name = "";
	public String artist = "";
	public String rid = "";
	public int score;
	public int duration;
	public int playCount;
	public int isNew;
	/** 备用下载地址(mp3) */
	public String bdUrl = "";
	public String singerId = "";
	public String wavUrl = "";
	public int hasShow;
	public int fromType;
	public int exclusive;

	/** 本地文件路径 */
	public String localPath = "";

	private String baseUrl = "";
	private String hqAacUrl = "";
	private int hqAacBitrate;
	private String aacUrl = "";
	private int aacBitrate;
	private String mp3Url = "";
	private int mp3Bitrate;

	// 移动彩铃
	public String cmccId = "";
	/** 0: 只能通过移动彩铃资源播放 */
	public int cmccState = 1;
	public String cmccUrl = "";
	public String cmccValidDate = "";
	public int price;

	// 电信彩铃
	public String ctccId = "";
	/** 0: 只能通过电信彩铃资源播放 */
	public int ctccState;
	public String ctccUrl = "";
	public String ctccValidDate = "";
	public int ctPrice;
	public int ctccFeeType;

	// 联通彩铃
	public String cuccId = "";
	public String cuccSid = "";
	public String cuccUrl = "";
	public String cuccValidDate = "";
	public String cuccMrbtId = "";
	public String cuFtp = "";
	public int cuccFeeType;

	public RingData() {

	}

	/**
	 * Built fresh on every call, so it follows whichever host ServerHost reports at that moment.
	 */
	public String getServerUrl() {
		return "http://" + ServerHost.getInstance().getCurrentHost();
	}

	/**
	 * The base url of the list this ring came from (the list's baseurl attribute).
	 */
	public void setBaseUrl(String url) {
		baseUrl = url == null ? "" : url;
	}

	private String fullUrl(String path) {
		if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return (TextUtils.isEmpty(baseUrl) ? getServerUrl() : baseUrl) + path;
	}

	public String getHqAacUrl() {
		return fullUrl(hqAacUrl);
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

	public String getAacUrl() {
		return fullUrl(aacUrl);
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

	public String getMp3Url() {
		return fullUrl(mp3Url);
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
	 * True when the hq aac or the aac source has both a non-empty url and a positive bitrate.
	 */
	public boolean preferAac() {
		return (!TextUtils.isEmpty(hqAacUrl) && hqAacBitrate > 0)
				|| (!TextUtils.isEmpty(aacUrl) && aacBitrate > 0);
	}

	/**
	 * True when the ring has any source of its own: an aac one or an mp3 one.
	 */
	public boolean hasMelnodexSource() {
		return preferAac() || (!TextUtils.isEmpty(mp3Url) && mp3Bitrate > 0);
	}

	/**
	 * A telecom ring that has no aac source of its own; it is played as mp3.
	 */
	public boolean isCtccMrbt() {
		return !TextUtils.isEmpty(ctccId) && !preferAac();
	}

	/**
	 * The url to listen to the ring: the mp3 source first, then hq aac, then aac; "" without any.
	 */
	public String getPlayUrl() {
		if (!TextUtils.isEmpty(mp3Url)) {
			return getMp3Url();
		}
		if (!TextUtils.isEmpty(hqAacUrl)) {
			return getHqAacUrl();
		}
		return getAacUrl();
	}

	/**
	 * The ring's ids as the query string the statistics requests append.
	 */
	public String getStatParam() {
		return "&rid=" + rid + "&cid=" + cmccId + "&ctcid=" + ctccId + "&cucid=" + cuccId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name: ").append(name).append(", artist: ").append(artist)
				.append(", rid: ").append(rid).append(", duration: ").append(duration)
				.append(", score: ").append(score).append(", playcnt: ").append(playCount);
		return sb.toString();
	}

	/**
	 * Parses rid as an int, treating an empty rid as 0. A non-numeric rid prints the exception and
	 * leaves ret at 0. When the ring has a cmcc cailing id, cmccState is not 1 and the id is at
	 * most 900000000, 1000000000 is added. For example, rid "123" with cmccId "x" and cmccState 0
	 * gives 1000000123. The bound keeps the sum below Integer.MAX_VALUE.
	 */
	public int getRid() {
		int ret = 0;

		try {
			String id = (rid.equals("") ? "0" : rid);
			ret = Integer.valueOf(id);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (!cmccId.equals("") && ret <= 900000000 && cmccState != 1) {
			ret += 1000000000;
		}
		return ret;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(artist);
		dest.writeString(rid);
		dest.writeInt(score);
		dest.writeInt(duration);
		dest.writeInt(playCount);
		dest.writeInt(isNew);
		dest.writeString(bdUrl);
		dest.writeString(singerId);
		dest.writeString(wavUrl);
		dest.writeInt(hasShow);
		dest.writeInt(fromType);
		dest.writeInt(exclusive);
		dest.writeString(localPath);

		dest.writeString(baseUrl);
		dest.writeString(hqAacUrl);
		dest.writeInt(hqAacBitrate);
		dest.writeString(aacUrl);
		dest.writeInt(aacBitrate);
		dest.writeString(mp3Url);
		dest.writeInt(mp3Bitrate);

		dest.writeString(cmccId);
		dest.writeInt(cmccState);
		dest.writeString(cmccUrl);
		dest.writeString(cmccValidDate);
		dest.writeInt(price);

		dest.writeString(ctccId);
		dest.writeInt(ctccState);
		dest.writeString(ctccUrl);
		dest.writeString(ctccValidDate);
		dest.writeInt(ctPrice);
		dest.writeInt(ctccFeeType);

		dest.writeString(cuccId);
		dest.writeString(cuccSid);
		dest.writeString(cuccUrl);
		dest.writeString(cuccValidDate);
		dest.writeString(cuccMrbtId);
		dest.writeString(cuFtp);
		dest.writeInt(cuccFeeType);
	}

	public static final Parcelable.Creator<RingData> CREATOR = new Parcelable.Creator<RingData>() {
		@Override
		public RingData[] newArray(int size) {
			return new RingData[size];
		}

		@Override
		public RingData createFromParcel(Parcel source) {
			RingData data = new RingData();
			data.name = source.readString();
			data.artist = source.readString();
			data.rid = source.readString();
			data.score = source.readInt();
			data.duration = source.readInt();
			data.playCount = source.readInt();
			data.isNew = source.readInt();
			data.bdUrl = source.readString();
			data.singerId = source.readString();
			data.wavUrl = source.readString();
			data.hasShow = source.readInt();
			data.fromType = source.readInt();
			data.exclusive = source.readInt();
			data.localPath = source.readString();

			data.baseUrl = source.readString();
			data.hqAacUrl = source.readString();
			data.hqAacBitrate = source.readInt();
			data.aacUrl = source.readString();
			data.aacBitrate = source.readInt();
			data.mp3Url = source.readString();
			data.mp3Bitrate = source.readInt();

			data.cmccId = source.readString();
			data.cmccState = source.readInt();
			data.cmccUrl = source.readString();
			data.cmccValidDate = source.readString();
			data.price = source.readInt();

			data.ctccId = source.readString();
			data.ctccState = source.readInt();
			data.ctccUrl = source.readString();
			data.ctccValidDate = source.readString();
			data.ctPrice = source.readInt();
			data.ctccFeeType = source.readInt();

			data.cuccId = source.readString();
			data.cuccSid = source.readString();
			data.cuccUrl = source.readString();
			data.cuccValidDate = source.readString();
			data.cuccMrbtId = source.readString();
			data.cuFtp = source.readString();
			data.cuccFeeType = source.readInt();
			return data;
		}
	};
}
