/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.init.InitCmmInterface), which binds
 * the app to China Mobile's music service: it finds the phone number (by the network or by an SMS
 * code) and signs the user in. That service is not here: initSDK only notes the app, no SMS code
 * is sent, and every check or sign-in answers "not logged in" (code 999999). Nothing ever answers
 * success.
 */
package com.cmsc.cmmusic.init;

import android.app.Activity;
import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Hashtable;

public class InitCmmInterface {

    private static final String NOT_LOGGED_IN = "999999";
    private static final String NOT_LOGGED_IN_MESSAGE = "未登录：无法连接中国移动音乐服务";

    private static Context appContext;

    public static void initSDK(Activity activity) {
        appContext = activity == null ? null : activity.getApplicationContext();
    }

    /** "0" when the SDK has signed the user in by the network. */
    public static String initCheck(Context context) {
        return NOT_LOGGED_IN;
    }

    public static Hashtable<String, String> initCmmEnv(Context context) {
        Hashtable<String, String> answer = new Hashtable<String, String>();
        answer.put("code", NOT_LOGGED_IN);
        answer.put("desc", NOT_LOGGED_IN_MESSAGE);
        return answer;
    }

    public static SmsLoginInfoRsp smsAuthLoginValidate(Context context) {
        return new SmsLoginInfoRsp(NOT_LOGGED_IN, NOT_LOGGED_IN_MESSAGE, null);
    }

    public static Result getValidateCode(Context context, String phone) throws IOException, XmlPullParserException {
        return new Result(NOT_LOGGED_IN, NOT_LOGGED_IN_MESSAGE);
    }

    public static Result smsLoginAuth(Context context, String phone, String code)
            throws IOException, XmlPullParserException {
        return new Result(NOT_LOGGED_IN, NOT_LOGGED_IN_MESSAGE);
    }
}
