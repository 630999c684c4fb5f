/*
 * Shows a dialog where the user opens a paid membership, optionally with a ring, through
 * carrier-specific calls. onCreate sets texts, hints and the verification-code widgets for the
 * carrier held in operator. onClick then sends ct through openVip, sends cu through a confirmation
 * alert and confirmOpenVip, and leaves cm without an order call. Each async callback clears the
 * progress dialog and, on success, saves the member state and reports it. It then posts message 10
 * or 11 to VipDialogHandler, which tells the ResultListener and dismisses the dialog. phone,
 * operator, codePhone and progressDialog are shared by these steps and are read again at callback
 * time.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import com.melnodex.cailing.R;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.activity.CommonWebActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.cucc.SubProductResult;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 开通会员和彩铃的dialog
 */
public class VipOpenDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Used by every request and report. onCreate fills it from stored user info, and each press of
     * the code button overwrites it with the typed text, even when that text then fails
     * validation.
     */
    private String phone; // 手机号

    // 是否显示验证校验码输入框
    private boolean showCode;

    /**
     * Rows for the benefits list, built once in the constructor. BenefitAdapter reads them by
     * position.
     */
    private ArrayList<Map<String, Object>> benefits;
    private ListView benefitList;

    private Context context;

    /**
     * Handles what 10 (success) and 11 (failure) from the async callbacks and also runs the
     * progress-dialog posts, so all of that UI work happens on this handler's looper.
     */
    private VipDialogHandler handler; // handler用来处理主线程任务，包括dialog的dismiss()

    // 初始化时传入
    private String from;
    /**
     * Never null after construction, because a null argument is replaced by an empty RingData. The
     * many ring.rid and ring.ctccId reads therefore need no null check.
     */
    private RingData ring;

    private Button getCodeButton;// 获取验证码按钮
    private EditText phoneInput;// 手机号码编辑textview
    private EditText verifyCodeInput;// 验证码编辑textview
    /**
     * Restarted for each code request, runs 60 seconds with one-second ticks, and is cancelled on
     * dismiss.
     */
    private CodeCountDownTimer codeTimer;// 计时器
    /**
     * Non-null only while a progress dialog is on screen. It is created and cleared only inside
     * handler posts.
     */
    private ProgressDialog progressDialog = null;// 进度条
    /**
     * Picks openVipWithCailing over openVipWithoutCailing in openVip, and also selects the label
     * texts in onCreate and the ct stat prefix.
     */
    private boolean cailingFlow;

    /**
     * Starts as the constructor's carrier and is replaced by the carrier detected from the typed
     * number when the code button is pressed. onCreate, onClick, getStatPrefix, saveVipState and
     * reportOpenVip all branch on it, so a new value changes later routing and reports. onCreate
     * calls operator.equals, so a null carrier throws there.
     */
    private DeviceInfo.CarrierType operator; // 开通会员手机号运营商
    private RelativeLayout phoneLayout;// 手机号码输入布局
    /**
     * May be null; VipDialogHandler checks it before each call.
     */
    private ResultListener listener;

    /**
     * Receives true or false once per handled message 10 or 11, just before the dialog dismisses
     * itself.
     */
    public interface ResultListener{
        void onResult(boolean isSuccess);
    }


    // 构造函数
    public VipOpenDialog(Context context, DeviceInfo.CarrierType carrierType, RingData ring, String from,
                         boolean showCode, boolean cailingFlow,ResultListener listener) {
        super(context, 2131755556);
        this.context = context;
        this.from = from;
        this.ring = ring;
        if (ring == null)
            this.ring = new RingData();
        this.showCode = showCode;
        // 60000 ms in total with a tick every 1000 ms, so the button counts down from about 59
        // seconds before onFinish unlocks it.
        this.codeTimer = new CodeCountDownTimer(60000, 1000);
        this.cailingFlow = cailingFlow;
        this.operator = carrierType;
        // Created here with no looper argument, so its messages and posts run on the looper of the
        // thread that builds the dialog.
        this.handler = new VipDialogHandler(this);
        // createBenefitList reads operator, so this call must stay after operator is assigned. The
        // list is not rebuilt if operator changes later.
        benefits = createBenefitList();
        this.listener = listener;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492947);

        benefitList = (ListView) findViewById(2131297718);
        phoneLayout = (RelativeLayout) findViewById(2131296949);
        // Visible by default; only the cm branch below hides it again.
        phoneLayout.setVisibility(View.VISIBLE);

        phoneInput = (EditText) phoneLayout.findViewById(2131296648);
        verifyCodeInput = (EditText) phoneLayout.findViewById(2131296649);
        getCodeButton = (Button) phoneLayout.findViewById(2131297004);
        getCodeButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title);
        TextView labelText = (TextView) findViewById(2131296935);
        TextView subText = (TextView) findViewById(2131296393);
        TextView tip_txt = (TextView) findViewById(2131296576);
        // The cailingFlow labels are set first. For cu, the rich-text block below overwrites
        // subText again, so the cu text wins when both apply.
        if (cailingFlow) { // 包月彩铃开通页面
            labelText.setText(2131689717);
            subText.setText(2131689718);
        }
        // Carriers other than ct, cu and cm keep the layout's default hints and texts here.
        if (operator.equals(DeviceInfo.CarrierType.cu)) {
            subText.setText(Html
                    .fromHtml("<p>1.<font color=#ff0000>“铃声多多”</font>炫铃包月为包月计费，资费为<font color=#ff0000>5元/月</font>，用户订购即扣费。<br/>2.订购包月业务后，如月末不退订，次月1日将自动扣除包月费用。<br/>3.若您取消炫铃功能，将不能正常使用炫铃包月业务<br/>4.联通沃3G预付费20元卡不支持开通此业务<br/>5.使用炫铃过程中产生流量费按照您手机套餐内资费标准收取<br/>6.暂不支持山东用户进行订购，敬请期待"));

            phoneInput.setHint(2131689591);
        } else if (operator.equals(DeviceInfo.CarrierType.ct)) {
            phoneInput.setHint(2131689586);
            titleText.setText("开通铃声多多VIP-炫铃随心换");
        } else if (operator.equals(DeviceInfo.CarrierType.cm)) {
            phoneInput.setHint("中国移动号码");
            phoneLayout.setVisibility(View.GONE);
        }

        // phone takes the stored number as well as the input field. A ct auto-request and any
        // later report can then use it before the user types anything.
        String u_phone = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
        phone = u_phone;
        phoneInput.setText(u_phone);

        if (operator.equals(DeviceInfo.CarrierType.ct)) {
            // 电信的提示语
            tip_txt.setText(2131689842);

            // 电信默认显示验证码
            showCode = true;
            // With a stored number, ct requests a code at once. The timer starts first so the
            // button is locked during the request, and codePhone records the number so a later
            // press with the same text counts as a refresh.
            if (!StringUtils.isEmpty(u_phone)) {
                // 自动获取验证码
                codeTimer.start();// 开始计时
                Logger.debug("MelnodexVipDialog","start to get feed id，也就是获取验证码");
                codePhone = u_phone;
                requestVerifyCode(phone);
            }
        } else if (operator.equals(DeviceInfo.CarrierType.cu)) {
            // 联通不设置提示语
        } else if (operator.equals(DeviceInfo.CarrierType.cm)) {
            // 移动的提示语
            tip_txt.setText(2131689842);
        }
        // 设置验证码输入框是否可见
        setCodeVisible(showCode);

        benefitList.setAdapter(new BenefitAdapter());

        findViewById(2131296543).setOnClickListener(this);
        findViewById(2131296928).setOnClickListener(this);

        // Runs when the dialog is cancelled, for example by back, and not on a plain dismiss().
        // "close_back" is therefore logged only on that path. It sends the current input text, not
        // the phone field.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                final String cur_phone = phoneInput.getText().toString();
                final String ctcid = ring.ctccId;
                final String rid = ring.rid;
                final String from = VipOpenDialog.this.from;
                RingServerApi.logEventWithParam(getStatPrefix(), "close_back", "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + from + "&phone=" + cur_phone);
            }
        });
        // Runs for every close path, including the handler's dismissals. Cancelling here stops
        // onTick and onFinish from writing to the code button after the dialog is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (codeTimer != null)
                    codeTimer.cancel();
            }
        });
    }

    // 请求验证码
    private String codePhone;// 正在请求验证码的手机号码

    /**
     * Callers start codeTimer before calling this. On failure the timer is cancelled and the
     * button unlocked with retry text at once, instead of after 60 seconds. On success only a
     * toast is shown, and the countdown keeps running.
     */
    private void requestVerifyCode(String phone) {
        // 请求发送验证码
        ChinaTelecomUtils.getInstance().launchEmpPlan(phone,
                new ResultDispatcher() {
                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);
                        Logger.debug("MelnodexVipDialog",
                                "onfailure  " + result.toString());
                        ToastUtil.show("发送验证码失败，" + result.getMessage());
                        codeTimer.cancel();
                        getCodeButton.setClickable(true);
                        getCodeButton.setText("重新获取");
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);
                        Logger.debug("MelnodexVipDialog",
                                "onSuccess   " + result.toString());
                        ToastUtil.show("已成功发送验证码，请注意查收");

                    }
                });
    }

    // 计时器
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Unlocks the button once the full countdown ends without a failure callback.
            getCodeButton.setClickable(true);
            getCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-locks the button on every tick. Example: with 42500 ms left, integer division
            // gives 42, so the label reads 42秒.
            getCodeButton.setClickable(false);

            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 根据是否同时开通彩铃选择开通方式

    private void openVip(String code) {
        // Reached only from the ct click path, after a non-empty code was entered.
        if (cailingFlow) {
            openVipWithCailing(code);
        } else {
            openVipWithoutCailing(code);
        }
    }

    private void openVipWithoutCailing(String code) {
        // Example: ctccId c1, rid r1, from f and phone p give "&ctcid=c1&rid=r1&from=f&phone=p". A
        // null field becomes the text null through string concatenation.
        String extra = "&ctcid=" + ring.ctccId + "&rid=" + ring.rid + "&from=" + from +
        		"&phone=" + phone;
        ChinaTelecomUtils.getInstance().subscribeVipByEmp(phone, code, extra,
                new ResultDispatcher() {

                    @Override
                    public void onFailure(BaseResult result) {
                        Logger.debug("MelnodexVipDialog",
                                "openVip onFailure:" + result.toString());
                        // Failure clears progress, shows the reason, and sends 11, so the listener
                        // gets false and this dialog closes.
                        dismissProgress();
                        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                        builder.setMessage("未成功开通会员. 原因:" + result.getMessage());
                        builder.setTitle(2131689640);
                        builder.setPositiveButton(2131689716, null);
                        Dialog dlg = builder.create();
                        dlg.show();
                        handler.sendMessage(handler.obtainMessage(11));
                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);
                        // An empty rid only adds a notice alert. The success path still saves
                        // state, reports and sends message 10.
                        if (TextUtils.isEmpty(ring.rid)) {
                            dismissProgress();
                            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                            builder.setMessage(2131689726);
                            builder.setTitle(2131689640);
                            builder.setPositiveButton(2131689716, null);
                            Dialog dlg = builder.create();
                            dlg.show();
                        }
                        // 保存会员状态
                        saveVipState();
                        reportOpenVip();
                        dismissProgress();

                        handler.sendMessage(handler.obtainMessage(10));
                    }
                });
    }

    // 开通有彩铃的包月业务
    private void openVipWithCailing(String code) {
        String extra = "&ctcid=" + ring.ctccId + "&rid=" + ring.rid + "&from=" + from +
        		"&phone=" + phone;
        ChinaTelecomUtils.getInstance().openCrbtByEmp(phone, code, extra,
                new ResultDispatcher() {

                    @Override
                    public void onFailure(BaseResult result) {
                        Logger.debug("MelnodexVipDialog",
                                "openVip onFailure:" + result.toString());
                        dismissProgress();

                        // These four codes are handled as accepted: state is saved and reported,
                        // and a notice says the result will come by SMS. dismiss() is called
                        // directly rather than through message 10, so the listener gets no
                        // callback on this path.
                        if (result.getCode().equalsIgnoreCase("o0002")
                                || result.getCode().equalsIgnoreCase("o9028")
                                || result.getCode().equalsIgnoreCase("o0764")
                                || result.getCode().equalsIgnoreCase("o02000000")
                                ) {
                            // 这些错误码按开通处理，结果以短信通知
                            dismiss();
                            // 保存会员状态
                            saveVipState();
                            reportOpenVip();

                            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                            builder.setTitle("开通会员");
                            builder.setMessage("正在为您开通会员业务，稍候会短信通知结果");
                            builder.setPositiveButton("确认", null);
                            Dialog d = builder.create();
                            d.show();
                        } else if (result.getCode().equalsIgnoreCase("o0501")) {
                            saveVipState();
                            reportOpenVip();

                            handler.sendMessage(handler.obtainMessage(10));

                        } else {
                            // Any other code shows the server's reason and sends message 11.
                            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                            builder.setMessage("未成功开通会员. 原因:" + result.getMessage());
                            builder.setTitle(2131689640);
                            builder.setPositiveButton(2131689716, null);
                            Dialog dlg = builder.create();
                            dlg.show();
                            handler.sendMessage(handler.obtainMessage(11));
                        }
                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);
                        // As in openVipWithoutCailing, an empty rid adds a notice but does not
                        // stop the success steps below.
                        if (TextUtils.isEmpty(ring.rid)) {
                            dismissProgress();
                            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                            builder.setMessage(2131689726);
                            builder.setTitle(2131689640);
                            builder.setPositiveButton(2131689716, null);
                            Dialog dlg = builder.create();
                            dlg.show();
                        }
                        // 保存会员状态
                        saveVipState();
                        reportOpenVip();
                        dismissProgress();

                        handler.sendMessage(handler.obtainMessage(10));
                    }
                });
    }


    /**
     * 上报后台开通会员动作
     */
    private void reportOpenVip() {
        // Reads the user info after saveVipState may have replaced the nickname, so the order of
        // calls in the success paths matters.
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        String imsi = DeviceInfo.getImsi();
        String st = DeviceInfo.getCarrierType().toString();

        // 登陆类型，1-手机；2-qq；3-微博；5-微信
        int utype = info.getLoginType();
        String thirdType = "";
        // Login types other than 1, 2, 3 and 5 leave thirdType empty, so "&3rd=" is sent with no
        // value.
        switch (utype) {
            case 1:
                thirdType = "phone";
                break;
            case 2:
                thirdType = "qq";
                break;
            case 3:
                thirdType = "weibo";
                break;
            case 5:
                thirdType = "weixin";
                break;
        }

        String vipType = "unknown";
        // A carrier outside the three cases keeps vipType "unknown".
        switch (operator) {
            case ct:
                vipType = "ct_open_diy_sdk";
                break;
            case cu:
                vipType = "cu_open_vip";
                break;
            case cm:
                vipType = "cm_open_vip";
                break;
        }

        StringBuffer params = new StringBuffer();
        params.append("&newimsi=").append(imsi);
        params.append("&phone=").append(phone);
        params.append("&st=").append(st);
        params.append("&uid=").append(info.getNickname());
        params.append("&3rd=").append(thirdType);
        params.append("&rid=").append(ring.rid);
        params.append("&viptype=").append(vipType);

        // Only cm adds cm_uid, taken from ChinaMobileUtils.
        if (operator == DeviceInfo.CarrierType.cm) {
            // 请求参数 移动有关 字段
            params.append("&cm_uid=").append(
                    ChinaMobileUtils.getInstance().getUserId());
        }

        // The openvip call runs on a pool thread and only its result is logged. logSetRing below
        // runs on the calling thread without waiting for it.
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                Object res = RingServerApi.callMethod("&type=openvip", params.toString());
                Logger.debug("MelnodexVipDialog", "res:" + res);
            }
        });

        RingServerApi.logSetRing(8, "", info.getNickname(), ring.getStatParam());
    }


    // 显示校验码布局
    private void setCodeVisible(boolean isVisibile) {
        // Uses GONE rather than INVISIBLE, so the hidden code row takes no layout space.
        if (isVisibile) {
            verifyCodeInput.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
        } else {
            verifyCodeInput.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        }
    }

    // 保存会员状态
    private void saveVipState() {
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        final int userVipType;
        // Bind id per carrier: ct 2, cu 3, cm 1, and 0 for anything else. The same value is later
        // handed to the OBSERVER_VIP observers.
        switch (operator) {
            case ct:
                userVipType = 2;
                break;
            case cu:
                userVipType = 3;
                break;
            case cm:
                userVipType = 1;
                break;
            default:
                userVipType = 0;
        }

        info.setBindId(userVipType);
        info.setPhoneNum(phone);


        // Logged-out users get an account built from the number. Example: phone 13912345678 gives
        // nickname phone_13912345678, and the avatar field is set to the number. For cm with no
        // phone, the ChinaMobileUtils user id takes the number's place. Only this path notifies
        // OBSERVER_USER_CENTER.
        if (info.isLoggedIn() == false) {
            // 未登录时，用开通的手机号设置用户名和uid
            if (operator == DeviceInfo.CarrierType.cm && StringUtils.isEmpty(phone)) {
                info.setAvatarUrl("多多VIP");
                info.setNickname("phone_" + ChinaMobileUtils.getInstance().getUserId());
            } else {
                info.setAvatarUrl(phone);
                info.setNickname("phone_" + phone);
            }

            info.setLoginState(1);
            ModuleRegistry.getUserInfoMgr().setUserInfo(info);
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>() {

                @Override
                public void call() {
                    observer.onDownloadFinished(1, true, "", "");
                }
            });


        } else {
            ModuleRegistry.getUserInfoMgr().setUserInfo(info);
        }
        // Sent whatever the login state, with the bind id passed through onError.
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverHub.ObserverCallback<ErrorObserver>() {

            @Override
            public void call() {
                observer.onError(userVipType);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Open-vip control. cu shows a charge confirmation and orders only after "确认开通". ct
            // needs a code and then calls openVip. cm does nothing here. Any other carrier gets a
            // toast.
            case 2131296928: {
                Logger.debug("MelnodexVipDialog", "click open vip button");

                if (operator.equals(DeviceInfo.CarrierType.cu)) {
                    // 联通确认后开通
                    Logger.debug("MelnodexVipDialog", "operator type : cu");
                    TextView contentView = new TextView(context);
                    contentView.setLineSpacing(10, 1);

                    contentView.setText(Html.fromHtml("即将为您开通铃声多多包月，标准资费<font color=#ff0000>5元/月</font>，资费由运营商收取"));

                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                    builder.setTitle("开通铃声多多包月");
                    builder.setView(contentView);// 设置富文本支持
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The confirmation dialog is dismissed first, then progress is shown
                            // before the async order starts.
                            showProgress("请稍候...");
                            confirmOpenVip();
                        }
                    });

                    Dialog dlg = builder.create();
                    dlg.show();

                } else if (operator.equals(DeviceInfo.CarrierType.ct)) {
                    // 电信判断验证码输入情况
                    Logger.debug("MelnodexVipDialog", "operator type : ct");

                    String code = verifyCodeInput.getText().toString();
                    // Only emptiness is checked; the code's format is left to the server.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show("请输入正确的验证码");
                        return;
                    }
                    showProgress("请稍候...");
                    openVip(code);
                } else if (operator.equals(DeviceInfo.CarrierType.cm)) {
                    // 移动不做处理
                } else {
                    Logger.warn("MelnodexVipDialog", "不支持的运营商类型");
                    ToastUtil.show("不支持的运营商类型!");
                    break;
                }
                break;
            }
            case 2131296543: {
                // Close control: logs "close" and dismisses. The cancel listener does not fire
                // here, so no close_back event is added.
                String cur_phone = phoneInput.getText().toString();
                final String ctcid = ring.ctccId;
                final String rid = ring.rid;
                final String from = VipOpenDialog.this.from;
                RingServerApi.logEventWithParam(getStatPrefix(), "close", "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + from + "&phone=" + cur_phone);
                dismiss();
                break;
            }
            // Matches the id looked up for getCodeButton in onCreate.
            case 2131297004: {
                String inputedPhone = phoneInput.getText().toString();
                // phone is overwritten before validation, so even an invalid entry replaces the
                // number used by later requests.
                phone = inputedPhone;
                if (!DeviceInfo.isValidPhoneNumber(inputedPhone)) {
                    ToastUtil.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                    return;
                }

                // 手机号码输入情况，识别运营商
                operator = DeviceInfo.carrierTypeOf(phone);
                if (operator == DeviceInfo.CarrierType.none) {
                    ToastUtil.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
                    Logger.error("MelnodexVipDialog", "unknown phone type :" + phone);
                    return;
                }
                // Locks the button at once; for ct, the timer's ticks then keep it locked.
                getCodeButton.setClickable(false);
                if (operator.equals(DeviceInfo.CarrierType.ct)) {

                    // Both branches restart the timer and request a code. The only difference is
                    // that a new number is saved in codePhone.
                    if (inputedPhone.equals(codePhone)) {
                        // 同一号码重新获取验证码
                        Logger.debug("MelnodexVipDialog",
                                "refresh vcode id from btn");
                        codeTimer.cancel();
                        codeTimer.start();
                        requestVerifyCode(inputedPhone);
                    } else {
                        Logger.debug("MelnodexVipDialog",
                                "get trade id from btn");
                        codePhone = inputedPhone;
                        codeTimer.cancel();
                        codeTimer.start();
                        requestVerifyCode(inputedPhone);
                    }
                } else if (operator.equals(DeviceInfo.CarrierType.cm)) {
                    // 移动
                }
                break;
            }
        } // switch

    }

    // 显示加载进度
    void showProgress(final String message) {
        // Posted, so it can be called from any thread. While a progress dialog already exists the
        // call is ignored and its message is not changed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        });
    }

    void dismissProgress() {
        // Posted in the same queue as showProgress, so a show followed by a dismiss ends with no
        // dialog. Once the field is null, further calls do nothing.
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

    private void confirmOpenVip() {
        // The server flag cucc_second_confirm picks the flow that returns a confirmation page
        // instead of ordering directly.
        if (ServerConfig.getInstance().getBoolean("cucc_second_confirm")) {
            requestOrderConfirm();
        } else {
            requestOrder();
        }
    }

    private void requestOrderConfirm() {
        String extra = buildParams();
        ChinaUnicomUtils.getInstance().subProductWithSecondConfirm(extra, new ResultDispatcher() {
            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                String failReason = "未成功开通会员. 原因:" + result.getMessage();
                // Code 2100 swaps the generic reason for a fixed message about the area.
                if (result.getCode().equals("2100")) {
                    failReason = "当前区域尚未开通包月业务，请耐心等待，本次开通不扣费.";
                }

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setMessage(failReason);
                builder.setTitle(2131689640);
                builder.setPositiveButton(2131689716, null);
                Dialog dlg = builder.create();
                dlg.show();
                handler.sendMessage(handler.obtainMessage(11));
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                dismissProgress();
                // Only a SubProductResult with both confirmUrl and orderId opens the page. Any
                // other success just clears progress and leaves the dialog open with no listener
                // callback.
                if (result instanceof SubProductResult) {
                    SubProductResult confirmResult = (SubProductResult) result;
                    if (!StringUtils.isEmpty(confirmResult.confirmUrl) && !StringUtils.isEmpty(confirmResult.orderId)) {
                        openSecondConfirmPage((confirmResult));
                        return;
                    }

                }
            }
        });
    }

    /**
     * Launches CommonWebActivity with the URL, order id, optional ring id, buildParams output and
     * order_type 1. It then sends 10, so the listener gets true and this dialog closes as soon as
     * the page starts.
     */
    private void openSecondConfirmPage(SubProductResult result) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        Logger.debug("MelnodexVipDialog", "openSecondConfirmPage: " + result.confirmUrl);
        intent.putExtra("url", result.confirmUrl);
        intent.putExtra("order_id", result.orderId);
        // ring is never null after construction, so in practice only the rid emptiness check
        // decides here.
        if (ring != null && !StringUtils.isEmpty(ring.rid)) {
            intent.putExtra("ring_id", ring.rid);
        }
        intent.putExtra("log_params", buildParams());
        intent.putExtra("order_type", 1);
        context.startActivity(intent);
        handler.sendMessage(handler.obtainMessage(10));
    }

    private void requestOrder() {
        String extra = buildParams();
        // Direct order: on success it saves state, reports and sends 10. On failure it uses the
        // same 2100 handling as requestOrderConfirm.
        ChinaUnicomUtils.getInstance().subProduct(extra, new ResultDispatcher() {

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                String failReason = "未成功开通会员. 原因:" + result.getMessage();
                if (result.getCode().equals("2100")) {
                    failReason = "当前区域尚未开通包月业务，请耐心等待，本次开通不扣费.";
                }

                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                builder.setMessage(failReason);
                builder.setTitle(2131689640);
                builder.setPositiveButton(2131689716, null);
                Dialog dlg = builder.create();
                dlg.show();
                handler.sendMessage(handler.obtainMessage(11));
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                saveVipState();
                reportOpenVip();
                dismissProgress();

                handler.sendMessage(handler.obtainMessage(10));
            }
        });
    }

    /**
     * Prefix for logEventWithParam, read at call time, so a carrier re-detected from the typed
     * number changes it. Example: ct with cailingFlow gives "ct:ct_open_cailing_and_diy_sdk".
     * Carriers other than ct, cu and cm give "".
     */
    private String getStatPrefix() {
        if (operator.equals(DeviceInfo.CarrierType.ct)) {
            if (cailingFlow)
                return "ct:ct_open_cailing_and_diy_sdk";
            return "ct:ct_open_diy_sdk";
        } else if (operator.equals(DeviceInfo.CarrierType.cu)) {
            return "cu:cu_open_vip";
        } else if (operator.equals(DeviceInfo.CarrierType.cm)) {
            return "cm:cm_open_vip";
        }
        return "";
    }

    /**
     * Like the ct extra strings but with cucid added. Example: ctcid c1, rid r1, cucid u1, from f
     * and phone p give "&ctcid=c1&rid=r1&cucid=u1&from=f&phone=p". Its phone is the field at call
     * time, not the input text.
     */
    private String buildParams() {
        String cur_phone = phone;
        String ctcid = ring.ctccId;
        String rid = ring.rid;
        String cucid = ring.cuccId;
        String from = VipOpenDialog.this.from;
        return "&ctcid=" + ctcid + "&rid=" + rid + "&cucid=" + cucid + "&from=" + from + "&phone=" + cur_phone;
    }

    // --------------权益相关--------------
    private ArrayList<Map<String, Object>> createBenefitList() {
        // Builds three rows, each keyed by icon, title and description, for BenefitAdapter.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", 2131231704);

        String benefitTitle;
        String benefitDesc;

        // cm gets its own first title; every other carrier, including unknown ones, gets the
        // general one.
        if(operator == DeviceInfo.CarrierType.cm){
            benefitTitle = "百万彩铃免费用";
        }else{
            benefitTitle = "所有彩铃免费用";
        }
        benefitDesc = "换彩铃不用花钱啦";

        map.put("title", benefitTitle);
        map.put("description", benefitDesc);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("icon", 2131231708);
        map.put("title", "永久去除应用内广告");
        map.put("description", "无广告，真干净");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("icon", 2131231710);
        map.put("title", "私人定制炫酷启动画面");
        map.put("description", "小清新、文艺范、女汉子...");
        list.add(map);

        return list;
    }

    /**
     * Serves the benefits rows to benefitList. A null list reports zero rows.
     */
    private class BenefitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return benefits != null ? benefits.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return benefits != null ? benefits.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in and inflates only when it is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(2131493036, null);
            }

            Map<String, Object> benefit = benefits.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView description = (TextView) convertView.findViewById(2131296600);

            // These casts depend on createBenefitList storing an Integer icon and String title and
            // description.
            icon.setImageResource((Integer) benefit.get("icon"));
            title.setText((String) benefit.get("title"));
            description.setText((String) benefit.get("description"));

            // Only the first row's title is given the highlight color.
            if (position == 0) {
                title.setTextColor(context.getResources().getColor(2131099845));
            }

            return convertView;
        }

    }

    /**
     * Static, and holds the dialog only through a WeakReference. Queued messages therefore do not
     * keep the dialog reachable, and they are ignored once it is collected.
     */
    private static class VipDialogHandler extends Handler {
        private final WeakReference<VipOpenDialog> activityRef;

        public VipDialogHandler(VipOpenDialog activity) {
            this.activityRef = new WeakReference<VipOpenDialog>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VipOpenDialog diagActivity = activityRef.get();
            if (diagActivity != null) {
                // 10 reports true and 11 reports false, each followed by dismiss(); any other what
                // value is ignored.
                switch (msg.what) {
                    case 10:
                    {
                        // 成功
                        if (diagActivity.listener != null) {
                            diagActivity.listener.onResult(true);
                        }
                        diagActivity.dismiss();
                    }
                    break;
                    case 11: {
                        // 失败
                        if (diagActivity.listener != null) {
                            diagActivity.listener.onResult(false);
                        }
                        diagActivity.dismiss();
                    }
                    break;
                }
            }
        }
    }

}
