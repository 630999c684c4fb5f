/*
 * Runs a dialog that asks for a phone number and an SMS verification code, then reports the number
 * to the caller once the code checks out. Tapping resend reads the number, finds its carrier and
 * asks that carrier (or the ring server) to send a code, while a 60-second countdown locks the
 * resend button. Tapping confirm checks the code for the number's carrier, either against the code
 * this dialog generated or through a carrier login call. On success the number is posted through a
 * Handler to whichever listener the constructor stored. While the dialog is visible, player
 * auto-advance is blocked.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.util.log.Logger;

import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InputPhoneNumDialog extends Dialog implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText codeEdit;
	private Button resendButton;
	private ResendTimer resendTimer;
	private String phoneNumber;
	/**
	 * Code generated by this dialog for the local-check paths; null until a code has been
	 * requested on one of them.
	 */
	private String sentCode;
	/**
	 * Number that sentCode was sent to. Confirm also requires it to match, so a code sent to one
	 * number is rejected if the field was edited afterwards.
	 */
	private String codePhone;
	/**
	 * Set on confirm before the handler message is sent, so the PhoneResultListener handler reads
	 * the code the user typed.
	 */
	private String inputCode;
	private CarrierType operator;
	private Context context;
	private ProgressDialog progressDialog = null;
	private Handler handler;
	/**
	 * Each constructor sets only one of these two listeners, and its handler calls only that one.
	 */
	private PhoneResultListener listener;
	private PhoneInputListener callback;
	private boolean useCarrierSms;
	/**
	 * Nothing shown sets this, so it stays false unless it is assigned elsewhere in the class.
	 */
	private boolean phoneReadOnly;

	/**
	 * Verification mode: a success calls onVerified with both the phone and the typed code.
	 */
	public InputPhoneNumDialog(Context context, String defaultPhone, PhoneResultListener listener) {
		super(context, R.style.common_dlg);
		this.context = context;
		this.listener = listener;
		// The countdown lasts 60 s with a 1 s tick and drives the resend button label.
		this.resendTimer = new ResendTimer(60 * 1000, 1000);
		this.phoneNumber = defaultPhone;
		this.operator = CarrierType.none;
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listener.onVerified((String) msg.obj, inputCode);
			}
		};
	}

	/**
	 * Uses the common dialog style and an unknown carrier; the carrier is worked out from the
	 * number when a code is requested or confirmed.
	 */
	public InputPhoneNumDialog(Context context, String defaultPhone, PhoneInputListener listener) {
		this(context, R.style.common_dlg, defaultPhone, CarrierType.none, listener);
	}

	public InputPhoneNumDialog(Context context, int theme, String defaultPhone, CarrierType operator, PhoneInputListener listener) {
		super(context, theme);
		this.context = context;
		this.callback = listener;
		this.resendTimer = new ResendTimer(60 * 1000, 1000);
		this.phoneNumber = defaultPhone;
		this.operator = operator;
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callback.onPhoneInput((String) msg.obj);
			}
		};
	}

	// Telecom numbers then get their code from the carrier instead of a locally generated one.
	public void enableCarrierMode() {
		useCarrierSms = true;
	}

	/**
	 * Every call re-reads and re-validates the phone field, so the number and carrier always match
	 * the current text. Results arrive asynchronously and are shown only as toasts; nothing is
	 * returned.
	 */
	private void requestVerifyCode() {
		phoneNumber = phoneEdit.getText().toString();
		if (!DeviceInfo.isValidPhoneNumber(phoneNumber)) {
			ToastUtil.show("请输入正确的手机号");
			return;
		}
		CarrierType type = DeviceInfo.carrierTypeOf(this.phoneNumber);
		operator = type;
		if (operator == CarrierType.none) {
			ToastUtil.show("非常抱歉，当前手机号段暂不支持铃声多多的彩铃业务");
			Logger.error("InputPhoneNumDialog", "unknown phone type :" + phoneNumber);
			return;
		}
		// Telecom has two paths: with carrier SMS on, the carrier creates and later checks the
		// code; otherwise a 6-digit code is made here and only delivery goes through the carrier.
		if (type.equals(CarrierType.ct)) {
			if (useCarrierSms) {
				ChinaTelecomUtils.getInstance().sendRandomKey(phoneNumber, new ResultDispatcher() {
					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						Logger.debug("InputPhoneNumDialog", "onfailure  " + result.toString());
						ToastUtil.show("发送验证码失败，请重试发送");
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						Logger.debug("InputPhoneNumDialog", "onSuccess   " + result.toString());
						ToastUtil.show("已成功发送验证码，请注意查收");
					}
				});
			} else {
				sentCode = DeviceInfo.randomDigits(6);
				codePhone = phoneNumber;
				Logger.debug("InputPhoneNumDialog", "random key generated");
				ChinaTelecomUtils.getInstance().sendSms(phoneNumber, sentCode, new ResultDispatcher() {
					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						Logger.debug("InputPhoneNumDialog", "onfailure  " + result.toString());
						ToastUtil.show("发送验证码失败，请重试发送");
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						Logger.debug("InputPhoneNumDialog", "onSuccess   " + result.toString());
						ToastUtil.show("已成功发送验证码，请注意查收");
					}
				});
			}

		} else if (operator.equals(CarrierType.cu)) {
			// Unicom creates and checks its own code, so sentCode and codePhone are not touched
			// here; confirm verifies through codeLogin.
			ChinaUnicomUtils.getInstance().sendLoginCode(phoneNumber, new ResultDispatcher() {
				@Override
				public void onFailure(BaseResult result) {
					super.onFailure(result);
					Logger.debug("InputPhoneNumDialog", "onfailure  " + result.toString());
					ToastUtil.show("发送验证码失败，请重试发送");
				}

				@Override
				public void onSuccess(BaseResult result) {
					super.onSuccess(result);
					Logger.debug("InputPhoneNumDialog", "onSuccess   " + result.toString());
					ToastUtil.show("已成功发送验证码，请注意查收");
				}
			});

		} else if (operator.equals(CarrierType.cm)) {
			// The code is generated here and delivered through the ring server.
			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					sentCode = DeviceInfo.randomDigits(6);
					codePhone = phoneNumber;
					// The query string carries the number and the generated code, e.g.
					// "&phone=<number>&code=123456", so the server only delivers a code chosen
					// here.
					String param = "&phone=" + codePhone + "&code=" + sentCode;
					String res = RingServerApi.callMethod("&type=send", param);
					Logger.debug("InputPhoneNumDialog", "res:" + res);
					if (!StringUtils.isEmpty(res)) {
						JSONTokener jsonParser = new JSONTokener(res);
						try {
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							String msg = jsonObj.optString("Message");
							// Success only when the JSON field Message equals OK, ignoring case.
							// An empty reply, an unparsable reply or any other value shows the
							// failure toast.
							if ("OK".equalsIgnoreCase(msg)) {
								ToastUtil.show("已成功发送验证码，请注意查收");
							} else {
								ToastUtil.show("发送验证码失败，请重试发送");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show("发送验证码失败，请重试发送");
						} catch (Exception e1) {
							e1.printStackTrace();
							ToastUtil.show("发送验证码失败，请重试发送");
						}
					} else {
						ToastUtil.show("发送验证码失败，请重试发送");
					}
				}
			});
		} else {
			Logger.error("InputPhoneNumDialog", "unsupport phone type");
		}
	}

	/**
	 * Creates and shows a spinner only when none exists, so repeated calls don't stack dialogs.
	 * The user can cancel it with back, but not by touching outside.
	 */
	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the reference lets the next showProgress build a new dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Prefix for stats events, taken from the last carrier worked out. It falls back to the
	 * literal "null" when the carrier is unknown.
	 */
	private String getStatPrefix() {
		if (operator.equals(CarrierType.cm)) {
			return "cm:cm_input_phone";
		} else if (operator.equals(CarrierType.cu)) {
			return "cu:cu_input_phone";
		} else if (operator.equals(CarrierType.ct)) {
			return "ct:ct_input_phone";
		}
		return "null";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_resend_verify) {
			phoneNumber = phoneEdit.getText().toString();
			if (!DeviceInfo.isValidPhoneNumber(phoneNumber)) {
				ToastUtil.show("请输入正确的手机号");
				return;
			}
			// The countdown starts before the request, so the button locks even if the carrier
			// turns out to be unsupported and no code is sent.
			resendTimer.start();
			requestVerifyCode();
		} else if (id == R.id.bt_cancel) {
			RingServerApi.logEventWithParam(getStatPrefix(), "close", "");
			dismiss();
		} else if (id == R.id.bt_confirm) {
			phoneNumber = phoneEdit.getText().toString();
			if (!DeviceInfo.isValidPhoneNumber(phoneNumber)) {
				ToastUtil.show("请输入正确的手机号");
				return;
			}
			// The carrier is worked out again from the current text, not taken from the last
			// resend, so confirm follows whatever number is in the field now.
			operator = DeviceInfo.carrierTypeOf(this.phoneNumber);
			inputCode = codeEdit.getText().toString();
			if (operator.equals(CarrierType.ct)) {
				// In carrier mode any non-empty code is passed on unchecked, and nothing is saved
				// or logged here. With a PhoneResultListener the typed code goes with the number
				// for checking elsewhere.
				if (useCarrierSms) {
					if (TextUtils.isEmpty(inputCode)) {
						ToastUtil.show("请输入正确的验证码");
						return;
					}

					Message msg = handler.obtainMessage();
					msg.obj = phoneNumber;
					handler.sendMessage(msg);
				} else {
					// Fails if nothing was typed, no code was generated, the codes differ, or the
					// number changed since sending. Example: a code sent to number A, then the
					// field is edited to B, is rejected.
					if (TextUtils.isEmpty(inputCode) || TextUtils.isEmpty(sentCode) || !inputCode.equals(sentCode) || !phoneNumber.equals(codePhone)) {
						ToastUtil.show("请输入正确的验证码");
						return;
					}

					Message msg = handler.obtainMessage();
					msg.obj = phoneNumber;
					handler.sendMessage(msg);

					PrefsUtil.putString(RingDDApp.getContext(), "pref_phone_num", phoneNumber);
					RingServerApi.logEventWithParam(getStatPrefix(), "success", "&phone=" + phoneNumber);
				}
				dismiss();
			} else if (operator.equals(CarrierType.cu)) {
				if (TextUtils.isEmpty(inputCode)) {
					ToastUtil.show("请输入正确的验证码");
					return;
				}
				Logger.debug("InputPhoneNumDialog", "已获得手机号，发起验证码登陆");
				showProgress("请稍候...");
				// The dialog stays open until the callback comes back; only the success path with
				// a non-null result dismisses it.
				ChinaUnicomUtils.getInstance().codeLogin(phoneNumber, inputCode, new ResultDispatcher() {

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						dismissProgress();
						DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
						builder.setMessage("输入验证码不对，请重试！");
						builder.setPositiveButton("确定", null);
						builder.create().show();
						Logger.error("InputPhoneNumDialog", "获取token失败");
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						dismissProgress();
						if (result != null) {
							Logger.debug("InputPhoneNumDialog", "code login success");
							// The number is stored in the Unicom helper before the listener is
							// told, so that code can use it right away.
							ChinaUnicomUtils.getInstance().setPhoneNumber(phoneNumber);

							Message msg = handler.obtainMessage();
							msg.obj = phoneNumber;
							handler.sendMessage(msg);

							PrefsUtil.putString(RingDDApp.getContext(), "pref_phone_num", phoneNumber);
							RingServerApi.logEventWithParam(getStatPrefix(), "success", "&phone=" + phoneNumber);
							dismiss();
						} else {
							DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
							builder.setMessage("输入验证码不对，请重试！");
							builder.setPositiveButton("确定", null);
							builder.create().show();
						}
					}

				});
			} else if (operator.equals(CarrierType.cm)) {
				// Also needs exactly 6 digits, the length requestVerifyCode generates for mobile
				// numbers.
				if (TextUtils.isEmpty(inputCode) || inputCode.length() != 6 || !inputCode.equals(sentCode) || !phoneNumber.equals(codePhone)) {
					ToastUtil.show("请输入正确的验证码", Toast.LENGTH_SHORT);
					return;
				}

				Message msg = handler.obtainMessage();
				msg.obj = phoneNumber;
				handler.sendMessage(msg);

				PrefsUtil.putString(RingDDApp.getContext(), "pref_phone_num", phoneNumber);
				RingServerApi.logEventWithParam(getStatPrefix(), "success", "&phone=" + phoneNumber);
				dismiss();
			} else {
				ToastUtil.show("不支持的运营商类型");
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputphonenum_dialog);
		setCanceledOnTouchOutside(false);
		phoneEdit = (EditText) findViewById(R.id.edit_phonenum);

		if(phoneReadOnly) {
			phoneEdit.setFocusable(false);
			phoneEdit.setFocusableInTouchMode(false);
		}

		codeEdit = (EditText) findViewById(R.id.edit_authcode);
		resendButton = (Button) findViewById(R.id.bt_resend_verify);
		resendButton.setOnClickListener(this);
		findViewById(R.id.bt_confirm).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		phoneEdit.setText(phoneNumber);
		// Cancels the countdown when the dialog closes, so its ticks stop changing the resend
		// button.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (resendTimer != null) {
					resendTimer.cancel();
				}
			}
		});

		// Cancel fires on the back key, not on the cancel button, so the two closings log
		// different events ("close_back" vs "close").
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				RingServerApi.logEventWithParam(getStatPrefix(), "close_back", "");
			}

		});

	}

	/**
	 * Locks and relabels the resend button every second, then unlocks it when the time runs out.
	 */
	private class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendButton.setClickable(true);
			resendButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setClickable(false);
			// Whole seconds left, rounded down: 45300 ms left shows 45.
			resendButton.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so auto-advance is blocked only while the dialog is visible.
		PlayerService.setAutoNextBlocked(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setAutoNextBlocked(false);
	}

	/**
	 * Gets the checked number and the code the user entered.
	 */
	public interface PhoneResultListener {
		void onVerified(String phone, String code);
	}

}
