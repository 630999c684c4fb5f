/*
 * Dialog that opens a ringtone service by a path chosen from the carrier type given to the
 * constructor. onCreate fills the phone field from DeviceInfo or the logged-in user and shows or
 * hides the code row for each type. Clicks go through onClick: for ct, send-code calls
 * requestSmsCode and confirm calls submitOpen, which passes number and code to openCrbt. For cu,
 * confirm calls openForLoggedInUser, which uses the stored user number with openAccount. Results
 * appear in alert dialogs and go to OpenStatusListener, and then this dialog dismisses. Both
 * requests share one progressDialog field.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import com.melnodex.cailing.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.modules.ModuleRegistry;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

/**
 * 铃声业务开通对话框
 */
public class RingtoneOpenDialog extends Dialog implements View.OnClickListener
{
	private OpenStatusListener listener;
	private Context context;
	private ImageView iconView;
	private DeviceInfo.CarrierType type;
	private TextView hintView, titleView;
	private ImageButton closeButton;
	private RelativeLayout codeLayout;
	private ImageButton sendCodeButton;
	private Button confirmButton;
	private EditText phoneEdit, codeEdit;

	/**
	 * Null while no progress is showing. showProgress only builds one when this is null, and
	 * dismissProgress sets it back to null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * open means the service is open or was accepted, waiting means it is pending with a later SMS
	 * result, and close means opening failed. Only submitOpen reports waiting.
	 */
	public interface OpenStatusListener
	{
		public enum OpenStatus
		{
			open, waiting, close
		};

		void onStatusChanged(OpenStatus status);
	}

	public RingtoneOpenDialog(Context context, int theme, DeviceInfo.CarrierType type, OpenStatusListener listener)
	{
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
	}

	/**
	 * Only reached for ct after the number passes validation. Both outcomes show a toast and hide
	 * the progress, and this dialog stays open.
	 */
	private void requestSmsCode(String phoneNum)
	{
		showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().sendRandomKey(phoneNum, new ResultDispatcher()
		{
			@Override
			public void onFailure(BaseResult baseResult)
			{
				super.onFailure(baseResult);
				ToastUtil.show("获取短信验证码失败，请重试");
				dismissProgress();
			}

			@Override
			public void onSuccess(BaseResult baseResult)
			{
				super.onSuccess(baseResult);
				ToastUtil.show("验证码短信已发出，请注意查收");
				dismissProgress();
			}
		});
	}

	/**
	 * Only the phone number is checked here. The code is sent as typed, even when empty, and the
	 * server decides whether it is right.
	 */
	private void submitOpen()
	{
		String number = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (!DeviceInfo.isValidPhoneNumber(number))
		{
			phoneEdit.setError("请输入正确的手机号");
			return;
		}
		showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().openCrbt(number, code, new ResultDispatcher()
		{
			@Override
			public void onFailure(BaseResult baseResult)
			{
				super.onFailure(baseResult);
				dismissProgress();
				// These four failure codes mean the request was accepted and is still being
				// processed, so the user sees a pending message and the status is waiting rather
				// than close.
				if (baseResult.getCode().equals("0002") || baseResult.getCode().equals("9028") || baseResult.getCode().equals("0764") || baseResult.getCode().equals("02000000"))
				{
					DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
					builder.setTitle("开通彩铃");
					builder.setMessage("开通彩铃基础业务已成功受理，正在为您开通，稍候会短信通知结果");
					builder.setPositiveButton("确认", null);
					builder.create().show();
					if (listener != null)
					{
						listener.onStatusChanged(OpenStatusListener.OpenStatus.waiting);
					}
				}
				else if (baseResult.getCode().equals("0501"))
				{
					DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
					builder.setTitle("开通彩铃");
					builder.setMessage("该手机号的彩铃业务已经是开通状态");
					builder.setPositiveButton("确认", null);
					builder.create().show();
					if (listener != null)
					{
						listener.onStatusChanged(OpenStatusListener.OpenStatus.open);
					}
				}
				else
				{
					DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
					builder.setTitle("开通彩铃");
					builder.setMessage(baseResult.getMessage());
					builder.setPositiveButton("确认", null);
					builder.create().show();
					if (listener != null)
					{
						listener.onStatusChanged(OpenStatusListener.OpenStatus.close);
					}
				}
				// Every failure branch ends here, so to retry the user has to open the dialog
				// again.
				dismiss();
			}

			@Override
			public void onSuccess(BaseResult baseResult)
			{
				super.onSuccess(baseResult);
				dismissProgress();
				DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
				builder.setTitle("开通彩铃");
				builder.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果");
				builder.setPositiveButton("确认", null);
				builder.create().show();
				if (listener != null)
				{
					listener.onStatusChanged(OpenStatusListener.OpenStatus.open);
				}
				// Dismisses only after the alert is shown. The alert is built on the outer
				// context, not on this dialog, so dismissing this dialog does not take it away.
				dismiss();
			}
		});
	}

