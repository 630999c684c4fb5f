/*
 * Lets a user sign in either through a third-party OAuth platform via the Umeng share SDK or with
 * a phone number and an SMS code routed by carrier. Third-party sign-in runs authListener, which
 * builds a uid and then asks for profile data through infoListener; infoListener stores a
 * LoginInfo and posts a success to user-center observers. Phone sign-in checks the number, picks
 * the carrier, sends a code, swaps the entry panel for the code panel and starts a 60-second
 * resend timer. Confirming the code verifies it in a carrier-specific way and ends in
 * onLoginSuccess, which stores the phone user and starts a VIP query that updates bindId and
 * notifies VIP observers. phoneNumber and serviceType are set when the code is requested and read
 * by every later step, while userCenterObserver turns user-center results into toasts and closes
 * the screen on success.
 */
package com.melnodex.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.model.CtccRingStatusResult;
import com.melnodex.util.cucc.CuccCailingResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.VipTaskResult;
import com.melnodex.util.widget.ClearEditText;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserLoginActivity";
    /**
     * loginPanel holds the phone entry and codePanel the code entry; only one is visible at a
     * time, switched in onClick and tracked by codeSent.
     */
    private RelativeLayout loginPanel, codePanel;
    private ClearEditText phoneInput;
    /**
     * Created once in onCreate, restarted on each send and cancelled in onDestroy.
     */
    private SmsCountDownTimer countDownTimer;
    private Button sendCodeButton;
    private TextView phoneLabel;
    private EditText codeInput;
    /**
     * Set from the phone field when a code is requested; code verification, onLoginSuccess and the
     * VIP queries all read it, so it must be set before the confirm button is used.
     */
    private String phoneNumber;

    /**
     * Obtained in onCreate; both listeners and onActivityResult go through it.
     */
    private UMShareAPI shareApi = null;
    /**
     * Created in onCreate on the UI thread, so the runnables posted by showProgress and
     * dismissProgress run on that thread even when called from SDK or network callbacks.
     */
    private Handler handler;
    /**
     * True while the code panel is showing; the close button reads it to step back to the phone
     * panel instead of finishing.
     */
    private boolean codeSent;
    /**
     * Carrier of phoneNumber as given by carrierTypeOf; it selects the branch in sendVerifyCode,
     * in the confirm handler and in fetchVipStatus.
     */
    private DeviceInfo.CarrierType serviceType;
    /**
     * Six-digit code generated on the device only for the ct carrier and compared with the user's
     * input; the other carriers never set or read it.
     */
    private String randomKey;

    /**
     * Shared between the two listeners: authListener fills uid, and infoListener fills nickname
     * and reads both later.
     */
    private String uid, nickname;

    /**
     * First OAuth stage: on a usable id it hands over to infoListener, and on a missing id, an
     * error or a cancel it reports false to user-center observers.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (map != null) {
                Logger.debug(TAG, "[AuthListener]:Auth onComplete:" + map.keySet().toString());
                if (share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.QQ)) {
                    // WEIXIN and QQ identify the user by "openid" and every other platform by
                    // "uid"; the id is prefixed with the lower-cased platform name and an
                    // underscore, so an openid x1 from a platform printing as QQ becomes qq_x1. A
                    // missing or empty id leaves uid null.
                    uid = TextUtils.isEmpty(map.get("openid")) ? null : share_media.toString().toLowerCase() + "_" + map.get("openid");
                } else {
                    uid = TextUtils.isEmpty(map.get("uid")) ? null : share_media.toString().toLowerCase() + "_" + map.get("uid");
                }

                Logger.debug(TAG, "uid:" + uid);
                if (!TextUtils.isEmpty(uid)) {
                    // The uid is stored before the profile request, which is the only route to a
                    // stored third-party LoginInfo.
                    PrefsUtil.putString(RingDDApp.getContext(), "user_uid", uid);
                    shareApi.getPlatformInfo(UserLoginActivity.this, share_media, infoListener);
                } else {
                    Logger.debug(TAG, "doAuth, has not Authenticated, did not get uid or openid");
                    // Without an id the failure carries the platform code, so userCenterObserver
                    // dismisses the dialog and shows the failure toast.
                    final int platform = platformCode(share_media);
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                        @Override
                        public void call() {
                            observer.onDownloadFinished(platform, false, "授权失败", "");
                        }
                    });
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "get fail", Toast.LENGTH_SHORT).show();
            // A null throwable gives an empty message, which then follows the "登录失败 " prefix in
            // the failure toast.
            String msg = throwable != null ? throwable.getMessage() : "";
            Logger.debug(TAG, "[AuthListener]:doAuth error, msg:" + msg);

            final int platform = platformCode(share_media);
            final String errorMsg = msg;
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                @Override
                public void call() {
                    observer.onDownloadFinished(platform, false, errorMsg, "");
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
            Logger.debug(TAG, "[AuthListener]:Auth, onCancel");

            final int platform = platformCode(share_media);
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                @Override
                public void call() {
                    // Cancel reports data "0" while an authorization error reports "", so
                    // observers can tell the two apart by the data argument.
                    observer.onDownloadFinished(platform, false, "授权取消", "0");
                }
            });
        }
    };

    /**
     * Second OAuth stage: reads nickname and avatar from the platform's profile fields, stores a
     * logged-in LoginInfo and posts a success.
     */
    private UMAuthListener infoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (map != null) {
                Logger.debug(TAG, "[GetInfoListener]:onComplete" + map.keySet().toString());

                String avatar = "";
                // Field names differ by platform: WEIXIN uses nickname and headimgurl, SINA packs
                // a JSON string, the rest use screen_name and profile_image_url; missing values
                // become "".
                if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    nickname = map.get("nickname") != null ? map.get("nickname").toString() : "";
                    avatar = map.get("headimgurl") != null ? map.get("headimgurl").toString() : "";

                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    // Sina returns the user info as a JSON string under "result"
                    String result = map.get("result");
                    JSONTokener jsonParser = new JSONTokener(result);
                    try {
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        if(jsonObj != null){
                            // optString yields "" for absent keys; a JSONException leaves nickname
                            // at its earlier value and avatar at "".
                            nickname = jsonObj.optString("screen_name");
                            avatar = jsonObj.optString("profile_image_url");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    nickname = map.get("screen_name") != null ?  map.get("screen_name").toString() : "";
                    avatar = map.get("profile_image_url") != null ? map.get("profile_image_url").toString() : "";
                }

                // Copied into finals because the posted callbacks run later and anonymous classes
                // can only capture final locals; uid and nickname are fields, read when run
                // executes.
                final int platform = platformCode(share_media);
                final String avatarUrl = avatar;
                ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                    @Override
                    public void run() {
                        LoginInfo userInfo = new LoginInfo();
                        userInfo.setNickname(uid);
                        userInfo.setAvatarUrl(nickname);
                        userInfo.setOpenId(avatarUrl);
                        // Login state 1 with the platform code as the type marks a third-party
                        // login; phone login uses type 1.
                        userInfo.setLoginState(1);
                        userInfo.setLoginType(platform);
                        ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                    }
                });

                ObserverHub.getInstance().post(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                    @Override
                    public void call() {
                        observer.onDownloadFinished(platform, true, "", "");
                    }
                });
            }

            // Runs even when map is null, so the screen closes after any profile response.
            finish();

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Logger.debug(TAG, "[GetInfoListener]:onError:" + throwable.getMessage());
            final int platform = platformCode(share_media);
            // The SDK's int status is turned into a string and passed as the data argument of the
            // failure.
            final String code = "" + i;
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                @Override
                public void call() {
                    observer.onDownloadFinished(platform, false, "登录错误", code);
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Logger.debug(TAG, "[GetInfoListener]:onCancel");
        }
    };

    /**
     * Attached in onCreate and detached in onDestroy, it reacts to each user-center result,
     * including those this activity posts itself, by dismissing the dialog and then either
     * finishing or showing the message after a failure prefix.
     */
    private DownloadStateObserver userCenterObserver = new DownloadStateObserver() {
        @Override
        public void onDownloadFinished(int platform, boolean success, String message, String data) {
            dismissProgress();
            if (success) {
                ToastUtil.show("登录成功", Toast.LENGTH_SHORT);
                finish();
            } else {
                ToastUtil.show("登录失败 " + message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onDownloadState(int reason) {

        }

        @Override
        public void onDownloadFailed(int reason) {

        }
    };

    // login type code stored in the user info for each platform
    private int platformCode(SHARE_MEDIA media) {
        // Unrecognized platforms map to 0; phone login uses 1, which this method never returns.
        int platform = 0;
        if (media.equals(SHARE_MEDIA.QQ)) {
            platform = 2;
        } else if (media.equals(SHARE_MEDIA.SINA)) {
            platform = 3;
        } else if (media.equals(SHARE_MEDIA.WEIXIN)) {
            platform = 5;
        } else if (media.equals(SHARE_MEDIA.RENREN)) {
            platform = 4;
        }
        return platform;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        shareApi = UMShareAPI.get(this);

        handler = new Handler();

        phoneInput = (ClearEditText) findViewById(R.id.user_login_phone);
        loginPanel = (RelativeLayout) findViewById(R.id.user_login_first);
        codePanel = (RelativeLayout) findViewById(R.id.pay_comfirm_panel);
        // Start on the phone panel; INVISIBLE rather than GONE keeps the code panel's layout space
        // reserved.
        loginPanel.setVisibility(View.VISIBLE);
        codePanel.setVisibility(View.INVISIBLE);
        sendCodeButton = (Button) findViewById(R.id.user_get_code);
        phoneLabel = (TextView) findViewById(R.id.pay_comfirm_phone);
        // 60,000 ms in total with a 1,000 ms tick drives the resend button text.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        codeInput = (EditText) findViewById(R.id.pay_confirm_input);

        RelativeLayout lyLogin = (RelativeLayout) findViewById(R.id.user_login_panel);

        // These three views share the click handler with the third-party login cases but are
        // hidden here, so users cannot tap them unless other code shows them again.
        findViewById(2131297118).setOnClickListener(this);
        findViewById(2131297118).setVisibility(View.INVISIBLE);
        findViewById(2131296979).setOnClickListener(this);
        findViewById(2131296979).setVisibility(View.INVISIBLE);
        findViewById(2131297775).setOnClickListener(this);
        findViewById(2131297775).setVisibility(View.INVISIBLE);
        findViewById(R.id.user_login_close).setOnClickListener(this);
        findViewById(R.id.user_clear_phone).setOnClickListener(this);
        findViewById(R.id.user_cmcc_code_btn).setOnClickListener(this);
        findViewById(R.id.user_get_code).setOnClickListener(this);
        // Must pair with the detach in onDestroy, or the hub keeps a reference to this activity
        // after it is gone.
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng SDK receives the platform app's result here; without this forwarding the OAuth
        // listeners are not called.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Analytics parameters; only the third-party cases fill and send them.
        HashMap<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
        case 2131297118:
            map.put("platform", "sina");
            // Each third-party case starts OAuth, logs a USER_LOGIN event with its platform, then
            // shows the dialog, which userCenterObserver removes when a result arrives.
            shareApi.doOauthVerify(UserLoginActivity.this, SHARE_MEDIA.SINA, authListener);
            MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", map);
            showProgress("正在登录...");
            break;
        case 2131296979:
            map.put("platform", "qq");
            shareApi.doOauthVerify(UserLoginActivity.this, SHARE_MEDIA.QQ, authListener);
            MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", map);
            showProgress("正在登录...");
            break;
        case 2131297775:
            map.put("platform", "weixin");
            shareApi.doOauthVerify(UserLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
            MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", map);
            showProgress("正在登录...");
            break;
        case R.id.user_login_close:
            // With a code pending, close only returns to the phone panel; the countdown keeps
            // running.
            if (codeSent) {
                loginPanel.setVisibility(View.VISIBLE);
                codePanel.setVisibility(View.INVISIBLE);
                codeSent = false;
            } else {
                finish();
            }
            break;
        case R.id.user_clear_phone:
            // Despite its id, this button requests a code: the number must pass validation and map
            // to a known carrier before anything is sent.
            this.phoneNumber = phoneInput.getText().toString();
            if (!DeviceInfo.isValidPhoneNumber(this.phoneNumber)) {
                ToastUtil.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                return;
            }

            this.serviceType = DeviceInfo.carrierTypeOf(this.phoneNumber);
            if (this.serviceType == DeviceInfo.CarrierType.none) {
                ToastUtil.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
                Logger.error(TAG, "unknown phone type :" + this.phoneNumber);
                return;
            }

            // serviceType has to be assigned first, because sendVerifyCode branches on it.
            sendVerifyCode();

            loginPanel.setVisibility(View.INVISIBLE);
            codePanel.setVisibility(View.VISIBLE);
            // The timer starts once the send is issued, not once it succeeds, so the resend button
            // stays locked for 60 s even when sending fails.
            countDownTimer.start();
            phoneLabel.setText(phoneNumber);
            codeSent = true;
            break;
        case R.id.user_cmcc_code_btn:
            String code = codeInput.getText().toString();

            // fixed test account accepts a fixed code
            if ("13800000000".equals(phoneNumber) && "000000".equals(code)) {
                onLoginSuccess();
                finish();
                break;
            }

            // For ct the check happens on the device: the input must be six characters and equal
            // randomKey from the latest send, so a resend voids the earlier code.
            if (serviceType.equals(DeviceInfo.CarrierType.ct)) {
                if (TextUtils.isEmpty(code) || code.length() != 6 || ! code.equals(randomKey)) {
                    ToastUtil.show("请输入正确的验证码", Toast.LENGTH_SHORT);
                    return;
                }

                onLoginSuccess();
                finish();

            } else if (serviceType.equals(DeviceInfo.CarrierType.cu)) {

                // For cu only the length is checked here; the server decides through codeLogin,
                // and both callbacks dismiss the dialog.
                if (TextUtils.isEmpty(code) || code.length() != 6) {
                    ToastUtil.show("请输入正确的验证码", Toast.LENGTH_SHORT);
                    return;
                }

                showProgress("请稍候...");

                ChinaUnicomUtils.getInstance().codeLogin(this.phoneNumber, code,new ResultDispatcher(){
                    @Override
                    public void onFailure(BaseResult result){
                        super.onFailure(result);
                        dismissProgress();
                        ToastUtil.show("登录失败，验证码不对或失效，请重新获取验证码", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(BaseResult result){
                        super.onSuccess(result);
                        dismissProgress();
                        if (result != null){
                            Logger.debug(TAG, "code login success");
                            // The number goes to the unicom helper before onLoginSuccess starts
                            // its VIP query.
                            ChinaUnicomUtils.getInstance().setPhoneNumber(phoneNumber);
                            onLoginSuccess();
                            finish();
                        }else {
                            ToastUtil.show("登录失败，验证码不对或失效，请重新获取验证码", Toast.LENGTH_LONG);
                        }
                    }
                });

            } else if (serviceType.equals(DeviceInfo.CarrierType.cm)) {
                if (TextUtils.isEmpty(code) || code.length() != 6) {
                    ToastUtil.show("请输入正确的验证码", Toast.LENGTH_SHORT);
                    return;
                }

                showProgress("请稍候...");

                // verifySmsCode answers directly; on failure the dialog is dismissed here, on
                // success it is left for onDestroy.
                if( DataLoader.getInstance().verifySmsCode(phoneNumber, code) ) {
                    Logger.debug(TAG, "短信验证码成功登录，cmcc, phone:" + phoneNumber);
                    onLoginSuccess();
                    finish();
                } else {
                    dismissProgress();
                    ToastUtil.show("登录失败，验证码不对或失效，请重新获取验证码", Toast.LENGTH_LONG);
                }
            } else {
                // Any carrier other than ct, cu and cm ends here without a request.
                ToastUtil.show("登录失败，未识别的运营商类型", Toast.LENGTH_SHORT);
            }

            break;
        case R.id.user_get_code:
            // Resend restarts the 60 s countdown and sends another code for the same phoneNumber
            // and serviceType; for ct this replaces randomKey.
            countDownTimer.start();
            sendVerifyCode();
            break;
        default:
            break;
        }
    }

    /**
     * Common end of every phone login: updates the current LoginInfo in place, starts the VIP
     * query, then reports success with platform 1 and data "0" to user-center observers.
     */
    private void onLoginSuccess(){
        ToastUtil.show("登录成功", Toast.LENGTH_SHORT);

        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        userInfo.setNickname("phone_" + phoneNumber);
        userInfo.setAvatarUrl(phoneNumber);
        userInfo.setPhoneNum(phoneNumber);
        userInfo.setLoginState(1);
        // Type 1 marks a phone login, distinct from the third-party codes 2 to 5.
        userInfo.setLoginType(1);
        ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);

        // Called before the success notice; its answers come later through callbacks and change
        // the same stored LoginInfo.
        fetchVipStatus();
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
            @Override
            public void call() {
                observer.onDownloadFinished(1, true, "成功", "0");
            }
        });
    }


    /**
     * Queries VIP status only when the carrier's feature switch is on; each branch re-reads
     * LoginInfo from the registry, sets bindId and stores it back. bindId becomes 2 for ct with
     * VIP or cailing open, 3 for cu with VIP, 1 for cm when the VIP part succeeds, and 0
     * otherwise.
     */
    private void fetchVipStatus(){
        if (serviceType.equals(DeviceInfo.CarrierType.ct)){
            if(DeviceInfo.isCtccEnabled() == true){
                ChinaTelecomUtils.getInstance().queryUserStatus(phoneNumber, new ResultDispatcher(){
                    @Override
                    public void onFailure(BaseResult result){
                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(BaseResult result){
                        super.onSuccess(result);
                        if (result != null && result instanceof CtccRingStatusResult) {
                            CtccRingStatusResult cailing = (CtccRingStatusResult) result;
                            LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();

                            if (cailing.isVip() ||  cailing.isCailingOpen()) {
                                userInfo.setBindId(2);
                            } else {
                                userInfo.setBindId(0);
                            }
                            ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                            // VIP observers get 2 whatever bindId was set to, so they must read
                            // LoginInfo for the outcome.
                            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                @Override
                                public void call() {
                                    observer.onError(2);
                                }
                            });
                        }
                    }
                });
            }

        } else if (serviceType.equals(DeviceInfo.CarrierType.cu)) {
            if(DeviceInfo.isCuccEnabled() == true) {
                loginWithPhoneToken(phoneNumber);

            }

        } else if (serviceType.equals(DeviceInfo.CarrierType.cm)) {
            if(DeviceInfo.isCmccEnabled() == true) {
                // For cm the result also sets cailingType to 1 or 0 from the second part of
                // VipTaskResult.
                DataLoader.getInstance().queryVipState(new ResultDispatcher() {
                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);

                        // A failed query clears the binding and notifies VIP observers with 0.
                        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                        userInfo.setBindId(0);
                        ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                            @Override
                            public void call() {
                                observer.onError(0);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);
                        // Results of any other type are ignored, leaving LoginInfo unchanged.
                        if (result instanceof VipTaskResult) {
                            LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                            VipTaskResult vipResult = (VipTaskResult) result;
                            if (vipResult.vipResult.isSuccess()) {
                                userInfo.setBindId(1);
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(1);
                                    }
                                });
                            } else {
                                userInfo.setBindId(0);
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(0);
                                    }
                                });
                            }
                            if (vipResult.cailingResult.isSuccess()) {
                                userInfo.setCailingType(1);
                            } else {
                                userInfo.setCailingType(0);
                            }
                            ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                        }
                    }
                }, phoneNumber, false);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer touch the button once the screen is gone.
        countDownTimer.cancel();
        dismissProgress();
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
    }

    /**
     * Sends the code by carrier; the outcomes only produce toasts, so the panel switch in onClick
     * never waits for them.
     */
    private void sendVerifyCode(){
        if (serviceType.equals(DeviceInfo.CarrierType.ct)){
            // A new six-digit key is made on each call; this is the value the ct confirm branch
            // compares with.
            randomKey = DeviceInfo.randomDigits(6);
            Logger.debug(TAG,"random key generated");
            ChinaTelecomUtils.getInstance().sendSms(phoneNumber, randomKey, new ResultDispatcher() {
                @Override
                public void onFailure(BaseResult result) {
                    super.onFailure(result);
                    Logger.debug(TAG,"onfailure  "+result.toString());
                    ToastUtil.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(BaseResult result) {
                    super.onSuccess(result);
                    Logger.debug(TAG,"onSuccess   "+result.toString());
                    ToastUtil.show("已成功发送验证码，请注意查收");
                }
            });
        }else if (serviceType.equals(DeviceInfo.CarrierType.cu)){
            ChinaUnicomUtils.getInstance().sendLoginCode(phoneNumber, new ResultDispatcher() {
                @Override
                public void onFailure(BaseResult result) {
                    super.onFailure(result);
                    Logger.debug(TAG,"onfailure  "+result.toString());
                    ToastUtil.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(BaseResult result) {
                    super.onSuccess(result);
                    Logger.debug(TAG,"onSuccess   "+result.toString());
                    ToastUtil.show("已成功发送验证码，请注意查收");
                }
            });
        }else if (serviceType.equals(DeviceInfo.CarrierType.cm)){

            DataLoader.getInstance().sendSmsCode(phoneNumber, new ResultDispatcher() {
                @Override
                public void onFailure(BaseResult result) {
                    super.onFailure(result);
                    ToastUtil.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(BaseResult result) {
                    super.onSuccess(result);
                    ToastUtil.show("已成功发送验证码，请注意查收");
                }
            });

        }else {
            Logger.error(TAG, "unknown service type");
        }
    }

    /**
     * The phone argument is only logged; the query takes no number. A result sets bindId to 3 for
     * VIP or 0, and VIP observers always receive 3.
     */
    private void loginWithPhoneToken(final String phone) {

        Logger.debug(TAG, "当前手机号phone:" + phone);

        ChinaUnicomUtils.getInstance().checkCailingAndVip(new ResultDispatcher(){
            @Override
            public void onFailure(BaseResult result){
                String errorCode = result.getCode();
                // Codes 40307 and 40308 are only logged as an expired token; no retry or logout
                // follows.
                if (errorCode.equals("40307") || errorCode.equals("40308")) {
                    Logger.debug(TAG, "token 失效");
                }

                super.onFailure(result);
            }

            @Override
            public void onSuccess(BaseResult result){
                super.onSuccess(result);

                if (result instanceof CuccCailingResult) {
                    CuccCailingResult cailing = (CuccCailingResult) result;
                    LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                    if (cailing.isVip()) {
                        userInfo.setBindId(3);
                    } else {
                        userInfo.setBindId(0);
                    }
                    ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
                    ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                        @Override
                        public void call() {
                            observer.onError(3);
                        }
                    });

                    // The same two codes are checked on the user-info part of a successful result,
                    // and again only logged.
                    if (cailing.userBasInfo.getCode().equals("40307") || cailing.userBasInfo.getCode().equals("40308")) {
                        Logger.debug(TAG, "token 失效");
                    }
                }
            }
        });
    }

    /**
     * An inner class so it can reach sendCodeButton: ticks lock the button and show the remaining
     * seconds, and finishing unlocks it with the resend text.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Integer division rounds down, so 45,300 ms left shows "45秒".
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

//==================dialog staff==================================

    private ProgressDialog progressDialog = null;

    /**
     * Posted to the UI handler; a dialog is built only when none exists, so a second call while
     * one shows keeps the first message. When the activity is finishing the dialog is not shown
     * but still held until dismissProgress clears it.
     */
    void showProgress(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(UserLoginActivity.this);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Also posted, so it runs after any showProgress posted earlier from the same thread; it does
     * nothing when no dialog exists, and clearing the field lets the next showProgress build a
     * fresh dialog.
     */
    void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
