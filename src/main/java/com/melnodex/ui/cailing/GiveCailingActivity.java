package com.melnodex.ui.cailing;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.httpauth.ChinaTelecomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;

import app.util.log.Logger;

/**
 * 赠送彩铃页面: 输入(或从通讯录选择)好友手机号, 把彩铃送给他.
 * intent 参数: Parcelable "ringdata" 要赠送的彩铃, "listid", "listtype" 来源列表,
 * "operator_type" 0 移动(直接赠送), 1 电信(赠送人先用短信随机码验证).
 */
public class GiveCailingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GiveCailingActivity";
	private static final int REQUEST_PICK_CONTACT = 1;

	private RingData ring;
	private String listId;
	private String listType;
	private int operatorType;
	private EditText phoneEdit;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_cailing);

		Intent intent = getIntent();
		ring = intent.getParcelableExtra("ringdata");
		listId = intent.getStringExtra("listid");
		listType = intent.getStringExtra("listtype");
		operatorType = intent.getIntExtra("operator_type", 0);
		if (ring == null) {
			Logger.error(TAG, "no ring to give");
			finish();
			return;
		}

		TextView titleView = (TextView) findViewById(R.id.give_cailing_title);
		titleView.setText(ring.name + (ring.artist == null || ring.artist.length() == 0 ? "" : " - " + ring.artist));
		phoneEdit = (EditText) findViewById(R.id.give_cailing_phone_num);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.give_cailing_open_contact).setOnClickListener(this);
		findViewById(R.id.give_cailing).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.give_cailing_open_contact:
				try {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK_CONTACT);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "无法打开通讯录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.give_cailing:
				give();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				phoneEdit.setText(normalizePhone(cursor.getString(0)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 通讯录号码去掉空格、横线和国家码
	private static String normalizePhone(String number) {
		if (number == null) {
			return "";
		}
		String phone = number.replaceAll("[^0-9+]", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		} else if (phone.startsWith("0086")) {
			phone = phone.substring(4);
		}
		return phone;
	}

	private void give() {
		final String target = phoneEdit.getText().toString().trim();
		if (!DeviceInfo.isValidPhoneNumber(target)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (operatorType == 0) {
			showProgress();
			ChinaMobileUtils.getInstance().presentRingback(target, ring.cmccId, giveCallback);
		} else {
			// 电信: 赠送人先验证自己的号码, 用短信随机码完成赠送
			String phone = PreferenceUtil.getStringOrDefault(this, "pref_phone_num", "");
			InputPhoneNumDialog dlg = new InputPhoneNumDialog(this, phone,
					new InputPhoneNumDialog.PhoneResultListener() {
						@Override
						public void onVerified(String phone, String code) {
							showProgress();
							String extra = "&rid=" + ring.rid + "&listid=" + listId + "&listtype=" + listType;
							ChinaTelecomUtils.getInstance().presentRing(phone, target, ring.ctccId, code,
									extra, giveCallback);
						}
					});
			dlg.enableCarrierMode();
			dlg.show();
		}
	}

	private ResultDispatcher giveCallback = new ResultDispatcher() {
		@Override
		public void onSuccess(BaseResult result) {
			super.onSuccess(result);
			dismissProgress();
			Toast.makeText(GiveCailingActivity.this, "彩铃赠送成功", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onFailure(BaseResult result) {
			super.onFailure(result);
			dismissProgress();
			String msg = result == null || result.message == null ? "" : result.message;
			Toast.makeText(GiveCailingActivity.this, "彩铃赠送失败 " + msg, Toast.LENGTH_LONG).show();
		}
	};

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在赠送...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}
}
