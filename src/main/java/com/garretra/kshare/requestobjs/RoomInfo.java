/*
 * Holds the state of one room and loads it. requestRoomInfo asks the room-info endpoint about
 * roomId. parseResult checks the reply for a server error and passes its result object to
 * parseRoomInfo, which overwrites the fields. Several lists and objects survive a parse when their
 * keys are absent, so one instance can be refreshed in place. copyStatus copies only the live
 * counters between instances.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;
import cn.symetix.aichang.room.message.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomInfo extends BaseRequest implements Serializable {
	public String roomId = "";
	public String roomName = "";
	public String creator = "";
	public String password = "";
	
	public String imgSmall = "";
	public String imgMedium = "";
	
	public int allowMic = 1;
	public boolean needPassword = false;
	public int allowVideo = 0;
	
	public boolean online = false;
	public int userCount = 0;
	
	/**
	 * Starts at 100, but parseRoomInfo sets 0 when the reply lacks maxuser.
	 */
	public int maxUsers = 100;
	
	public User owner = null;
	public User anchor = null;
	
	public boolean isNew = false;
	
	public int roomVersion = 1;
	
	public FamilyInfo fanClub = null;
	public ResultWrapper.StatusCodeInfo settings = null;
	/**
	 * Defaults to 5, both here and when the reply lacks heartbeat.
	 */
	public int heartbeatSec = 5;

	public long startTime = 0;
	public long updateTime = 0;
	
	public RoomViewType viewType = RoomViewType.Default;
	
	public String welcome = "";
	
	public boolean userAllowed = false;
	public boolean matchAllowed = false;
	public boolean showAllowed = false;
	public boolean videoAllowed = false;
	
	public String showMsg = "";
	public String matchMsg = "";
	public String userMsg = "";
	public String videoMsg = "";
	
	/**
	 * These stay null until a reply contains the matching key, and isAdmin and isVip treat null as
	 * an empty list.
	 */
	public List<String> admins = null;
	public List<String> vips = null;
	
	public int talkFreq = 0;
	public int freeGiftFreq = 0;
	
	public int levelRestrict = 0;
	public String notice = "";
	public String topic = "";
	public String tagLine = "";
	
	/**
	 * Kept as the raw string from micnt rather than a number, with "0" as the fallback.
	 */
	public String micCount = "0";

	public long sequence = 0;
	
	public List<Gift> hanhuaItems = null;
	public String coverUrl = "";

	/**
	 * Only userCount and online are taken from other, and a null other changes nothing.
	 */
	public void copyStatus(RoomInfo other) {
		if (other != null) {
			userCount = other.userCount;
			online    = other.online;
		}
	}
	
	public enum RoomClass {
	    Normal("user"),
	    Match("match"),
	    Show("show");
	    
	    private String type;
	    
	    private RoomClass(String type) {
	        this.type = type;
	    }
	    
	    public String getType() {
	    	return this.type;
	    }
	    
	    /**
	     * Matching is case-insensitive against the type strings, so "MATCH" gives Match. An empty,
	     * null or unknown value gives Normal.
	     */
	    public static RoomClass fromType(String type) {
	        RoomClass r = Normal;
	        
	        if(!TextUtils.isEmpty(type)) {
	            for (RoomClass v : values()) {
	                if (type.equalsIgnoreCase(v.getType())) {
	                    r = v;
	                    break;
	                }
	            }
	        }
	        
	        return r;
	    }
	}
	
	public enum MediaType {
        Audio("audio"),
        Video("video"),
        Multi_Mic("multi_mic");
        
        private String type;
        
        private MediaType(String type) {
            this.type = type;
        }
        
        public String getType() {
            return this.type;
        }
        
        /**
         * Follows the same rules as RoomClass.fromType: "Video" gives Video, and anything empty or
         * unrecognised gives Audio.
         */
        public static MediaType fromType(String type) {
            MediaType r = Audio;
            
            if(!TextUtils.isEmpty(type)) {
                for (MediaType v : values()) {
                    if (type.equalsIgnoreCase(v.getType())) {
                        r = v;
                        break;
                    }
                }
            }
            
            return r;
        }
    }
	
	public enum RoomViewType {
		Default,
		InfoItem,
	}
	
	public RoomClass roomClass = RoomClass.Normal;
	public MediaType mediaType = MediaType.Audio;
	
	/**
	 * Only the Default view type sends a request, with cmd=getroominfo and rid set to roomId;
	 * InfoItem sends nothing. The reply goes to listener.
	 */
	public void requestRoomInfo() {
		KURL url = new KURL();
		Map<String,String> params = new HashMap<String, String>();
		
		switch (viewType) {
		case InfoItem:
			break;

		case Default:
		default:
			url.baseURL = ApiUrls.getUrl(APIKey.APIKey_Room_Info);
			params.put("cmd", "getroominfo");
			params.put("rid", roomId);
			url.getParameter.putAll(params);
			request(url, listener, APIKey.APIKey_Room_Info);
			break;
		}
		
		switch (viewType) {
		case Default:
			break;

		case InfoItem:
		default:
			break;
		}
	}
	
	@Override
	public String toString() {
		return "rid: " + roomId + "; create: " + creator + "; name: " + roomName + "; mClass: " + roomClass.getType();
	}
	
	public boolean hasFanClub() {
		return fanClub != null && fanClub.isValidFamily();
	}
	
	/**
	 * Uses exact, case-sensitive string equality through indexOf, and an empty uid is never an
	 * admin.
	 */
	public boolean isAdmin(String uid) {
		return !TextUtils.isEmpty(uid) && admins != null && admins.indexOf(uid) >= 0;
	}
	
	public boolean isVip(String uid) {
		return !TextUtils.isEmpty(uid) && vips != null && vips.indexOf(uid) >= 0;
	}
	
	/**
	 * Nothing is parsed when the reply carries both error and code keys, so the fields keep their
	 * previous values.
	 */
	public void parseResult(JSONObject jsonObj) {
		if(jsonObj != null) {
			if (!parseError(jsonObj)) {
				
				JSONObject result = jsonObj.optJSONObject("result");
				parseRoomInfo(result);
			}
		}
	}
	
	/**
	 * Scalar fields are always assigned from the reply with fixed fallbacks. owner, anchor,
	 * fanClub, admins, vips and hanhuaItems are replaced only when their keys appear, so values
	 * from an earlier parse can remain.
	 */
	public void parseRoomInfo(JSONObject result) {
		if (result != null) {
			roomId 		= result.optString("rid", "");
			roomName 	= result.optString("roomname", "");
			// When present, "name" wins over "roomname".
			if (result.has("name")) {
				roomName = result.optString("name", "");	
			}
			creator     = result.optString("creator", "");

			allowMic    = result.optInt("allowmic", 1);
			allowVideo    = result.optInt("allowvideo", 0);
			
			// Only a JSON 1 or the string "1" sets these flags; values such as true or 2 leave
			// them false.
			needPassword=result.optString("needpwd", "0").equalsIgnoreCase("1");
			online = result.optString("isonline", "0").equalsIgnoreCase("1");
			
			maxUsers 	= result.optInt("maxuser", 0);
			userCount	= result.optInt("usercount", 0);
			
			imgSmall 	= result.optString("img_path_s", "");
			imgMedium	= result.optString("img_path_m", "");
			
			password 	= result.optString("password", "");
			
			isNew= result.optBoolean("new",false);
			
			// An empty anchor object is ignored, so any earlier anchor is kept.
			JSONObject anchorJson = result.optJSONObject("anchor");
			if (anchorJson != null && anchorJson.length() > 0) {
				anchor = new User();
				anchor.parseUser(anchorJson);
			}
			
			JSONObject ownerJson = result.optJSONObject("owner");
			if (ownerJson != null && ownerJson.length() > 0) {
				owner = new User();
				owner.parseUser(ownerJson);
				// creator is replaced with the owner's uid, overriding the creator key read above.
				if (owner != null) {
					creator = owner.mUid;
				}
			}
			
			// When the owner data has no nickname, the top-level nickname is used instead. This
			// also applies to an owner kept from an earlier parse.
			if (owner != null && TextUtils.isEmpty(owner.mNickname)) {
				owner.mNickname = result.optString("nickname", "");
			}
			
			heartbeatSec = result.optInt("heartbeat", 5);
			
			password = result.optString("password");
			
			welcome = result.optString("welcome", welcome);
			
			talkFreq = result.optInt("talk_freq", 0);
			
			levelRestrict = result.optInt("level_restrict", 0);
			freeGiftFreq = result.optInt("freegift_freq", 0);
			
			// "type" takes precedence over "roomtype", and with neither key roomClass becomes
			// Normal.
			if (result.has("type")) {
			    roomClass = RoomClass.fromType(result.optString("type", ""));
			} else {
			    roomClass = RoomClass.fromType(result.optString("roomtype", ""));
			}
			
			/**
			 * "onmic_media_type": "audio" (audio, video, multi_mic)
			 */
			mediaType = MediaType.fromType(result.optString("onmic_media_type", ""));
			
			// Inside a privilege object, a missing allow key means allowed. A missing child keeps
			// the flag's previous value, which starts false.
			if (result.has("privilege")) {
				JSONObject privilege = result.optJSONObject("privilege");
				if (privilege != null) {
					JSONObject child = privilege.optJSONObject("user");
					if (child != null) {
						userAllowed = child.optBoolean("allow",true);
						userMsg = child.optString("msg");
					}
					
					child = privilege.optJSONObject("show");
					if (child != null) {
						showAllowed = child.optBoolean("allow",true);
						showMsg = child.optString("msg");
					}
					
					child = privilege.optJSONObject("match");
					if (child != null) {
						matchAllowed = child.optBoolean("allow",true);
						matchMsg = child.optString("msg");
					}

					child = privilege.optJSONObject("videoenable");
					if (child != null) {
						videoAllowed = child.optBoolean("allow",true);
						videoMsg = child.optString("msg");
					}
					
				}
			}

			// A fan club is built only for a positive fid, reading from the same top-level result.
			// A missing or zero fid leaves the old fanClub in place.
			int fid = result.optInt("fid", -1);
			if (fid > 0) {
				if (fanClub != null) {
					fanClub = null;
				}
				
				fanClub = new FamilyInfo();
				fanClub.parseJson(result, false);
			}
			
			// The key's presence alone empties the list, so "admins": [] or a non-array value
			// leaves no admins. Empty strings in the array are skipped.
			if (result.has("admins")) {
				if (admins != null) {
					admins.clear();
				} else {
					admins = new ArrayList<String>();
				}
				
				JSONArray adminArray = result.optJSONArray("admins");
				if (adminArray != null && adminArray.length() > 0) {
					for (int idx = 0; idx < adminArray.length(); ++ idx) {
						String admin = adminArray.optString(idx, "");
						if (!TextUtils.isEmpty(admin)) {
							admins.add(admin);
						}
					}
				}
			}
			// Follows the same rules as admins: the key clears the list and empty entries are
			// dropped.
			if (result.has("vips")) {
				if (vips == null) {
					vips = new ArrayList<String>();
				}
				vips.clear();
				JSONArray vipArray = result.optJSONArray("vips");
				if (vipArray != null && vipArray.length() > 0) {
					for (int idx = 0; idx < vipArray.length(); ++ idx) {
						String vip = vipArray.optString(idx, "");
						if (!TextUtils.isEmpty(vip)) {
							vips.add(vip);
						}
					}
				}
			}
			
			// Unlike admins, this list is cleared only when the hanhua array has at least one
			// entry, so an empty array keeps the previous items. Entries without a gid are
			// skipped.
			if (result.has("extents")) {
				JSONObject extents = result.optJSONObject("extents");
				if (extents != null && extents.has("hanhua")) {
					JSONArray giftInfos = extents.optJSONArray("hanhua");
					if (giftInfos != null && giftInfos.length() > 0) {
						if (hanhuaItems == null) {
							hanhuaItems = new ArrayList<Gift>();
						}
						hanhuaItems.clear();
						for (int idx = 0; idx < giftInfos.length(); ++ idx) {
							JSONObject item = giftInfos.optJSONObject(idx);
							if (item != null && item.has("gid")) {
								Gift g = new Gift();
								g.parseJson(item);
								hanhuaItems.add(g);
							}
						}
					}
				}
			}
			
			micCount = result.optString("micnt", "0");
		}
	}
}
