/*
 * Shows a dialog that takes a phone number and a six-digit SMS code for the operator given to the
 * constructor, then logs in. onCreate picks the title, hint, icon and SMS sender address for that
 * operator and fills in the phone number. It wires the close, get-code and login buttons, and
 * registers a SmsCodeObserver that can fill the code field from incoming SMS; the dismiss listener
 * unregisters it. Network results come back through ResultDispatcher callbacks. Progress and toast
 * updates are posted through the caller's handler, and those runnables share the progressDialog
 * field.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.SmsCodeObserver;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.httpauth.ChinaTelecomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.widget.ToastUtil;

/**
 *获取验证码，直接登录
 */
public class SmsAuthDialog extends Dialog {

	private EditText phoneInput,	// 手机号
					 codeInput; 	// 验证码
	private TextView titleView,		// 标题
					 verifyHintView;
	private ImageView typeIcon;
	private Button loginButton;
	private ImageButton closeButton, getCodeButton;

	/**
	 * Kept from the constructor and used for resources, the content resolver, the progress dialog
	 * and toasts.
	 */
	private Context context;

	private String titleText;

	/**
	 * Set once in the constructor; every branch in onCreate and the click handlers keys off it.
	 */
	private DeviceInfo.CarrierType operator;
	
	/**
	 * At most one exists at a time; it is only read or written inside runnables posted to handler,
	 * which keeps showProgress and hideProgress in step.
	 */
	private ProgressDialog progressDialog = null;
	private ContentObserver smsObserver; // 拦截短信内容
	/**
	 * Supplied by the caller; it runs the posted UI runnables and receives message 2 or 3 when
	 * login finishes.
	 */
	private Handler handler;
	
