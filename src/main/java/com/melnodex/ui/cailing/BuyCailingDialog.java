/*
 * A purchase dialog for a ringback tone: it shows the ring's title, artist, validity and price,
 * and on the cm carrier orders the ring through the RingbackManagerInterface SDK. The buy click
 * runs a chain of callbacks: initSdk, then getRingbackPolicy, then buyRingback. The SDK result is
 * posted to the handler, and handleOrderResult branches on the result code. Success paths call
 * setAsDefaultCailing, which saves the ring id and notifies observers through ObserverHub.
 * setRingData must be called before the dialog is shown, because the list adapter and the purchase
 * chain both read ringData.
 */
package com.melnodex.ui.cailing;

import com.melnodex.util.DeviceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.player.PlayerService;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.StringUtils;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultTypes.MusicResult;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BuyCailingDialog extends Dialog {

	private static final String logTag = BuyCailingDialog.class.getSimpleName();
	private ImageButton closeButton;
	private Button buyButton;
	private ListView infoList;
	private EditText phoneNoInput, phoneCodeInput;
	private TextView tipsView;
	private ImageButton getCodeButton;
	private RelativeLayout randomKeyAuthLayout;
	private RingData ringData;
	private ListTypes.ListType ringInfo;
	private String ringTag;
	private Context context;
	private CarrierType carrierType;
	/**
	 * When true, the purchase uses the policy's orderBizInfo instead of bizInfo, and the price row
	 * always shows free.
	 */
	private boolean useAltBiz; //是否使用免费的代替计费信息

	/**
	 * Built without an explicit Looper, so it runs on the thread that constructed the dialog.
	 * Message 111 carries the SDK's OrderResult back onto that thread, and
	 * showProgress/dismissProgress post here too, so progressDialog is only touched on this
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111) {
				OrderResult orderResult = (OrderResult) msg.obj;
				handleOrderResult(orderResult);
			}
		};
	};

	public BuyCailingDialog(Context context, int theme, CarrierType carrierType, boolean useAltBiz) {
		super(context, theme);
		this.context = context;
		this.carrierType = carrierType;
		this.useAltBiz = useAltBiz;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The PlayerService flag stays set while the dialog is visible; onStop clears it, so the
		// two calls always pair.
		PlayerService.setAutoNextBlocked(true);
		AppLog.debug(logTag, "onStart, threadId:" + Thread.currentThread().getId());
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setAutoNextBlocked(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy_cailing);
		closeButton = (ImageButton) findViewById(R.id.buy_cailing_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
		infoList = (ListView) findViewById(R.id.cailing_info_list);
		InfoAdapter adapter = new InfoAdapter();
		infoList.setAdapter(adapter);
		// The list only displays the four fixed info rows, so it is disabled to ignore touches.
		infoList.setEnabled(false);
		buyButton = (Button) findViewById(R.id.buy_cailing);
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the cm carrier can buy here; other carriers get an error toast and no
				// progress dialog.
				if (carrierType == CarrierType.cm) {
					showProgress("请稍候...");
					purchaseCailing();
				} else {
					ToastUtil.show("当前手机卡运营商类型错误！");
				}
			}
		});
		phoneCodeInput = (EditText) findViewById(R.id.et_phone_code);
		phoneNoInput = (EditText) findViewById(R.id.et_phone_no);
		tipsView = (TextView) findViewById(R.id.buy_cailing_tips);
		randomKeyAuthLayout = (RelativeLayout) findViewById(R.id.random_key_auth_layout);

		// The layout depends on the carrier. cm hides the phone/code authentication block. ct
		// shows it with the ct number hint. Any other carrier shows it but hides the tips.
		if (carrierType == CarrierType.cm) {
			// 移动版
			randomKeyAuthLayout.setVisibility(View.GONE);
			tipsView.setText(R.string.buy_cailing_hint_cmcc);
		} else if (carrierType == CarrierType.ct) {
			// 电信版
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
			tipsView.setText(R.string.buy_cailing_hint_ctcc);
			phoneNoInput.setHint(R.string.ctcc_num);
		} else {
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
			tipsView.setText(R.string.buy_cailing_hint_cmcc);
			tipsView.setVisibility(View.GONE);
			phoneNoInput.setHint(R.string.cmcc_num);
		}
		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = phoneNoInput.getText().toString();
				if (DeviceInfo.isValidPhoneNumber(phoneNoInput.getText().toString())) {
					// For ct the number is validated but no code is requested; only non-ct
					// carriers call sendAuthCode.
					if (carrierType != CarrierType.ct) {
						sendAuthCode(phone);
					}
				} else {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// Pre-fills the stored user phone. If ChinaMobileUtils already holds a non-empty SMS code
		// for that phone, the code button and code field are hidden.
		String phone = ModuleRegistry.getUserInfoMgr().getUserInfo().getPhoneNum();
		phoneNoInput.setText(phone);
		if (!StringUtils.isEmpty(phone)) {
			if (!ChinaMobileUtils.getInstance().getSmsCode(phone).equals("")) {
				getCodeButton.setVisibility(View.GONE);
				phoneCodeInput.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 发送彩铃订阅的验证码
	 *
	 * @param phone
	 */
	private void sendAuthCode(String phone) {
		// Only reports the outcome by toast; the entered code itself is not read anywhere in this
		// dialog.
		ChinaMobileUtils.getInstance().getValidateCode(phone,
				new ResultDispatcher() {
					@Override
					public void onFailure(BaseResult br) {
						super.onFailure(br);
						ToastUtil.show("成功发送验证码失败，请重试");
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						ToastUtil.show("成功发送验证码，请查收");
					}
				});
	}

	private void purchaseCailing() {
		// showProgress creates a dialog only when none exists, so the second call from the buy
		// click adds no new one.
		showProgress("请稍候...");
		AppLog.debug(logTag, "id1:" + Thread.currentThread().getId());
		ChinaMobileUtils.getInstance().initSdk(RingToneMelnodexActivity.getInstance(),
				new ResultDispatcher() {
					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						ChinaMobileUtils.getInstance()
								.getRingbackPolicy(
										ringData.cmccId,
										"",
										new ResultDispatcher() {
											@Override
											public void onSuccess(BaseResult result) {
												super.onSuccess(result);
												AppLog.debug(logTag, "getringbadkPolicy success");
												AppLog.debug(logTag, "id2:" + Thread.currentThread().getId());
												final MusicResult mr = (MusicResult) result;
												BizInfo bizInfo;
												// Both branches read fields of the same MusicResult;
												// useAltBiz decides which BizInfo's code, type,
												// price and hold2 are sent to buyRingback.
												if (useAltBiz) {
													bizInfo = mr.orderBizInfo;// 取免费音乐的biz信息
												} else {
													bizInfo = mr.bizInfo;
												}
												AppLog.debug(logTag, "bizCode:" + bizInfo.getBizCode() + ","
														+ "bizType:" + bizInfo.getBizType() + ", salePrice:"
														+ bizInfo.getSalePrice() + ", monLevel:" + mr.artist
														+ ", hode2:" + bizInfo.getHold2());
												// Any Throwable from the SDK call, including errors,
												// is caught so the dialog survives. It dismisses the
												// progress and shows an SDK failure alert.
												try{
													RingbackManagerInterface.buyRingback(
														context,
														ringData.cmccId,
														bizInfo.getBizCode(),
														bizInfo.getBizType(),
														bizInfo.getSalePrice(),
														mr.artist,
														bizInfo.getHold2(),
														new CMMusicCallback<OrderResult>() {
															@Override
															public void operationResult(OrderResult arg0) {
																AppLog.debug(
																		logTag,
																		"RingbackManagerInterface.buyRingback, operationResult, threadId:"
																				+ Thread.currentThread()
																				.getId()
																);
																// operationResult is not marshalled by this code;
																// sending message 111 moves handleOrderResult onto
																// the handler's thread.
																Message msg = new Message();
																msg.what = 111;
																msg.obj = arg0;
																handler.sendMessage(msg);
															}
														});
												}catch (Throwable t) {
													AppLog.debug(logTag, "buyRingback crash");
													t.printStackTrace();
													dismissProgress();
													new AlertDialog.Builder(context).setTitle("订购彩铃").
															setMessage("订购失败, 原因：SDK初始化失败")
															.setPositiveButton("确认", null).show();
												}
											}

											@Override
											public void onFailure(BaseResult result) {
												super.onFailure(result);
												// Policy lookup failure ends the chain with an alert
												// that includes result.toString().
												dismissProgress();
												new AlertDialog.Builder(context).setTitle("订购彩铃").
														setMessage("订购失败，原因：" + result.toString())
														.setPositiveButton("确认", null).show();
											}
										});
					}

					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						// If SDK init fails, neither the policy lookup nor the purchase is
						// attempted.
						dismissProgress();
						ToastUtil.show("初始化SDK失败！");
					}
				});
	}

	/**
	 * A null result or null code gives a generic failure toast. Codes "000000" and "0" set the
	 * ring as default and flag a library update. "302011" sets it without the update. "100002"
	 * sets it and shows the library-limit message if that fails. These three paths dismiss this
	 * dialog and leave the progress for setAsDefaultCailing to close. Any other code keeps the
	 * dialog open and shows an alert.
	 */
	private void handleOrderResult(Result orderResult) {
		if (orderResult != null && orderResult.getResCode() != null) {
			AppLog.debug(logTag, "cmcc order result:" + orderResult.toString());
			if (orderResult.getResCode().equals("000000")
					|| orderResult.getResCode().equals("0")) {
				AppLog.debug(logTag, "订购成功");
				setAsDefaultCailing(true, false);
				dismiss();
				ApiUrls.logEvent("cm:sun_buy_cailing", "success, resCode:" + orderResult.getResCode() + ", resMsg:" + orderResult.getResMsg());
			} else if (orderResult.getResCode().equals("302011")) {
				AppLog.debug(logTag, "重复订购");
				setAsDefaultCailing(false, false);
				dismiss();
				ApiUrls.logEvent("cm:sun_buy_cailing", "success, resCode:" + orderResult.getResCode() + ", resMsg:" + orderResult.getResMsg());
			} else if (orderResult.getResCode().equals("100002")) {
				setAsDefaultCailing(false, true);
				dismiss();
				ApiUrls.logEvent("cm:sun_buy_cailing", "success, resCode:" + orderResult.getResCode() + ", resMsg:" + orderResult.getResMsg());
			} else {
				AppLog.debug(logTag, "订购失败");
				dismissProgress();
				String resMsg = orderResult.getResMsg();
				// "303023" replaces the SDK message with a fixed text; an empty message from any
				// other code falls back to a generic one.
				if (orderResult.getResCode().equals("303023")) {
					resMsg = "中国移动提醒您，您的彩铃库已达到上限，建议您去\"彩铃管理\"清理部分不用的彩铃后，再重新购买。";
				}

				if (StringUtils.isEmpty(resMsg)) {
					resMsg = "订购未成功!";
				}
				// If the alert cannot be shown, the failure is passed to MobclickAgent.reportError
				// instead of propagating.
				try {
					new AlertDialog.Builder(context).setTitle("订购彩铃").
							setMessage(resMsg)
							.setPositiveButton("确认", null).show();
				} catch (Exception e) {
					MobclickAgent.reportError(context, "AlertDialog Failed!");
				}
				// The event is logged after the alert attempt even when that attempt threw.
				ApiUrls.logEvent("cm:sun_buy_cailing", "fail, resCode:" + orderResult.getResCode() + ", resMsg:" + orderResult.getResMsg());
			}
		} else {
			dismissProgress();
			ToastUtil.show("订购没有成功！");
		}
	}

	/**
	 * updateLib chooses whether the library-refresh flag is stored and cailing observers are
	 * notified. showError chooses between the library-limit advice and the raw failure message
	 * when setting fails.
	 */
	private void setAsDefaultCailing(final boolean updateLib, final boolean showError) {
			// The progress dialog shown at purchase start is dismissed here on both outcomes, not
			// in handleOrderResult's success branches.
			ChinaMobileUtils.getInstance().setDefaultRingtone(ringData.cmccId, new ResultDispatcher() {
				@Override
				public void onSuccess(BaseResult result) {
					super.onSuccess(result);
					dismissProgress();
					// The alert may fail because the buy dialog was already dismissed; that
					// exception is swallowed so the preference and notifications below still run.
					try{ // 弹框失败时忽略
						new AlertDialog.Builder(context).setTitle("订购彩铃").
								setMessage("恭喜，订购成功，已帮您设置为默认彩铃")
								.setPositiveButton("确认", null).show();
					}catch (Exception e) {}
					// Stores ringData.ringType under DEFAULT_CAILING_ID.
					PreferenceUtil.putStringAndApply(context, "DEFAULT_CAILING_ID", ringData.cmccId);
					// Passes a callback to ObserverHub.notifyObservers that calls onRingDataLoaded(16,
					// ringData) on its RingDataObserver.
					ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new ObserverHub.ObserverCallback<RingDataObserver>() {
						@Override
						public void call() {
							observer.onRingDataLoaded(16, ringData);
						}
					});
					// NeedUpdateCaiLingLib is set to 1 before cailing observers get
					// onDownloadStart(CarrierType.cm).
					if (updateLib) {
						PreferenceUtil.putInt(context, "NeedUpdateCaiLingLib", 1);
						ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new ObserverHub.ObserverCallback<DownloadObserver>()
						{
							@Override
							public void call() { observer.onDownloadStart(CarrierType.cm); }
						});
					}
				}

				@Override
				public void onFailure(BaseResult result) {
					super.onFailure(result);
					dismissProgress();
					if (showError) {
						new DialogUtils.AlertDialogBuilder(context)
								.setTitle("设置彩铃")
								.setMessage(
										"设置未成功, 请打开“我的”->“彩铃”，删除几首不用的彩铃后再试试。彩铃有最大数量限制。")
								.setPositiveButton("确定", null).create().show();
					} else {
						new DialogUtils.AlertDialogBuilder(context)
								.setTitle("设置彩铃")
								.setMessage(
										"设置未成功, 原因:" + result.getMessage())
								.setPositiveButton("确定", null).create().show();
					}
				}
			});
	}

	/**
	 * Always reports four rows, one per position 0–3. Each getView inflates a fresh row and
	 * ignores convertView.
	 */
	private class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(
					R.layout.listitem_buy_cailing, null);
			TextView leftView = (TextView) row
					.findViewById(R.id.cailing_info_des);
			TextView rightView = (TextView) row
					.findViewById(R.id.cailing_info_content);
			switch (position) {
			case 0:
				leftView.setText("歌曲名");
				rightView.setText(ringData.name);
				break;
			case 1:
				leftView.setText("歌   手");
				rightView.setText(ringData.artist);
				break;
			case 2:
				leftView.setText("有效期");
				String infoStr = "";
				// Per the existing comments, validity is held in ringSource for cm and description
				// for ct. An empty value, or an unmatched carrier, uses the fixed fallback text.
				if (carrierType == CarrierType.cm) {
					infoStr = ringData.cmccValidDate; // 移动存的是有效期
				} else if (carrierType == CarrierType.ct) {
					infoStr = ringData.ctccValidDate; // 电信存的是有效期
				}
				if (TextUtils.isEmpty(infoStr)) {
					infoStr = "2017-06-30";
				}
				rightView.setText(infoStr);
				break;
			case 3:
				leftView.setText("彩铃价格");
				// The price starts at 200 and is replaced by status for cm or version for ct, then
				// divided by 100. For example, 150 becomes "1.5元" and the default 200 becomes
				// "2.0元". Zero, or useAltBiz, shows free.
				int price = 200;
				if (carrierType == CarrierType.cm) {
					price = ringData.price; // 移动存的是价格
				} else if (carrierType == CarrierType.ct) {
					price = ringData.ctPrice; // 电信存的是价格
				}
				String priceStr;
				if (price == 0 || useAltBiz) {
					priceStr = "免费";
				} else {
					priceStr = String.valueOf((float) price / 100.0) + "元";
				}
				rightView.setText(priceStr);
				break;
			default:
				break;
			}
			return row;
		}
	}

	/**
	 * Only ringData is read elsewhere in this class; src and viewInfo are stored as given.
	 */
	public void setRingData(RingData rd, String src,
			final ListTypes.ListType viewInfo) {
		ringData = rd;
		ringTag = src;
		ringInfo = viewInfo;
	}

	private ProgressDialog progressDialog = null;

	/**
	 * Posted to the handler so callers on any thread are safe to call it. The null check means at
	 * most one progress dialog exists, and later texts are ignored while one is showing.
	 */
	void showProgress(final String text) {
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(text);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Also posted, so it runs after any earlier queued showProgress. Clearing the field lets the
	 * next showProgress create a new dialog.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

}
