package com.melnodex.ui.adwall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.RingServerApi;

import app.util.log.Logger;

/**
 * 用户反馈页面: 填写反馈内容和联系方式, 提交到铃声服务器.
 */
public class UserFeedbackActivity extends BaseActivity {
	private static final String TAG = "UserFeedbackActivity";
	private static final int MESSAGE_FEEDBACK_OK = 201;
	private static final int MESSAGE_FEEDBACK_FAIL = 202;

	private EditText contentEdit;
	private EditText contactEdit;
	private ProgressDialog progressDialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
				case MESSAGE_FEEDBACK_OK:
					Toast.makeText(UserFeedbackActivity.this, R.string.str_submit_advice_success,
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case MESSAGE_FEEDBACK_FAIL:
					// 提交失败, 确定后重试
					new AlertDialog.Builder(UserFeedbackActivity.this)
							.setTitle(R.string.caption)
							.setMessage(R.string.str_submit_advice_fail)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									submitFeedback();
								}
							})
							.setNegativeButton(R.string.cancel, null).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);

		contentEdit = (EditText) findViewById(R.id.edit_feedback_content);
		contactEdit = (EditText) findViewById(R.id.edit_feedback_contact);
		findViewById(R.id.user_feedback_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	private void submitFeedback() {
		final String content = contentEdit.getText().toString();
		final String contact = contactEdit.getText().toString();
		if (content.trim().length() == 0) {
			Toast.makeText(this, R.string.str_feedback_content_empty, Toast.LENGTH_SHORT).show();
			contentEdit.requestFocus();
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.str_submiting_advice));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				boolean ok = RingServerApi.submitAdvice(content, contact);
				Logger.debug(TAG, "submit advice: " + ok);
				handler.sendEmptyMessage(ok ? MESSAGE_FEEDBACK_OK : MESSAGE_FEEDBACK_FAIL);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
