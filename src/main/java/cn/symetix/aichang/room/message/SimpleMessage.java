/*
 * Models room control messages such as login, join, kick, media, ack and toast, in both
 * directions. The constructors map a SimpleType to the inherited MessageKey in initTypeAndSig.
 * Before sending, callers set public fields such as roomPass, mKicktime, mMedia and mSdat.
 * getSocketMessage then adds per-type parameters to the base socket message. For incoming data,
 * parseOut fills the sender, anchor, room, property changes, media, rtmp, text and ack fields from
 * one JSON object.
 */
package cn.symetix.aichang.room.message;

import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.utils.SystemDevice;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleMessage extends LiveMessage{
	private static final String TAG = "SimpleMessage";
	/**
	 * Maps the "ack" string of an incoming message. The match ignores case, and an empty, null or
	 * unknown key yields NoSurport; for example "ACCEPT" gives Accept.
	 */
	public enum ACKType{
		Refuse("refuse"), Accept("accept"), NoSurport("__no");
		String mKey = "__no";
		ACKType(String key) {
			this.mKey = key;
		}
		public String getKey() {
			return mKey;
		}
		public static ACKType getType(String key) {
			if(!TextUtils.isEmpty(key)) {
				for (ACKType a : ACKType.values()) {
					if(key.equalsIgnoreCase(a.getKey())) {
						return a;
					}
				}
			}
			return ACKType.NoSurport;
		}
	};
	
	/**
	 * Names the room property changed by one entry of the "propertys" array; parseOut drops
	 * entries that resolve to NoSurport.
	 */
	public enum PropertyType{
		Type("type"), RoomName("roomname"), NoSurport("__no");
		String mKey = "__no";
		PropertyType(String key) {
			this.mKey = key;
		}
		public String getKey() {
			return mKey;
		}
		public static PropertyType getType(String key) {
			if(!TextUtils.isEmpty(key)) {
				for (PropertyType p : PropertyType.values()) {
					if(key.equalsIgnoreCase(p.getKey())) {
						return p;
					}
				}
			}
			return PropertyType.NoSurport;
		}
	};
	
	/**
	 * One property change; parseOut fills both values with "" when "new" or "old" is absent.
	 */
	public static class Property {
		PropertyType type;
		String newValue;
		String oldValue;
		public Property(PropertyType type, String newValue, String oldValue) {
			this.type = type;
			this.newValue = newValue;
			this.oldValue = oldValue;
		}
		public PropertyType getType() {
			return type;
		}
		public void setType(PropertyType type) {
			this.type = type;
		}
		public String getNewValue() {
			return newValue;
		}
		public void setNewValue(String newValue) {
			this.newValue = newValue;
		}
		public String getOldValue() {
			return oldValue;
		}
		public void setOldValue(String oldValue) {
			this.oldValue = oldValue;
		}
	}
	
	/**
	 * 86400 and 259200, one and three days counted in seconds; mKicktime is sent as a decimal
	 * string under "time".
	 */
	public static final long KICK_SHORT = 60 * 60 * 24;
	public static final long KICK_LONG = 60 * 60 * 24 * 3;

	/**
	 * Only the default; both constructors overwrite it with their type argument.
	 */
	public SimpleType mType = SimpleType.Message_Login;
	public String roomPass = "";
	public RoomInfo retRoom = null;   // 获取到的房间
	public long mKicktime = KICK_SHORT;
	public String mMsg = "";
	public String mMessage = "";
	
	public String mProperty = "";
	public String mValue = "";
	
	/**
	 * An Ack message carries "sdat" and "touid" only when this is non-empty.
	 */
	public String mSdat = null;
	public ACKType mAckType = ACKType.NoSurport;
	/**
	 * Stays null unless the incoming "propertys" array is non-empty, and can become an empty list
	 * when every entry has an unknown key.
	 */
	public List<Property> mPropertys = null;
	
	public String mMedia = "";
	public Rtmp mRtmp = null;
	
	public User mAnchor = null;
	public String mMsgType = "";
	
	/**
	 * The first constructor sets this to "". Login and join send it only when it is non-empty, so
	 * null is skipped too.
	 */
	private String livesig;
	
	/**
	 * Each value maps to exactly one MessageKey in initTypeAndSig.
	 */
	public enum SimpleType{
		Message_Login, Message_Logout, Message_Join, Message_Leave, Message_Kick, 
		Message_HeartBeat, Message_Media, Message_MuteRoom,Message_Error, Message_Sys, Message_RoomUpdate, Message_FAMILY_DISSOLVE,
		Message_RoomMod, Message_Toast, Message_RoomParam, Message_Ack, Message_MultiMedia, Message_RtmpProp
	};
	
	public SimpleMessage(SimpleType type, RoomInfo room) {
		super(room);
		initTypeAndSig(type, "");
	}
	
	public SimpleMessage(SimpleType type, RoomInfo room, String livesig) {
		super(room);
		initTypeAndSig(type, livesig);
	}
	
	/**
	 * All 18 types have a case, and several map to differently named keys, e.g. Kick to
	 * Message_KickUser and Error to Message_ServerError. The default branch would leave mKey
	 * unchanged.
	 */
	private void initTypeAndSig(SimpleType type, String livesig) {
		this.livesig = livesig;
		mType = type;
		switch (mType) {
		case Message_Login:
			mKey = MessageKey.Message_Login;
			break;
		case Message_Logout:
			mKey = MessageKey.Message_Logout;
			break;
		case Message_Join:
			mKey = MessageKey.Message_Join;
			break;
		case Message_Leave:
			mKey = MessageKey.Message_Leave;
			break;
		case Message_Kick:
			mKey = MessageKey.Message_KickUser;
			break;
		case Message_HeartBeat:
			mKey = MessageKey.Message_HeartBeat;
			break;
		case Message_Media:
			mKey = MessageKey.Message_Media;
			break;
		case Message_MuteRoom:
			mKey = MessageKey.Message_MuteRoom;
			break;
		case Message_Error:
			mKey = MessageKey.Message_ServerError;
			break;
		case Message_Sys:
			mKey = MessageKey.Message_ServerSys;
			break;
		case Message_RoomUpdate:
			mKey = MessageKey.Message_RoomUpdate;
			break;
		case Message_FAMILY_DISSOLVE:
			mKey = MessageKey.Message_FAMILY_DISSOLVE;
			break;
		case Message_RoomMod:
			mKey = MessageKey.Message_RoomMod;
			break;
		case Message_Toast:
			mKey = MessageKey.Message_Toast;
			break;
		case Message_RoomParam:
			mKey = MessageKey.Message_RoomParam;
			break;
		case Message_Ack:
			mKey = MessageKey.Message_ACK;
			break;
		case Message_MultiMedia:
			mKey = MessageKey.Message_MultiMedia;
			break;
		case Message_RtmpProp:
			mKey = MessageKey.Message_RtmpProp;
			break;
		default:
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		// Without mUser the base message is returned unchanged, so every type-specific field,
		// including the Kick fields that read mUid, needs a user set first.
		SocketMessage sm = super.getSocketMessage();
		if(mUser == null){
			return sm;
		}
		
		// Version and market are read for every type but only Login and Join send them; market
		// stays "no_market" when the meta-data or its "market" key is missing.
		String version = KShareApplication.getPackInfo();
		String market = "no_market";
		Bundle metaData = KShareApplication.getApplicationMetaData();
		if(metaData != null){
			String metaMarket = metaData.getString("market");
			if(metaMarket != null) {
				market = metaMarket;
			}
		}
		
		switch (mType) {
		case Message_Login: {
			sm.pushCommend("name", mUser.mNickname);
			sm.pushCommend("gender", mUser.mGender);
			sm.pushCommend("face", mUser.mFace);
			if(!TextUtils.isEmpty(livesig)) {
				sm.pushCommend("livesig", livesig);
			}

			// The server always gets a device_id, with "0" when the device id is empty.
			if(SystemDevice.getInstance().DEVICE_ID!=null && !TextUtils.isEmpty(SystemDevice.getInstance().DEVICE_ID)){
				sm.pushCommend("device_id", SystemDevice.getInstance().DEVICE_ID);
			}
			else
				sm.pushCommend("device_id", "0");
			
			sm.pushCommend("base_market", market);
			sm.pushCommend("base_type", "ac_sdk");
			sm.pushCommend("base_channel", KShareApplication.getChannel());
			sm.pushCommend("ver", version);
			if(!TextUtils.isEmpty(SystemDevice.getInstance().getSystemMachine())) {
				sm.pushCommend("base_machine", SystemDevice.getInstance().getSystemMachine());
			}
			sm.pushCommend("platform", "android");
			ULog.d(TAG, "login: gender: " + mUser.mGender);
			break;
		}
		case Message_Logout: {
			
			break;
		}
		// Same identity and build fields as Login, plus an optional password and "streams"="mix".
		// SocketMessage keeps parameters in insertion order, so this order is the encoded order.
		case Message_Join: {
			sm.pushCommend("name", mUser.mNickname);
			sm.pushCommend("gender", mUser.mGender);
			sm.pushCommend("face", mUser.mFace);
			if(!TextUtils.isEmpty(livesig)) {
				sm.pushCommend("livesig", livesig);
			}
			
			if(!TextUtils.isEmpty(SystemDevice.getInstance().DEVICE_ID))
				sm.pushCommend("device_id", SystemDevice.getInstance().DEVICE_ID);
			else
				sm.pushCommend("device_id", "0");
			
			ULog.d(TAG, "join: gender: " + mUser.mGender);
			if(!TextUtils.isEmpty(roomPass)) {
				sm.pushCommend("password", roomPass);
			}
			sm.pushCommend("base_market", market);
			sm.pushCommend("base_type", "ac_sdk");
			sm.pushCommend("base_channel", KShareApplication.getChannel());
			sm.pushCommend("ver", version);
			if(!TextUtils.isEmpty(SystemDevice.getInstance().getSystemMachine())) {
				sm.pushCommend("base_machine", SystemDevice.getInstance().getSystemMachine());
			}
			sm.pushCommend("platform", "android");
			sm.pushCommend("streams", "mix");
			break;
		}
		case Message_Leave: {
			
			break;
		}
		case Message_Kick: {
			// With an empty mUid no target or time is sent, and the kick goes out with only the
			// base fields.
			if(!TextUtils.isEmpty(mUid)) {
				sm.pushCommend("touid", mUid);
				sm.pushCommend("time", mKicktime + "");
			} 
			break;
		}
		// Media and MultiMedia share one encoding; an empty mMedia adds nothing.
		case Message_Media:
		case Message_MultiMedia:
			if(!TextUtils.isEmpty(mMedia)) {
				sm.pushCommend("media", mMedia);
			}
			break;
		case Message_Ack:
			if(!TextUtils.isEmpty(mSdat)) {
				sm.pushCommend("sdat", mSdat);
				// The target uid comes from the user attached to this message, next to the echoed
				// sdat.
				sm.pushCommend("touid", mUser.mUid);
			} 
			break;
		default:
			break;
		}
		return sm;
	}
	
	@Override
	public void parseOut(JSONObject jobj) {
		// The base class parses first; a null object then stops here, before mUser is created.
		super.parseOut(jobj);
		if(jobj == null) {
			return;
		}
		
		if(mUser == null) {
			mUser = new User();
		}
		ULog.d(TAG, jobj.toString());
		// The user is read from the top-level object and then from a nested "user" object, so the
		// nested values are applied last.
		mUser.parseUser(jobj);
		if(jobj.has("user")) {
			mUser.parseUser(jobj.optJSONObject("user"));
		}

		if(jobj.has("vehicle")) {
			mUser.gift = new Gift();
			mUser.gift.parseJson(jobj.optJSONObject("vehicle"));
		}
		
		if(jobj.has("anchor")) {
			mAnchor = new User();
			mAnchor.parseUser(jobj.optJSONObject("anchor"));
		}
		
		// 如果这个message结构中携带房间信息，则生成一个room
		if(jobj.has("room")) {
			retRoom = new RoomInfo();
			retRoom.parseRoomInfo(jobj.optJSONObject("room"));
			// "escaped" and "t_escaped" default to 0 when absent.
			retRoom.startTime = jobj.optLong("escaped", 0);
			retRoom.updateTime = jobj.optLong("t_escaped", 0);
		}
		
		if(jobj.has("propertys")) {
			JSONArray arr = jobj.optJSONArray("propertys");
			if(arr != null && arr.length() > 0) {
				mPropertys = new ArrayList<SimpleMessage.Property>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject propertyJson = arr.optJSONObject(i);
					if(propertyJson != null) {
						PropertyType type = PropertyType.getType(propertyJson.optString("key"));
						if(type != PropertyType.NoSurport) {
							mPropertys.add(new Property(type, propertyJson.optString("new", ""), propertyJson.optString("old", "")));
						}
					}
				}
			}
		}
		
		
		// "V" in any case becomes "video". When "mt" is present, it replaces whatever "media"
		// gave.
		mMedia = jobj.optString("media", "");
		if(mMedia.equalsIgnoreCase("V")) {
			mMedia = "video";
		} 

		if(jobj.has("mt")) {
			mMedia = jobj.optString("mt", "");
		}
		if(jobj.has("rtmp")) {
			mRtmp = new Rtmp();
			mRtmp.parseRtmp(jobj.optJSONObject("rtmp"));
		}
		
		mMsg = jobj.optString("text", "");
		mMsgType = jobj.optString("msgtype", "");
		// Toast messages take their text from "msg", overwriting the "text" value.
		if(mType == SimpleType.Message_Toast) {
			mMsg = jobj.optString("msg", "");
		}
		mAckType = ACKType.getType(jobj.optString("ack", ""));
		// Must run after mMsg is final, because mMsg is the fallback when "message" is absent.
		mMessage = jobj.optString("message", mMsg);
		if(jobj.has("value")) {
			JSONObject obj = jobj.optJSONObject("value");
			if(obj != null) {
				obj.optJSONObject("result");
			}
		}
	}
}
