/*
 * Ring record extended with a name, time, state and type that describe a ring the user made.
 */
package com.melnodex.base.bean;

public class MakeRingData extends RingData {
	public String makeName = "";
	public int makeTime;
	public int makeState;
	public int makeType;

	public MakeRingData() {

	}

	/**
	 * Copies the shared RingData fields from d into this object and returns this for chaining. The
	 * make fields are copied only when d is itself a MakeRingData; otherwise they keep their
	 * current values. Fields not listed here, such as coverUrl, description, backup data and the
	 * extra fields, are also left unchanged.
	 */
	public MakeRingData copyFrom(RingData d) {
		artist = d.artist;
		album = d.album;
		ringType = d.ringType;
		rid = d.rid;
		duration = d.duration;
		quality = d.quality;
		setLocalPath(d.getServerUrl());
		setRingFileSize(d.getRingFileSize());
		setPath(d.getPath());
		rank = d.rank;
		setAltFileSize(d.getAltFileSize());
		setAltPath(d.getAltPath());
		ringTag = d.ringTag;
		title = d.title;
		playCount = d.playCount;
		status = d.status;
		score = d.score;
		ringSource = d.ringSource;
		tag = d.tag;
		if (d instanceof MakeRingData) {
			MakeRingData md = (MakeRingData) d;
			makeState = md.makeState;
			makeType = md.makeType;
			makeName = md.makeName;
			makeTime = md.makeTime;
		} 
		return this;
	}
}
