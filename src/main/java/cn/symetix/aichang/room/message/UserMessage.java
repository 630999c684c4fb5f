/*
 * Sends a room request to list, kick or mute users, with the type choosing the message key. For
 * listing, each outgoing request carries the page and limit taken from the last parsed reply, so
 * successive calls walk forward page by page. The first request carries no paging values. Each
 * reply with "users" replaces the list.
 */
package cn.symetix.aichang.room.message;

import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class UserMessage extends LiveMessage {
    public static enum UserMessageType {
        User_List, Kick_User, Mute_User
    }

    public UserList mUsers = null;

    public UserMessageType mType = UserMessageType.User_List;

    /**
     * Stored by the constructors but not read anywhere in this class.
     */
    public boolean isMore = false;

    /**
     * Same key mapping as the three-argument constructor, with isMore forced to false.
     */
    public UserMessage(UserMessageType type, RoomInfo room) {
        super(room);
        mType = type;
        switch (mType) {
        case User_List:
            mKey = MessageKey.Message_GetUsers;
            break;
        case Kick_User:
            mKey = MessageKey.Message_KickUser;
            break;
        case Mute_User:
            mKey = MessageKey.Message_MuteUser;
            break;
        default:
            break;
        }
        isMore = false;
    }

    public UserMessage(UserMessageType type, RoomInfo room, boolean more) {
        super(room);
        mType = type;
        switch (mType) {
        case User_List:
            mKey = MessageKey.Message_GetUsers;
            break;
        case Kick_User:
            mKey = MessageKey.Message_KickUser;
            break;
        case Mute_User:
            mKey = MessageKey.Message_MuteUser;
            break;
        default:
            break;
        }
        isMore = more;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage msg = super.getSocketMessage();
        switch (mType) {
        case User_List:
            // Paging is sent only after a list has been parsed. For example, a reply with page 2
            // and limit 20 makes the next request ask for page 3 with limit 20.
            if (mUsers != null) {
                msg.pushCommend("page", mUsers.page_next);
                msg.pushCommend("limit", mUsers.limit);
            }

            break;
        default:
            break;
        }
        return msg;
    }

    @Override
    public void parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);

        // Only list replies are parsed. A new UserList is built each time, so pages replace one
        // another rather than merging.
        if (mType == UserMessageType.User_List && jsonObject.has("users")) {
            if (mUsers == null) {
                mUsers = null;
            }
            mUsers = new UserList();
            mUsers.parseUsers(jsonObject.optJSONObject("users"));
        }
    }

}
