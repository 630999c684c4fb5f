/*
 * Describes a gift item and its sender, filled from one JSON object by parseJson; many values stay
 * strings so server text passes through unchanged. Coded strings map to ShowScope, SendTarget,
 * EffectType and PrivilegeType through case-insensitive parse methods that fall back to a default
 * constant. GiftUser can also be built from a room User with fromUser, and copy() makes a new Gift
 * that shares the same sender and receiver objects.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Gift implements Serializable {

	public String giftId = "";
	public String groupId = "";
	public String price = "0";
	public String name = "";
	public String largeIconPath = "";
	public String smallIconPath = "";
	public String giftCount = "";
	public String tag = "";
	public String receiveTime = "";
	
	// 动画设置
	public int playTime = 1000;
	public int repeats = 1;
	public String fileType = "gif";
	
	public String beginTime = "";
	public String endTime = "";
	public String stock = "-1";
	public String giftValue = "";
	
	public GiftUser sender = null;
	public GiftUser receiver = null;
	/**
	 * After parseJson these are pixels converted with CommonUtil.dipToPixel; the 100 defaults here
	 * are unconverted.
	 */
	public int width = 100;
	public int height = 100;
	public int preciousFlag = 0;
	public int rank = -1;
	public String sound = "";
	public String soundPath = "";
	public String remark = "";
	public String memo = "";
	public String note = "";
	
	public String subtitle = "";
	public String abbr = "";
	public String title = "";
	/**
	 * Default 20 here, but parseJson uses 50 when the JSON has no wordcount.
	 */
	public int wordCount = 20;
	
	public String description = "";
	public double exchangeRate = 0;
	public int freeCount = 0;
	public String global = "0";
	public String[] tags = null;
	public boolean enabled = true;

	public static class GiftUser implements Serializable {
		public String uid;
		public String username;
		public String nickname;
		
		public String fullName;
		
		public int gender = 0;
		public String face;
		public String avatarUrl = "";
		public int level = 0;
		public String icon = "";
		public String authInfo = "";
		public String levelImage = "";
		public boolean online = false;
		public String vip = null;
		
		@Override
		public String toString() {
			String str = "";
			str += "uid: " + this.uid;
			str += "; username: " + this.username;
			str += "; nickname: " + this.nickname;
			return str;
		}
		
		/**
		 * Falls back to nickname when fullName is null or empty; parseJson sets fullName to the
		 * nickname when the full key is absent.
		 */
		public String getDisplayName() {
			return TextUtils.isEmpty(this.fullName) ? this.nickname : this.fullName;
		}
		
		public void setFullName(String full) {
			this.fullName = full;
		}
		
		/**
		 * Caches lazily: with no face stored, the User.getFace result for the requested size is
		 * saved in face, so later calls return it whatever size they ask for.
		 */
		public String getFace(User.FACE_SIZE faceSize) {
			if(TextUtils.isEmpty(this.face)) {
				this.face = User.getFace(this.uid, faceSize);
			}
			return this.face;
		}
	}

	/**
	 * A null user gives a GiftUser with every field at its default rather than null; username,
	 * avatarUrl and online are not copied.
	 */
	public static GiftUser fromUser(User user) {
		GiftUser giftUser = new GiftUser();
		if(null != user) {
			giftUser.uid = user.mUid;
			giftUser.fullName = user.getFullName();
			giftUser.nickname = user.mNickname;
			giftUser.gender = user.mGender;
			giftUser.face = user.mFace;
			giftUser.level = user.mLevel;
			giftUser.levelImage = user.mLevelImage;
			giftUser.authInfo = user.auth_info;
			giftUser.icon = user.authIcon;
			giftUser.vip = user.mVip;
		}
		return giftUser;
	}
	
	public static enum ShowScope {
		All("0"),
		OnlyRoom("1"),
		OnlyPlayer("2");
		
		private String code = "0";
		
		private ShowScope(String code) {
			this.code = code;
		}
		
		/**
		 * Matching is case-insensitive; unknown or null input returns All, so "2" gives OnlyPlayer
		 * and "9" gives All.
		 */
		public static ShowScope parse(String code) {
			for(ShowScope type : ShowScope.values()) {
				if(type.code.equalsIgnoreCase(code)) {
					return type;
				}
			}
			return All;
		}
	}
	
	public static enum SendTarget {
		ToOne("0"),
		ToAll("1");
		
		private String code = "0";
		
		private SendTarget(String code) {
			this.code = code;
		}
		
		/**
		 * Unknown codes, including null, fall back to ToOne.
		 */
		public static SendTarget parse(String code) {
			for(SendTarget type : SendTarget.values()) {
				if(type.code.equalsIgnoreCase(code)) {
					return type;
				}
			}
			return ToOne;
		}
	}
	
	public static enum EffectType {
		Normal("normal"),
		SaQian("saqian"),
		HanHua("hanhua"),
		GuiBin("guibin");
		
		private String code = "normal";
		
		private EffectType(String code) {
			this.code = code;
		}
		
		public static EffectType parse(String code) {
			// Empty input is turned into "normal" first; the loop then returns Normal, just as an
			// unknown code would.
			if(TextUtils.isEmpty(code)) {
				code = "normal";
			}
			for(EffectType type : EffectType.values()) {
				if(type.code.equalsIgnoreCase(code)) {
					return type;
				}
			}
			return Normal;
		}
	}
	
	public static enum PrivilegeType {
		Normal("normal"),
		Level("level"),
		VIP("vip");
		
		private String code = "normal";
		
		private PrivilegeType(String code) {
			this.code = code;
		}
		
		public static PrivilegeType parse(String code) {
			if(TextUtils.isEmpty(code)) {
				code = "normal";
			}
			for(PrivilegeType type : PrivilegeType.values()) {
				if(type.code.equalsIgnoreCase(code)) {
					return type;
				}
			}
			return Normal;
		}
	}
	
	/**
	 * Not filled by parseJson and not carried over by copy().
	 */
	public ArrayList<GiftUser> users = new ArrayList<Gift.GiftUser>();
	public SendTarget sendTarget = SendTarget.ToOne;
	public ShowScope showScope = ShowScope.All;
	public EffectType effectType = EffectType.Normal;
	public PrivilegeType privilege = PrivilegeType.Normal;

	public Gift() {

	}

	@Override
	public String toString() {
		String str = "";
		str += "gid: " + this.groupId;
		str += "; price: " + this.price;
		str += "; name: " + this.name;
		str += "; icon: " + this.largeIconPath;
		str += "; count: " + this.giftCount;
		str += "; giftValue: " + this.giftValue;
		str += "; user: { " + this.sender + "}";
		return str;
	}

	public void parseJson(JSONObject info) {
		if (null == info) {
			return;
		}

		// Missing keys get the defaults given here, which can differ from the field initializers:
		// giftId becomes "0" and fileType becomes "".
		this.giftId = info.optString("id", "0");
		this.groupId = info.optString("gid", "0");
		this.giftCount = info.optString("giftcount", "0");
		this.price = info.optString("price", "0");
		this.name = info.optString("name", "");
		this.largeIconPath = info.optString("iconpath_b", "");
		this.smallIconPath = info.optString("iconpath_s", "");
		this.giftValue = info.optString("giftvalue", "0");

		this.receiveTime = info.optString("recvtime", "0");
		// The JSON value is multiplied by 1000: playtime 3 gives 3000, and a missing key gives
		// 1000.
		this.playTime = info.optInt("playtime", 1) * 1000;
		this.repeats = info.optInt("repeats", 1);
		this.fileType = info.optString("filetype", "");
		
		this.beginTime = info.optString("begintime", "0");
		
		this.endTime = info.optString("endtime", "0");
		
		this.stock = info.optString("stock", "-1");
		this.height = CommonUtil.dipToPixel(info.optInt("height", 100));
		this.width = CommonUtil.dipToPixel(info.optInt("width", 100));
		this.preciousFlag = info.optInt("ifprecious", 0);

		this.sound = info.optString("sound", "");
		this.soundPath = info.optString("soundpath", "");
		
		// Each code goes through its enum parse, so absent or unknown values give All, Normal,
		// ToOne and Normal.
		this.showScope = ShowScope.parse(info.optString("viewtype", ""));
		this.effectType = EffectType.parse(info.optString("type", ""));
		this.sendTarget = SendTarget.parse(info.optString("totype", "0"));
		this.privilege = PrivilegeType.parse(info.optString("privilege", ""));
		
		this.abbr = info.optString("abbr", "");
		this.title = info.optString("title", "");
		this.wordCount = info.optInt("wordcount", 50);
		this.exchangeRate = info.optDouble("exchange", 0);
		this.freeCount = info.optInt("freecount", 0);
		this.global = info.optString("global", "0");

		// A sender is built only when the object has a uid key; otherwise sender keeps its
		// previous value.
		if (info.has("uid")) {
			GiftUser user = new GiftUser();

			user.uid = info.optString("uid", "0");
			user.username = info.optString("username", "");
			user.nickname = info.optString("nickname", "");
			user.gender = info.optInt("gender");
			user.face = info.optString("face", "");
			user.level = info.optInt("level", 0);
			user.icon = info.optString("icon", "");
			user.setFullName(info.optString("full", user.nickname));
			// A level image URL is built only for positive levels; at level 0 levelImage keeps its
			// empty default.
			if (user.level > 0) {
				user.levelImage = LevelImageUrl.getUrl(LevelImageUrl.ImageSize.SIM, user.level);
			}
			user.authInfo = info.optString("auth", "");
			// Only "1", in any case, counts as online.
			user.online = info.optString("isonline", "0").equalsIgnoreCase("1") ? true
					: false;
			
			// Unlike the other strings here, vip stays null when absent.
			user.vip = info.optString("vip", null);

			this.sender = user;
		}
	}
	
	/**
	 * Shallow copy: sender and receiver are shared with the original, and subtitle, description,
	 * exchangeRate, freeCount, tags and users are not carried over.
	 */
	public Gift copy() {
		Gift copy = new Gift();
		copy.giftId = this.giftId;
		copy.groupId = this.groupId;
		copy.price = this.price;
		copy.name = this.name;
		copy.largeIconPath = this.largeIconPath;
		copy.smallIconPath = this.smallIconPath;
		copy.giftCount = this.giftCount;
		copy.tag = this.tag;
		copy.receiveTime = this.receiveTime;
		copy.playTime = this.playTime;
		copy.repeats = this.repeats;
		copy.fileType = this.fileType;
		copy.beginTime = this.beginTime;
		copy.endTime = this.endTime;
		copy.stock = this.stock;
		copy.giftValue = this.giftValue;
		copy.sender = this.sender;
		copy.receiver = this.receiver;
		copy.width = this.width;
		copy.height = this.height;
		copy.preciousFlag = this.preciousFlag;
		copy.rank = this.rank;
		copy.sound = this.sound;
		copy.soundPath = this.soundPath;
		copy.remark = this.remark;
		copy.memo = this.memo;
		copy.note = this.note;
		copy.effectType = this.effectType;
		copy.sendTarget = this.sendTarget;
		copy.privilege = this.privilege;
		copy.showScope = this.showScope;
		copy.wordCount = this.wordCount;
		copy.abbr = this.abbr;
		copy.title = this.title;
		copy.global = this.global;
		copy.enabled = this.enabled;
		return copy;
	}
}
