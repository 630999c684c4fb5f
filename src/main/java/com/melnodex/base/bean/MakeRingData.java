/*
 * Ring record extended with a name, time, state and type that describe a ring the user made:
 * makeName is the make date as text, makeTime the make mode (0 recorded), makeType 1 once the ring
 * is uploaded, makeState the upload progress (-1 failed, 100 done).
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
	 * Copies the shared RingData fields from source into this object and returns this for chaining. The
	 * make fields are copied only when source is itself a MakeRingData; otherwise they keep their
	 * current values. Fields not listed here, such as the mp3 source, the telecom and unicom fields,
	 * are also left unchanged.
	 */
	public MakeRingData copyFrom(RingData source) {
		artist = source.artist;
		bdUrl = source.bdUrl;
		cmccId = source.cmccId;
		rid = source.rid;
		duration = source.duration;
		cmccState = source.cmccState;
		localPath = source.localPath;
		setHqAacUrl(source.getHqAacUrl());
		setHqAacBitrate(source.getHqAacBitrate());
		setAacUrl(source.getAacUrl());
		setAacBitrate(source.getAacBitrate());
		isNew = source.isNew;
		singerId = source.singerId;
		name = source.name;
		playCount = source.playCount;
		price = source.price;
		score = source.score;
		cmccValidDate = source.cmccValidDate;
		if (source instanceof MakeRingData) {
			MakeRingData md = (MakeRingData) source;
			makeState = md.makeState;
			makeType = md.makeType;
			makeName = md.makeName;
			makeTime = md.makeTime;
		} 
		return this;
	}
}
