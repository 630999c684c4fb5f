/*
 * Shows the member center screen, with the user's name, avatar, phone, VIP badge, a fixed four-row
 * perk list, and login and logout actions. Tapping login, or a perk button while not VIP, runs
 * loginWithPhone. That either asks for a phone number in a dialog or sends the stored number, by
 * carrier type, to a per-carrier status query. Each query's callbacks choose between a toast, a
 * ringtone-open dialog and a VIP-open dialog, and may write VIP state into the shared LoginInfo
 * and notify ObserverHub observers. The two observers attached in onCreate and detached in
 * onDestroy refresh the header and badge. operatorType holds the carrier of the last phone handled
 * and must be set before handleCarrier runs, and a single progressDialog, touched only through
 * uiHandler posts, is shared by every query flow.
 */
package com.melnodex.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.melnodex.cailing.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.log.Logger;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.ui.cailing.InputPhoneNumDialog;
import com.melnodex.ui.cailing.PhoneInputListener;
import com.melnodex.ui.cailing.RingtoneOpenDialog;
import com.melnodex.ui.cailing.VipOpenDialog;
import com.melnodex.ui.settings.ChangeSkinActivity;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.StringUtils;
import com.melnodex.util.UmengShareUtils;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cmcc.DataLoader;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.model.CtccRingStatusResult;
import com.melnodex.util.cucc.CuccCailingResult;
import com.melnodex.util.cucc.LocationResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.VipTaskResult;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员信息界面。
 *
 */
