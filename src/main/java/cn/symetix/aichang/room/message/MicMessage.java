/*
 * Models one microphone-queue message for a live room. It covers both the request the client sends
 * and the reply or broadcast it reads back. The constructor ties each MicType to its MessageKey.
 * getSocketMessage adds the fields that type needs on top of what LiveMessage puts in. parseOut
 * fills the public fields from a received JSON object after LiveMessage has parsed its part.
 * Callers set fields such as mUid, mMicId, mBzid or mAction before building an outgoing message,
 * and the action numbers sent for a cancel reuse the codes that parseOut turns into a
 * SwitchMicReason.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.RoomInfo;

import org.json.JSONObject;

public class MicMessage extends LiveMessage
{
    public String mBzid = null;  // 点歌时用
    public String mMicId = null; // 切麦的麦位
    /**
     * Set by parseOut only when the reply has a "users" key, and cleared at the start of every
     * parse.
     */
    public UserList mUsers = null;
    public MicType mType = MicType.GetMicList; // 麦相关消息类型
    public String mUid = ""; // 用户
    public User mUser = null; // 上下麦用户
    public Banzou mBanzou = null; //伴奏相关
    public User mUpUser = null; // 上麦
    public User mDownUser = null;// 下麦
    public CannelMicAction mAction = CannelMicAction.No;// 取消动作类型
    public SwitchMicReason mReason = SwitchMicReason.NO_USER_ON_MIC;// 切麦原因
    /**
     * Stream addresses parsed from a "rtmp" object, replaced only when that key is present.
     */
    public Rtmp mRtmp = null;
    /**
     * Sent as "cdata" with a song request and read back from "cdata"; parseOut resets it to empty
     * when the key is missing.
     */
    public String mSongId = "";
    public String mSongName = "";
    public String mSongArtist = "";
    public String mSongDuration = "";
    /**
     * The default "audio" is what ReqMic sends unless changed; after parseOut it holds the reply's
     * media, with "V" turned into "video", or the "mt" value.
     */
    public String mMedia = "audio";
    /**
     * Values of zero or below are raised to 1 when an AdjustMic message is built.
     */
    public int mOrder = 1;
    public String mMsg = "";
    /**
     * Every MicType value has a case below, so each type is given its own MessageKey.
     */
    public MicMessage(MicType type, RoomInfo room)
    {
        super(room);
        mType = type;

        switch (mType)
        {
            case ReqMic:
                mKey = MessageKey.Message_ReqMic;
                break;
            case CancelMic:
                mKey = MessageKey.Message_CancelMic;
                break;
            case GetMicList:
                mKey = MessageKey.Message_GetMics;
                break;
            case OpenMic:
                mKey = MessageKey.Message_OpenMic;
                break;
            case CloseMic:
                mKey = MessageKey.Message_CloseMic;
                break;
            case ChangeMic:
                mKey = MessageKey.Message_ChangeMic;
                break;
            case AdjustMic:
                mKey = MessageKey.Message_AdjustMic;
                break;
            case ChangeBanzou:
                mKey = MessageKey.Message_ChangeBanzou;
                break;
            case MultiReqMic:
                mKey = MessageKey.Message_MultiReqMic;
                break;
            case MultiDelMic:
                mKey = MessageKey.Message_MultiDelMic;
                break;
            case MultiInviteMic:
                mKey = MessageKey.Message_MultiInviteMic;
                break;
            case MultiCloseMic:
                mKey = MessageKey.Message_MultiCloseMic;
                break;
            case MultiConfirmMic:
                mKey = MessageKey.Message_MultiConfirmMic;
                break;
            case MultiChangeMic:
                mKey = MessageKey.Message_MultiChangeMic;
                break;
            case MultiOpenMic:
                mKey = MessageKey.Message_MultiOpenMic;
                break;
            case MultiCancelMic:
                mKey = MessageKey.Message_MultiCancelMic;
                break;
        }
    }

    @Override
    public SocketMessage getSocketMessage()
    {
        // Base fields come from LiveMessage; types with no case below, such as GetMicList,
        // OpenMic, ChangeMic or MultiReqMic, add nothing more.
        SocketMessage msg = super.getSocketMessage();

        switch (mType)
        {
            case ReqMic:
                // Unlike MultiReqMic, a single-queue request names the media type, which is
                // "audio" unless mMedia was changed.
                if(!TextUtils.isEmpty(mMedia))
                    msg.pushCommend("media", mMedia);
                // Song fields go out only when a backing track id is set, and name, singer and
                // length only when a name is known too; e.g. mBzid "12" with an empty mSongName
                // sends only bzid and cdata.
                if (!TextUtils.isEmpty(mBzid))
                {
                    msg.pushCommend("bzid", mBzid);
                    msg.pushCommend("cdata", mSongId);
                    if (!TextUtils.isEmpty(mSongName))
                    {
                        msg.pushCommend("name", mSongName);
                        msg.pushCommend("singer", mSongArtist);
                        msg.pushCommend("bztime", mSongDuration);
                    }
                }
                break;
            case CancelMic:
            case MultiCancelMic:
                // Both cancel types share the same fields, and touid and mid are left out when
                // empty.
                if (!TextUtils.isEmpty(mUid))
                    msg.pushCommend("touid", mUid);
                if (!TextUtils.isEmpty(mMicId))
                    msg.pushCommend("mid", mMicId);
                if (mAction != null)
                {
                    // The codes sent here are the same numbers parseOut turns into a
                    // SwitchMicReason, e.g. OnList sends 8, which is read back as
                    // USER_CANCEL_MIC_QUEUE; No adds no action field at all.
                    switch (mAction)
                    {
                        case OnLine:
                            msg.pushCommend("action", 1);
                            break;
                        case OnList:
                            msg.pushCommend("action", 8);
                            break;
                        case OnLineByAdmin:
                            msg.pushCommend("action", 3);
                            break;
                        case OnListByAdmin:
                            msg.pushCommend("action",9);
                            break;
                        case NetError:
                            msg.pushCommend("action", 2);
                            break;
                        case TIME_END:
                            msg.pushCommend("action", 7);
                            break;

                    }
                }
                break;
            case AdjustMic:
                if (!TextUtils.isEmpty(mUid))
                    msg.pushCommend("touid", mUid);
                if (!TextUtils.isEmpty(mMicId))
                    msg.pushCommend("mid", mMicId);
                // The order is clamped in the field itself, so 0 or -2 becomes 1 and stays 1 for
                // later sends.
                if (mOrder <= 0)
                    mOrder = 1;
                msg.pushCommend("order", mOrder);
                break;
            case ChangeBanzou:
                // Here bzid is pushed even when unset, unlike in ReqMic where it gates the song
                // fields.
                msg.pushCommend("bzid", mBzid);
                if (!TextUtils.isEmpty(mMicId))
                    msg.pushCommend("mid", mMicId);
                if (!TextUtils.isEmpty(mSongName))
                {
                    msg.pushCommend("name", mSongName);
                    msg.pushCommend("singer", mSongArtist);
                    msg.pushCommend("bztime", mSongDuration);
                }
                break;

            case MultiDelMic:
                // The multi-mic commands name the target user as "destuid" rather than "touid".
                if (!TextUtils.isEmpty(mUid))
                    msg.pushCommend("destuid", mUid);
                if (!TextUtils.isEmpty(mMicId))
                    msg.pushCommend("mid", mMicId);
                break;
            case MultiInviteMic:
                if (!TextUtils.isEmpty(mMedia))
                    msg.pushCommend("media", mMedia);
                if (!TextUtils.isEmpty(mUid))
                    msg.pushCommend("destuid", mUid);
                break;
            case MultiConfirmMic:
                if (!TextUtils.isEmpty(mMedia))
                    msg.pushCommend("media", mMedia);
                break;
        }

        return msg;
    }

    @Override
    public void parseOut(JSONObject jsonObj)
    {
        super.parseOut(jsonObj);
        // Earlier users are dropped before the null check, so a null reply or one without "users"
        // leaves mUsers null.
        if(mUsers != null){
            mUsers = null;
        }
        if(jsonObj == null) return;

        if(jsonObj.has("users")){
            mUsers = new UserList();
            mUsers.parseUsers(jsonObj);
        }
        // A missing or unknown action code falls to NO_USER_ON_MIC; codes 4 to 6 only arrive from
        // the server and have no CannelMicAction that sends them.
        int reason = jsonObj.optInt("action", 0);
        switch(reason){
            case 1:
                mReason = SwitchMicReason.USER_CANCEL_MIC;
                break;
            case 2:
                mReason = SwitchMicReason.USER_CANCEL_WEAK_NET;
                break;
            case 3:
                mReason = SwitchMicReason.ADMIN_CANEL_MIC;
                break;
            case 4:
                mReason = SwitchMicReason.SERVER_CANCEL_NO_HB;
                break;
            case 5:
                mReason = SwitchMicReason.SERVER_CANCEL_HB_DIE;
                break;
            case 6:
                mReason = SwitchMicReason.SERVER_CANCEL_USERLEAVE;
                break;
            case 7:
                mReason = SwitchMicReason.SERVER_TIME_END;
                break;
            case 8:
                mReason = SwitchMicReason.USER_CANCEL_MIC_QUEUE;
                break;
            case 9:
                mReason = SwitchMicReason.ADMIN_CANCEL_MIC_QUEUE;
                break;
            default://No Reason
                mReason = SwitchMicReason.NO_USER_ON_MIC;
                break;
        }

        // The user, banzou, up, down and rtmp objects are rebuilt only when their key is present,
        // so otherwise values from an earlier parse of this object remain.
        if(jsonObj.has("user")){
            mUser = new User();
            mUser.parseUser(jsonObj.optJSONObject("user"));
        }
        if(jsonObj.has("banzou")){
            mBanzou = new Banzou();
            mBanzou.parseBanzou(jsonObj.optJSONObject("banzou"));
        }
        if(jsonObj.has("up")){
            JSONObject upJson = jsonObj.optJSONObject("up");
            // An empty up or down object leaves the field as it was instead of creating a blank
            // User.
            if(upJson.length() > 0)
            {
                mUpUser = new User();
                mUpUser.parseUser(upJson);
            }
        }
        if(jsonObj.has("down")){
            JSONObject downJson = jsonObj.optJSONObject("down");
            if(downJson.length() > 0)
            {
                mDownUser = new User();
                mDownUser.parseUser(downJson);
            }
        }

        // Media is reset on every parse: "V" or "v" becomes "video", and a present "mt" key then
        // overrides it without that mapping, e.g. media "V" with mt "audio" ends as "audio".
        mMedia = jsonObj.optString("media","");

        //将麦上用户V set成等于video
        if(mMedia.equalsIgnoreCase("V")){
            mMedia = "video";
        }

        if(jsonObj.has("mt")){
            mMedia = jsonObj.optString("mt","");
        }

        if(jsonObj.has("rtmp")){
            mRtmp = new Rtmp();
            mRtmp.parseRtmp(jsonObj.optJSONObject("rtmp"));
        }

        // These three are reset on every parse, to an empty string when the key is missing.
        mSongId = jsonObj.optString("cdata", "");
        mMsg = jsonObj.optString("message");
        mMicId = jsonObj.optString("mid","");
    }

    /**
     * Filled by parseOut from the numeric action field, with codes 1 to 9 following declaration
     * order after NO_USER_ON_MIC, which covers 0 and any other value.
     */
    public static enum SwitchMicReason{
        NO_USER_ON_MIC,//麦上无用户
        USER_CANCEL_MIC,//用户主动取消
        USER_CANCEL_WEAK_NET,//用户弱网取消
        ADMIN_CANEL_MIC,//管理员取麦

        SERVER_CANCEL_NO_HB,//无心跳，服务器取消
        SERVER_CANCEL_HB_DIE,//心跳die，服务器取消
        SERVER_CANCEL_USERLEAVE,//用户离开，服务器取消
        SERVER_TIME_END,//房间到时间了，服务器取消
        USER_CANCEL_MIC_QUEUE, //用户主动退出麦上或等待队列
        ADMIN_CANCEL_MIC_QUEUE, //用户被管理员退出麦上或等待队列
    }
    /**
     * Chooses the action code sent with a cancel; No, the default, omits it.
     */
    public static enum CannelMicAction
    {
        No,
        OnLine, //用户自己在麦上取消自己
        OnList, //用户自己在等待列表取消自己
        OnLineByAdmin, // 管理员帮用户在麦上取消
        OnListByAdmin, // 管理帮用户取消等待列表
        NetError, //收包异常取消自己
        TIME_END, //时间到取消自己
    }

    /**
     * Each value picks the MessageKey in the constructor and which extra fields getSocketMessage
     * adds.
     */
    public static enum MicType{
        ReqMic,
        CancelMic,
        GetMicList,
        OpenMic,
        CloseMic,
        ChangeMic,
        AdjustMic,
        ChangeBanzou,

        MultiReqMic,    // 多人排麦
        MultiDelMic,    // 删除麦上用户
        MultiInviteMic, // 邀请上麦
        MultiCloseMic,  // 关闭麦克风
        MultiConfirmMic,// 确认上麦
        MultiChangeMic, // 上麦用户切换
        MultiOpenMic,   // 打开麦克风
        MultiCancelMic, // 下麦
    }

    @Override
    public String toString()
    {
        // Shows the MessageKey rather than mType.
        return "MicMessage type: " + mKey;
    }



}
