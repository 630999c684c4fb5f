/*
 * Parcelable record for one ring. It holds display fields, a main and an alternate file path each
 * with a size, a backup path, and generic extra fields. Paths are stored on their own and joined
 * with the current server host on demand. writeToParcel and CREATOR must handle the same fields in
 * the same order. backupPath, backupSize and localPath are not written to the parcel, so a copy
 * read back from one gets their defaults.
 */
package com.melnodex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.util.ServerHost;

public class RingData implements Parcelable {
	public String title = "";
	public String artist = "";
	public String rid = "";
	public String album = "";
	public int score;
	public int duration;
	public int playCount;
	
	private String altPath = "";
	private int altFileSize;
	private String backupPath = "";// 备份路径
	private int backupSize;// 备份路径的大小
	
	private String localPath = "";
	private String ringPath = "";
	private int ringFileSize;
	
	public int rank = 0;
	
	public String tag = "";
	public String ringType = "";
	public String ringSource = "";
	public int quality = 1;
	public String ringTag = "";
	
	public String coverUrl = "";
	public int version;
	public int vipFlag = 0;
	public String description = "";
	
	public int status = 0;

	public int extraFlag;
	public String extraInfo = "";
	public int extraCount;
	public String extraName = "";
	public String extraUrl = "";
	public String extraLabel = "";
	public String extraKey = "";
	public String extraValue = "";
	public int extraStatus = 0;
	
	public RingData() {

	}

	/**
	 * Built fresh on every call, so it follows whichever host ServerHost reports at that moment.
	 */
	public String getServerUrl() {
		return "http://" + ServerHost.getInstance().getCurrentHost();
	}

	public void setLocalPath(String url) {
		localPath = url;
	}

	/**
	 * Joins the host URL and ringPath without adding a separator; an empty ringPath yields the
	 * bare host URL.
	 */
	public String getFullPath() {
		return getServerUrl() + ringPath;
	}
	
	public String getPath() {
		return ringPath;
	}

	public void setPath(String url) {
		ringPath = url;
	}

	public void setRingFileSize(int size) {
		ringFileSize = size;
	}

	public int getRingFileSize() {
		return ringFileSize;
	}

	public String getAltPath() {
		return altPath;
	}

	public void setAltPath(String altPath) {
		this.altPath = altPath;
	}

	public int getAltFileSize() {
		return altFileSize;
	}

	public void setAltFileSize(int altFileSize) {
		this.altFileSize = altFileSize;
	}
	
	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
	
	public int getBackupSize() {
		return backupSize;
	}

	public void setBackupSize(int backupSize) {
		this.backupSize = backupSize;
	}
	
	/**
	 * A backup counts only when its path is non-empty and its size is positive.
	 */
	public boolean hasBackup() {
		return !TextUtils.isEmpty(backupPath) && backupSize > 0;
	}

	/**
	 * True when either the main or the alternate file has both a non-empty path and a positive
	 * size.
	 */
	public boolean hasRing() {
		return (!TextUtils.isEmpty(ringPath) && ringFileSize > 0)
				|| (!TextUtils.isEmpty(altPath) && altFileSize > 0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name: ").append(title).append(", artist: ").append(artist)
				.append(", rid: ").append(rid).append(", duration: ").append(duration)
				.append(", score: ").append(score).append(", playcnt: ").append(playCount);
		return sb.toString();
	}

	/**
	 * Parses rid as an int, treating an empty rid as 0. A non-numeric rid prints the exception and
	 * leaves ret at 0. When ringType is non-empty, quality is not 1 and the id is at most
	 * 900000000, 1000000000 is added. For example, rid "123" with ringType "x" and quality 2 gives
	 * 1000000123. The bound keeps the sum below Integer.MAX_VALUE.
	 */
	public int getRid() {
		int ret = 0;

		try {
			String id = (rid.equals("") ? "0" : rid);
			ret = Integer.valueOf(id);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (!ringType.equals("") && ret <= 900000000 && quality != 1) {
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
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(rid);
		dest.writeString(album);
		dest.writeInt(score);
		dest.writeInt(duration);
		dest.writeInt(playCount);
		dest.writeString(altPath);
		dest.writeInt(altFileSize);
		dest.writeString(ringPath);
		dest.writeInt(ringFileSize);
		dest.writeString(ringType);
		dest.writeString(ringSource);
		dest.writeInt(status);
		dest.writeInt(quality);
		dest.writeString(ringTag);
		
		dest.writeInt(rank);
		dest.writeString(coverUrl);
		dest.writeString(description);
		dest.writeInt(version);
		dest.writeInt(vipFlag);
		
		dest.writeInt(extraFlag);
		dest.writeString(extraInfo);
		dest.writeInt(extraCount);
		dest.writeString(extraName);
		dest.writeString(extraUrl);
		dest.writeString(extraKey);
		dest.writeString(extraLabel);
		dest.writeString(extraValue);
		dest.writeInt(extraStatus);
	}

	public static final Parcelable.Creator<RingData> CREATOR = new Parcelable.Creator<RingData>() {
		@Override
		public RingData[] newArray(int size) {
			return new RingData[size];
		}

		@Override
		public RingData createFromParcel(Parcel source) {
			// Starts from a default instance, so fields absent from the parcel, such as backupPath
			// and localPath, keep their initial values.
			RingData data = new RingData();
			data.title = source.readString();
			data.artist = source.readString();
			data.rid = source.readString();
			data.album = source.readString();
			data.score = source.readInt();
			data.duration = source.readInt();
			data.playCount = source.readInt();
			data.altPath = source.readString();
			data.altFileSize = source.readInt();
			data.ringPath = source.readString();
			data.ringFileSize = source.readInt();
			data.ringType = source.readString();
			data.ringSource = source.readString();
			data.status = source.readInt();
			data.quality = source.readInt();
			data.ringTag = source.readString();

			data.rank = source.readInt();
			data.coverUrl = source.readString();
			data.description = source.readString();
			data.version = source.readInt();
			data.vipFlag = source.readInt();
			
			data.extraFlag = source.readInt();
			data.extraInfo = source.readString();
			data.extraCount = source.readInt();
			data.extraName = source.readString();
			data.extraUrl = source.readString();
			data.extraKey = source.readString();
			data.extraLabel = source.readString();
			data.extraValue = source.readString();
			data.extraStatus = source.readInt();
			return data;
		}
	};
}
