/*
 * Shows a dialog that lets the user open the ring-back service for the carrier given at
 * construction, choosing layout, hints and request path from that carrier value. The open button
 * shows a progress spinner and hands off to one carrier-specific request method. Each result
 * callback closes the spinner and this dialog, shows an alert, and reports open, waiting or close
 * to the optional OpenStateListener. For cm, one path returns an OrderResult through
 * resultHandler, and cm successes also notify DownloadObserver listeners through ObserverHub. An
 * SMS content observer can fill the code field while the dialog is up and is unregistered on
 * dismiss.
 */
package com.melnodex.ui.cailing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.SmsCodeObserver;
import com.melnodex.util.ServerConfig;
import com.melnodex.util.StringUtils;
import com.melnodex.util.apiclient.ChinaUnicomUtils;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.httpauth.ChinaTelecomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

public class CailingOpenDialog extends Dialog implements View.OnClickListener {

	private static String logTag = CailingOpenDialog.class.getSimpleName();
	private Context context;
	/**
	 * Fixed at construction; onCreate reads it to pick icon, texts and field visibility, and
	 * onClick reads it to pick which request method runs.
	 */
	private DeviceInfo.CarrierType carrier;
	private ImageButton closeButton;
	private Button openButton;
	private TextView titleView;
	private ImageButton getCodeButton;
	private TextView cailingDesView;
	private ImageView memberIcon;
	private RelativeLayout randomKeyAuthLayout;
	private EditText phoneCodeInput;
	private EditText phoneNoInput;
	/**
	 * Registered in onCreate and unregistered by the dismiss listener, so every path that calls
	 * dismiss() also stops the observer.
	 */
	private ContentObserver smsObserver;
	/**
	 * May be null; every report through it is guarded by a null check.
	 */
	private OpenStateListener stateListener;

	/**
	 * 自定义Handler
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 112 is handled; openRingbackService posts that code with the OrderResult
			// as obj, so the alert and listener work run on the handler's thread rather than in
			// the SDK callback.
			switch (msg.what) {
				case 112:
					OrderResult result = (OrderResult) msg.obj;
					// Spinner and dialog are closed before the null check, so a null result closes
					// the UI without any alert or listener report.
					dismissProgress();
					dismiss();
					if (result == null) {
						return;
					}
					// Codes "000000" and "0" take the open branch; the three codes in the next
					// branch show the same alert but report waiting; anything else reports close.
					if (result.getResCode().equals("000000")
							|| result.getResCode().equals("0")) {
						new AlertDialog.Builder(context).setTitle("开通彩铃")
								.setMessage("彩铃业务已成功申请开通,稍候收到短信即可正常使用")
								.setPositiveButton("确认", null).show();
						if(stateListener != null)
							stateListener.onStateChanged(OpenStateListener.OpenState.open);
						// Passes cm as the carrier so observers of OBSERVER_CAILING can refresh
						// their state.
						ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
							@Override
							public void call() {
								observer.onDownloadResult(true, DeviceInfo.CarrierType.cm);
							}
						});
						ApiUrls.logEvent("cm:sun_open_cailing", "success, resCode:"+result.getResCode()+", resMsg:"+result.getResMsg());
					} else if (result.getResCode().equals("000001") || result.getResCode().equals("P000002") || result.getResCode().equals("P000001")) {
						new AlertDialog.Builder(context).setTitle("开通彩铃")
								.setMessage("彩铃业务已成功申请开通,稍候收到短信即可正常使用")
								.setPositiveButton("确认", null).show();
						if(stateListener != null)
							stateListener.onStateChanged(OpenStateListener.OpenState.waiting);
						ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
							@Override
							public void call() {
								observer.onDownloadResult(true, DeviceInfo.CarrierType.cm);
							}
						});
						ApiUrls.logEvent("cm:sun_open_cailing", "success, resCode:"+result.getResCode()+", resMsg:"+result.getResMsg());
					} else {

						// The server message is shown when present; an empty one falls back to the
						// fixed failure text.
						String message = result.getResMsg();
						if (StringUtils.isEmpty(message)) {
							message = "未成功开通彩铃业务！";
						}

						new AlertDialog.Builder(context).setTitle("开通彩铃")
								.setMessage(message).setPositiveButton("确认", null)
								.show();
						if(stateListener != null)
							stateListener.onStateChanged(OpenStateListener.OpenState.close);
						ApiUrls.logEvent("cm:sun_open_cailing", "fail, resCode:"+result.getResCode()+", resMsg:"+result.getResMsg());
					}
					break;
			}
		}
	};

	/**
	 * open means the request was accepted, waiting means accepted but still pending, and close
	 * means the request failed.
	 */
	public interface OpenStateListener{
		public enum OpenState{
			open,
			waiting,
			close;
		};

