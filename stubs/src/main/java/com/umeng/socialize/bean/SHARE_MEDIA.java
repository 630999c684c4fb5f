/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the platforms a share or sign-in can
 * go to. See UMShareAPI for what the stand-in does.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    RENREN,
    SMS
}
