package cn.symetix.aichang.room.message;

/**
 * 房间 socket 消息的种类。getKey() 既是发出时的 cmd，也是收到时 type 字段的值
 * (LiveMessage.getMessageKey 按它不分大小写匹配)。
 */
public enum MessageKey {
	Message_Null("null"),

	// 登录、进出房间
	Message_Login("login"),
	Message_Logout("logout"),
	Message_Join("join"),
	Message_Leave("leave"),
	Message_HeartBeat("heartbeat"),
	Message_ACK("ack"),

	// 聊天、礼物
	Message_Talk("talk"),
	Message_STalk("stalk"),
	MessageCenter_Private("private"),
	Message_Gift("gift"),
	Message_GlobalGift("globalgift"),

	// 用户管理
	Message_GetUsers("getusers"),
	Message_KickUser("kickuser"),
	Message_MuteUser("muteuser"),
	Message_MuteRoom("muteroom"),

	// 麦序
	Message_GetMics("getmics"),
	Message_ReqMic("reqmic"),
	Message_CancelMic("cancelmic"),
	Message_OpenMic("openmic"),
	Message_CloseMic("closemic"),
	Message_ChangeMic("changemic"),
	Message_AdjustMic("adjustmic"),
	Message_ChangeBanzou("changebanzou"),
	Message_Media("media"),

	// 多麦
	Message_MultiReqMic("multireqmic"),
	Message_MultiCancelMic("multicancelmic"),
	Message_MultiDelMic("multidelmic"),
	Message_MultiInviteMic("multiinvitemic"),
	Message_MultiConfirmMic("multiconfirmmic"),
	Message_MultiOpenMic("multiopenmic"),
	Message_MultiCloseMic("multiclosemic"),
	Message_MultiChangeMic("multichangemic"),
	Message_MultiMedia("multimedia"),

	// 房间与服务器
	Message_RoomUpdate("roomupdate"),
	Message_RoomMod("roommod"),
	Message_RoomParam("roomparam"),
	Message_RtmpProp("rtmpprop"),
	Message_Family("family"),
	Message_FAMILY_DISSOLVE("family_dissolve"),
	Message_Toast("toast"),
	Message_ServerError("servererror"),
	Message_ServerSys("serversys");

	private String mKey = "";

	private MessageKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}
}
