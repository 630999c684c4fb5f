/*
 * Base class for live-room socket messages, with two jobs. Outgoing, `getSocketMessage` builds a
 * command holding the message key as "cmd" plus the current user's uid and room id. Incoming,
 * `parseResult(JSONObject)` reads "type", maps it to a `MessageKey` with `getMessageKey`, creates
 * the matching subclass and calls its `parseOut`. Each subclass's `parseOut` calls this class's
 * version first, which reads the shared flag, rid, uid and panel fields. Subclasses must set
 * `mKey` in their constructors before a socket message is built.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class LiveMessage {
	
	/**
	 * Must be non-null before `getSocketMessage` runs, because that method calls `getKey()` on it
	 * directly.
	 */
	public MessageKey mKey = null;
	public Message_Flag mFlag = Message_Flag.Message_Normal;
	/**
	 * Stays -1 when the parsed event has no "rid".
	 */
	public int mRid = -1;
	public String mUid = "";
	public long mTestMessageId = 0;
	/**
	 * Holds the full incoming JSON as text after `parseOut`.
	 */
	public String mMsg = null;
	
	public long mBegin = 0;
	public long mEnd = 0;
	
	public PanelType mPanel = PanelType.Public; 
	
	/**
	 * Set in the constructor from the room passed in; `getSocketMessage` adds uid and room only
	 * when it is non-null.
	 */
	public User mUser = null;
	
	public enum Message_Flag {
		
		Message_Normal,
		Message_ACK,
		Message_Broadcast,
		Message_Server,
		Message_Vehicle;
		
	}
	
	public enum PanelType {
		
		Public("public"),
		TalkTo("talkto"),
		Gift("gift");
		
		private String value = "";
		private PanelType(String value) {
			this.value = value;
		}
		public String getValue() {
			return this.value;
		}
		/**
		 * Matching ignores case, so "TALKTO" gives TalkTo. Null, empty or unknown values give
		 * Public.
		 */
		public static PanelType getType(String value) {
			
			if(TextUtils.isEmpty(value)) return PanelType.Public;
			
			if(value.equalsIgnoreCase(PanelType.Public.value)) return PanelType.Public;
			
			if(value.equalsIgnoreCase(PanelType.TalkTo.value)) return PanelType.TalkTo;
			
			if(value.equalsIgnoreCase(PanelType.Gift.value)) return PanelType.Gift;
			
			return PanelType.Public;
		}
	}
	
	public LiveMessage(RoomInfo room) {
		
		mUser = User.getCurrentUser(room);
	}
	
	public SocketMessage getSocketMessage() {
		
		SocketMessage msg = new SocketMessage();
		
		// Adds "cmd" only when the key's string is non-empty.
		if(!TextUtils.isEmpty(this.mKey.getKey())) {
			msg.pushCommend("cmd", this.mKey.getKey());
		}
		
		if(this.mUser != null) {
			
			msg.pushCommend("uid", this.mUser.mUid);
			if(this.mUser.mRoom != null) msg.pushCommend("room", this.mUser.mRoom.roomId);
		}
		
		return msg;
	}
	
	public void parseOut(JSONObject result) {
		
		if(result == null) return;
		
		// Keeps the whole raw event, taken before any fields are read.
		this.mMsg = result.toString();
		
		// A missing "flag" reads as empty, so none of the flag checks below match it.
		String flag = result.optString("flag", "");
		if(flag.equalsIgnoreCase("ack")) {
			mFlag = Message_Flag.Message_ACK;
		}
		if(flag.equalsIgnoreCase("broadcast")) {
			mFlag = Message_Flag.Message_Broadcast;
		}
		// A "server" cmd overrides the flag whenever the flag is not "vehicle". For example, flag
		// "ack" with cmd "server" ends as Message_Server, not Message_ACK. With no match at all,
		// the flag keeps its current value, Message_Normal on a new message.
		if(flag.equalsIgnoreCase("vehicle")) {
		    mFlag = Message_Flag.Message_Vehicle;
		}else if(result.optString("cmd", "").equalsIgnoreCase("server")) {
			mFlag = Message_Flag.Message_Server;
		}
		
		mRid = result.optInt("rid", -1);
		mUid = result.optString("uid", "");
		
		// A missing "panel" reads as empty, which `getType` turns into Public.
		this.mPanel = PanelType.getType(result.optString("panel", ""));
	}
	
	public static LiveMessage parseResult(String result) {
		
		return null;
	}
	
	/**
	 * Scans every key in declaration order and compares case-insensitively, returning the first
	 * match. Null, empty or unmatched input gives Message_Null.
	 */
	public static MessageKey getMessageKey(String key) {
		
		if(!TextUtils.isEmpty(key)) {
			
			MessageKey[] keys = MessageKey.values();
			
			for(MessageKey messageKey : keys) {
				
				if(key.equalsIgnoreCase(messageKey.getKey())) {
					return messageKey;
				}
			}
		}
		return MessageKey.Message_Null;
	}
	
	/**
	 * Returns null for a null object, for an unknown or missing "type", and for any key that has
	 * no case below. Every message is built with a null room, so its current user comes from
	 * `User.getCurrentUser(null)`.
	 */
	public static LiveMessage parseResult(JSONObject result) {
		
		if(result == null) return null;
		
		String type = result.optString("type", "");
		MessageKey key = getMessageKey(type);
		
		LiveMessage message = null;
		
		// Each case builds the subclass and kind that match the key, then parses the same JSON
		// object into it.
		switch(key) {
		case Message_Login:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, null);
			message.parseOut(result);
			break;
		case Message_Logout:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Logout, null);
			message.parseOut(result);
			break;
		case Message_Join:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, null);
			message.parseOut(result);
			break;
		case Message_Leave:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Leave, null);
			message.parseOut(result);
			break;
		case Message_Talk:
			message = new ChatMessage(ChatMessage.ChatType.Chat_Public, null);
			message.parseOut(result);
			break;
		case Message_STalk:
			message = new ChatMessage(ChatMessage.ChatType.Chat_Secret, null);
			message.parseOut(result);
			break;
		case Message_Gift:
			message = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift, null);
			message.parseOut(result);
			break;
		case Message_GetUsers:
			message = new UserMessage(UserMessage.UserMessageType.User_List, null);
			message.parseOut(result);
			break;
		case Message_GetMics:
			message = new MicMessage(MicMessage.MicType.GetMicList, null);
			message.parseOut(result);
			break;
		case Message_ReqMic:
			message = new MicMessage(MicMessage.MicType.ReqMic, null);
			message.parseOut(result);
			break;
		case Message_CancelMic:
			message = new MicMessage(MicMessage.MicType.CancelMic, null);
			message.parseOut(result);
			break;
		case Message_KickUser:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Kick, null);
			message.parseOut(result);
			break;
		case Message_OpenMic:
			message = new MicMessage(MicMessage.MicType.OpenMic, null);
			message.parseOut(result);
			break;
		case Message_CloseMic:
			message = new MicMessage(MicMessage.MicType.CloseMic, null);
			message.parseOut(result);
			break;
		case Message_ChangeMic:
			message = new MicMessage(MicMessage.MicType.ChangeMic, null);
			message.parseOut(result);
			break;
		case Message_Media:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, null);
			message.parseOut(result);
			break;
		case Message_MuteRoom:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_MuteRoom, null);
			message.parseOut(result);
			break;
		case Message_ServerError:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Error, null);
			message.parseOut(result);
			break;
		case Message_ServerSys:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Sys, null);
			message.parseOut(result);
			break;
		case Message_AdjustMic:
			message = new MicMessage(MicMessage.MicType.AdjustMic, null);
			message.parseOut(result);
			break;
		case Message_ChangeBanzou:
			message = new MicMessage(MicMessage.MicType.ChangeBanzou, null);
			message.parseOut(result);
			break;
		case Message_RoomUpdate:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomUpdate, null);
			message.parseOut(result);
			break;
		case Message_Family:
			message = new ClubMessage(null);
			message.parseOut(result);
			break;
		case Message_FAMILY_DISSOLVE:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_FAMILY_DISSOLVE, null);
			message.parseOut(result);
			break;
		case Message_RoomMod:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomMod, null);
			message.parseOut(result);
			break;
		case Message_Toast:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Toast, null);
			message.parseOut(result);
			break;
		case Message_RoomParam:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomParam, null);
			message.parseOut(result);
			break;	
			
		case MessageCenter_Private:
			message = new PrivateMessage(null);
			message.parseOut(result);
			break;	
		case Message_MultiReqMic:
			message = new MicMessage(MicMessage.MicType.MultiReqMic, null);
			message.parseOut(result);
			break;
		case Message_MultiDelMic:
			message = new MicMessage(MicMessage.MicType.MultiDelMic, null);
			message.parseOut(result);
			break;
		case Message_MultiInviteMic:
			message = new MicMessage(MicMessage.MicType.MultiInviteMic, null);
			message.parseOut(result);
			break;
		case Message_MultiCloseMic:
			message = new MicMessage(MicMessage.MicType.MultiCloseMic, null);
			message.parseOut(result);
			break;
		case Message_MultiConfirmMic:
			message = new MicMessage(MicMessage.MicType.MultiConfirmMic, null);
			message.parseOut(result);
			break;
		case Message_MultiMedia:
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, null);
			message.parseOut(result);
			break;
		case Message_MultiChangeMic:
			message = new MicMessage(MicMessage.MicType.MultiChangeMic, null);
			message.parseOut(result);
			break;
		case Message_MultiOpenMic:
			message = new MicMessage(MicMessage.MicType.MultiOpenMic, null);
			message.parseOut(result);
			break;
		case Message_MultiCancelMic:
			message = new MicMessage(MicMessage.MicType.MultiCancelMic, null);
			message.parseOut(result);
			break;
		case Message_GlobalGift:
			message = new GiftMessage(GiftMessage.GiftMessageType.Message_GlobalGift, null);
			message.parseOut(result);
			break;
		// No message is built, so the method returns null for an unrecognised type.
		case Message_Null:
			
			break;
		}
		return message;
	}
}
