/*
 * Parses a family-club event from JSON into an event type, a panel, text, the acting user and the
 * club. The raw op value is refined by a second field for apply results and departures.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.FamilyInfo;
import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class ClubMessage extends LiveMessage {

	public ClubMessageType mType = ClubMessageType.NO_SURPORT;
	public PanelType mPanel = PanelType.Public;
	public String mMsg = "";
	public User mClubUser;
	public FamilyInfo mClub;

	public enum ClubMessageType {
		JOIN("join"),
		LEAVE("leave"),
		DISSOLVE("dissolve"),
		APPLY("apply"),
		APPLY_RESULT("apply_result"),
		APPLY_DISAGREE("__apply_disagree"),
		APPLY_AGREE("__apply_agree"),
		LEAVE_By_User("__leave_user"),
		LEAVE_By_Admin("__leave_admin"),
		NO_SURPORT("__no_surport");
		
		private String mKey = "__no_surport";
		private ClubMessageType(String key) {
			mKey = key;
		}
		
		/**
		 * Empty or unrecognised op strings map to NO_SURPORT.
		 */
		public static ClubMessageType getClubMessageType(String type) {
			if (TextUtils.isEmpty(type)) return NO_SURPORT;
			for (ClubMessageType t : ClubMessageType.values()) {
				if (t.mKey.equalsIgnoreCase(type)) {
					return t;
				}
			}
			return NO_SURPORT;
		}
	}
	
	public ClubMessage(RoomInfo room) {
		super(room);
		mKey = MessageKey.Message_Family;
	}

	@Override
	public void parseOut(JSONObject json) {
		super.parseOut(json);
		if (json == null || json.length() == 0)
			return;

		this.mType = ClubMessageType.getClubMessageType(json.optString("op"));
		// An apply_result becomes APPLY_AGREE for result "allow" or APPLY_DISAGREE for "deny",
		// matched case-insensitively; any other result stays APPLY_RESULT.
		if (mType == ClubMessageType.APPLY_RESULT) {
			String res = json.optString("result", "");
			if (res.equalsIgnoreCase("allow")) {
				mType = ClubMessageType.APPLY_AGREE;
			}
			if (res.equalsIgnoreCase("deny")) {
				mType = ClubMessageType.APPLY_DISAGREE;
			}
		}
		
		// A leave is split the same way by src into LEAVE_By_User or LEAVE_By_Admin, and otherwise
		// stays LEAVE.
		if (mType == ClubMessageType.LEAVE) {
			String res = json.optString("src", "");
			if (res.equalsIgnoreCase("user")) {
				mType = ClubMessageType.LEAVE_By_User;
			}
			if (res.equalsIgnoreCase("admin")) {
				mType = ClubMessageType.LEAVE_By_Admin;
			}
		}
		
		this.mMsg = json.optString("text", "");
		this.mPanel = PanelType.getType(json.optString("panel", ""));
		if (mClubUser != null) {
			mClubUser = null;
		}
		// Each parse rebuilds both the user and the club from the same top-level JSON object,
		// replacing any earlier ones.
		mClubUser = new User();
		mClubUser.parseUser(json);
		if (mClub != null) {
			mClub = null;
		}
		this.mClub = new FamilyInfo();
		this.mClub.parseJson(json, false);
	}
}
