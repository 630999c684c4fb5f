/*
 * Builds the shared part of a song download screen, with bitrate choices, member prompts, a
 * monthly plan button and a remaining-quota label, and leaves the price layout and the download
 * call to subclasses. updateNetView stores the bitrate-to-price map and calls showOrderPolicyView,
 * where a subclass can reveal choices through setupRadioButton and setupMonTip. On confirm,
 * sureClicked reads the checked button's tag, looks up its price entry and passes it with a
 * bitrate code to downloadSong. The later methods use views created in initContentView, so that
 * method must run first.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.SongOpenPolicy;

import java.util.HashMap;

/**
 * 歌曲下载界面抽象类
 */
abstract class DownloadSongView extends OrderView {
	private static final String LOG_TAG = "DownloadSongView";
	private RadioGroup rdGroup;
	/**
	 * Maps a bitrate type key to its price entry; it stays null until updateNetView assigns it,
	 * and setupRadioButton and getBizInfoByResource both read it.
	 */
	private HashMap<String, BizInfo> resourceMap;
	private Button openMonButton;
	private TextView txtMonRemind;


	public DownloadSongView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	/**
	 * 根据抽象类的view的框架进行自己的修改,比如在里面添加自己的view
	 */
	@Override
	protected void initContentView(LinearLayout layout) {
		rdGroup = new RadioGroup(mCurActivity);
		RadioButton rdBiaoQing = new RadioButton(mCurActivity);
		rdBiaoQing.setText("标清版（40kbps）");
		// Ids 100, 101 and 102 are matched in sureClicked to bitrate codes "0", "1" and "2", so
		// changing an id here means changing that switch too.
		rdBiaoQing.setId(100);
		// Checked by default, so getCheckedRadioButtonId returns 100 when the user picks nothing.
		rdBiaoQing.setChecked(true);
		// All three options start hidden; setupRadioButton shows only those that have a price.
		rdBiaoQing.setVisibility(View.GONE);
		RadioButton rdGaoQing = new RadioButton(mCurActivity);
		rdGaoQing.setText("高清版（128kbps）");
		rdGaoQing.setId(101);
		rdGaoQing.setVisibility(View.GONE);
		RadioButton rdDobly = new RadioButton(mCurActivity);
		rdDobly.setText("杜比高清版");
		rdDobly.setId(102);
		rdDobly.setVisibility(View.GONE);
		rdGroup.addView(rdBiaoQing);
		rdGroup.addView(rdGaoQing);
		rdGroup.addView(rdDobly);
		layout.addView(rdGroup);

		// 一般用户的会员开通信息
		layout.addView(getMemInfoView());
		// 开通包月按钮
		layout.addView(getPriceView());
		// 包月剩余次数提示
		txtMonRemind = new TextView(mCurActivity);
		txtMonRemind.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);
		txtMonRemind.setVisibility(View.GONE);
		layout.addView(txtMonRemind);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateNetView() {
		if (policyObj.getBizInfos() != null) {
			// 标清，高清等链接列表
			resourceMap = policyObj.getDownloadResourceMap();
			showOrderPolicyView();
		}
		// Monthly level "3" removes both the quota label and the special member prompt; any other
		// level adds the prompt with a recommendation text.
		if ("3".equals(policyObj.getMonLevel())) {
			if (txtMonRemind != null) {
				txtMonRemind.setVisibility(View.GONE);
				contentView.removeView(txtMonRemind);
			}
			if (specMemInfoView != null) {
				specMemInfoView.setVisibility(View.GONE);
				contentView.removeView(specMemInfoView);
			}
		} else { // 普通会员提示框
			contentView.addView(getSpecMemInfoView());
			updateSpecMemInfoView("推荐：开通咪咕特级会员专享0元无限量下载。");
		}
		Log.d(LOG_TAG, "orderType : " + orderType + " , songName : "
				+ curSongName + " , singerName : " + curSingerName);
	}

	/**
	 * 设置对应RadioButton的显示和内容，有该码率的报价则显示，否则隐藏
	 * 
	 * @param rdId
	 *            对应的RadioButton的id
	 * @param bitrateType
	 *            码率类型key
	 * @param name
	 *            码率值的名称
	 */
	protected void setupRadioButton(int rdId, String bitrateType, String name) {
		RadioButton rb = (RadioButton) rdGroup.findViewById(rdId);
		// The tag is set even when the button is hidden, and sureClicked reads it back to find the
		// price entry.
		rb.setTag(bitrateType);
		if (resourceMap.containsKey(bitrateType)) {// 包含则显示,不包含则隐藏
			BizInfo info = resourceMap.get(bitrateType);
			String price = EnablerInterface.getPriceString(info.getSalePrice())
					+ "  ";
			// For example, name "高清版（128kbps）" gives the text "高清版（128kbps）/" followed by the
			// formatted sale price and two spaces.
			rb.setText(name + "/" + price);
			rb.setVisibility(View.VISIBLE);
		} else {
			rb.setVisibility(View.GONE);
		}
	}

