/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the listener of a sign-in
 * (authorisation, profile, sign-out). The action argument tells which one answers.
 * See UMShareAPI for what the stand-in does.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
