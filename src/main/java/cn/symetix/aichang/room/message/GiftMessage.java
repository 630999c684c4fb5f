/*
 * Models a gift message in a live room: it builds the outgoing socket command for sending a gift
 * and fills its fields from an incoming JSON event. The constructor maps the gift kind to the
 * message key that the base class writes as "cmd". `getSocketMessage` adds gift fields on top of
 * the base command. `parseOut` first runs the base parse and then reads the gift fields. `getGift`
 * turns the parsed gift id into a `Gift`, building one from the parsed name and effect when the
 * lookup finds nothing.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.room.gift.GiftUtils;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class GiftMessage extends LiveMessage {
	
	public GiftMessageType mType = GiftMessageType.Message_Gift;
	
	public enum GiftMessageType {
		
		Message_Gift,
		Message_GlobalGift
	}
	
	public String uid = "";
	public String toUid = "";
	public String gift = "";
	public String count= "";
	public String content = "";
	
	public User mFrom = null;
	public User mTo = null;
	
	public String mText = "";
	public String mName = "";
	public Gift.EffectType mGiftType = Gift.EffectType.Normal;
	
	/**
	 * Stays null unless the event has a "custom" key; then it holds one entry per
	 * newline-separated line of that value.
	 */
	public String[] mCustoms = null;
	public String mGlobal = "0";
	
	public GiftMessage(GiftMessageType type, RoomInfo room) {
		super(room);
		
		this.mType = type;
		
		// Sets the key that the inherited `getSocketMessage` reads for "cmd".
		switch(mType) {
		case Message_Gift:
			mKey = MessageKey.Message_Gift;
			break;
		case Message_GlobalGift:
			mKey = MessageKey.Message_GlobalGift;
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		
		SocketMessage msg = super.getSocketMessage();
		
		// With no current user, the base message carries only the "cmd" entry.
		if(this.mUser == null) return msg;
		
		// A global gift sends only the base cmd, uid and room entries; empty gift fields are left
		// out.
		if(this.mType == GiftMessageType.Message_Gift) {
			
			if(!TextUtils.isEmpty(this.toUid)) msg.pushCommend("touid", this.toUid);
			
			if(!TextUtils.isEmpty(this.gift)) msg.pushCommend("gift", this.gift);
			
			if(!TextUtils.isEmpty(this.count)) msg.pushCommend("count", this.count);

			if(!TextUtils.isEmpty(this.content)) msg.pushCommend("content", this.content);
		}
		
		return msg;
	}	
	
	@Override
	public void parseOut(JSONObject result) {
		super.parseOut(result);
		
		if(result == null) return;
		
		this.gift = result.optString("gid", "");
		this.uid = result.optString("uid", "");
		this.toUid = result.optString("touid", "");
		
		if(result.has("from")) {
			
			this.mFrom = new User();
			this.mFrom.parseUser(result.optJSONObject("from"));
		}
		
		if(result.has("to")) {
			
			this.mTo = new User();
			this.mTo.parseUser(result.optJSONObject("to"));
		}
		
		// Unlike the other strings, a missing "content" becomes "0" rather than empty.
		this.content = result.optString("content", "0");
		
		this.mText = result.optString("text", "");
		
		this.mGiftType = Gift.EffectType.parse(result.optString("subtype"));
		
		this.mName = result.optString("giftname");
		
		if(result.has("custom")) {
			// For example, a custom value of "a\nb" yields the two entries "a" and "b".
			this.mCustoms = result.optString("custom", "").split("\n");
		}
		
		this.mGlobal = result.optString("global", "0");
	}
	
	public Gift getGift() {
		// The lookup uses the id read from "gid". When it returns null, a stand-alone `Gift` is
		// built from the parsed id, effect type and name.
		Gift gift = GiftUtils.getGift(this.gift);
		if(gift == null) {
			gift = new Gift();
			gift.groupId = this.gift;
			gift.effectType = this.mGiftType;
			
			gift.name = this.mName;
		}
		return gift;
	}
}