		public void onStateChanged(OpenState state);
	}

	/**
	 * The theme goes straight to Dialog; the listener may be null.
	 */
	public CailingOpenDialog(Context context, int theme, DeviceInfo.CarrierType carrier, OpenStateListener stateListener) {
		super(context, theme);
		this.context = context;
		this.carrier = carrier;
		this.stateListener = stateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Dialog布局文件
		setContentView(R.layout.dialog_open_member);
		cailingDesView = (TextView) findViewById(R.id.cailing_des);
		closeButton = (ImageButton) findViewById(R.id.open_migu_close);
		closeButton.setOnClickListener(this);

		// Single cleanup point for the SMS observer, since the close button and every result path
		// end in dismiss().
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(smsObserver != null)
					context.getContentResolver().unregisterContentObserver(smsObserver);
			}
		});

		openButton = (Button) findViewById(R.id.open_migu_member);
		openButton.setOnClickListener(this);

		TextView cailingDesView = (TextView) findViewById(R.id.cailing_des);
		memberIcon = (ImageView)findViewById(R.id.member_icon);
		randomKeyAuthLayout = (RelativeLayout)findViewById(R.id.random_key_auth_layout);
		titleView = (TextView)findViewById(R.id.title);
		phoneCodeInput = (EditText)findViewById(R.id.et_phone_code);
		phoneNoInput = (EditText)findViewById(R.id.et_phone_no);

		// Prefills the phone field with the default number, else the logged-in user's number; if
		// both are empty the field stays blank.
		String defaultPhoneNo = DeviceInfo.getPhoneNumber();
		if(!TextUtils.isEmpty(defaultPhoneNo))
			phoneNoInput.setText(defaultPhoneNo);
		else if(!TextUtils.isEmpty(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum()))
			phoneNoInput.setText(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum());

		// Only ct shows the code layout, because openCtccCailing requires a six-digit code; cm and
		// cu hide it, and cu also changes the title text.
		if (carrier == DeviceInfo.CarrierType.cm) {
			memberIcon.setImageResource(R.drawable.icon_cmcc);
			randomKeyAuthLayout.setVisibility(View.GONE);
			cailingDesView.setText(R.string.cmcc_member_open_des);
			phoneNoInput.setHint(R.string.cmcc_num);
		} else if (carrier == DeviceInfo.CarrierType.ct) {
			memberIcon.setImageResource(R.drawable.icon_ctcc);
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
			cailingDesView.setText(R.string.ctcc_member_open_des);
			phoneNoInput.setHint(R.string.ctcc_num);
		} else if (carrier == DeviceInfo.CarrierType.cu) {
			titleView.setText("开通炫铃业务");
			memberIcon.setImageResource(R.drawable.icon_cucc);
			cailingDesView.setText(R.string.cucc_open_cailing_hint);
			randomKeyAuthLayout.setVisibility(View.GONE);
		}

		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(this);

		// Watches the whole SMS content tree (descendants flag true) and is handed the code field,
		// a fixed string and the length 6, matching the length check in openCtccCailing.
		smsObserver = new SmsCodeObserver(context, new Handler(), phoneCodeInput, "118100", 6);
		context.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);

		setCanceledOnTouchOutside(true);
	}

	/**
	 * When the auth type is sms_code, runs prepareInit first and continues to openRingbackService
	 * whether it succeeds or fails; otherwise goes there directly. The showProgress call here does
	 * nothing, because onClick has already shown a spinner.
	 */
	private void openCailingWithSmsCheck() {

		showProgress("请稍候...");
		if(ChinaMobileUtils.getInstance().getAuthType() == ResultTypes.ChannelResult.ChannelType.sms_code) {
			ChinaMobileUtils.getInstance().prepareInit(new ResultDispatcher() {
				@Override
				public void onSuccess(ResultTypes.BaseResult result) {
					super.onSuccess(result);
					openRingbackService();
				}

				@Override
				public void onFailure(ResultTypes.BaseResult result) {
					super.onFailure(result);
					openRingbackService();
				}
			});
		}
		else
			openRingbackService();
	}

	/**
	 * Initialises the SDK against the activity instance; on success the spinner is closed before
	 * openRingback runs, so the order itself runs with no spinner, and its result is forwarded as
	 * message 112 to resultHandler. On init failure only a toast appears and the dialog stays
	 * open.
	 */
	private void openRingbackService() {
		ChinaMobileUtils.getInstance().initSdk(RingToneMelnodexActivity.getInstance(), new ResultDispatcher() {
			@Override
			public void onSuccess(ResultTypes.BaseResult result) {
				super.onSuccess(result);
				dismissProgress();

				RingbackManagerInterface.openRingback(context,new CMMusicCallback<OrderResult>() {
					@Override
					public void operationResult(OrderResult obj) {
						Message message = new Message();
						message.what = 112;
						message.obj = obj;
						resultHandler.sendMessage(message);
					}
				});
			}

			@Override
			public void onFailure(ResultTypes.BaseResult result) {
				super.onFailure(result);
				dismissProgress();
				ToastUtil.show("初始化SDK失败");
			}
		});
	}

	/**
	 * Calls openCrbt with an empty string; success reports open, failure code "000001" reports
	 * waiting with the success alert, and any other code shows the result message and reports
	 * close. Unlike the handler path, nothing is logged here.
	 */
	private void openCailingBySdk() {
		ChinaMobileUtils.getInstance().openCrbt("", new ResultDispatcher() {
			@Override
			public void onSuccess(ResultTypes.BaseResult result) {
				dismissProgress();
				dismiss();
				new AlertDialog.Builder(context).setTitle("开通彩铃")
						.setMessage("彩铃业务已成功申请开通,稍候收到短信即可正常使用")
						.setPositiveButton("确认", null).show();
				if(stateListener != null)
					stateListener.onStateChanged(OpenStateListener.OpenState.open);
				ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
					@Override
					public void call() {
						observer.onDownloadResult(true, DeviceInfo.CarrierType.cm);
					}
				});
			}

			@Override
			public void onFailure(ResultTypes.BaseResult result) {
				dismissProgress();
				dismiss();
				if (result.getCode().equals("000001")) {
					new AlertDialog.Builder(context).setTitle("开通彩铃")
							.setMessage("彩铃业务已成功申请开通,稍候收到短信即可正常使用")
							.setPositiveButton("确认", null).show();
					if(stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.waiting);
					ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>() {
						@Override
						public void call() {
							observer.onDownloadResult(true, DeviceInfo.CarrierType.cm);
						}
					});
				} else {
					new AlertDialog.Builder(context).setTitle("开通彩铃")
							.setMessage(result.getMessage()).setPositiveButton("确认", null)
							.show();
					if(stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.close);
				}
			}
		});
	}

	/**
	 * The phone parameter comes from the logged-in user info, not from the input field, formatted
	 * as "&phone=" plus the number.
	 */
	private void openUnicomCailing() {
		LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
		String params = "&phone=" + info.getPhoneNum();
		ChinaUnicomUtils.getInstance().openCailingAccount(params, new ResultDispatcher() {
			@Override
			public void onSuccess(ResultTypes.BaseResult result) {
				super.onSuccess(result);
				dismissProgress();
				new DialogUtils.AlertDialogBuilder(context)
						.setTitle("开通彩铃")
						.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
						.setPositiveButton("确认", null)
						.create()
						.show();
				if (stateListener != null)
					stateListener.onStateChanged(OpenStateListener.OpenState.open);
				dismiss();
			}

			@Override
			public void onFailure(ResultTypes.BaseResult result) {
				super.onFailure(result);
				dismissProgress();
				// Failure codes "000001" and "301000" are treated like success and report open;
				// every other failure shows the server message and reports close. Both branches
				// end in dismiss().
				if (result.getCode().equals("000001") || result.getCode().equals("301000")) {
					new DialogUtils.AlertDialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.open);
				} else {
					new DialogUtils.AlertDialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage(result.getMessage())
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.close);
				}
				dismiss();
			}
		});
	}

	/**
	 * Validates both fields before any request; each early return closes the spinner opened by
	 * onClick but leaves this dialog open with an error on the bad field. Example: a valid number
	 * with code "12345" fails the length-6 check and marks the code field.
	 */
	private void openCtccCailing() {
		String strPhoneNo = phoneNoInput.getText().toString();
		String strPhoneCode = phoneCodeInput.getText().toString();
		if(strPhoneNo == null || !DeviceInfo.isValidPhoneNumber(strPhoneNo)) {
			dismissProgress();
			phoneNoInput.setError("请输入正确的手机号");
			return;
		}
		if(strPhoneCode == null || strPhoneCode.length() != 6) {
			dismissProgress();
			phoneCodeInput.setError("请输入正确的验证码");
			return;
		}

		ChinaTelecomUtils.getInstance().openCailing(strPhoneNo, strPhoneCode, new ResultDispatcher() {
			@Override
			public void onSuccess(ResultTypes.BaseResult resultBase) {
				super.onSuccess(resultBase);

				dismissProgress();
				new DialogUtils.AlertDialogBuilder(context)
						.setTitle("开通彩铃")
						.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
						.setPositiveButton("确认", null)
						.create()
						.show();
				if (stateListener != null)
					stateListener.onStateChanged(OpenStateListener.OpenState.open);
				dismiss();
			}

			@Override
			public void onFailure(ResultTypes.BaseResult resultBase) {
				super.onFailure(resultBase);

				dismissProgress();
				// These four codes report waiting with the base-service wording, "0501" reports
				// open with the already-open wording, and all others show the server message and
				// report close.
				if (resultBase.getCode().equals("0002") || resultBase.getCode().equals("9028")
						|| resultBase.getCode().equals("0764") || resultBase.getCode().equals("02000000")) {
					new DialogUtils.AlertDialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage("开通彩铃基础业务已成功受理，正在为您开通，稍候会短信通知结果")
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.waiting);
				} else if(resultBase.getCode().equals("0501")) {
					new DialogUtils.AlertDialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage("该手机号的彩铃业务已经是开通状态")
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.open);
				} else {
					new DialogUtils.AlertDialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage(resultBase.getMessage())
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (stateListener != null)
						stateListener.onStateChanged(OpenStateListener.OpenState.close);
				}
				dismiss();
			}
		});
	}

	/**
	 * Only tells the user whether sending worked and closes the spinner; the code arrives by SMS,
	 * where smsObserver may fill it into phoneCodeInput.
	 */
	private void requestSmsCode(String phoneNo) {
		ChinaTelecomUtils.getInstance().sendRandomCode(phoneNo, new ResultDispatcher() {
			@Override
			public void onSuccess(ResultTypes.BaseResult resultBase) {
				super.onSuccess(resultBase);
				ToastUtil.show("验证码短信已发出，请注意查收");
				dismissProgress();
			}

			@Override
			public void onFailure(ResultTypes.BaseResult resultBase) {
				super.onFailure(resultBase);
				ToastUtil.show("获取短信验证码失败，请重试");
				dismissProgress();
			}
		});
	}

	/**
	 * Null whenever no spinner is showing; showProgress and dismissProgress keep that rule.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Creates a spinner only when none exists, so a second call while one is showing is a no-op
	 * and keeps the first hint text.
	 */
	void showProgress(String hint) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(hint);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Clears the field after dismissing so the next showProgress builds a fresh dialog; calling
	 * this with nothing showing does nothing.
	 */
	void dismissProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_get_code: {
				String phone = phoneNoInput.getText().toString();
				// An invalid number shows a toast; a valid number sends a code request only for
				// ct, and for other carriers does nothing.
				if(phone == null || !DeviceInfo.isValidPhoneNumber(phoneNoInput.getText().toString())) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}
				else {
					if(carrier == DeviceInfo.CarrierType.ct) {
						showProgress("请稍候...");
						requestSmsCode(phone);
					}
				}
				break;
			}
			case R.id.open_migu_close: {
				dismiss();
				break;
			}
			case R.id.open_migu_member: {
				// The spinner is shown before dispatch, so each carrier path must close it on
				// every outcome, including validation failures.
				showProgress("请稍候...");
				if (carrier == DeviceInfo.CarrierType.cm) {
					// The server config flag picks the path: true goes through
					// openCailingWithSmsCheck and the resultHandler flow, false goes to
					// openCailingBySdk.
					boolean enableSdk = ServerConfig.getInstance().getBoolean("cm_sunshine_sdk_enable");
					if(enableSdk)
						openCailingWithSmsCheck();
					else
						openCailingBySdk();
				} else if(carrier == DeviceInfo.CarrierType.ct) {
					openCtccCailing();
				} else if (carrier == DeviceInfo.CarrierType.cu) {
					openUnicomCailing();
				}
				break;
			}
		}
	}
}
