/*
 * China Mobile side of the ringtone app, as its screens use it (WelcomeActivity, UserCenterActivity,
 * UserLoginActivity, RingListAdapter, RingSettingFragment, InputPhoneNumDialog2, DeviceInfo).
 * The VIP / cailing state, the default cailing and the ring orders go through the China Mobile web
 * page that ChinaMobileWebUtils drives (RingWebController): queryVipState loads the page's user
 * query and hands on its VipTaskResult, orderRing opens the order page of a ring. DataLoader keeps
 * what those answers said about the current number (isCmccMember) and which number the user proved
 * by an SMS code (isCmccLogin). The SMS code is made here and sent through the ring server
 * (type=send), as InputPhoneNumDialog does for China Mobile numbers, and checked here. Nothing is
 * assumed: until the web page or the code says otherwise a number is neither member nor logged in.
 */
package com.melnodex.util.cmcc;

import android.content.Context;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.base.bean.RingData;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.VipTaskResult;

import app.util.log.Logger;

import org.json.JSONObject;

public class DataLoader {
    private static final String TAG = "DataLoader";
    private static DataLoader instance;

    /**
     * Created on first use only: building it reads the server config, which must not happen while
     * DeviceInfo.getCarrierType asks isChinaMobile.
     */
    private RingWebController webController;

    // 最近一次发送的短信验证码及其手机号
    private String smsPhone;
    private String smsCode;
    // 通过短信验证码登录的手机号
    private String loginPhone;
    // 最近一次查询的会员状态及其手机号
    private String memberPhone;
    private boolean memberOpen;

    private DataLoader() {
    }

    public static synchronized DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    private synchronized RingWebController web() {
        if (webController == null) {
            webController = ChinaMobileWebUtils.getInstance();
        }
        return webController;
    }

    private String currentPhone() {
        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        return userInfo == null ? null : userInfo.getPhoneNum();
    }

    /**
     * 中国移动专用接口判断：中国移动SDK的初始化检查已成功
     */
    public boolean isChinaMobile() {
        return ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success;
    }

    /**
     * 后台刷新当前手机号的移动会员与彩铃状态
     */
    public void load() {
        String phone = currentPhone();
        if (StringUtils.isEmpty(phone)) {
            Logger.debug(TAG, "load: no phone number");
            return;
        }
        queryVipState(null, phone, true);
    }

    public void release() {
        RingWebController controller;
        synchronized (this) {
            controller = webController;
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * 查询手机号的移动会员与彩铃状态，结果为 VipTaskResult；phone 为 null 时查询当前用户的手机号
     */
    public void queryVipState(final ResultDispatcher callback, String phone, boolean needUpdateUserState) {
        final String queryPhone = phone == null ? currentPhone() : phone;
        web().attachListener(new ResultDispatcher() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result instanceof VipTaskResult) {
                    VipTaskResult taskResult = (VipTaskResult) result;
                    synchronized (DataLoader.this) {
                        memberPhone = queryPhone;
                        memberOpen = taskResult.vipResult != null && taskResult.vipResult.isSuccess();
                    }
                    Logger.debug(TAG, "queryVipState, vip open:" + memberOpen);
                }
                if (callback != null) {
                    // 经 dispatchResult 回到调用方的线程（网页的超时回调在计时线程上）
                    callback.dispatchResult(result);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                Logger.debug(TAG, "queryVipState failed, " + result);
                if (callback != null) {
                    callback.dispatchResult(result);
                }
            }
        }, phone, needUpdateUserState);
    }

    /**
     * 移动网页已为当前用户的手机号完成查询
     */
    public boolean isUserChecked() {
        return web().isReady();
    }

    public RingData getDefaultCailing() {
        return web().getRing();
    }

    public void queryDefaultCailing(ResultDispatcher callback) {
        web().setListener(callback);
    }

    public void orderRing(Context context, RingData data, String listId) {
        web().showRing(context, data, listId);
    }

    public void orderRingWithPhone(Context context, String phone, RingData data, String listId) {
        web().openRing(context, phone, data, listId);
    }

    /**
     * 当前用户的手机号已通过短信验证码登录
     */
    public synchronized boolean isCmccLogin() {
        String phone = currentPhone();
        return !StringUtils.isEmpty(phone) && phone.equals(loginPhone);
    }

    /**
     * 最近一次查询显示当前用户的手机号已开通移动会员
     */
    public synchronized boolean isCmccMember() {
        String phone = currentPhone();
        return memberOpen && !StringUtils.isEmpty(phone) && phone.equals(memberPhone);
    }

    /**
     * 生成6位验证码，经多多服务器以短信发给手机号
     */
    public void sendSmsCode(final String phone, final ResultDispatcher callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String code = DeviceInfo.randomDigits(6);
                String res = RingServerApi.callMethod("&type=send", "&phone=" + phone + "&code=" + code);
                boolean sent = false;
                if (!StringUtils.isEmpty(res)) {
                    try {
                        sent = "OK".equalsIgnoreCase(new JSONObject(res).optString("Message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sent) {
                    synchronized (DataLoader.this) {
                        smsPhone = phone;
                        smsCode = code;
                    }
                    callback.dispatchResult(new BaseResult("0", "验证码已发送"));
                } else {
                    Logger.debug(TAG, "sendSmsCode failed, res:" + res);
                    callback.dispatchResult(new BaseResult("-1", "发送验证码失败"));
                }
            }
        });
    }

    /**
     * 校验发给该手机号的验证码；验证码只能使用一次
     */
    public synchronized boolean verifySmsCode(String phone, String code) {
        if (smsCode == null || StringUtils.isEmpty(code) || phone == null
                || !phone.equals(smsPhone) || !code.equals(smsCode)) {
            return false;
        }
        smsCode = null;
        smsPhone = null;
        loginPhone = phone;
        return true;
    }
}
