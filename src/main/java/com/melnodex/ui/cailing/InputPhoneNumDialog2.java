/*
 * Shows a dialog that collects a phone number, sends it an SMS verification code through the
 * carrier-specific service, and checks the code the user types back. The carrier is worked out
 * again from the number each time a code is requested. The phone, carrier and randomKey fields are
 * shared between the send step and the confirm step, so the confirm step only accepts the number
 * that the last code was sent to. On success, the number is passed to the listener through a
 * Handler, saved to preferences and logged, and the dialog closes. A 60-second countdown locks the
 * send button between requests.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import app.util.log.Logger;

/**
 * Handles clicks for its own three buttons; onCreate must run before onClick or the timer
 * callbacks, because they use the views it looks up.
 */
public class InputPhoneNumDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Started after a code request and cancelled by the dismiss listener, so a closed dialog stops
     * updating the button.
     */
    private CodeCountdownTimer countdownTimer;
    /**
     * Only set for the telecom carrier, where the code is generated here and checked locally.
     */
    private String randomKey;
    /**
     * Starts as the prefilled number and is overwritten with the field text on each send attempt;
     * confirming requires the field to still equal it.
     */
    private String phone;
    private String code;
    private RingData ringData;
    private Context context;
    /**
     * Starts as the type given by the caller and is replaced when a code is requested, so
     * confirming without a fresh request uses the caller's value.
     */
    private DeviceInfo.CarrierType carrier;
    private Button sendCodeButton;
    private EditText codeInput;
    private EditText phoneInput;
    private PhoneInputListener listener;
    /**
     * Delivers the verified number to the listener as a posted message rather than a direct call.
     */
    private Handler handler;
    /**
     * Null means no spinner is showing; showProgress and dismissProgress keep this invariant.
     */
    private ProgressDialog progressDialog = null;

    public InputPhoneNumDialog2(Context context, RingData ringData, int themeResId, String phone,
                               DeviceInfo.CarrierType type, PhoneInputListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // Runs for 60000 ms with a tick every 1000 ms, so the send button stays locked for about a
        // minute.
        countdownTimer = new CodeCountdownTimer(60000, 1000);
        this.phone = phone;
        this.carrier = type;
        this.ringData = ringData;
        // The no-argument Handler binds to the Looper of the thread that builds the dialog, so
        // onPhoneInput runs on that thread after the current click handler returns.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InputPhoneNumDialog2.this.listener.onPhoneInput((String) msg.obj);
            }
        };
    }
    /**
     * Gives the per-carrier page key used as the first argument of every stats event from this
     * dialog; unmatched carriers get the literal text "null".
     */
    private String getStatPage(){
        if (carrier.equals(DeviceInfo.CarrierType.cm)) {
            return "cm:cm_input_phone";
        }else if(carrier.equals(DeviceInfo.CarrierType.cu)){
            return "cu:cu_input_phone";
        }else if(carrier.equals(DeviceInfo.CarrierType.ct)){
            return "ct:ct_input_phone";
        }else{
            return "null";
        }
    }
    /**
     * Clears the field after dismissing, so the next showProgress builds a new dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Validates the typed number, derives its carrier and asks that carrier's service to send a
     * code. Results only show a toast; nothing here changes dialog state after the request.
     */
    private void sendVerifyCode() {
        phone = phoneInput.getText().toString();
        if (!DeviceInfo.isValidPhoneNumber(phone)) {
            ToastUtil.show("请输入正确的手机号");
            return;
        }
        // The carrier comes from the number itself, not from the constructor, so editing the
        // number can switch which verification branch confirm takes.
        carrier = DeviceInfo.carrierTypeOf(phone);
        if (carrier == DeviceInfo.CarrierType.none) {
            ToastUtil.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
            Logger.error("InputPhoneNumDialog", "unknown phone type :" + phone);
            return;
        }
        if (carrier.equals(DeviceInfo.CarrierType.ct)) {
            // 电信：验证码在本地生成，通过短信下发后与用户输入比对
            randomKey = DeviceInfo.randomDigits(6);
            Logger.debug("InputPhoneNumDialog", "random key generated");
            ChinaTelecomUtils.getInstance().sendSms(phone, randomKey, new ResultDispatcher() {

                @Override
                public void onFailure(BaseResult baseResult) {
                    super.onFailure(baseResult);
                    Logger.debug("InputPhoneNumDialog", "onfailure  " + baseResult.toString());
                    ToastUtil.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(BaseResult baseResult) {
                    super.onSuccess(baseResult);
                    Logger.debug("InputPhoneNumDialog", "onSuccess   " + baseResult.toString());
                    ToastUtil.show("已成功发送验证码，请注意查收");

                }
            });
        } else if (carrier.equals(DeviceInfo.CarrierType.cu)) {
            // The unicom code is checked later, on the server, by codeLogin; nothing is stored
            // locally here.
            ChinaUnicomUtils.getInstance().sendLoginCode(phone, new ResultDispatcher() {

                @Override
                public void onFailure(BaseResult baseResult) {
                    super.onFailure(baseResult);
                    Logger.debug("InputPhoneNumDialog", "onfailure  " + baseResult.toString());
                    ToastUtil.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(BaseResult baseResult) {
                    super.onSuccess(baseResult);
                    Logger.debug("InputPhoneNumDialog", "onSuccess   " + baseResult.toString());
                    ToastUtil.show("已成功发送验证码，请注意查收");
                }
            });
        } else if (carrier.equals(DeviceInfo.CarrierType.cm)) {
            DataLoader.getInstance().sendSmsCode(phone, new ResultDispatcher() {
                @Override
                public void onFailure(BaseResult baseResult) {
                    super.onFailure(baseResult);
                    Logger.debug("InputPhoneNumDialog", "onfailure  " + baseResult.toString());
                    ToastUtil.show("发送验证码失败，请重试发送");
                }

                @Override
                public void onSuccess(BaseResult baseResult) {
                    super.onSuccess(baseResult);
                    Logger.debug("InputPhoneNumDialog", "onSuccess   " + baseResult.toString());
                    ToastUtil.show("已成功发送验证码，请注意查收");
                }
            });
        } else {
            Logger.error("InputPhoneNumDialog", "unsupport phone type");
        }
    }

    /**
     * Does nothing if a spinner is already up, so repeated calls never stack dialogs; it is
     * cancelable by back press but not by outside touch.
     */
    private void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(text);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Send-code button: validates first so an invalid number never starts the countdown.
            case R.id.confirm:

                phone = phoneInput.getText().toString();
                if (!DeviceInfo.isValidPhoneNumber(phone)) {
                    ToastUtil.show("请输入正确的手机号");
                    return;
                }
                sendVerifyCode();
                // sendVerifyCode returns early with carrier set to none for unrecognised numbers;
                // this check keeps the button usable in that case.
                if (carrier != DeviceInfo.CarrierType.none) {
                    countdownTimer.start();
                }
                break;
            case R.id.ok:
                // Stops a code sent to one number from being used to confirm a different, edited
                // number.
                if (!phoneInput.getText().toString().equals(phone)) {
                    ToastUtil.show("手机号已变更，请重新获取验证码");
                    return;
                }
                if (!DeviceInfo.isValidPhoneNumber(phone)) {
                    ToastUtil.show("请输入正确的手机号");
                    return;
                }
                code = codeInput.getText().toString();
                // Telecom: passes only when the typed code exactly equals the locally generated
                // six digits, and fails while no code has been requested because randomKey is
                // still empty.
                if (carrier.equals(DeviceInfo.CarrierType.ct)) {// 电信
                    if (TextUtils.isEmpty(code) || TextUtils.isEmpty(randomKey)
                            || !code.equals(randomKey)) {
                        ToastUtil.show("请输入正确的验证码");
                        return;
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.obj = phone;
                        handler.sendMessage(msg);
                        PrefsUtil.putString(RingDDApp.getContext(), "pref_phone_num",
                                phone);
                        RingServerApi.logEventWithParam(getStatPage(), "success", "&phone=" + phone);
                        dismiss();
                    }

                } else if (carrier.equals(DeviceInfo.CarrierType.cu)) {// 联通
                    // Only the length is checked locally, for example "12345" is rejected before
                    // any network call; correctness is decided by codeLogin.
                    if (TextUtils.isEmpty(code) || code.length() != 6) {
                        ToastUtil.show("请输入正确的验证码");
                        return;
                    } else {
                        Logger.debug("InputPhoneNumDialog", "已获得手机号，发起获取用户token请求");
                        showProgress("请稍候...");
                        // Success is reported only when the callback result is non-null; a null
                        // result shows the same retry alert as a failure.
                        ChinaUnicomUtils.getInstance().codeLogin(phone, code, new ResultDispatcher() {
                            @Override
                            public void onFailure(BaseResult baseResult) {
                                super.onFailure(baseResult);
                                dismissProgress();
                                // 获取token失败
                                DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                                builder.setMessage("输入验证码不对，请重试！");
                                builder.setPositiveButton("确定", null);
                                builder.create().show();
                                Logger.error( "InputPhoneNumDialog", "获取token失败");
                            }

                            @Override
                            public void onSuccess(BaseResult baseResult) {
                                super.onSuccess(baseResult);
                                dismissProgress();
                                if (baseResult != null) {
                                    Logger.debug( "InputPhoneNumDialog", "code login success");
                                    ChinaUnicomUtils.getInstance().setPhoneNumber(phone);
                                    Message msg = handler.obtainMessage();
                                    msg.obj = phone;
                                    handler.sendMessage(msg);
                                    PrefsUtil.putString(RingDDApp.getContext(), "pref_phone_num",
                                            phone);
                                    RingServerApi.logEventWithParam(getStatPage(), "success", "&phone=" + phone);
                                    dismiss();
                                }else {
                                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                                    builder.setMessage("输入验证码不对，请重试！");
                                    builder.setPositiveButton("确定", null);
                                    builder.create().show();
                                }
                            }
                        });
                    }
                } else if (carrier.equals(DeviceInfo.CarrierType.cm)) {// 移动
                    // verifySmsCode returns its answer directly, so the spinner is shown and
                    // dismissed within this one click handler.
                    showProgress("请稍候...");
                    boolean result = DataLoader.getInstance().verifySmsCode(phone, code);
                    if (result) {
                        dismissProgress();
                        Message msg = handler.obtainMessage();
                        msg.obj = phone;
                        handler.sendMessage(msg);
                        PrefsUtil.putString(RingDDApp.getContext(), "pref_phone_num",
                                phone);
                        RingServerApi.logEventWithParam(getStatPage(), "success", "&phone=" + phone);
                        dismiss();
                    } else {
                        dismissProgress();
                        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
                        builder.setMessage("输入验证码不对，请重试！");
                        builder.setPositiveButton("确定", null);
                        builder.create().show();
                    }
                } else {
                    // 其他
                    ToastUtil.show("不支持的运营商类型");
                }
                break;
            // Uses dismiss, not cancel, so the cancel listener's close_back event is not logged
            // here; only back presses produce it.
            case R.id.cancel:
                RingServerApi.logEventWithParam(getStatPage(), "close", "");
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored so the dialog can only close through its buttons or the back
        // key.
        setContentView(R.layout.input_phone_num);
        setCanceledOnTouchOutside(false);
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        sendCodeButton = (Button) findViewById(R.id.confirm);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        if(ringData == null){
            title.setVisibility(View.GONE);
        }else {
            title.setVisibility(View.VISIBLE);
            String ringName = ringData.name;
            // Names longer than 20 characters are cut to 20 and given an ellipsis; a 25-character
            // name shows its first 20 characters plus "...".
            if(ringName.length() > 20){
                ringName = ringName.substring(0,20) + "...";
            }
            title.setText("确定将 “" + ringName + "” 设置为最新彩铃吗？");
        }
        phoneInput.setText(phone);
        // Fires on every way the dialog closes, including success, the cancel button and back
        // press, so the countdown never outlives the dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RingServerApi.logEventWithParam(getStatPage(), "close_back", "");
            }
        });
        TextView contentView = (TextView)findViewById(R.id.content);
        String text = getContext().getString(R.string.input_phone_num_dialog_text);
        // indexOf returns the first match, and "6元/月" also occurs inside "5-6元/月"; if the range
        // phrase comes first in the text, the first span lands on its last four characters. Both
        // phrases must be present, because a missing one gives -1 as a span start.
        int priceIndex = text.indexOf("6元/月");
        int priceRangeIndex = text.indexOf("5-6元/月");
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The end offsets add the phrase lengths: 4 characters for "6元/月" and 6 for "5-6元/月".
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), priceIndex, priceIndex + 4,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), priceRangeIndex, priceRangeIndex + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentView.setText(style);
    }

    /**
     * Blocks the player's automatic advance to the next track while the dialog is visible; onStop
     * releases it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PlayerService.setAutoNextBlocked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setAutoNextBlocked(false);
    }

    /**
     * Inner class, so it reaches sendCodeButton directly; it disables the button while counting
     * and re-enables it with retry text at the end.
     */
    private class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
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
            // Integer division truncates, so 59980 ms left shows as "59秒" and the last tick before
            // finishing shows the lowest whole second.
            sendCodeButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }

}
