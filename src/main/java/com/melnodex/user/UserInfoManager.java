/*
 * Module contract for the current user: store and fetch the LoginInfo record, and read its login
 * type, vip type, uid and status flags; log in with a phone number and log out.
 */
package com.melnodex.user;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.modules.Module;

public interface UserInfoManager extends Module{

    //设置用户信息
    void setUserInfo(LoginInfo userInfo);
    //获取用户信息
    LoginInfo getUserInfo();

    //获取用户登陆类型
    int getLoginType();
    //获取 vip 类型
    int getVipType();

    //获取用户uid
    String getUid();

    //当前用户是否已开通vip
    boolean isVip();

    boolean isLoggedIn();

    //手机号登录
    void login(String phone);
    //退出登录
    void logout();
    //按当前手机号重新校验运营商 vip 状态
    void refresh();
}