	protected void setupMonTip(String prefix) {
		String restTimes = policyObj.getRestTimes();
		Logger.i("TAG", "restTimes = " + restTimes);
		// The label appears only for a non-empty count, and the monthly plan button is hidden in
		// that case.
		if (restTimes != null && !"".equals(restTimes)) {
			txtMonRemind.setText(prefix + restTimes + "首歌曲");
			txtMonRemind.setVisibility(View.VISIBLE);
			openMonButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据码率类型返回对应的报价信息
	 * 
	 * @param bitrateType
	 *            码率的类型
	 * @return 对应的报价信息，没有则为null
	 */
	protected BizInfo getBizInfoByResource(String bitrateType) {
		return resourceMap.get(bitrateType);
	}

	/**
	 * 由子类实现不同的报价界面
	 */
	protected abstract void showOrderPolicyView();

	/**
	 * 由子类实现不同报价界面选中后点击确定调用的方法
	 * 
	 * @param bitrateInfo
	 *            当前码率类型的对应报价
	 * @param bitrate
	 *            当前码率类型
	 */
	protected abstract void downloadSong(BizInfo bitrateInfo, String bitrate);

	@Override
	protected void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");

		try {
			switch (orderType) {
			case sms:
				Log.d(LOG_TAG, "Get download url by sms");
				mCurActivity.closeActivity(null);
				break;
			case net:
				int checked = rdGroup.getCheckedRadioButtonId();
				String bitrate = "";
				// An unmatched id leaves the bitrate code as an empty string.
				switch (checked) {
				case 100:
					bitrate = "0";
					break;
				case 101:
					bitrate = "1";
					break;
				case 102:
					bitrate = "2";
					break;
				}
				RadioButton rb = (RadioButton) rdGroup.findViewById(checked);
				String bitrateType = (String) rb.getTag();
				BizInfo biz = getBizInfoByResource(bitrateType);
				// If the tag has no price entry, nothing is downloaded and the screen stays as it
				// is.
				if (biz != null) {
					downloadSong(biz, bitrate);
				}
				break;
			case verifyCode:
				Log.d(LOG_TAG, "Get download url by sign code");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	private LinearLayout getPriceView() {
		LinearLayout layoutprice = new LinearLayout(mCurActivity);
		layoutprice.setOrientation(LinearLayout.HORIZONTAL);
		layoutprice.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutprice.setVisibility(LinearLayout.VISIBLE);
		openMonButton = new Button(mCurActivity);
		openMonButton.setHeight(30);
		openMonButton.setText("开通包月");
		openMonButton.setGravity(Gravity.CENTER);
		openMonButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		openMonButton.setVisibility(View.GONE);
		openMonButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCurActivity.showProgressBar("请稍候...");
				// The network query runs on a separate thread, and only the view switch is posted
				// back through mHandler.
				Thread thread = new Thread() {
					public void run() {
						try {
							final SongOpenPolicy songOpenPolicy = EnablerInterface
									.querySongOpenPolicyByNet(mCurActivity);
							// 查询成功，则跳转到开通包月界面
							if (null != songOpenPolicy
									&& "000000".equals(songOpenPolicy
											.getResCode())) {
								mHandler.post(new Runnable() {
									public void run() {
										OpenSongMonthView openSongMonthView = new OpenSongMonthView(
												mCurActivity, new Bundle());
										mCurActivity
												.setContentView(openSongMonthView);
										// The month infos are copied into policyObj before
										// updateView, so the new view gets the fetched plans.
										policyObj
												.setSongMonthInfos(songOpenPolicy
														.getSongMonthInfos());
										openSongMonthView.updateView(policyObj);
									}
								});
							} else {
								// 请求失败提示
								mCurActivity.showToast("请求失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// 请求失败提示
							mCurActivity.showToast("请求失败");
						} finally {
							// Runs after success, a failed result code or an exception, so the
							// progress bar is always hidden.
							mCurActivity.hideProgressBar();
						}
					}
				};
				thread.start();
			}

		});
		layoutprice.addView(openMonButton);
		return layoutprice;
	}
}
