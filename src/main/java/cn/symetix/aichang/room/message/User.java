package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.utils.StringUtil;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.a_2;
import com.garretra.kshare.requestobjs.b;
import com.garretra.kshare.requestobjs.e;
import com.garretra.kshare.requestobjs.h;
import com.garretra.kshare.requestobjs.o;
import com.garretra.kshare.requestobjs.s;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

    private static final long serialVersionUID = 2684030268962542023L;
    public String mUid = "";
    public String mNickname = "";
    private String mFullName = "";

    public int mGender = 0;
    public String mFace = "";
    public o mRoom = null;
    public b mClub = null;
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

    public int mRank = -1;
    public String mRankString = "";// 排名
    public int mHighScore = -1;
    public int mGiftCount = -1;
    public int mGiftValue = -1;
    public int mScore = -1;

    public String mSongName = "";
    public e gift;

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

    public static User getCurrentUser(o room) {
        a_2 currentAccount = Session.getCurrentAccount();
        User user = new User();
        if (currentAccount != null) {
            user.mUid = currentAccount.b;
            user.mNickname = currentAccount.d;
            user.mFullName = currentAccount.a();
            user.mGender = currentAccount.f;
            ULog.d("SimpleMessage", "getcurrent: " + currentAccount.f + "; " + currentAccount.b + "; " + currentAccount.d);
            user.mFace = currentAccount.k;
            user.mRoom = room;
            user.signature = currentAccount.t;
            user.auth_info = currentAccount.ab;
            user.authIcon = currentAccount.ac;
            user.mVip = currentAccount.ag;
        }
        return user;
    }

    public static User getUser(a_2 account) {
        User user = new User();
        if (account != null) {
            user.mUid = account.b;
            user.mNickname = account.d;
            user.mFullName = account.a();
            user.mGender = account.f;
            user.mFace = account.k;
            user.mRoom = account.U;
            user.signature = account.t;
            user.auth_info = account.ab;
            user.authIcon = account.ac;
            user.mVip = account.ag;
        }
        return user;
    }

    public a_2 getAccount() {
        a_2 account = new a_2();

        account.b = mUid;
        account.d = mNickname;
        account.a(mFullName);
        account.f = mGender;
        account.k = mFace;
        account.U = mRoom;
        account.t = signature;
        account.ab = auth_info;
        account.ac = authIcon;
        account.ag = mVip;

        return account;
    }

    @Override
    public String toString() {
        return mUid + "; " + mNickname;
    }

    public boolean isAnonymous() {
        return "-1".equals(mUid);
    }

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

    public String getFace(FACE_SIZE size) {
        if (TextUtils.isEmpty(mFace)) {
            mFace = getFace(mUid, size);
        }
        return mFace;
    }

    public static String getFace(String uid, FACE_SIZE size) {
        if (size == null) {
            size = FACE_SIZE.MID;
        }
        String api = s.a(APIKey.APIKey_GetUserFace);
        if (api.indexOf("?") > 0) {
            api += "&" + "uid=" + uid + "&size=" + size.getValue();
        } else {
            api += "?" + "uid=" + uid + "&size=" + size.getValue();
        }
        return api;
    }

    public void parseUser(JSONObject json) {
        if (json == null)
            return;
        mUid = json.optString("uid", "");
        mNickname = StringUtil.optStringFromJson(json, "name", "");
        mGender = json.optInt("gender", 0);
        mFace = StringUtil.optStringFromJson(json, "face", "");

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
        if (json.has("nickname")) {
            mNickname = StringUtil.optStringFromJson(json, "nickname", "");
        }
        mMedia = json.optString("media", "");
        if (json.has("mt")) {
            mMedia = json.optString("mt", "");
        }

        mMicId = json.optString("mid", "");

        mLevel = json.optInt("level", 0);
        mLevelName = json.optString("levelname", "未知");
        if (mLevel > 0)
            mLevelImage = h.a(h.a_2.SIM, mLevel);
        mExperience = json.optInt("exp", 0);
        mExperienceMsg = json.optString("msg", "");
        if (json.has("room")) {
            mRoom = new o();
            mRoom.c(json.optJSONObject("room"));
        }
        if (json.has("family")) {
            if (mClub != null)
                mClub = null;
            mClub = new b();
            mClub.a(json.optJSONObject("family"));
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
        mFullName = json.optString("full", "");
        if (TextUtils.isEmpty(mFullName))
            mFullName = mNickname;// full有的话就用full的，没有的就用nickname
        mInFamily = json.optString("infamily", "0").equalsIgnoreCase("1");
        onLine = json.optString("isonline", "0").equalsIgnoreCase("1");

        authIcon = json.optString("icon", authIcon);
        if (json.optInt("multi_mic", 0) == 1) {
            mIsMultiMic = true;
        } else {
            mIsMultiMic = false;
        }
        
        mVip = json.optString("vip", null);
        
        String streams = json.optString("streams");
        isMixStreams = "mix".equals(streams);
    }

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
