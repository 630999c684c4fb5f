/*
 * Requests a room's user list and, on each reply, drops any earlier list and rebuilds it from the
 * reply's "users" object.
 */
package cn.symetix.aichang.room.message;

import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class UserListMessage extends LiveMessage {
	public String mBzid = null;
	public UserList mUsers = null;
	public static enum UserType 
	{
		UserList,
	}
	
	public UserType mType = UserType.UserList;
	public UserListMessage(UserType type, RoomInfo room) {
		super(room);
		// Only the UserList type exists, and it maps to the get-users key.
		mType = type;
		switch (mType) {
		case UserList:
			mKey = MessageKey.Message_GetUsers;
			break;
		default:
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		return super.getSocketMessage();
	}
	
	@Override
	public void parseOut(JSONObject jsonObject) {
		super.parseOut(jsonObject);

		// Clearing first means a reply without "users" leaves mUsers null instead of holding a
		// stale list.
		if(mUsers != null) {
			mUsers = null;
		}

		if(jsonObject != null && jsonObject.has("users")) {
			mUsers = new UserList();
			mUsers.parseUsers(jsonObject.optJSONObject("users"));
		}
	}
}
