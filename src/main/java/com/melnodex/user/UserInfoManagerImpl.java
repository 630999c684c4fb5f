/*
 * Keeps the current user's login record and vip type in memory, restoring them from preferences in
 * init and saving them again in setUserInfo. After loading, init starts asynchronous carrier
 * checks keyed by the phone number. With no number, it asks the server for one bound to the uid,
 * or, for a logged-out user, tries to obtain one through ChinaUnicomUtils. The checks that may
 * change the type end in updateVipType, which writes the new type to memory and preferences and
 * notifies OBSERVER_VIP. init registers loginListener on OBSERVER_USER_CENTER and release removes
 * it, so each init must be paired with a release.
 */
package com.melnodex.user;

import android.text.TextUtils;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.StringUtils;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.apiclient.ChinaUnicomUtils;
import com.melnodex.util.httpauth.ChinaTelecomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultTypes.CompositeResult;
import com.melnodex.util.result.ResultTypes.NetworkResult;
import com.melnodex.util.result.ResultTypes.ProductResult;
import com.melnodex.util.result.ResultTypes.ProvinceResult;
import com.melnodex.util.result.TokenResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserInfoManagerImpl implements UserInfoManager{

    /**
     * Registered on OBSERVER_USER_CENTER by init. Only onDownloadFinished has a body; the other
     * two callbacks do nothing.
     */
    private DownloadStateObserver loginListener = new DownloadStateObserver() {
        @Override
        public void onDownloadState(int state) {

        }

        @Override
        public void onDownloadFinished(int bRes, boolean isList, String id, String extend) {
            AppLog.debug("UserInfoMgrImpl", "onLogin, type:"+bRes);

            // Any result code other than 1 starts a server lookup of the phone number bound to the
            // current uid. A code of 1 does nothing beyond the log line.
            if(bRes != 1){
                queryBoundPhone();
            }
        }

        @Override
        public void onDownloadFailed(int id) {

        }
    };

    /**
     * Starts as an empty LoginInfo so the getters have an object to read before init runs.
     * setUserInfo later replaces this reference with the caller's object.
     */
    private LoginInfo userInfo = new LoginInfo();

    @Override
    public void init() {
        // A stored status of 0, which is also the default when the key is absent, selects the
        // logged-out branch. Any other value restores the full record.
        int loginStatus = PreferenceUtil.getInt(RingDDApp.getContext(), "user_loginStatus", 0);
        if(loginStatus != 0){
            AppLog.debug("UserInfoMgrImpl", "user in login status\uff0c \u52a0\u8f7d\u767b\u5f55\u4fe1\u606f");
            String name = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_name", "");
            AppLog.info("UserInfoMgrImpl", "user_name:"+name);
            String headPic = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_headpic", "");
            AppLog.info("UserInfoMgrImpl", "user_headpic:"+headPic);
            String uid = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_uid", "");
            AppLog.info("UserInfoMgrImpl", "user_uid:"+uid);
            int loginType = PreferenceUtil.getInt(RingDDApp.getContext(), "user_loginType", 0);
            AppLog.info("UserInfoMgrImpl", "user_loginType:"+loginType);
            int vipType = PreferenceUtil.getInt(RingDDApp.getContext(), "user_vip_type", 0);
            AppLog.info("UserInfoMgrImpl", "user_vip_type:"+vipType);
            int cailingType = PreferenceUtil.getInt(RingDDApp.getContext(), "user_cailing_type", 0);

            String phoneNum = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_phone_num", "");
            AppLog.info("UserInfoMgrImpl", "user_phone_num:"+phoneNum);

            // Stored values go into these setters: the uid into nickname, the head picture into
            // openId, the name into avatarUrl and the vip type into bindId. setUserInfo writes the
            // same getters back to the same keys, so both mappings must change together.
            userInfo.setNickname(uid);
            userInfo.setOpenId(headPic);
            userInfo.setAvatarUrl(name);
            userInfo.setLoginType(loginType);
            userInfo.setLoginState(loginStatus);
            userInfo.setBindId(vipType);
            userInfo.setCailingType(cailingType);
            userInfo.setPhoneNum(phoneNum);
            // A logged-in user with a saved number has the vip type rechecked with update true.
            // Without a saved number, it is first fetched from the server by uid, which then leads
            // to the same check.
            if(!TextUtils.isEmpty(phoneNum)){
                checkPhoneMembership(phoneNum, true);
            }else{
                queryBoundPhone();
            }

            //记录用户的登录平台
            if(!TextUtils.isEmpty(uid)){
                // The platform is the uid text before the first underscore. For example, "ab_123"
                // gives "ab", while "abc" (no underscore) or "_abc" (underscore at index 0) keeps
                // "unknown".
                String platform = "unknown";
                if(uid.indexOf("_")>0){
                    platform = uid.substring(0, uid.indexOf("_"));
                }
                // The map is passed to MobclickAgent.onEvent under the name USER_ACCOUNT_INFO, and only when a uid
                // is stored.
                HashMap<String, String> map = new HashMap<>();
                map.put("platform", platform);
                MobclickAgent.onEvent(RingDDApp.getContext(), "USER_ACCOUNT_INFO", map);
            }
        }else{
            AppLog.debug("UserInfoMgrImpl", "user is not in  login status");

            //未登录，读取本地保存的手机号
            String phoneNum = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), "user_phone_num", "");
            AppLog.info("UserInfoMgrImpl", "user_phone_num:"+phoneNum);

            userInfo.setPhoneNum(phoneNum);

            // update is false here, so the checks started for a logged-out user can store a phone
            // number or clear a token, but never change the stored vip type.
            resolvePhoneNumber(phoneNum, false);

        }

        // Registration comes after the checks above have been started. release must be called to
        // remove this observer.
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, loginListener);
    }

    @Override
    public void release() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, loginListener);
    }

    //根据手机号，校验对应运营商的vip状态
    private void resolvePhoneNumber(String phoneNum, boolean update){
        //已经绑定过手机，则重新校验vip
        if(!TextUtils.isEmpty(phoneNum)){
            // A saved number goes straight to checkPhoneMembership. Otherwise a number is looked
            // up only when the unicom cailing entry is shown, as the next conditions require.
            checkPhoneMembership(phoneNum, update);
        }
        //尝试通过联通网络，获取手机号
        //以下只支持联通
        else if(DeviceInfo.isCuccEnabled()){
            AppLog.debug("UserInfoMgrImpl", "can show cu cailing");
            // The lookup runs only when the feature is enabled and no account exists yet. The
            // TokenResult token from fetchUnikey feeds queryUserMobile, whose
            // ProductResult.productId is then taken as the phone number.
            if(ChinaUnicomUtils.getInstance().isAvailable() && TextUtils.isEmpty(phoneNum)){

                ChinaUnicomUtils.getInstance().fetchUnikey(new ResultDispatcher() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);

                        if(result != null && result instanceof TokenResult){
                            TokenResult tokenResult = (TokenResult)result;
                            ChinaUnicomUtils.getInstance().queryUserMobile(tokenResult.token, new ResultDispatcher() {
                                @Override
                                public void onSuccess(BaseResult result) {
                                    super.onSuccess(result);

                                    if(result != null && result instanceof ProductResult){
                                        ProductResult productResult = (ProductResult)result;
                                        // The number is kept in memory and written to
                                        // user_phone_num, so the next init finds it and skips this
                                        // lookup. Results of any other type are ignored without a
                                        // log line.
                                        userInfo.setPhoneNum(productResult.productId);
                                        PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "user_phone_num", productResult.productId);

                                        checkUnicomVip(productResult.productId, update);
                                    }
                                }

                                @Override
                                public void onFailure(BaseResult result) {
                                    super.onFailure(result);
                                    AppLog.warn("UserInfoMgrImpl", "get user mobile num failed");
                                }
                            }) ;
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);
                        AppLog.warn("UserInfoMgrImpl", "get uniKey failed");
                    }
                });
            }
        }else{
            AppLog.debug("UserInfoMgrImpl", "unknown cailing type");
        }
    }

    //查询手机号归属地，若地区支持且有token，则查询联通vip状态
    private void checkUnicomVip(final String phoneNum, final boolean update){
        // Three steps are chained through callbacks: a province lookup, a token restore, then the
        // vip query. Each step stops with only a log line when its condition fails.
        ChinaUnicomUtils.getInstance().queryUserLocation(phoneNum, new ResultDispatcher() {
            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);

                if(result != null && result instanceof ProvinceResult){
                    final ProvinceResult provinceResult = (ProvinceResult)result;
                    AppLog.debug("UserInfoMgrImpl","user location, provinceid:"+provinceResult.provinceId+", province name:"+provinceResult.provinceName);
                    // For an unsupported province, setAreaSupport(false,"","") is recorded and no
                    // vip query is made.
                    if(ChinaUnicomUtils.getInstance().isProvinceSupported(provinceResult.provinceId)){
                        AppLog.debug("UserInfoMgrImpl", "in qualified area, support cucc");

                        // restoreToken must return true for this number. Otherwise the vip query
                        // is skipped and the stored vip type stays as it was.
                        if(ChinaUnicomUtils.getInstance().restoreToken(phoneNum)){
                            AppLog.debug("UserInfoMgrImpl", "\u5f53\u524d\u624b\u673a\u53f7\u6709token\uff0c phone:"+phoneNum);
                            ChinaUnicomUtils.getInstance().checkCailingAndVip(new ResultDispatcher() {
                                @Override
                                public void onSuccess(BaseResult result1) {
                                    super.onSuccess(result1);
                                    if(result1 instanceof NetworkResult){
                                        NetworkResult cailingResult = (NetworkResult)result1;
                                        // Switch on maps to vip type 3 and off maps to 0. Either
                                        // value is written only when update is true, so a
                                        // logged-out check leaves the stored type alone.
                                        if(cailingResult.isSwitchOn()){
                                            AppLog.debug("UserInfoMgrImpl", "\u8054\u901avip \u5f00\u901a\u72b6\u6001");
                                            if(update){
                                                updateVipType(3);
                                            }

                                        }else{
                                            AppLog.debug("UserInfoMgrImpl", "\u8054\u901avip \u672a\u5f00\u901a");
                                            if(update){
                                                updateVipType(0);
                                            }
                                        }

                                        // Whatever the switch state, a card result code of 40307
                                        // or 40308 makes saveToken overwrite this number's token
                                        // with an empty string.
                                        if(cailingResult.cardResult.getCode().equals("40307") || cailingResult.cardResult.getCode().equals("40308")){
                                            AppLog.debug("UserInfoMgrImpl", "token \u5931\u6548");
                                            ChinaUnicomUtils.getInstance().saveToken(phoneNum, "");
                                        }
                                    }


                                }

                                @Override
                                public void onFailure(BaseResult result1) {

                                    // The same two codes clear the token on failure too, and this
                                    // runs before super.onFailure. A failure here never changes
                                    // the vip type.
                                    if(result1.getCode().equals("40307") || result1.getCode().equals("40308")){
                                        AppLog.debug("UserInfoMgrImpl", "token \u5931\u6548");
                                        ChinaUnicomUtils.getInstance().saveToken(phoneNum, "");
                                    }

                                    super.onFailure(result1);
                                }
                            });
                        }else{
                            AppLog.debug("UserInfoMgrImpl", "\u5f53\u524d\u624b\u673a\u53f7\u6ca1\u6709token\uff0c \u4e0d\u505avip\u67e5\u8be2");

                        }

                    }else{
                        ChinaUnicomUtils.getInstance().setAreaSupport(false,"","");
                        AppLog.debug("UserInfoMgrImpl", "not in qualified area, not support cucc");

                    }
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                AppLog.debug("UserInfoMgrImpl", "get UserLocation failed");
            }
        });
    }

    //查询第三方账号关联的手机号
    private void queryBoundPhone(){

        // The uid is read through ModuleRegistry.getUserInfoMgr() rather than this instance's
        // userInfo. An empty uid ends the method before any request is made.
        String uid = ModuleRegistry.getUserInfoMgr().getUid();

        if(StringUtils.isEmpty(uid)){
            return;
        }

        //根据用户uid，向服务器查询关联的手机号
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String param = "&uid="+uid;
                // The server call is made inside the Runnable handed to TaskExecutor. Any non-null
                // response that is a valid phone number is used directly as the phone
                // number.
                final String response = ApiUrls.callServerMethod("&type=query3rd", param);

                if(response != null && DeviceInfo.isValidPhoneNumber(response)){
                    ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                        @Override
                        public void run() {
                            // Inside the action passed to ObserverHub.post, the number is
                            // set in memory only, not written to user_phone_num. The check then
                            // runs with update true.
                            userInfo.setPhoneNum(response);
                            checkPhoneMembership(response, true);
                        }
                    });

                }else{
                    AppLog.warn("UserInfoMgrImpl", "\u672a\u67e5\u8be2\u5230\u5f53\u524d\u7b2c\u4e09\u65b9\u8d26\u53f7\u5173\u8054\u7684\u624b\u673a\u53f7");
                }
            }
        });
    }

    //根据手机号所属运营商，查询对应的vip状态
    private void checkPhoneMembership(String phoneNum, final boolean update){

        // The carrier type of the number chooses the check: cm does nothing, cu reuses
        // checkUnicomVip, ct queries ChinaTelecomUtils, and any other type is only logged.
        DeviceInfo.CarrierType carrierType = DeviceInfo.carrierTypeOf(phoneNum);

        switch (carrierType){

            case cm:

                break;
            case cu:
                checkUnicomVip(phoneNum, update);
                break;
            case ct:
                ChinaTelecomUtils.getInstance().queryCailingAndVipState(phoneNum, new ResultDispatcher() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);
                        AppLog.debug("UserInfoMgrImpl", "\u67e5\u8be2\u4f1a\u5458\u72b6\u6001\u6210\u529f");

                        if(result != null && result instanceof CompositeResult){
                            CompositeResult cailingVipResult = (CompositeResult)result;

                            AppLog.debug("UserInfoMgrImpl", "code:"+cailingVipResult.getCode()+" msg:"+cailingVipResult.getMessage());

                            //任一状态开通，则为vip
                            int vipType = 0;

                            // Either flag on gives vip type 2, and both off give 0. For example,
                            // secondary false and tertiary true gives 2. A success result that is
                            // not a CompositeResult changes nothing.
                            if( cailingVipResult.isSecondaryOn()
                                    || cailingVipResult.isTertiaryOn()){
                                vipType = 2;
                            }
                            if(update){
                                updateVipType(vipType);
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);

                        AppLog.error("UserInfoMgrImpl", "\u67e5\u8be2\u4f1a\u5458\u72b6\u6001\u5931\u8d25, code:"+result.getCode()+", msg:"+result.getMessage());

                        // A failed query resets the type to 0 when update is true. The cu path
                        // differs: its failures leave the type unchanged.
                        if(update){
                            updateVipType(0);
                        }
                    }
                });
                break;
            default:
                AppLog.warn("UserInfoMgrImpl","unknown phone type");
                break;
        }
    }

    //变更本地保存的vip 类型， 通知刷新vip类型
    private void updateVipType(final int vipType){
        // The type is kept in bindId, which getVipType returns, and persisted under user_vip_type,
        // which init reads back. OBSERVER_VIP is then notified through a callback that passes the
        // new type to each observer's onError.
        userInfo.setBindId(vipType);
        PreferenceUtil.putInt(RingDDApp.getContext(), "user_vip_type", vipType);

        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
            @Override
            public void call() {
                observer.onError(vipType);
            }
        });
    }


    @Override
    public LoginInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void setUserInfo(final LoginInfo info) {
        // The caller's LoginInfo becomes the live record, so later changes to that object are seen
        // by the getters. Every field is then written to the keys init reads. Finally
        // OBSERVER_USER_CENTER is notified through a callback that passes the login type to
        // each observer's onDownloadState.
        userInfo = info;
        PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "user_name", userInfo.getAvatarUrl());
        PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "user_headpic", userInfo.getOpenId());
        PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "user_uid", userInfo.getNickname());
        PreferenceUtil.putInt(RingDDApp.getContext(), "user_loginType", userInfo.getLoginType());
        PreferenceUtil.putInt(RingDDApp.getContext(), "user_loginStatus", userInfo.getLoginState());
        PreferenceUtil.putInt(RingDDApp.getContext(), "user_vip_type", userInfo.getBindId());
        PreferenceUtil.putInt(RingDDApp.getContext(), "user_cailing_type", userInfo.getCailingType());
        PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "user_phone_num", userInfo.getPhoneNum());

        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {
            @Override
            public void call() {
                observer.onDownloadState(info.getLoginType());
            }
        });
    }

    @Override
    public String getUid() {
        // The uid lives in the nickname field, matching how init and setUserInfo store user_uid.
        return userInfo.getNickname();
    }

    @Override
    public boolean isVip() {
        // Delegates to LoginInfo.hasBindId(): logged in and a non-zero vip type. bindId is the
        // field that init, setUserInfo and updateVipType fill with the vip type.
        return userInfo.hasBindId();
    }

    @Override
    public boolean isLoggedIn() {
        // Delegates to LoginInfo.isLoggedIn() on the current record.
        return userInfo.isLoggedIn();
    }

    @Override
    public void login(String phone) {
        // A phone login: uid "phone_<number>" (kept in nickname) and the number as the user name
        // (kept in avatarUrl), as UserLoginActivity writes it; setUserInfo saves and notifies.
        userInfo.setNickname("phone_" + phone);
        userInfo.setAvatarUrl(phone);
        userInfo.setPhoneNum(phone);
        userInfo.setLoginState(1);
        userInfo.setLoginType(1);
        setUserInfo(userInfo);
    }

    @Override
    public void logout() {
        userInfo.setLoginState(0);
        setUserInfo(userInfo);
    }

    @Override
    public void refresh() {
        // Reruns init's checks on the record already in memory. They are started from the main
        // thread, as in init, so their callbacks and the OBSERVER_VIP notification come back there
        // even when a list loader calls this from its worker thread.
        ObserverHub.getInstance().post(new ObserverHub.EventAction() {
            @Override
            public void run() {
                String phoneNum = userInfo.getPhoneNum();
                if(userInfo.getLoginState() != 0){
                    if(!TextUtils.isEmpty(phoneNum)){
                        checkPhoneMembership(phoneNum, true);
                    }else{
                        queryBoundPhone();
                    }
                }else{
                    resolvePhoneNumber(phoneNum, false);
                }
            }
        });
    }

    @Override
    public int getLoginType() {
        return userInfo.getLoginType();
    }

    @Override
    public int getVipType() {
        // Returns bindId, which holds 0, 2 or 3 after a carrier check, or whatever init restored
        // or setUserInfo received.
        return userInfo.getBindId();
    }

}
