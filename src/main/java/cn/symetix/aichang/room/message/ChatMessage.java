/*
 * Models a room or hall chat message in both directions. getSocketMessage adds the recipient, body
 * and optional message id to the base outgoing message. parseOut reads incoming JSON into sender,
 * recipient, source and timestamp. Hall messages carry their body as a JSON string, so parseOut
 * stores the raw text first and then parseMessageExtends unpacks broadcast type, message type,
 * content and rid. The enums match wire keys case-insensitively and fall back to a default for
 * unknown keys.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.utils.StringUtil;

import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends LiveMessage {
	
	public String mMessage = "";
	public String mToUid = "";
	public String mFromUid = "";
	
	public User mTo;
	public User mFrom;

	public String mToNickname = "";
	public String mFromNickname = "";
	public String mMessageId = "";

	public ChatSource mSource = ChatSource.In_Room;
	public ChatMessageType mMessageType = ChatMessageType.TEXT;
	public ChatBroadcastType mBroadcastType = ChatBroadcastType.NO;
	public String mMessageExtends = "";
	public String mRid = "";
	public long mTs = 0;
	
	public ChatType mChatType = ChatType.Chat_Public;

	/**
	 * Public chat is keyed Message_Talk and secret chat Message_STalk; this constructor fixes the
	 * source to the room.
	 */
	public ChatMessage(ChatType type, RoomInfo room) {
		super(room);
		mChatType = type;
		mSource = ChatSource.In_Room;
		switch (mChatType) {
		case Chat_Public:
			mKey = MessageKey.Message_Talk;
			break;
		case Chat_Secret:
			mKey = MessageKey.Message_STalk;
			break;
		default:
			break;
		}
	}
	
	
	public ChatMessage(ChatType type, RoomInfo room,ChatSource source) {
		super(room);
		mChatType = type;
		mSource = source;
		switch (mChatType) {
		case Chat_Public:
			mKey = MessageKey.Message_Talk;
			break;
		case Chat_Secret:
			mKey = MessageKey.Message_STalk;
			break;
		default:
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage ret = super.getSocketMessage();
		
		ret.pushCommend("touid", mToUid);
		
		// Hall messages wrap the text as {"type":"text","content":...}, while room messages send
		// the plain text. If building the JSON fails, the literal "error" is sent instead.
		if (mSource == ChatSource.In_Hall) {
			JSONObject msgJson = new JSONObject();
			try {
				msgJson.put("type", "text");
				msgJson.put("content", mMessage);
				ret.pushCommend("msg", msgJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
				ret.pushCommend("msg", "error");
			}
		} else {
			ret.pushCommend("msg", mMessage);
		}

		// cdata is sent only when a message id has been set.
		if (!TextUtils.isEmpty(mMessageId)) {
			ret.pushCommend("cdata", mMessageId);
		}
		return ret;
	}
	
	private void parseMessageExtends(String extends_str) {
		// Only hall messages are unpacked. If the JSON fails to parse, the fields keep their
		// earlier values and mMessage stays the raw text. A type other than "text" also leaves
		// mMessage as the raw JSON string.
		if (mSource == ChatSource.In_Hall) {
			try {
				JSONObject json = new JSONObject(extends_str);
				this.mBroadcastType = ChatBroadcastType.parseChatBroadcastType(json.optString("broadcast", ""));
				this.mMessageType = ChatMessageType.parseChatMessageType(json.optString("type", ""));
				if (this.mMessageType == ChatMessageType.TEXT) {
					this.mMessage = json.optString("content", "");
				}
				this.mRid = json.optString("rid", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.mMessageExtends = extends_str;
	}
	
	@Override
	public void parseOut(JSONObject json) {
		super.parseOut(json);
		if (null == json)
			return;
		this.mMessage = StringUtil.optStringFromJson(json, "text", "");
		this.mFromUid = json.optString("uid", "");
		this.mToUid = json.optString("touid", "");
		if (json.has("from")) {
			JSONObject fromJson = json.optJSONObject("from");
			this.mFrom = new User();
			this.mFrom.parseUser(fromJson);
		}
		if (json.has("to")) {
			JSONObject toJson = json.optJSONObject("to");
			this.mTo = new User();
			this.mTo.parseUser(toJson);
		}
		
		// The source must be set before parseMessageExtends, which unpacks only hall messages; a
		// missing or unknown src gives In_Room.
		mSource = ChatSource.parseChatSource(json.optString("src"));
		parseMessageExtends(this.mMessage);
		
		// A hall message with no "to" object is treated as addressed to the current user.
		if (mSource == ChatSource.In_Hall && mTo == null) {
			mTo = User.getCurrentUser(null);
		}
		
		if (json.has("cdata")) {
			this.mMessageId = json.optString("cdata", "");
		}
		// ts arrives in seconds and is stored in milliseconds, so 1500 becomes 1500000; a missing
		// ts gives 0.
		this.mTs = json.optLong("ts", 0)*1000;
	}
	
	public enum ChatType {
		Chat_Public,
		Chat_Secret;
	}
	
	public enum ChatSource {
		In_Room("ROOM"),
		In_Hall("HALL");
		private String mKey = "";
		private ChatSource(String key) {
			mKey = key;
		}
		public String getKey() {
			return mKey;
		}
		
		public static ChatSource parseChatSource(String source) {
			if(!TextUtils.isEmpty(source)) { 
				for (ChatSource t: ChatSource.values()) { 
					if (source.equalsIgnoreCase(t.getKey())) { 
						return t; 
					} 
				} 
			} 
			return In_Room; 
		}
	}
	
	public enum ChatMessageType {
		TEXT("text"),
		NO_SUPPORT("___no___");
		private String mKey = "";
		private ChatMessageType(String key) {
			mKey = key;
		}
		public String getKey() {
			return mKey;
		}
		
		public static ChatMessageType parseChatMessageType(String type) {
			if(!TextUtils.isEmpty(type)) { 
				for (ChatMessageType t: ChatMessageType.values()) { 
					if (type.equalsIgnoreCase(t.getKey())) { 
						return t; 
					} 
				} 
			} 
			return NO_SUPPORT; 
		}
	}
	
	public enum ChatBroadcastType {
		NO("___no___"),
		SYSTEM("system"),
		FAMILY("family");
		
		private String mKey = "___no___";
		private ChatBroadcastType(String key) {
			mKey = key;
		}
		public String getKey() {
			return mKey;
		}
		
		public static ChatBroadcastType parseChatBroadcastType(String type) {
			if(!TextUtils.isEmpty(type)) { 
				for (ChatBroadcastType t: ChatBroadcastType.values()) { 
					if (type.equalsIgnoreCase(t.getKey())) { 
						return t; 
					} 
				} 
			} 
			return NO; 
		}
	}
}