	/**
	 * Ignores phoneEdit and uses the phone of the logged-in user. The parameter is a query
	 * fragment that starts with "&". For example, number 123 gives "&phone=123".
	 */
	private void openForLoggedInUser()
	{
		showProgress("请稍候...");
		LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
		String params = "&phone=" + info.getPhoneNum();
		ChinaUnicomUtils.getInstance().openAccount(params, new ResultDispatcher()
		{
			@Override
			public void onFailure(BaseResult baseResult)
			{
				super.onFailure(baseResult);
				dismissProgress();
				// These two failure codes are handled like success. The accepted message is shown
				// and the status is open.
				if (baseResult.getCode().equals("000001") || baseResult.getCode().equals("301000"))
				{
					DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
					builder.setTitle("开通彩铃");
					builder.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果");
					builder.setPositiveButton("确认", null);
					builder.create().show();
					if (listener != null)
					{
						listener.onStatusChanged(OpenStatusListener.OpenStatus.open);
					}
				}
				else
				{
					DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
					builder.setTitle("开通彩铃");
					builder.setMessage(baseResult.getMessage());
					builder.setPositiveButton("确认", null);
					builder.create().show();
					if (listener != null)
					{
						listener.onStatusChanged(OpenStatusListener.OpenStatus.close);
					}
				}
				dismiss();
			}

			@Override
			public void onSuccess(BaseResult baseResult)
			{
				super.onSuccess(baseResult);
				dismissProgress();
				DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(context);
				builder.setTitle("开通彩铃");
				builder.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果");
				builder.setPositiveButton("确认", null);
				builder.create().show();
				if (listener != null)
				{
					listener.onStatusChanged(OpenStatusListener.OpenStatus.open);
				}
				dismiss();
			}
		});
	}

	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * When a progress dialog already exists, the new text is ignored and the first message stays.
	 */
	private void showProgress(String text)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(text);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The IDs are the views wired in onCreate: the close button, the confirm button and the
		// send-code button.
		switch (v.getId())
		{
		case 2131296931:
			dismiss();
			break;
		// For cm, a confirm click does nothing, so no request is sent and no status is reported.
		case 2131296933:
			if (type == DeviceInfo.CarrierType.cm)
			{
				// 移动用户在此不做处理
			}
			else if (type == DeviceInfo.CarrierType.ct)
			{
				submitOpen();
			}
			else if (type == DeviceInfo.CarrierType.cu)
			{
				openForLoggedInUser();
			}
			break;
		// Validation runs for every type, but only ct goes on to request a code. For any other
		// type a valid number does nothing.
		case 2131296411:
			String phoneNum = phoneEdit.getText().toString();
			if (null == phoneNum || !DeviceInfo.isValidPhoneNumber(phoneEdit.getText().toString()))
			{
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			}
			else
			{
				if (type == DeviceInfo.CarrierType.ct)
				{
					requestSmsCode(phoneNum);
				}
			}
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2131492950);

		hintView = (TextView) findViewById(2131296469);
		closeButton = (ImageButton) findViewById(2131296931);
		closeButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(2131296933);
		confirmButton.setOnClickListener(this);
		iconView = (ImageView) findViewById(2131296843);
		codeLayout = (RelativeLayout) findViewById(2131296997);
		titleView = (TextView) findViewById(R.id.title);
		codeEdit = (EditText) findViewById(2131296647);
		phoneEdit = (EditText) findViewById(2131296648);
		
		// The number from the device comes first. The logged-in user's number is only used when
		// the device gives none, and if both are empty the field stays blank.
		String phoneNumber = DeviceInfo.getPhoneNumber();
		if (!TextUtils.isEmpty(phoneNumber))
		{
			phoneEdit.setText(phoneNumber);
		}
		else if (!TextUtils.isEmpty(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum()))
		{
			phoneEdit.setText(ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum());
		}

		// cm and cu hide the code row because neither path sends a code. Only ct shows it and
		// needs codeEdit.
		if (type == DeviceInfo.CarrierType.cm)
		{
			iconView.setImageResource(2131231136);
			codeLayout.setVisibility(View.GONE);
			hintView.setText(2131689568);
			phoneEdit.setHint(2131689569);
		}
		else if (type == DeviceInfo.CarrierType.ct)
		{
			iconView.setImageResource(2131231140);
			codeLayout.setVisibility(View.VISIBLE);
			hintView.setText(2131689585);
			phoneEdit.setHint(2131689586);
		}
		else if (type == DeviceInfo.CarrierType.cu)
		{
			// cu keeps the default phone hint and only changes the title, icon and hint text.
			titleView.setText("开通炫铃业务");
			iconView.setImageResource(2131231141);
			hintView.setText(2131689592);
			codeLayout.setVisibility(View.GONE);
		}

		sendCodeButton = (ImageButton) findViewById(2131296411);
		sendCodeButton.setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
	}

}
