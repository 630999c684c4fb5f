/*
 * Holds one family's fields, mostly as strings with defaults, and fills them from a JSON object in
 * parseJson. A familyId of "-1" marks no family until a positive id is parsed, which isValidFamily
 * checks; the nested room details are rebuilt from the same JSON object only when requested.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

import org.json.JSONObject;

public class FamilyInfo implements Serializable {
	/**
	 * Kept as a string; isValidFamily accepts it only when it parses to an int above 0.
	 */
	public String familyId = "-1";
	public String familyName = "";
	public String ownerId = "";
	public String qqGroup = "";
	public String population = "0";
	public RoomInfo details = null;
	public EmptyRequest stats = null;
	public FamilyMember owner = null;
	public String announcement = "";
	public boolean enabled = false;
	public String intro = "";
	public String notice = "";
	public String address = "";
	
	public String roomId;
	
	public ViewType viewType = ViewType.Normal;
	public MembershipState membershipState = MembershipState.NO_GET;
	public String tag = "";
	
	public enum ViewType {
		Normal,
		MyClub,
		Info
	}
	
	public static enum MembershipState {
		Normal("no"), Member("member"), Apply("apply"), NO_GET("__no__get__"), HAS_FAMILY("hasfamily");
		private String label = "";
		private MembershipState(String label) {
			this.label = label;
		}
	}

	@Override
	public String toString() {
		// The details text is appended right after the name, with no separator.
		if(null == this.details) {
			return "fid: " + this.familyId + "; fname: " + this.familyName;
		}
		return "fid: " + this.familyId + "; fname: " + this.familyName + this.details.toString();
	}

	/**
	 * Example: "-1" gives false and "12" gives true, while a non-numeric id prints the stack trace
	 * and gives false.
	 */
	public boolean isValidFamily() {
		try {
			int id = Integer.parseInt(familyId);
			return id > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void parseJson(JSONObject json, boolean parseInternalChatRoom) {
		if (null == json) {
			return;
		}
		// Earlier details are dropped first, so with parseInternalChatRoom false the object ends
		// up with no details even if it had some.
		if (null != this.details) {
			this.details = null;
		}
		
		if (parseInternalChatRoom) {
			this.details = new RoomInfo();
			details.parseRoomInfo(json);
		}
		
		// Missing keys keep the current id, room, name and group, but population and owner fall
		// back to fixed "0" and "-1", so a partial update overwrites them.
		this.familyId = json.optString("fid", this.familyId);
		this.roomId = json.optString("rid", this.roomId);
		this.familyName = json.optString("family_name", this.familyName);
		this.qqGroup = json.optString("qqgroup", this.qqGroup);
		this.population = json.optString("population", "0");
		this.ownerId = json.optString("family_owner", "-1");
	}
	
	public void parseJson(JSONObject json) {
		// The one-argument form always parses the room details too.
		parseJson(json, true);
	}
}