public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backButton;
	private View logoutView;
	private ImageView vipBadge;
    private ListView menuList;
    /**
     * Rows built by createMenuItems and read by position; MenuAdapter.getView picks button
     * behaviour by index, so the row order matters.
     */
    private ArrayList<Map<String, Object>> menuItems;
	private ImageView avatarImage;
	private RelativeLayout loginLayout;
	private TextView nameText;
	private TextView statusText;
	private LinearLayout phoneLayout;
	private TextView operatorText;
	/**
	 * Set from the phone number in loginWithPhone and bindPhone just before handleCarrier; read by
	 * updateVipState and passed to both open dialogs. It stays null until the first phone is
	 * handled.
	 */
	private DeviceInfo.CarrierType operatorType;

	/**
	 * Non-null only while a dialog exists; created and cleared only inside runnables posted to
	 * uiHandler.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Created in onCreate, so its runnables run on the thread that ran onCreate, in the order they
	 * were posted.
	 */
	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492918);

		uiHandler = new Handler();
		avatarImage = (ImageView) findViewById(2131297686);
		backButton = (Button) findViewById(2131297681);
		backButton.setOnClickListener(this);
		logoutView = findViewById(2131297693);
		nameText = (TextView) findViewById(2131297699);
		statusText = (TextView) findViewById(2131297683);
		menuList = (ListView) findViewById(2131297008);
		loginLayout = (RelativeLayout) findViewById(2131296936);
		loginLayout.setOnClickListener(this);
		operatorText = (TextView) findViewById(2131296576);
		// menuItems must exist before the adapter is set, because getCount reads it.
		menuItems = createMenuItems();
		menuList.setAdapter(new MenuAdapter());
		vipBadge = (ImageView) findViewById(2131297716);
		phoneLayout = (LinearLayout) findViewById(2131297704);

		this.findViewById(2131296631).setOnClickListener(this);
		this.findViewById(2131297698).setOnClickListener(this);

		// The label reflects the device's carrier, not the bound phone's; for an unknown type it
		// only logs and keeps the layout's text.
		DeviceInfo.CarrierType serviceType = DeviceInfo.getCarrierType();
		switch (serviceType) {
			case cm:
				operatorText.setText(2131689842);
				break;
			case cu:
				operatorText.setText(2131689626);
				break;
			case ct:
				operatorText.setText(2131689842);
				break;
			default:
				Logger.error("UserCenterActivity", "unknown service type ");
				break;
		}

		// The header is filled once here; later changes arrive through the observers attached
		// below.
		refreshUserInfo();

		// vipObserver and userCenterObserver are field initializers, so they already exist before
		// onCreate runs; onDestroy must detach these same instances.
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_VIP,
				vipObserver);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER,
				userCenterObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ObserverHub.getInstance().detach(ObserverType.OBSERVER_VIP,
				vipObserver);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER,
				userCenterObserver);
	}

	@Override
	public void onClick(View v) {
		// Each case matches a view given this listener in onCreate; the perk-row buttons have
		// listeners of their own.
		switch (v.getId()) {
			case 2131296936: // 登录
				loginWithPhone();
				break;
			case 2131297681: // 返回
				finish();
				break;
			case 2131296631: // 编辑用户信息
				Intent intent = new Intent(this, UserInfoEditActivity.class);
				startActivity(intent);
				break;
			case 2131297698: // 注销
				// The warning depends on current VIP state. Confirming logs out and then closes
				// the screen, while the null negative listener just closes the dialog.
				String tips = ModuleRegistry.getUserInfoMgr().isVip() ? "退出登录后将不再享受VIP特权，确定退出登录吗？" : "确定退出当前账号吗？";
				DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(this);
				builder.setMessage(tips);
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						logout();

						dialogInterface.dismiss();
						finish();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
		}
	}

	/**
	 * Only onDownloadState refreshes the header here; the finished and failed callbacks, which
	 * this class itself sends through the hub, have no effect on this screen.
	 */
	private DownloadStateObserver userCenterObserver = new DownloadStateObserver() {

		@Override
		public void onDownloadState(int loginType) {
			refreshUserInfo();
		}

		@Override
		public void onDownloadFinished(int platform, boolean success, String message, String data) {
		}

		@Override
		public void onDownloadFailed(int loginType) {
		}

	};

	/**
	 * Ignores the operator argument and re-reads VIP state from the user manager, then shows
	 * either the login box or the badge, never both.
	 */
	private ErrorObserver vipObserver = new ErrorObserver() {

		@Override
		public void onError(int operator) {
			if (ModuleRegistry.getUserInfoMgr().isVip()) {
				// 如果是VIP则隐藏登陆框，显示VIP标识
				loginLayout.setVisibility(View.INVISIBLE);
				vipBadge.setVisibility(View.VISIBLE);
			} else {
				loginLayout.setVisibility(View.VISIBLE);
				vipBadge.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Opens a phone entry dialog prefilled with phone, where an empty string gives a blank field.
	 * On input, a user not logged in also gets avatar URL and nickname from the number, so 123
	 * gives nickname phone_123. The number and login type 1 are saved before operatorType is set
	 * and the carrier flow starts.
	 */
	private void bindPhone(final String phone) {
		InputPhoneNumDialog inputPhoneNumDialog = new InputPhoneNumDialog(this, phone, new PhoneInputListener() {
			@Override
			public void onPhoneInput(String phone) {
				LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
				if(!userInfo.isLoggedIn()) {
					userInfo.setAvatarUrl(phone);
					userInfo.setNickname("phone_" + phone);
				}
				userInfo.setPhoneNum(phone);
				userInfo.setLoginType(1);

				ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);
				operatorType = DeviceInfo.carrierTypeOf(phone);
				handleCarrier(phone);
			}
		});

		inputPhoneNumDialog.show();
	}

	/**
	 * With first false, a dialog that reports open status leads straight into the VIP-open dialog;
	 * with first true, nothing follows.
	 */
	private void showRingtoneOpen(final boolean first) {
		RingtoneOpenDialog dialog = new RingtoneOpenDialog(this, 2131755218, operatorType,
				new RingtoneOpenDialog.OpenStatusListener() {
					@Override
					public void onStatusChanged(OpenStatus status) {
						if (first == false && status.equals(OpenStatus.open)) {
							showVipOpen(false);
						}
					}
				});
		dialog.show();
	}

	/**
	 * Sends operatorType and the user_center tag; finishActivity is passed through, and each
	 * caller in this class passes false.
	 */
	private void showVipOpen(boolean finishActivity) {
		VipOpenDialog vipDialog = new VipOpenDialog(this, operatorType, null,
				"user_center", false, finishActivity, null);
		vipDialog.show();
	}

	/**
	 * A stored phone number skips the input dialog and goes straight to the carrier flow; an empty
	 * one opens bindPhone with a blank field.
	 */
	private void loginWithPhone() {
        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (!StringUtils.isEmpty(userInfo.getPhoneNum())) {
            operatorType = DeviceInfo.carrierTypeOf(userInfo.getPhoneNum());
            handleCarrier(userInfo.getPhoneNum());
        } else {
            bindPhone("");
        }
    }

	/**
	 * Login types 2, 3 and 5 map to the QQ, SINA and WEIXIN share platforms and are signed out
	 * there first; other types, such as 1 set by bindPhone, skip that step.
	 */
	private void logout() {
        SHARE_MEDIA shareMedia = null;
        switch (ModuleRegistry.getUserInfoMgr().getLoginType()){
			case 2:
				shareMedia = SHARE_MEDIA.QQ;
				break;
			case 3:
				shareMedia = SHARE_MEDIA.SINA;
				break;
			case 5:
				shareMedia = SHARE_MEDIA.WEIXIN;
				break;
		}

		if(shareMedia != null) {
			UmengShareUtils.getInstance().logoutPlatform(this, shareMedia);
		}

		// Stored user info is kept; only the login state is set to 0 before it is saved again.
		logoutView.setVisibility(View.INVISIBLE);
		MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGOUT");
		LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
		userInfo.setLoginState(0);
		ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);

		// This screen's own observer ignores onDownloadFailed, and the activity finishes right
		// after logout returns.
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
				new ObserverHub.ObserverCallback<DownloadStateObserver>() {
			@Override
			public void call() {
				observer.onDownloadFailed(ModuleRegistry.getUserInfoMgr().getLoginType());
			}
		});
	}

	/**
	 * Maps operatorType to a bind id: cu gives 3, ct gives 2, cm gives 1, anything else 0. So
	 * updateVipState(true) with ct stores 2, and false always stores 0. The same operator value
	 * goes to VIP observers, and operatorType must already be set.
	 */
	private void updateVipState(boolean vipOpened) {
		LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
		final int operator = operatorType
				.equals(DeviceInfo.CarrierType.cu) ? 3
				: (operatorType.equals(DeviceInfo.CarrierType.ct) ? 2
				: (operatorType.equals(DeviceInfo.CarrierType.cm) ? 1
				: 0));
		userInfo.setBindId(vipOpened ? operator : 0);
		ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);

		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
				new ObserverHub.ObserverCallback<ErrorObserver>() {
					@Override
					public void call() {
						observer.onError(operator);
					}
				});
	}



	/**
	 * Used when a checked cm user has no bind id and after a query finds no VIP; no callback is
	 * attached here.
	 */
	private void fetchUserData() {
        DataLoader.getInstance().load();
	}

	/**
	 * Recomputes the carrier from phone instead of reading operatorType, though callers set both
	 * from the same number; unknown types only log and show nothing.
	 */
	private void handleCarrier(String phone) {
		DeviceInfo.CarrierType type = DeviceInfo.carrierTypeOf(phone);
		switch (type) {
			case cu:
				Logger.info("UserCenterActivity", "当前手机号phone:" + phone);
				handleUnicom(phone);
				break;
			case cm:
				handleMobile(phone);
				break;
			case ct:
				handleTelecom(phone);
				break;
			default:
				Logger.warn("UserCenterActivity", "unknown phone type");
				break;
		}
	}

	/**
	 * Needs a logged-in user with a stored number, otherwise asks for one. If DataLoader has
	 * already checked the user, no query runs: users without a bind id trigger fetchUserData and
	 * others get a toast. Otherwise one query returns both VIP and ringtone status.
	 */
	private void handleMobile(String phone) {
        final LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if(ModuleRegistry.getUserInfoMgr().isLoggedIn() && !TextUtils.isEmpty(userInfo.getPhoneNum())) {
            if((DataLoader.getInstance().isUserChecked())) {
                if(!userInfo.hasBindId()) {
                    fetchUserData();
                } else {
                    ToastUtil.show("当前手机号已经是多多VIP会员啦");
                }
            } else {
                showProgress("正在查询用户信息...");
                DataLoader.getInstance().queryVipState(new ResultDispatcher() {
                    @Override
                    public void onFailure(BaseResult result) {
                        ToastUtil.show("检查用户信息失败");
                        dismissProgress();

                        // A failed check clears the bind id and sends 0 to VIP observers, so
                        // vipObserver re-reads the stored VIP state.
                        userInfo.setBindId(0);
                        ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);

                        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                new ObserverHub.ObserverCallback<ErrorObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onError(0);
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        dismissProgress();

                        // Results of any other type only remove the progress and change nothing.
                        if (result instanceof VipTaskResult) {
                            VipTaskResult taskResult = (VipTaskResult) result;
                            if (taskResult.vipResult.isSuccess()) { // vip已开通
                                // Bind id is fixed at 1 here, the same value updateVipState gives
                                // for cm.
                                userInfo.setBindId(1);
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                        new ObserverHub.ObserverCallback<ErrorObserver>() {
                                            @Override
                                            public void call() {
                                                observer.onError(1);
                                            }
                                        });
                            } else {
                                userInfo.setBindId(0);
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
                                        new ObserverHub.ObserverCallback<ErrorObserver>() {
                                            @Override
                                            public void call() {
                                                observer.onError(0);
                                            }
                                        });

                                fetchUserData();
                            }

                            if(taskResult.cailingResult.isSuccess()) {
                                userInfo.setCailingType(1);
                            } else {
                                userInfo.setCailingType(0);
                            }

                            // One save stores bind id, ringtone type and the checked flag
                            // together; the VIP notifications above are sent before this save.
                            userInfo.setStateChecked(1);
                            ModuleRegistry.getUserInfoMgr().setUserInfo(userInfo);

                            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
                                    new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                                        @Override
                                        public void call() {
                                            observer.onDownloadFinished(1, true, "", "");
                                        }
                                    });
                        }
                    }
                }, userInfo.getPhoneNum(), false);
            }
        } else {
            bindPhone("");
        }
	}

	private void handleTelecom(final String phone) {
		// The progress stays up until one of the callbacks below dismisses it.
		showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().queryUserStatus(phone,
				new ResultDispatcher() {
					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						dismissProgress();
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						dismissProgress();

						// Non-matching results only dismiss the progress. The four branches cover
						// every mix of VIP and ringtone state, with a pending ringtone counted as
						// open.
						if (result != null
								&& result instanceof CtccRingStatusResult) {
							CtccRingStatusResult cailingStatus = (CtccRingStatusResult) result;
							if (cailingStatus.isVip() && (cailingStatus.isCailingOpen() || cailingStatus.isRingPending())) {
								// VIP with ringtone open or pending: store VIP for operatorType
								// and just toast. VIP without ringtone falls to the next branch,
								// which offers the VIP dialog.
								updateVipState(true);
								ToastUtil.show("当前手机号已经是多多VIP会员啦");
							} else if (cailingStatus.isVip() && !cailingStatus.isCailingOpen() && !cailingStatus.isRingPending()) {
								// 开通VIP
								showVipOpen(false);
							} else if (!cailingStatus.isVip() && (cailingStatus.isCailingOpen() || cailingStatus.isRingPending())) {
								// Not VIP but ringtone open or pending: the badge is set first,
								// then a number waiting to open gets a wait toast, and any other
								// gets the ringtone dialog with no VIP follow-up.
								updateVipState(true); // 更新VIP标识

								// 如果状态为开通中
								if(ChinaTelecomUtils.getInstance().getOpenState(phone).equals(ChinaTelecomUtils.OpenState.wait_open)) {
									ToastUtil.show("正在为您开通彩铃业务，请耐心等待一会儿...");
								} else {
									showRingtoneOpen(true); // 开通彩铃
								}
							} else if (!cailingStatus.isVip() && !cailingStatus.isCailingOpen() && !cailingStatus.isRingPending()) {
								// 如果状态为开通中
								if(ChinaTelecomUtils.getInstance().getOpenState(phone).equals(ChinaTelecomUtils.OpenState.wait_open)) {
									ToastUtil.show("正在为您开通彩铃业务，请耐心等待一会儿...");
								} else {
									// Neither VIP nor ringtone: the ringtone dialog opens and,
									// once it reports open, leads into the VIP dialog.
									showRingtoneOpen(false);
								}
							}
						}
					}
				});
	}

	private void handleUnicom(final String phone) {
		// Two steps: a location lookup decides whether the province is supported, then
		// checkUnicomVip runs; the progress shown here stays up until the second step dismisses
		// it.
		showProgress("请稍候...");
		ChinaUnicomUtils.getInstance().queryUserLocation(phone,
				new ResultDispatcher() {
					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						dismissProgress();

						// A failed lookup ends the flow with an alert, and no status check
						// follows.
						DialogUtils.AlertDialogBuilder builder = new
								DialogUtils.AlertDialogBuilder(UserCenterActivity.this);
						builder.setTitle("设置彩铃");
						builder.setMessage("获取当前手机号信息失败，请稍候再试试。");
						builder.setPositiveButton("确定", null);
						builder.create().show();
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);

						if (result != null && result instanceof LocationResult) {
							LocationResult locationResult = (LocationResult) result;
							Logger.info("UserCenterActivity",
									"user location, provinceid:"
											+ locationResult.provinceId
											+ ", province name:"
											+ locationResult.provinceName);

							boolean isValidProvince = ChinaUnicomUtils
									.getInstance().isProvinceSupported(
											locationResult.provinceId);
							checkUnicomVip(phone, isValidProvince);
						}
					}
				});
	}

	private void checkUnicomVip(String phone, boolean isValidProvince) {
		// The phone argument is used only for the rebind dialog below; the request itself is given
		// only the dispatcher.
		ChinaUnicomUtils.getInstance().checkCailingAndVip(
				new ResultDispatcher() {
					@Override
					public void onFailure(BaseResult result) {
						super.onFailure(result);
						dismissProgress();
					}

					@Override
					public void onSuccess(BaseResult result) {
						super.onSuccess(result);
						if (result instanceof CuccCailingResult) {
							CuccCailingResult cailing = (CuccCailingResult) result;
							if(cailing.isVip()) { // 会员已经开通
								Logger.info("UserCenterActivity", "会员已经开通，炫铃：" + cailing.isCailingOpen());
								dismissProgress();
								updateVipState(true);
								ToastUtil.show("当前手机号已经是多多VIP会员啦");
							} else { // 会员未开通
								Logger.info("UserCenterActivity",
										"会员未开通，炫铃：" + cailing.isCailingOpen());
								dismissProgress();

								// 如果是不支持的地区，则弹出提示框
								if(!isValidProvince &&
										!cailing.isRegionSupported()) {
                                    DialogUtils.AlertDialogBuilder builder = new
											DialogUtils.AlertDialogBuilder(UserCenterActivity.this);
									builder.setTitle("设置彩铃");
									builder.setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！");
									builder.setPositiveButton("确定", null);
									builder.create().show();
								} else {
									// 开通VIP
									showVipOpen(false);
								}
							}

							// Apart from the branches above, either of these two codes reopens the
							// phone dialog prefilled with the same number, so it can appear on top
							// of the VIP dialog or the alert. The extra dismissProgress does
							// nothing once the dialog is already cleared.
							if(cailing.userBasInfo.getCode().equals("40307") ||
									cailing.userBasInfo.getCode().equals("40308")) {
								dismissProgress();
								bindPhone(phone);
							}
						}
					}
				});
	}

	/**
	 * Builds four rows in a fixed order. The adapter reads the icon, title and description keys
	 * and picks the button by position, so reordering rows changes which button does what.
	 */
	private ArrayList<Map<String, Object>> createMenuItems() {
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("icon", 2131231703);
		item.put("title", "20万首彩铃免费换");
		item.put("description", "换彩铃不用花钱啦");
		item.put("arrow", 2131230824);
		items.add(item);
		item = new HashMap<String, Object>();
		item.put("icon", 2131231707);
		item.put("title", "永久去除应用内广告");
		item.put("description", "无广告，真干净");
		item.put("arrow", 2131230824);
		items.add(item);
		item = new HashMap<String, Object>();
		item.put("icon", 2131231709);
		item.put("title", "私人定制炫酷启动画面");
		item.put("description", "小清新、文艺范、女汉子...");
		item.put("arrow", 2131230824);
		items.add(item);
		item = new HashMap<String, Object>();
		item.put("icon", 2131231711);
		item.put("title", "客服MM一对一为您服务");
		item.put("description", "客服QQ：123456789");
		item.put("arrow", 2131230824);
		items.add(item);
		return items;
	}

	/**
	 * Does nothing when no user is logged in, so the last header stays on screen. hasBindId
	 * decides VIP display here, while vipObserver and the perk buttons use isVip.
	 */
	private void refreshUserInfo() {
		if(ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
			LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
			nameText.setText(userInfo.getAvatarUrl());
			if (userInfo.hasBindId()) {
				// 如果是VIP则隐藏登陆框，显示VIP标识
				loginLayout.setVisibility(View.INVISIBLE);
				vipBadge.setVisibility(View.VISIBLE);
				statusText.setText(2131689703);
			} else {
				statusText.setText(2131689700);
				vipBadge.setVisibility(View.GONE);
			}

			// A non-empty open id is loaded as the avatar through ImageLoader; otherwise a local
			// image chosen by bind id is used.
			if(!TextUtils.isEmpty(userInfo.getOpenId())) {
				ImageLoader.getInstance().displayImage(userInfo.getOpenId(),
						avatarImage, ImageOptions.getInstance().getDefaultOptions());
			} else {
				if (userInfo.hasBindId()) {
					avatarImage.setImageResource(2131231705);
				} else {
					avatarImage.setImageResource(2131230825);
				}

			}

			if(!TextUtils.isEmpty(userInfo.getPhoneNum())) {
				phoneLayout.setVisibility(View.VISIBLE);
				TextView phoneText = (TextView) phoneLayout.findViewById(2131297703);
				phoneText.setText(userInfo.getPhoneNum());
			} else {
				// INVISIBLE rather than GONE keeps the phone row's space in the layout.
				phoneLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class MenuAdapter extends BaseAdapter {
		public int getCount() {
			return menuItems.size();
		}

		public Object getItem(int i) {
			return menuItems.get(i);
		}

		public long getItemId(int i) {
			// Item ids are simply the positions.
			return i;
		}

		public View getView(int index, View contentView, ViewGroup viewgroup) {
			// Reuses the row the list passes back and inflates one only when none is given.
			if (contentView == null) {
                contentView = LayoutInflater.from(UserCenterActivity.this).inflate(2131493035, null);
			}
			Map<String, Object> item = menuItems.get(index);
			ImageView iconImage = (ImageView) contentView.findViewById(R.id.icon);
			TextView titleText = (TextView) contentView.findViewById(R.id.title);
			TextView descriptionText = (TextView) contentView.findViewById(2131296600);
			Button actionButton = (Button) contentView.findViewById(2131296395);

			iconImage.setImageResource(((Integer) item.get("icon")).intValue());
			titleText.setText((String) item.get("title"));
			descriptionText.setText((String) item.get("description"));

			// Row 0 opens the VIP ringtone screen for VIP users and otherwise runs the login flow.
			// Row 2 does the same with the skin screen, and rows 1 and 3 hide the button.
			if(index == 0) { // 20万首彩铃免费换
				titleText.setTextColor(getResources().getColor(2131099845));
				actionButton.setText("换一首");

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						if (ModuleRegistry.getUserInfoMgr().isVip()) {
							Intent intent = new Intent(RingDDApp.getContext(), VipCailingAcitvity.class);
							startActivity(intent);
						} else {
							loginWithPhone();
						}
                    }
                });
			} else if(index == 1) { // 永久去除应用内广告
				actionButton.setVisibility(View.INVISIBLE);
			} else if(index == 2) { // 私人定制炫酷启动画面
				actionButton.setText("来一张");

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						if (ModuleRegistry.getUserInfoMgr().isVip()) {
							Intent intent = new Intent(UserCenterActivity.this, ChangeSkinActivity.class);
							startActivity(intent);
						} else {
							loginWithPhone();
						}
                    }
                });
			} else {
				actionButton.setVisibility(View.INVISIBLE);
			}

			return contentView;
		}

	}

    void showProgress(final String msg) {
        // Posting lets query callbacks call this from any thread. If a dialog already exists, the
        // call does nothing and the first message stays. Once the activity is finishing, the
        // dialog is created and stored but not shown.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(UserCenterActivity.this);
                    progressDialog.setMessage(msg);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);

                    if(!isFinishing()) {
                        progressDialog.show();
                    }
                }
            }
        });

    }

    void dismissProgress() {
        // Runs after any earlier showProgress post, so show-then-dismiss pairs run in order. With
        // no dialog it does nothing, so repeated calls are harmless.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