	public SmsAuthDialog(Context context, int theme, Handler handler, DeviceInfo.CarrierType operator) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		this.operator = operator;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("SmsAuthDialog", "onCreate");
		setContentView(R.layout.dialog_sms_auth);
		// Every exit path, whether the close button or either login result, goes through dismiss,
		// so the observer registered at the end of onCreate is always released here.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// unregister the sms observer
				AppLog.debug("SmsAuthDialog", "dialog dismiss, unregister sms observer");
				if(SmsAuthDialog.this.context != null)
					SmsAuthDialog.this.context.getContentResolver().unregisterContentObserver(smsObserver);
			}
		});


		// For cu these stay empty: only the title is set, and the observer gets an empty sender
		// address.
		String smsAddress = "";
		String verifyHintText = "";

		if (operator == DeviceInfo.CarrierType.cm) {
			titleText = context.getResources().getString(R.string.cmcc_sms_auth_dialog_title);
			verifyHintText = context.getResources().getString(R.string.cmcc_auth_hint);
			smsAddress = "10658830";
		} else if (operator == DeviceInfo.CarrierType.ct) {
			titleText = context.getResources().getString(R.string.ctcc_sms_auth_dialog_title);
			verifyHintText = context.getResources().getString(R.string.cmcc_auth_hint);
			smsAddress = "118100";
		} else if (operator == DeviceInfo.CarrierType.cu) {
			titleText = context.getResources().getString(R.string.cucc_sms_auth_dialog_title);
		}
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(titleText);
		
		verifyHintView = (TextView)findViewById(R.id.verify_ins);
		verifyHintView.setText(verifyHintText);

		typeIcon = (ImageView) findViewById(R.id.type_icon);
		
		phoneInput = (EditText) findViewById(R.id.et_phone_no);

		// The device number wins; the saved number, written by the login button, is used only when
		// AppInfo returns an empty value.
		String phoneNum = DeviceInfo.getPhoneNumber();
		String saveNum = PreferenceUtil.getString(getContext(), "pref_phone_num");
		if (!TextUtils.isEmpty(phoneNum)) {
			phoneInput.setText(phoneNum);
		} else if (!TextUtils.isEmpty(saveNum)) {
			phoneInput.setText(saveNum);
		}
		
		switch (operator) {
		case cm:
			phoneInput.setHint(R.string.cmcc_num);
			typeIcon.setImageResource(R.drawable.icon_cmcc);
			break;
		case ct:
			phoneInput.setHint(R.string.ctcc_num);
			typeIcon.setImageResource(R.drawable.icon_ctcc);
			break;
		case cu:
			phoneInput.setHint(R.string.cucc_num);
			break;
		default:
			break;
		}
		
		codeInput = (EditText) findViewById(R.id.et_phone_code);
		
		closeButton = (ImageButton) findViewById(R.id.btn_phone_login_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SmsAuthDialog.this.dismiss();
			}
		});

		loginButton = (Button) findViewById(R.id.btn_phone_no_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = phoneInput.getText().toString();
				String code = codeInput.getText().toString();

				// The phone is checked first, then the code, which must be exactly six characters;
				// for example "12345" stops here with an error on codeInput, and nothing is saved.
				if (phoneNum == null
						|| !DeviceInfo.isValidPhoneNumber(phoneNum)) {
					phoneInput.setError("请输入正确的手机号");
					return;
				}
				if (code == null || code.length() != 6) {
					codeInput.setError("请输入正确的验证码");
					return;
				}

				// save the phone num input for next time logining
				PreferenceUtil.putStringAndApply(SmsAuthDialog.this.getContext(),
						"pref_phone_num", phoneNum);

				// Only cm goes on to a network login with a progress dialog; ct only shows a
				// toast, and cu does nothing after saving the number.
				if (operator == DeviceInfo.CarrierType.cm) {
					SmsAuthDialog.this.showProgress("请稍候...");
					SmsAuthDialog.this.login(phoneNum, code);
				} else if(operator == DeviceInfo.CarrierType.ct) {
					Toast.makeText(SmsAuthDialog.this.getContext(), 
							"注意：验证码十分钟内有效,过期会重新获取！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = phoneInput.getText().toString();
				if (phoneNum == null
						|| !DeviceInfo.isValidPhoneNumber(phoneInput.getText().toString())) {
					Toast.makeText(SmsAuthDialog.this.context, "请输入正确的手机号",
							Toast.LENGTH_LONG).show();
					return;
				}

				// The progress shown here is hidden by the request's callback on both success and
				// failure.
				SmsAuthDialog.this.showProgress("请稍候...");
				// request cmcc-code
				if (operator == DeviceInfo.CarrierType.cm) {
					SmsAuthDialog.this.requestCmccCode(phoneNum);
				}
				// request ctcc-code
				else if (operator == DeviceInfo.CarrierType.ct) {
					SmsAuthDialog.this.requestCtccCode(phoneNum);
				}

			}
		});

		smsObserver = new SmsCodeObserver(context, handler, codeInput, smsAddress);
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}
	
	/**
	 * Both outcomes hide progress, send message 2 on success or 3 on failure to handler, and
	 * dismiss the dialog, which also unregisters the SMS observer; only success shows a toast.
	 */
	private void login(String phone, String code) {
		ChinaMobileUtils.getInstance().smsLogin(phone, code,
				new ResultDispatcher() {

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						SmsAuthDialog.this.hideProgress();
						SmsAuthDialog.this.showToast("初始化成功");
						
						// 通知登录成功
						SmsAuthDialog.this.handler.sendEmptyMessage(2);
						SmsAuthDialog.this.dismiss();
					}

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						SmsAuthDialog.this.hideProgress();

						// 通知登录失败
						SmsAuthDialog.this.handler.sendEmptyMessage(3);
						SmsAuthDialog.this.dismiss();

					}

				});
	}

	/**
	 * The dialog stays open on either outcome, so the user can retry or type the code.
	 */
	private void requestCmccCode(String phoneNum) {
		ChinaMobileUtils.getInstance().getValidateCode(phoneNum,
				new ResultDispatcher() {

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						SmsAuthDialog.this.showToast("验证码短信已发出，请注意查收");
						SmsAuthDialog.this.hideProgress();
						
					}

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						SmsAuthDialog.this.showToast("获取短信验证码失败，请重试");
						SmsAuthDialog.this.hideProgress();
					}
				});
	}

	/**
	 * This works like requestCmccCode, but the toast goes through ToastUtil.show directly instead
	 * of the handler-posted showToast.
	 */
	private void requestCtccCode(String phoneNum) {
		ChinaTelecomUtils.getInstance().sendRandomCode(phoneNum,
				new ResultDispatcher() {

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						ToastUtil.show("验证码短信已发出，请注意查收");
						SmsAuthDialog.this.hideProgress();
					}

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						ToastUtil.show("获取短信验证码失败，请重试");
						SmsAuthDialog.this.hideProgress();
					}
				});
	}

	/**
	 * The work is posted so that network callbacks can call it from any thread; if a dialog
	 * already exists, the call is ignored and the old message stays.
	 */
	void showProgress(final String message) {
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * The field is cleared so that the next showProgress builds a fresh dialog with its own
	 * message.
	 */
	void hideProgress() {
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * The toast is posted through handler and uses the stored context with LENGTH_LONG.
	 */
	void showToast(final String message) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

}
