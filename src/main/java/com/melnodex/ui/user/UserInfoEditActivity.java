/*
 * Shows the signed-in user's avatar, nickname and bound phone number, and lets the user bind or
 * unbind a phone. All user data is read from ModuleRegistry.getUserInfoMgr(), and the views are
 * redrawn from it in refreshUserInfo when the screen is created and whenever the
 * OBSERVER_USER_CENTER observer reports a state. Binding runs on TaskExecutor: a server check of
 * existing bindings either goes straight to bindPhone or, through BindConflictHandler on the main
 * thread, asks the user to confirm before a further request and bindPhone. bindPhone and
 * unbindPhone send a request, update the stored LoginInfo through ObserverHub events and pass the
 * new bindId to OBSERVER_VIP observers. The progress dialog is shown and dismissed only through
 * runnables posted to handler, so handler must exist before any bind or unbind flow starts.
 */
package com.melnodex.ui.user;

import com.melnodex.util.DeviceInfo;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;
import com.melnodex.ui.cailing.InputPhoneNumDialog;
import com.melnodex.ui.cailing.PhoneInputListener;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.apiclient.ChinaUnicomUtils;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.httpauth.ChinaTelecomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private TextView nicknameText, phoneText;
    private Button bindButton;
    private ImageView avatar;
    /**
     * Created in onCreate on the main thread, so its messages and posted runnables run there;
     * background tasks use it to reach the UI.
     */
    private Handler handler;

    /**
     * Attached in onCreate and detached in onDestroy; only onDownloadState does anything, and it
     * redraws the views from the stored LoginInfo.
     */
    private DownloadStateObserver userObserver = new DownloadStateObserver() {

        @Override
        public void onDownloadState(int mId) {
            refreshUserInfo();
        }

        @Override
        public void onDownloadFailed(int mId) {

        }

        @Override
        public void onDownloadFinished(int mId, boolean isSuccess, String bkId, String url) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        nicknameText = (TextView) findViewById(R.id.user_nickname);
        phoneText = (TextView) findViewById(R.id.phone);
        bindButton = (Button) findViewById(R.id.btn_bind);
        avatar = (ImageView) findViewById(R.id.user_head);
        findViewById(R.id.back).setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // Must be created before any click can start a bind flow, because showProgress,
        // dismissProgress and the conflict message all go through it.
        handler = new BindConflictHandler();

        // Fills the views once now; later changes arrive through userObserver, which is attached
        // right after.
        refreshUserInfo();
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userObserver);
    }

    private void refreshUserInfo() {
        // LoginInfo is read fresh on every call rather than kept in a field, so the views show
        // whatever the last setUserInfo stored.
        LoginInfo loginInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        //显示用户头像
        ImageLoader.getInstance().displayImage(loginInfo.getOpenId(), avatar, ImageOptions.getInstance().getRoundedAuthorOptions());
        // Uses getToken for the nickname text and falls back to getAvatarUrl when getToken is null
        // or empty.
        nicknameText.setText(!TextUtils.isEmpty(loginInfo.getToken()) ? loginInfo.getToken() : loginInfo.getAvatarUrl());

        // A non-empty stored phone number means the account counts as bound; onClick uses the same
        // test to choose between unbinding and binding.
        if (!TextUtils.isEmpty(loginInfo.getPhoneNum())) {
            //已经绑定手机号
            phoneText.setText(loginInfo.getPhoneNum());
            bindButton.setText("");
        } else {
            //未绑定手机号
            phoneText.setText("");
            bindButton.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages and runnables keeps a late conflict message or progress
        // runnable from opening a dialog for an activity that is already destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Pairs with the attach in onCreate.
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userObserver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_bind:
                // The bound state is decided from the stored phone number at click time, not from
                // the button text.
                final LoginInfo loginInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();

                if (!TextUtils.isEmpty(loginInfo.getPhoneNum())) {
                    //已经绑定手机号, 解除绑定
                    new DialogUtils.AlertDialogBuilder(this)
                            .setMessage("确定要解除与当前手机号的绑定吗？")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //点击解绑
                                    bindButton.setText("");
                                    phoneText.setText("");
                                    dialogInterface.dismiss();
                                    // callServerMethod returns its response directly, so the
                                    // request runs on TaskExecutor instead of the main thread.
                                    TaskExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The loginInfo captured at click time supplies the
                                            // phone number, login type name and uid for the
                                            // request.
                                            unbindPhone(loginInfo.getPhoneNum(), loginInfo.getLoginTypeName(), loginInfo);
                                        }
                                    });
                                }
                            }).setNegativeButton("", null).create().show();
                } else {
                    //未绑定手机号, 绑定
                    showPhoneInputDialog();
                }
                break;
        }
    }

    private void showPhoneInputDialog() {
        // The dialog is given the device carrier type; once a number is entered, everything after
        // showProgress runs on a TaskExecutor thread.
        final InputPhoneNumDialog inputPhoneNumDialog =
                new InputPhoneNumDialog(this, R.style.MelnoDexDialog, "",
                        DeviceInfo.getCarrierType(), new PhoneInputListener() {
                    @Override
                    public void onPhoneInput(final String phone) {
                        // Called on the main thread here; the dialog is later dismissed either
                        // just before the conflict message is sent or at the end of bindPhone.
                        showProgress("");
                        final LoginInfo loginInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                        // Read before the background task starts so the same login type name is
                        // used both for the check and for bindPhone.
                        final String loginTypeName = loginInfo.getLoginTypeName();
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                StringBuilder builder = new StringBuilder();
                                builder.append("&newimsi=").append(DeviceInfo.getImsi())
                                        .append("&phone=").append(phone);

                                //检查该手机号是否被其他方式绑定
                                String boundTypes = ApiUrls.callServerMethod("", builder.toString());
                                if (boundTypes != null) {
                                    AppLog.debug("UserInfoEditActivity", "curLoginType:" + loginTypeName + ", bindedType:" + boundTypes);
                                    // A plain substring test: if the current login type name
                                    // appears anywhere in the response, the number counts as
                                    // already bound for this login type and the user is asked
                                    // before anything is sent.
                                    if (boundTypes.contains(loginTypeName)) {
                                        //相同类型, 已绑定
                                        AppLog.debug("UserInfoEditActivity", "已经与当前平台绑定");
                                        // Progress is dismissed first so it does not sit over the
                                        // conflict dialog; the phone travels in msg.obj with what
                                        // 1, the only code BindConflictHandler acts on.
                                        dismissProgress();
                                        handler.sendMessage(handler.obtainMessage(1, phone));
                                        return;
                                    } else
                                        AppLog.debug("UserInfoEditActivity", "没有与当前平台绑定");
                                }

                                // Reached when the response is null or does not contain the
                                // current type; bindPhone then runs on this same background
                                // thread.
                                bindPhone(phone, loginTypeName, loginInfo);
                            }
                        });
                    }
                });
        inputPhoneNumDialog.show();
    }

    /**
     * 绑定
     */
    private void bindPhone(final String phone, final String loginTypeName, final LoginInfo loginInfo) {
        //向服务器提交绑定请求
        StringBuilder builder = new StringBuilder();
        // Runs on a TaskExecutor thread; the query carries the IMSI, the phone, the login type
        // name and the getNickname value as uid, each appended as a key and value pair.
        builder.append("&newimsi=").append(DeviceInfo.getImsi())
                .append("&phone=").append(phone)
                .append("").append(loginTypeName)
                .append("&uid=").append(loginInfo.getNickname());

        // The response is not checked; the local update below happens whatever the server returns.
        ApiUrls.callServerMethod("", builder.toString());
        //更新本地用户信息
        ObserverHub.getInstance().post(new ObserverHub.EventAction() {
            @Override
            public void run() {
                LoginInfo loginInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
                loginInfo.setPhoneNum(phone);
                ModuleRegistry.getUserInfoMgr().setUserInfo(loginInfo);
            }
        });

        String extra = "&from=user_info_edit&phone=" + loginInfo.getPhoneNum();

        //VIP状态变更
        switch (DeviceInfo.carrierTypeOf(phone)) {
            case cu:
                ChinaUnicomUtils.getInstance().checkCailingAndVip(new ResultDispatcher() {
                    @Override
                    public void onSuccess(ResultTypes.BaseResult result) {
                        super.onSuccess(result);
                        if (result instanceof ResultTypes.NetworkResult) {
                            ResultTypes.NetworkResult networkResult = (ResultTypes.NetworkResult) result;
                            // The captured LoginInfo gets the new bindId either way, but it is
                            // stored and announced only when the value changed. Example:
                            // lastBindId 0 and the switch on gives bindId 3, so setUserInfo runs
                            // and VIP observers receive onError(3); lastBindId 3 with the switch
                            // on stores and sends nothing.
                            int lastBindId = loginInfo.getBindId();
                            boolean needNotification = true;
                            if (networkResult.isSwitchOn()) {
                                loginInfo.setBindId(3);
                                if (lastBindId == 3)
                                    needNotification = false;
                            } else {
                                loginInfo.setBindId(0);
                                if (lastBindId == 0)
                                    needNotification = false;
                            }

                            if (needNotification) {
                                ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                                    @Override
                                    public void run() {
                                        ModuleRegistry.getUserInfoMgr().setUserInfo(loginInfo);
                                    }
                                });

                                //通知VIP状态变更
                                ObserverHub.getInstance().post(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(3);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(ResultTypes.BaseResult result) {
                        super.onFailure(result);
                    }
                });
                break;
            case cm:
                ChinaMobileUtils.getInstance().queryAllStatus(new ResultDispatcher() {
                    @Override
                    public void onSuccess(ResultTypes.BaseResult result) {
                        super.onSuccess(result);
                        // A null result or one of any other type leaves the bind state untouched.
                        if (result != null && result instanceof ResultTypes.PairResult) {
                            ResultTypes.PairResult pairResult = (ResultTypes.PairResult) result;
                            int lastBindId = loginInfo.getBindId();
                            boolean needNotification = true;
                            // Only the second half of the pair decides: a second success gives
                            // bindId 1, otherwise 0, and an unchanged value sends nothing.
                            if (pairResult.isSecondSuccess()) {
                                loginInfo.setBindId(1);
                                if (lastBindId == 1)
                                    needNotification = false;
                            } else {
                                loginInfo.setBindId(0);
                                if (lastBindId == 0)
                                    needNotification = false;
                            }
                            if (needNotification) {
                                ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                                    @Override
                                    public void run() {
                                        ModuleRegistry.getUserInfoMgr().setUserInfo(loginInfo);
                                    }
                                });

                                //通知VIP状态变更
                                ObserverHub.getInstance().post(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(1);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(ResultTypes.BaseResult result) {
                        super.onFailure(result);
                    }
                });
                break;
            case ct:
                ChinaTelecomUtils.getInstance().queryCailingAndVipState(phone, new ResultDispatcher() {
                    @Override
                    public void onSuccess(ResultTypes.BaseResult result) {
                        super.onSuccess(result);
                        // Either the secondary or the tertiary flag counts as on and gives bindId
                        // 2; both off gives 0.
                        if (result != null && result instanceof ResultTypes.CompositeResult) {
                            ResultTypes.CompositeResult compositeResult = (ResultTypes.CompositeResult) result;

                            int lastBindId = loginInfo.getBindId();
                            boolean needNotification = true;
                            if (compositeResult.isSecondaryOn() || compositeResult.isTertiaryOn()) {
                                loginInfo.setBindId(2);
                                if (lastBindId == 2)
                                    needNotification = false;
                            } else {
                                loginInfo.setBindId(0);
                                if (lastBindId == 0)
                                    needNotification = false;
                            }
                            if (needNotification) {
                                ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                                    @Override
                                    public void run() {
                                        ModuleRegistry.getUserInfoMgr().setUserInfo(loginInfo);
                                    }
                                });

                                //通知VIP状态变更
                                ObserverHub.getInstance().post(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(2);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(ResultTypes.BaseResult result) {
                        super.onFailure(result);
                    }
                });
                break;
            default:
                break;
        }

        //dismiss progress
        dismissProgress();

        ToastUtil.show("手机号已经成功绑定");
    }

    /**
     * 解绑
     */
    private void unbindPhone(final String phone, final String loginTypeName, final LoginInfo loginInfo) {
        //向服务器发出解绑请求
        StringBuilder builder = new StringBuilder();
        // Runs on a TaskExecutor thread with the LoginInfo captured at click time, sending the
        // same four values as the bind request with the phone first.
        builder.append("&phone=").append(phone)
                .append("&newimsi=").append(DeviceInfo.getImsi())
                .append("").append(loginTypeName)
                .append("&uid=").append(loginInfo.getNickname());
        // The response is not checked, as in bindPhone.
        ApiUrls.callServerMethod("", builder.toString());

        //update local
        ObserverHub.getInstance().post(new ObserverHub.EventAction() {
            @Override
            public void run() {
                //清除已绑定手机号
                loginInfo.setPhoneNum("");
                loginInfo.setBindId(0);
                ModuleRegistry.getUserInfoMgr().setUserInfo(loginInfo);

                //通知VIP状态变更
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {
                    @Override
                    public void call() {
                        observer.onError(0);
                    }
                });
            }
        });

        ToastUtil.show("已为您解除与当前手机号的绑定");
    }

    /**
     * Handles messages on the main thread; a what 1 message from the bind check becomes a dialog
     * asking whether to move the number's binding to this account.
     */
    private class BindConflictHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                final LoginInfo loginInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();

                final String phone = (String) msg.obj;
                String loginType = "";
                // Picks the label shown in the dialog message from loginType codes 1, 2, 3 and 5;
                // any other code takes the default branch.
                switch (loginInfo.getLoginType()) {
                    case 1:
                        loginType = "";
                        break;
                    case 2:
                        loginType = "";
                        break;
                    case 3:
                        loginType = "";
                        break;
                    case 5:
                        loginType = "";
                        break;
                    default:
                        loginType = "";
                        break;
                }

                new DialogUtils.AlertDialogBuilder(UserInfoEditActivity.this)
                        .setMessage("当前输入的手机号已经与另一个" + loginType + "绑定, 是否要取消之前的绑定状态并与当前账号绑定？")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //确认绑定
                                showProgress("");
                                dialogInterface.dismiss();
                                //强制绑定
                                TaskExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        //向服务器发送解绑请求
                                        StringBuilder builder = new StringBuilder();
                                        builder.append("&phone=").append(phone)
                                                .append("&newimsi=").append(DeviceInfo.getImsi())
                                                .append("").append(loginInfo.getLoginTypeName())
                                                .append("&uid=").append(loginInfo.getNickname());
                                        ApiUrls.callServerMethod("", builder.toString());

                                        bindPhone(phone, loginInfo.getLoginTypeName(), loginInfo);
                                    }
                                });
                            }
                        }).setNegativeButton("", null).create().show();
            }
        }
    }

    /**
     * Null whenever no progress dialog is held; only touched inside runnables posted to handler,
     * so every access happens on the main thread.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Can be called from a background thread because the work is posted to handler; a call while a
     * dialog is already held does nothing, and the first dialog keeps its message.
     */
    void showProgress(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(UserInfoEditActivity.this);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Skips show for a finishing activity, but the dialog is still kept in the
                    // field, so a later dismissProgress still clears it.
                    if (!isFinishing())
                        progressDialog.show();
                }
            }
        });
    }

    /**
     * Posted in the same queue as showProgress, so it runs after any earlier posted show; with no
     * dialog held it does nothing.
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
