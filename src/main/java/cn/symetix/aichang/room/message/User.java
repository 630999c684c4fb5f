/*
 * Holds one room participant's profile and live-room state (mic, level, rank, scores, family,
 * vip). A User is built from the session's current account, from an Account, or from a server JSON
 * object through parseUser. getAccount copies only the profile subset that the two factories read
 * back into a new Account. Face URLs come from the user id through getFace whenever no face string
 * is set, and parseUser uses that as its fallback.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.utils.StringUtil;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.FamilyInfo;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LevelImageUrl;
import com.garretra.kshare.requestobjs.RoomInfo;
import com.garretra.kshare.requestobjs.ApiUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

    private static final long serialVersionUID = 2684030268962542023L;
    public String mUid = "";
    public String mNickname = "";
    private String mFullName = "";

    public int mGender = 0;
    public String mFace = "";
    public RoomInfo mRoom = null;
    public FamilyInfo mClub = null;
    public boolean onMic = false;
    public boolean onLine = false;
    public String mBzid = "";
    public String mBzname = "";

    public int micorder = 0;
    public boolean isAdmin = false;
    public boolean isVice = false;
    public boolean isVip = false;
    
    public String signature = "";

    public Banzou mBanzou = null;

    public String mMedia = "";

    public String mMicId = "";
    public int mLevel = 0;
    public String mLevelName = "";
    public String mLevelImage = "";
    public int mExperience = 0;
    public String mExperienceMsg = "";

    /**
     * Rank, high score, gift count, gift value and score use -1 to mean "not supplied"; parseUser
     * resets each of them to -1 whenever its key is missing.
     */
    public int mRank = -1;
    public String mRankString = "";// 排名
    public int mHighScore = -1;
    public int mGiftCount = -1;
    public int mGiftValue = -1;
    public int mScore = -1;

    public String mSongName = "";
    public Gift gift;

    // 认证用户信息
    public String auth_info = "";

    // 申请状态
    public int applyStatu = 0;

    public boolean mInFamily = false;

    // 图标
    public String authIcon = "";

    // 是否为多人上麦
    public boolean mIsMultiMic = false;

    // vip
    public String mVip = null;
    
    public boolean isMixStreams = false;

    /**
     * Copies the session account's profile into a new User. If there is no current account, the
     * result keeps every default, including an empty uid, and the room argument is not stored
     * either.
     */
    public static User getCurrentUser(RoomInfo room) {
        Account currentAccount = Session.getCurrentAccount();
        User user = new User();
        if (currentAccount != null) {
            user.mUid = currentAccount.userId;
            user.mNickname = currentAccount.nickname;
            user.mFullName = currentAccount.getFullName();
            user.mGender = currentAccount.gender;
            ULog.d("SimpleMessage", "getcurrent: " + currentAccount.gender + "; " + currentAccount.userId + "; " + currentAccount.nickname);
            user.mFace = currentAccount.face;
            user.mRoom = room;
            user.signature = currentAccount.signature;
            user.auth_info = currentAccount.authInfo;
            user.authIcon = currentAccount.authIcon;
            user.mVip = currentAccount.vip;
        }
        return user;
    }

    /**
     * Reads the same fields as getCurrentUser, except that the room comes from the account itself;
     * a null account yields a default User.
     */
    public static User getUser(Account account) {
        User user = new User();
        if (account != null) {
            user.mUid = account.userId;
            user.mNickname = account.nickname;
            user.mFullName = account.getFullName();
            user.mGender = account.gender;
            user.mFace = account.face;
            user.mRoom = account.room;
            user.signature = account.signature;
            user.auth_info = account.authInfo;
            user.authIcon = account.authIcon;
            user.mVip = account.vip;
        }
        return user;
    }

    /**
     * Carries back only the ten profile fields. Mic state, level, scores, banzou and family set by
     * parseUser do not survive a User to Account round trip.
     */
    public Account getAccount() {
        Account account = new Account();

        account.userId = mUid;
        account.nickname = mNickname;
        account.setFullName(mFullName);
        account.gender = mGender;
        account.face = mFace;
        account.room = mRoom;
        account.signature = signature;
        account.authInfo = auth_info;
        account.authIcon = authIcon;
        account.vip = mVip;

        return account;
    }

    @Override
    public String toString() {
        return mUid + "; " + mNickname;
    }

    /**
     * A uid of exactly "-1" marks an anonymous user; an empty uid does not count.
     */
    public boolean isAnonymous() {
        return "-1".equals(mUid);
    }

    /**
     * Each constant supplies the letter sent as the "size" query value; the "m" initializer is
     * always overwritten by the constructor.
     */
    public enum FACE_SIZE {
        SIM("s"), MID("m"), LARGE("o");
        private String mValue = "m";

        private FACE_SIZE(String size) {
            mValue = size;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Caches the built URL in mFace, so only the first call's size takes effect: a first call with
     * LARGE stores size=o, and a later SIM call still returns that same URL.
     */
    public String getFace(FACE_SIZE size) {
        if (TextUtils.isEmpty(mFace)) {
            mFace = getFace(mUid, size);
        }
        return mFace;
    }

    /**
     * A null size falls back to MID. Parameters are appended with '&' when the base already has a
     * query, otherwise with '?'. For example, uid 42 at MID on a base without a query appends
     * "?uid=42&size=m". A '?' at index 0 is treated as absent.
     */
    public static String getFace(String uid, FACE_SIZE size) {
        if (size == null) {
            size = FACE_SIZE.MID;
        }
        String api = ApiUrls.getUrl(APIKey.APIKey_GetUserFace);
        if (api.indexOf("?") > 0) {
            api += "&" + "uid=" + uid + "&size=" + size.getValue();
        } else {
            api += "?" + "uid=" + uid + "&size=" + size.getValue();
        }
        return api;
    }

    /**
     * Overwrites fields from the server object and ignores null. Most missing keys reset a field
     * to its default, but banzou, room, family, level image and auth icon keep their previous
     * values when their keys are absent.
     */
    public void parseUser(JSONObject json) {
        if (json == null)
            return;
        mUid = json.optString("uid", "");
        mNickname = StringUtil.optStringFromJson(json, "name", "");
        mGender = json.optInt("gender", 0);
        mFace = StringUtil.optStringFromJson(json, "face", "");

        // mUid must already be parsed here, since the fallback URL is built from it and also
        // cached into mFace.
        if (TextUtils.isEmpty(mFace)) {
            mFace = getFace(FACE_SIZE.MID);
        }
        onMic = json.optBoolean("onmic", false);
        micorder = json.optInt("micorder", -1);
        isAdmin = json.optBoolean("admin", false);
        if (json.has("banzou")) {
            mBanzou = new Banzou();
            mBanzou.parseBanzou(json.optJSONObject("banzou"));
        }
        // When both "name" and "nickname" are present, "nickname" wins.
        if (json.has("nickname")) {
            mNickname = StringUtil.optStringFromJson(json, "nickname", "");
        }
        mMedia = json.optString("media", "");
        if (json.has("mt")) {
            // "mt" overrides "media" when both are present.
            mMedia = json.optString("mt", "");
        }

        mMicId = json.optString("mid", "");

        mLevel = json.optInt("level", 0);
        mLevelName = json.optString("levelname", "未知");
        // Level 0 or below leaves mLevelImage unchanged.
        if (mLevel > 0)
            mLevelImage = LevelImageUrl.getUrl(LevelImageUrl.ImageSize.SIM, mLevel);
        mExperience = json.optInt("exp", 0);
        mExperienceMsg = json.optString("msg", "");
        if (json.has("room")) {
            mRoom = new RoomInfo();
            mRoom.parseRoomInfo(json.optJSONObject("room"));
        }
        if (json.has("family")) {
            if (mClub != null)
                mClub = null;
            mClub = new FamilyInfo();
            mClub.parseJson(json.optJSONObject("family"));
        }
        mScore = json.optInt("score", -1);
        mRank = json.optInt("rank", -1);
        mHighScore = json.optInt("highscore", -1);
        mGiftCount = json.optInt("giftcount", -1);
        mGiftValue = json.optInt("giftvalue", -1);
        mSongName = json.optString("songname", "");
        mRankString = json.optString("rank_str", "");
        // 认证信息
        auth_info = json.optString("auth", "");
        // Parsed after both nickname keys, so the fallback below copies the final nickname.
        mFullName = json.optString("full", "");
        if (TextUtils.isEmpty(mFullName))
            mFullName = mNickname;// full有的话就用full的，没有的就用nickname
        // These flags arrive as strings; only "1" counts as true, and a missing key gives false.
        mInFamily = json.optString("infamily", "0").equalsIgnoreCase("1");
        onLine = json.optString("isonline", "0").equalsIgnoreCase("1");

        authIcon = json.optString("icon", authIcon);
        if (json.optInt("multi_mic", 0) == 1) {
            mIsMultiMic = true;
        } else {
            mIsMultiMic = false;
        }
        
        // Unlike the other strings, a missing "vip" gives null rather than "".
        mVip = json.optString("vip", null);
        
        String streams = json.optString("streams");
        // A missing "streams" key reads as "", so only an exact "mix" sets this flag.
        isMixStreams = "mix".equals(streams);
    }

    /**
     * Returns the nickname whenever the full name is empty or null, even if it was set that way
     * through setFullName.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(mFullName))
            return mNickname;
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public void getFace() {
    }
}
