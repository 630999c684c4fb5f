/*
 * Builds an order screen that offers a standard and a high quality download of a ring, each priced
 * from the business entries in policyObj, and pays for the chosen one through MiguSdkUtil when the
 * user confirms. initContentView creates the radio group, the reminder text and the monthly
 * button. updateNetView writes to those views, so initContentView must run first. updateNetView
 * also picks binfo and the prices. sureClicked then reads binfo and the checked radio id to build
 * the payment request, and closes the activity with the parsed download result.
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
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.UserInfo;
import com.migu.sdk.api.MiguSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

final class VibrateRingOrderView extends OrderView {
    private static final String LOG_TAG = "VibrateRingOrderView";
    /**
     * Holds the two quality options. Their ids, 100 and 101, are looked up again by findViewById
     * in updateNetView and by getCheckedRadioButtonId in sureClicked.
     */
    private RadioGroup rdGroup;
    /**
     * The business entry that sureClicked pays for, picked by updateNetView. It stays null when no
     * entry of type 00, 20, 11 or 30 arrived, and then a net order sends nothing.
     */
    private BizInfo binfo;
    /**
     * Formatted price plus two trailing spaces, taken from entries whose resource is 000018. It
     * stays null if no such entry arrives, which hides radio 100.
     */
    private String sdPrice;
    /**
     * Same as sdPrice but for resource 999992 and radio 101.
     */
    private String hdPrice;
    /**
     * Set by any entry of type 20 or 00. It makes both radio labels show getPriceString("0")
     * instead of the stored price.
     */
    private boolean isFree;
    private Button openMonButton;
    private LinearLayout priceView;
	private TextView txtMonRemind;

    public VibrateRingOrderView(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    protected void updateNetView() {
        setUserTip("点击“确认”直接下载来电铃声至手机");

        ArrayList<BizInfo> bizInfos = this.policyObj.getBizInfos();

        if (bizInfos != null) {
            Map<String, BizInfo> mapInfo = new HashMap<String, BizInfo>();
            // Each non-null entry is handled by its type. The first entry of each type goes into
            // mapInfo, but prices are overwritten by every later entry with a matching resource,
            // so the last one wins.
            for (BizInfo bizInfo : bizInfos) {
                if (bizInfo != null) {
                    String bizType = bizInfo.getBizType();
                    Logger.i("TAG", "bizType = " + bizType);
                    if ("20".equalsIgnoreCase(bizType)) {
                        if (!mapInfo.containsKey("20")) {
                            mapInfo.put("20", bizInfo);
                        }
                        String bizCode = bizInfo.getResource();
                        if ("000018".equals(bizCode)) {
                            sdPrice = EnablerInterface
                                    .getPriceString(bizInfo.getSalePrice())
                                    + "  ";
                        } else if ("999992".equals(bizCode)) {
                            hdPrice = EnablerInterface
                                    .getPriceString(bizInfo.getSalePrice())
                                    + "  ";
                        }
						
						// Type 20 also fills the reminder with the remaining count from
						// getRestTimes and hides the monthly button. This needs txtMonRemind from
						// initContentView, or it throws.
						String tmp = this.policyObj.getRestTimes();
						Logger.i("TAG", "restTimes = " + tmp);
						txtMonRemind.setText("您已开通振铃包月下载功能，本月还可以免费下载" + tmp + "首歌曲");
						txtMonRemind.setVisibility(View.VISIBLE);
                        openMonButton.setVisibility(View.GONE);
                        isFree = true;
                    } else if ("21".equalsIgnoreCase(bizType) || "22".equalsIgnoreCase(bizType)) {
                        // 21、22 类型不做处理
                    } else if ("11".equalsIgnoreCase(bizType)) {
                        // Type 11 only records the entry and its price, without marking the order
                        // free.
                        if (!mapInfo.containsKey("11")) {
                            mapInfo.put("11", bizInfo);
                        }
                        String bizCode = bizInfo.getResource();
                        if ("000018".equals(bizCode)) {
                            sdPrice = EnablerInterface
                                    .getPriceString(bizInfo.getSalePrice())
                                    + "  ";
                        } else if ("999992".equals(bizCode)) {
                            hdPrice = EnablerInterface
                                    .getPriceString(bizInfo.getSalePrice())
                                    + "  ";
                        }
                    } else if ("00".equalsIgnoreCase(bizType)) {
                        // Type 00 is priced like 11 but also marks the order free, without showing
                        // the reminder.
                        if (!mapInfo.containsKey("00")) {
                            mapInfo.put("00", bizInfo);
                        }
                        String bizCode = bizInfo.getResource();
                        if ("000018".equals(bizCode)) {
                            sdPrice = EnablerInterface
                                    .getPriceString(bizInfo.getSalePrice())
                                    + "  ";
                        } else if ("999992".equals(bizCode)) {
                            hdPrice = EnablerInterface
                                    .getPriceString(bizInfo.getSalePrice())
                                    + "  ";
                        }
                        isFree = true;
                    } else if ("30".equalsIgnoreCase(bizType)) {
                        if (!mapInfo.containsKey("30")) {
                            mapInfo.put("30", bizInfo);
                        }
						// Type 30 sets a price only when its sale price is non-blank, so a blank
						// price leaves any earlier value in place.
						String mp = bizInfo.getSalePrice();
						if (mp != null && mp.trim().length() > 0) {
							String bizCode = bizInfo.getResource();
							if ("000018".equals(bizCode)) {
								sdPrice = EnablerInterface
										.getPriceString(bizInfo.getSalePrice())
										+ "  ";
							} else if ("999992".equals(bizCode)) {
								hdPrice = EnablerInterface
										.getPriceString(bizInfo.getSalePrice())
										+ "  ";
							}
						}
                    }
                }
            }

            // binfo is picked in the order 00, 20, 11, 30, and each loop just finds one key. For
            // example, entries of types 11 and 20 make binfo the type-20 entry, while the shown
            // price may still come from the type-11 entry if it came later.
            for (Map.Entry<String, BizInfo> item : mapInfo.entrySet()) {
                if ("00".equals(item.getKey())) {
                    binfo = item.getValue();
                    break;
                }
            }
            if (binfo == null) {
                for (Map.Entry<String, BizInfo> item : mapInfo.entrySet()) {
                    if ("20".equals(item.getKey())) {
                        binfo = item.getValue();
                        break;
                    }
                }
            }
            if (binfo == null) {
                for (Map.Entry<String, BizInfo> item : mapInfo.entrySet()) {
                    if ("11".equals(item.getKey())) {
                        binfo = item.getValue();
                        break;
                    }
                }
            }
            if (binfo == null) {
                for (Map.Entry<String, BizInfo> item : mapInfo.entrySet()) {
                    if ("30".equals(item.getKey())) {
                        binfo = item.getValue();
                        break;
                    }
                }
            }
        }
        
        final UserInfo userInfo = this.policyObj.getUserInfo();
        final String memLevel = (userInfo != null ? userInfo.getMemLevel() : null);

        // 如果是咪咕特级用户,隐藏提示语
        if ("3".equals(memLevel)) {
			if (txtMonRemind != null) {
				txtMonRemind.setVisibility(View.GONE);
				contentView.removeView(txtMonRemind);
			}
			if (specMemInfoView != null) {
				specMemInfoView.setVisibility(View.GONE);
				contentView.removeView(specMemInfoView);
			}
        } else {
			// Users whose level is not "3" get the member info view appended to contentView with
			// the recommendation text.
			contentView.addView(getSpecMemInfoView());
			// 设置提示语
			String msg = "推荐：开通咪咕特级会员专享0元无限量下载。";

			updateSpecMemInfoView(msg);
		}
		
        // A non-blank price other than "0" is shown as stored when not free. If the order is free,
        // the price becomes "0" and goes through getPriceString. A null price hides radio 100. For
        // example, isFree true with any sdPrice labels the button with getPriceString("0").
        if (sdPrice != null && sdPrice.trim().length() > 0 && !sdPrice.equals("0") && !isFree) {
            ((RadioButton) rdGroup.findViewById(100)).setText("标清版（40kbps）/"
                    + sdPrice);
        } else if (sdPrice != null) {
            if (isFree) {
                sdPrice = "0";
            }
            ((RadioButton) rdGroup.findViewById(100)).setText("标清版（40kbps）/"
                    + EnablerInterface.getPriceString(sdPrice));
        } else {
            ((RadioButton) rdGroup.findViewById(100)).setVisibility(View.GONE);
        }
        // Same rule for the high quality price and radio 101.
        if (hdPrice != null && hdPrice.trim().length() > 0 && !hdPrice.equals("0") && !isFree) {
            ((RadioButton) rdGroup.findViewById(101)).setText("高清版（128kbps）/"
                    + hdPrice);
        } else if (hdPrice != null) {
            if (isFree) {
                hdPrice = "0";
            }
            ((RadioButton) rdGroup.findViewById(101)).setText("高清版（128kbps）/"
                    + EnablerInterface.getPriceString(hdPrice));
        } else {
            ((RadioButton) rdGroup.findViewById(101)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void sureClicked() {
        Log.d(LOG_TAG, "sure button clicked");

        // The progress bar is shown before the switch and hidden right after it returns, without
        // waiting for the payment callback.
        mCurActivity.showProgressBar("请稍候...");
        switch (orderType) {
            case net:
                if (binfo != null) {
                    String bizCode = binfo.getBizCode();
                    String bizType = binfo.getBizType();
                    String sqCode = "";
                    // Radio 100 maps to code rate "0" and radio 101 to "1". If neither is checked,
                    // the empty string is sent.
                    switch (rdGroup.getCheckedRadioButtonId()) {
                        case 100:
                            sqCode = "0";
                            break;
                        case 101:
                            sqCode = "1";
                            break;
                    }
                    Log.d(LOG_TAG,
                            "get url by net . bizCode : " + bizCode
                                    + " , bizType : " + bizType);
                    // The request body is an XML fragment of the music id from the extras, the
                    // business code and type of binfo, and the code rate. buildRequsetXml wraps
                    // it, then MiguSdkUtil packs it with the endpoint into cpParam.
                    String param = "<musicId>" + curExtraInfo.getString("MusicId")
							+ "</musicId>" 
							+ "<bizCode>" + bizCode + "</bizCode>"
						    + "<biztype>" + bizType + "</biztype>"
                            + "<codeRate>" + sqCode + "</codeRate>";
                    String reqXml = EnablerInterface.buildRequsetXml(param);

                    String url = "http://203.0.113.10:94/sdkServer/1.0/ring/downlink";
                    String cpParam = MiguSdkUtil.buildCpparam(mCurActivity, url, reqXml);
                    // The payment is charged under binfo's sale business code, while the request
                    // body carries its business code.
                    MiguSdkUtil.pay(mCurActivity, binfo.getSaleBizCode(), null, cpParam,
                            new MiguSdk.IPayCallback() {

                                @Override
                                public void onResult(int resultCode, String[] str,
                                                     Object obj) {
                                    // The result stream is parsed into a DownloadResult and passed
                                    // to closeActivity. On a read or parse failure only the stack
                                    // trace is printed, and the activity is not closed here.
                                    try {
                                        DownloadResult parser = EnablerInterface
                                                .getDownloadResult(MiguSdkUtil.getResultStream(obj));
                                        mCurActivity.closeActivity(parser);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (XmlPullParserException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
            // The SMS path closes the activity at once with a null result.
            case sms:
                Log.d(LOG_TAG, "Get download url by sms");
                mCurActivity.closeActivity(null);
                break;
            // The verify code path only logs and leaves the activity open.
            case verifyCode:
                Log.d(LOG_TAG, "Get download url by sign code");
                break;
        }
        mCurActivity.hideProgressBar();
    }

    /**
     * 初始化内容部分的视图
     *
     * @param contentLinearLayout 内容父视图
     */
    @Override
    protected void initContentView(final LinearLayout contentLinearLayout) {
        // Ids 100 and 101 set here are the ones later looked up by updateNetView and sureClicked.
        // Standard quality starts checked.
        rdGroup = new RadioGroup(mCurActivity);
        RadioButton rdBtnSD = new RadioButton(mCurActivity);
        rdBtnSD.setText("标清版（40kbps）");
        rdBtnSD.setId(100);
        rdBtnSD.setChecked(true);
        RadioButton rdBtnHD = new RadioButton(mCurActivity);
        rdBtnHD.setText("高清版（128kbps）");
        rdBtnHD.setId(101);
        rdGroup.addView(rdBtnSD);
        rdGroup.addView(rdBtnHD);
        contentLinearLayout.addView(rdGroup);

        // Children are added in this order: radio group, member info view, price row, reminder
        // text.
        contentLinearLayout.addView(getMemInfoView());

        // 价格
        contentLinearLayout.addView(getPriceView());

		// The reminder starts hidden, and only the type-20 branch of updateNetView shows it.
		txtMonRemind = new TextView(mCurActivity);
		txtMonRemind.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		txtMonRemind.setVisibility(View.GONE);
		contentLinearLayout.addView(txtMonRemind);
    }

    /**
     * Builds a full-width horizontal row holding only the monthly button. Both are stored in
     * fields so updateNetView can hide the button later.
     */
    protected LinearLayout getPriceView() {
        // 二级容器，用来放开通包月按钮
        priceView = new LinearLayout(mCurActivity);
        priceView.setOrientation(LinearLayout.HORIZONTAL);
        priceView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        priceView.setVisibility(View.VISIBLE);

        openMonButton = new Button(mCurActivity);
        // TextView.setHeight takes pixels, so 30 is not scaled for screen density.
        openMonButton.setHeight(30);
        openMonButton.setText("开通包月");
        openMonButton.setGravity(Gravity.CENTER);
        openMonButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The button starts hidden, and this class only ever hides it again.
        openMonButton.setVisibility(View.GONE);
        openMonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        priceView.addView(openMonButton);
        return priceView;
    }
}
