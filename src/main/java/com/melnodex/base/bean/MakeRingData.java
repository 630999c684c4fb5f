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
	 * Copies the shared RingData fields from d into this object and returns this for chaining. The
	 * make fields are copied only when d is itself a MakeRingData; otherwise they keep their
	 * current values. Fields not listed here, such as the mp3 source, the telecom and unicom fields,
	 * are also left unchanged.
	 */
	public MakeRingData copyFrom(RingData d) {
		artist = d.artist;
		bdUrl = d.bdUrl;
		cmccId = d.cmccId;
		rid = d.rid;
		duration = d.duration;
		cmccState = d.cmccState;
		localPath = d.localPath;
		setHqAacUrl(d.getHqAacUrl());
		setHqAacBitrate(d.getHqAacBitrate());
		setAacUrl(d.getAacUrl());
		setAacBitrate(d.getAacBitrate());
		isNew = d.isNew;
		singerId = d.singerId;
		name = d.name;
		playCount = d.playCount;
		price = d.price;
		score = d.score;
		cmccValidDate = d.cmccValidDate;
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
