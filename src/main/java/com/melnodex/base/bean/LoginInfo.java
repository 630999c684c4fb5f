/*
 * Mutable holder for the user's login state, profile fields, login type, bind id and cailing
 * state. Only the phone number setter also saves its value to shared preferences.
 */
package com.melnodex.base.bean;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.PreferenceUtil;

public class LoginInfo {
	private int loginState;
	private String nickname = "";
	private String avatarUrl = "";
	private String openId = "";
	private String token = "";
	private String phoneNum = "";
	private int loginType;
	private int bindId;
	private int cailingType;
	private int stateChecked;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getToken() {
		return token;
	}

	public int getLoginType() {
		return loginType;
	}

	/**
	 * Maps login type codes 1 to 5 to a provider name. Any other code, including the default 0,
	 * gives an empty string.
	 */
	public String getLoginTypeName() {
		String type = "";
		switch (loginType) {
		case 1:
			type = "phone";
			break;
		case 2:
			type = "qq";
			break;
		case 3:
			type = "weibo";
			break;
		case 4:
			type = "renren";
			break;
		case 5:
			type = "weixin";
			break;
		}

		return type;
	}
	
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getBindId() {
		return bindId;
	}

	public void setBindId(int bindId) {
		this.bindId = bindId;
	}

	public int getLoginState() {
		return loginState;
	}

	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	/**
	 * Only login state 1 counts as logged in.
	 */
	public boolean isLoggedIn() {
		return loginState == 1;
	}

	/**
	 * Requires both a non-zero bindId and a logged-in state.
	 */
	public boolean hasBindId() {
		return bindId != 0 && isLoggedIn();
	}

	/**
	 * Writes the number to preferences and then to the field. getPhoneNum reads only the field,
	 * and a new instance does not load the saved value, so it starts as "".
	 */
	public void setPhoneNum(String phone) {
		PreferenceUtil.putStringAndApply(RingDDApp.getContext(),
				"pref_phone_num", phone);
		phoneNum = phone;
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * Cailing (ring-back tone) state from the carrier checks: 1 opened, 0 not opened, -1 unknown.
	 */
	public int getCailingType() {
		return cailingType;
	}

	public void setCailingType(int cailingType) {
		this.cailingType = cailingType;
	}

	public boolean isCailingOn() {
		return cailingType == 1;
	}

	/**
	 * Set to 1 once a carrier check has reported the vip and cailing states.
	 */
	public void setStateChecked(int stateChecked) {
		this.stateChecked = stateChecked;
	}
	
}
