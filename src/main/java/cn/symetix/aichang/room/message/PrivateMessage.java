/*
 * Carries a private chat message in a room. getSocketMessage sends the target uid and the text on
 * top of LiveMessage's fields, and parseOut reads the sender, receiver and text from a received
 * JSON object.
 */
package cn.symetix.aichang.room.message;

import cn.symetix.aichang.utils.StringUtil;

import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class PrivateMessage extends LiveMessage{
    public String mMessage = "";
    public String mToUid = "";
    public String mFromUid = "";
    public String mToNickname = "";
    public String mFromNickname = "";
    public User mFrom;
    public User mTo;

    public PrivateMessage(RoomInfo room) {
        super(room);
        mKey = MessageKey.MessageCenter_Private;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage msg = super.getSocketMessage();
        // Both fields are pushed even when empty.
        msg.pushCommend("touid", mToUid);
        msg.pushCommend("msg", mMessage);

        return msg;
    }

    @Override
    public void parseOut(JSONObject jsonObj) {
        super.parseOut(jsonObj);
        if (jsonObj == null) return;
        // Incoming text is read from "text", while outgoing text goes out as "msg"; "uid" holds
        // the sender.
        mMessage = StringUtil.optStringFromJson(jsonObj, "text", "");
        mFromUid = jsonObj.optString("uid", "");
        mToUid = jsonObj.optString("touid", "");

        // Sender and receiver User objects are built only when their key is present.
        if(jsonObj.has("from")) {
            mFrom = new User();
            mFrom.parseUser(jsonObj.optJSONObject("from"));
        }

        if(jsonObj.has("to")) {
            mTo = new User();
            mTo.parseUser(jsonObj.optJSONObject("to"));
        }
    }
}
