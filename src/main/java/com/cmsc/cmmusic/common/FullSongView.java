/*
 * Builds the full-song purchase screen for one track and turns the user's choice into a paid
 * download request. The screen holds three quality radio buttons, member info, a monthly-package
 * row and a reminder line. initContentView and getPriceView create the widgets. updateNetView
 * later fills them from the billing entries in policyObj, collecting entries per biz type into
 * bizInfoMap and DBMap and keeping one display price per quality. sureClicked reads the checked
 * radio id, maps it to a code rate and picks one billing entry by the fixed priority 00, 20, 11,
 * 30. It then calls MiguSdkUtil.pay, whose callback closes the activity with the parsed result.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.SongOpenPolicy;
import com.cmsc.cmmusic.common.data.UserInfo;
import com.migu.sdk.api.MiguSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import android.view.Gravity;
import android.view.View;

final class FullSongView extends OrderView {
    private static final String LOG_TAG = "FullSongView";

    private LinearLayout priceView;
    private RadioGroup rdGroup;
    private TextView txtMonRemind;
    private Button openMonButton;

    /**
     * Entry chosen for the current confirmation. sureClicked sets it to null, then one of the two
     * selection methods fills it, and it stays null when no key matches.
     */
    private BizInfo binfo;

    public FullSongView(Context context, Bundle bundle) {
        super(context, bundle);
    }

    /**
     * Holds the first BizInfo seen for each of the biz types 00, 20, 11 and 30, whatever its
     * resource; later entries of the same type do not replace it.
     */
    private HashMap bizInfoMap;
    /**
     * Set true by any entry of type 20 or 00; when true, the SD and HD labels show a zero price
     * instead of the parsed one.
     */
    private boolean isFree;
    /**
     * Works like bizInfoMap but only takes entries whose resource is 020022, which are the ones
     * behind the third radio button (id 102).
     */
    private HashMap DBMap;
    /**
     * Each price holds the formatted sale price plus two trailing spaces. When several entries
     * share a resource the last one processed wins, and null means no entry, which hides that
     * radio button.
     */
    private String sdPrice = null;
    private String hdPrice = null;
    private String dbPrice = null;
    /**
     * Rebuilds the maps and prices from policyObj, then sets up the member-info area and the three
     * radio labels. It must run after initContentView, because it uses txtMonRemind, openMonButton
     * and rdGroup without creating them.
     */
    protected void updateNetView() {
        setUserTip("点击“确认”直接下载歌曲至手机");

        ArrayList bizs = policyObj.getBizInfos();
        if (bizs != null) {
            // The maps are built only when the policy has biz infos; otherwise they keep their
            // earlier value (null on a first call), and sureClicked's null checks then skip
            // selection.
            bizInfoMap = new HashMap();
            DBMap = new HashMap();
            String resource, bizType;
            for (Iterator it = bizs.iterator(); it.hasNext();) {
                BizInfo info = (BizInfo) it.next();
                if (info != null) {
                    bizType = info.getBizType();
                    Logger.i("TAG","bizType = "+bizType);
                    // Type 20 entries register in bizInfoMap, set a price by resource, and switch
                    // the reminder to the monthly-package text with the remaining count; that text
                    // is rewritten for every type 20 entry.
                    if ("20".equalsIgnoreCase(bizType)) {
                        if(!bizInfoMap.containsKey("20")) {
                            bizInfoMap.put("20", info);
                        }
                        resource = info.getResource();
                        // Resource 000009 feeds the first radio button, 020007 the second and
                        // 020022 the third. Any other resource still leaves the entry in
                        // bizInfoMap but sets no price.
                        if ("000009".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020007".equals(resource)) {	
                            hdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020022".equals(resource)) {	
                            if(!DBMap.containsKey("20")) {
                                DBMap.put("20", info);
                            }
                            dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        }
                        
                        String restTimes = policyObj.getRestTimes();
                        Logger.i("TAG","restTimes = "+restTimes);
                        txtMonRemind.setText("您已开通全曲包月下载功能，本月还可以免费下载" + restTimes + "首歌曲");
                        txtMonRemind.setVisibility(View.VISIBLE);
                        openMonButton.setVisibility(View.GONE);
                        isFree = true;
                    } else if ("21".equalsIgnoreCase(bizType)
                            || "22".equalsIgnoreCase(bizType)) {
                        // 21、22类型不参与价格显示
                    } else if ("11".equalsIgnoreCase(bizType)) {
                        if(!bizInfoMap.containsKey("11")) {
                            bizInfoMap.put("11", info);
                        }
                        resource = info.getResource();
                        if ("000009".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020007".equals(resource)) {	
                            hdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020022".equals(resource)) {	
                            if(!DBMap.containsKey("11")) {
                                DBMap.put("11", info);
                            }
                            dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        }
                    } else if ("00".equalsIgnoreCase(bizType)) {
                        if(!bizInfoMap.containsKey("00")) {
                            bizInfoMap.put("00", info);
                        }
                        resource = info.getResource();
                        if ("000009".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020007".equals(resource)) {	
                            hdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020022".equals(resource)) {	
                            if(!DBMap.containsKey("00")) {
                                DBMap.put("00", info);
                            }
                            dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        }
                        // Type 00 marks the song free for SD and HD. The Dolby label checks DBMap
                        // for 00 instead, so it is zeroed only when a 00 entry carries resource
                        // 020022.
                        isFree = true;
                    } else if ("30".equalsIgnoreCase(bizType)) {
                        // The entry goes into bizInfoMap before the empty-price check. So a type
                        // 30 entry with a blank sale price can still be chosen at payment while
                        // contributing no price.
                        if(!bizInfoMap.containsKey("30")) {
                            bizInfoMap.put("30", info);
                        }
                        String priceStr = info.getSalePrice();
                        if (priceStr == null || priceStr.trim().length() <= 0) {
                            continue;
                        }
                        resource = info.getResource();
                        if ("000009".equals(resource)) {
                            sdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020007".equals(resource)) {	
                            hdPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        } else if ("020022".equals(resource)) {	
                            if(!DBMap.containsKey("30")) {
                                DBMap.put("30", info);
                            }
                            dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  " ;
                        }
                    }
                }
            }
        }
        UserInfo userInfo = policyObj.getUserInfo();
        // A member level of exactly "3" removes the reminder and special-member views. Any other
        // level, including a missing UserInfo, adds the special-member view with a recommendation
        // text.
        String memLevel = userInfo != null ? userInfo.getMemLevel() : null;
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
            contentView.addView(getSpecMemInfoView());
            updateSpecMemInfoView("推荐：开通咪咕特级会员专享0元无限量下载。");
        }
        
        //更新完专属会员后再来更新布局
        //标清
        if(sdPrice!=null && sdPrice.trim().length()>0 && !sdPrice.equals("0") && !isFree){
            ((RadioButton)rdGroup.findViewById(100)).setText("标清版（40kbps）/"+sdPrice);
        }else if(sdPrice != null){
        	// A priced SD entry on a non-free song shows its stored text as is. Otherwise a free
        	// song forces "0" and the value goes through getPriceString. Example: with a 00 entry
        	// present isFree is true, so even a non-zero sdPrice lands here and becomes "0".
        	if(isFree){
        		sdPrice = "0";
        	}
            ((RadioButton)rdGroup.findViewById(100)).setText("标清版（40kbps）/"+EnablerInterface.getPriceString(sdPrice));
        }else{
            ((RadioButton)rdGroup.findViewById(100)).setVisibility(View.GONE);
        }
        //高清
        if(hdPrice!=null && hdPrice.trim().length()>0 && !hdPrice.equals("0") && !isFree){
            ((RadioButton)rdGroup.findViewById(101)).setText("高清版（128kbps）/"+hdPrice);
        }else if(hdPrice != null){
        	// Makes the same three-way choice for the HD button, keyed on hdPrice and isFree.
        	if(isFree){
        		hdPrice = "0";
        	}
            ((RadioButton)rdGroup.findViewById(101)).setText("高清版（128kbps）/"+EnablerInterface.getPriceString(hdPrice));
        }else{
            ((RadioButton)rdGroup.findViewById(101)).setVisibility(View.GONE);
        }
        //杜比
        if(dbPrice!=null && dbPrice.trim().length()>0 && !dbPrice.equals("0") && !DBMap.containsKey("00")){
            ((RadioButton)rdGroup.findViewById(102)).setText("杜比高清版 /"+dbPrice);
        }else if(dbPrice != null){
            // Dolby is zeroed only when DBMap holds a 00 entry, not by isFree. So a type 20 entry,
            // which sets isFree, leaves the Dolby price unchanged.
            if(DBMap.containsKey("00")){
	        	dbPrice = "0";
	        }
            ((RadioButton)rdGroup.findViewById(102)).setText("杜比高清版 /"+EnablerInterface.getPriceString(dbPrice));
        }else{
            ((RadioButton)rdGroup.findViewById(102)).setVisibility(View.GONE);
        }
        Log.d(LOG_TAG, "orderType : " + orderType + " , songName : "
                + curSongName + " , singerName : " + curSingerName);
    }
    
    /**
     * Picks the billing entry in the order 00, 20, 11, 30. The 00 step assigns unconditionally
     * when present. The other steps only fill a null binfo, so the caller clears binfo before each
     * selection.
     */
    private void selectBizInfo(HashMap map){
    	// 优先使用00计费点
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            // Keys in a HashMap are unique, so each scan finds at most one entry, and the map's
            // iteration order does not change which entry wins.
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            if ("00".equals(key)) {
                binfo = (BizInfo) entry.getValue();
                break;
            }
        }
        // 其次使用20计费点
        if(binfo==null){
	        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if ("20".equals(key)) {
	                binfo = (BizInfo) entry.getValue();
	                break;
	            }
	        }
        }
        // 再次使用11计费点
        if(binfo==null){
	        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if ("11".equals(key)) {
	                binfo = (BizInfo) entry.getValue();
	                break;
	            }
	        }
        }
        //最后使用30计费点
        if(binfo==null){
	        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if ("30".equals(key)) {
	                binfo = (BizInfo) entry.getValue();
	                break;
	            }
	        }
        }
    }
    
    /**
     * Applies the same 00, 20, 11, 30 priority to DBMap, so the Dolby option pays with the 020022
     * entry of the highest-priority type present. Like selectBizInfo, it relies on the caller
     * having cleared binfo first.
     */
    private void selectBizInfo2DB(HashMap map){
    	// 优先使用00计费点
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            if ("00".equals(key)) {
                binfo = (BizInfo) entry.getValue();
                break;
            }
        }
        // 其次使用20计费点
        if(binfo==null){
	        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if ("20".equals(key)) {
	                binfo = (BizInfo) entry.getValue();
	                break;
	            }
	        }
        }
        // 再次使用11计费点
        if(binfo==null){
	        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if ("11".equals(key)) {
	                binfo = (BizInfo) entry.getValue();
	                break;
	            }
	        }
        }
        //最后使用30计费点
        if(binfo==null){
	        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String key = (String) entry.getKey();
	            if ("30".equals(key)) {
	                binfo = (BizInfo) entry.getValue();
	                break;
	            }
	        }
        }
    }

    
    /**
     * Runs on confirmation: shows a progress bar, acts on orderType, and hides the bar in finally.
     * That happens when this method returns, not when the payment callback fires. Any exception
     * here is printed and swallowed, leaving the activity open.
     */
    protected void sureClicked() {
        Log.d(LOG_TAG, "sure button clicked");
	    mCurActivity.showProgressBar("请稍候...");
        try {
            switch (orderType) {
            case net:{
                Log.d(LOG_TAG, "Get download url by net");
                String codeRate = "";
                // Cleared so an entry chosen on an earlier click does not carry over, since the
                // 20, 11 and 30 selection steps only fill a null binfo.
                binfo = null;
                // Radio ids 100, 101 and 102 map to code rates "0", "1" and "2". The first two
                // both select from bizInfoMap while 102 uses DBMap. Example: HD checked with 00
                // and 11 entries present gives codeRate "1" and the 00 entry.
                switch (rdGroup.getCheckedRadioButtonId()) {
                case 100:
                    codeRate = "0";
                    if(bizInfoMap!=null){
	                    selectBizInfo(bizInfoMap);
                    }
                    break;
                case 101:
                    codeRate = "1";
                    if(bizInfoMap!=null){
	                    selectBizInfo(bizInfoMap);
                    }
                    break;
                case 102:
                    codeRate = "2";
                    if(DBMap!=null){
	                    selectBizInfo2DB(DBMap);
                    }
                    break;
                }
                // With no matching entry, no request is sent and only the progress bar is hidden.
                if (binfo != null) {
                    String bizCode, bizType;
                    bizCode = binfo.getBizCode();
                    bizType = binfo.getBizType();
                    Log.d(LOG_TAG, "get url by net . bizCode : " + bizCode
                            + " , bizType : " + bizType);
                    
                    String musicId = curExtraInfo.getString("MusicId");
                    // Builds the request body by plain concatenation. For example, musicId 123,
                    // bizCode B, biztype 11 and codeRate 0 give
                    // <musicId>123</musicId><bizCode>B</bizCode><biztype>11</biztype><codeRate>0</codeRate>,
                    // which buildRequsetXml then wraps.
                    String	params = "<musicId>" + musicId + "</musicId>"	+ "<bizCode>" + bizCode	+ "</bizCode>" + "<biztype>" + bizType + "</biztype>"
                                      + "<codeRate>" + codeRate + "</codeRate>"
                                      ;
                    String data = EnablerInterface.buildRequsetXml(params);

                    // The cpparam combines the download endpoint with the wrapped request. The pay
                    // call charges with saleBizCode, while the body carries bizCode.
                    String cpparam = MiguSdkUtil.buildCpparam(mCurActivity, "http://203.0.113.10:94/sdkServer/1.0/song/downlink", data);

                    MiguSdkUtil.pay(mCurActivity, binfo.getSaleBizCode(), null, cpparam, 
                    new MiguSdk.IPayCallback() {
                      // resultCode is not checked. Every result is parsed from obj, and a parse
                      // failure prints the trace and closes the activity with a null result.
                      public void onResult(int resultCode, String[] arg1, Object obj) {
                          try {
                              DownloadResult result = EnablerInterface.getDownloadResult(MiguSdkUtil.getResultStream(obj));
                              mCurActivity.closeActivity(result);
                          } catch (IOException e) {
                              e.printStackTrace();
                              mCurActivity.closeActivity(null);
                          } catch (XmlPullParserException e) {
                              e.printStackTrace();
                              mCurActivity.closeActivity(null);
                          } 
                      }
                    });
                }
            }
                break;
            case sms:
                Log.d(LOG_TAG, "Get download url by sms");
                // The sms path sends no request and closes the activity with a null result.
                mCurActivity.closeActivity(null);
                break;
            case verifyCode:
                // The verifyCode path only logs and leaves the screen open.
                Log.d(LOG_TAG, "Get download url by sign code");
                break;
            }
        }
        catch( Exception e){
            e.printStackTrace();
        } 
        finally{
	        mCurActivity.hideProgressBar();
        }
    }
    
    /**
     * Lays out, in order, the quality radio group, the member info view, the price row and the
     * hidden reminder line. The ids set here are the ones updateNetView relabels and sureClicked
     * switches on. The SD button starts checked, so confirming without a change takes case 100.
     */
    protected void initContentView(LinearLayout container) {
        rdGroup = new RadioGroup(mCurActivity);
        RadioButton rdBtn1 = new RadioButton(mCurActivity);
        rdBtn1.setText("标清版（40kbps）");
        rdBtn1.setId(100);
        rdBtn1.setChecked(true);
        RadioButton rdBtn2 = new RadioButton(mCurActivity);
        rdBtn2.setText("高清版（128kbps）");
        rdBtn2.setId(101);
        RadioButton rdBtn3 = new RadioButton(mCurActivity);
        rdBtn3.setText("杜比高清版");
        rdBtn3.setId(102);
        rdGroup.addView(rdBtn1);
        rdGroup.addView(rdBtn2);
        rdGroup.addView(rdBtn3);
        container.addView(rdGroup);
        
        //add current mem level
        container.addView(getMemInfoView());
        
        //add price area
        container.addView(getPriceView());
        
        txtMonRemind = new TextView(mCurActivity);
        txtMonRemind.setTextAppearance(mCurActivity,
                android.R.style.TextAppearance_Medium);
        // Stays hidden until updateNetView processes a type 20 entry.
        txtMonRemind.setVisibility(View.GONE);
        container.addView(txtMonRemind);
    }
    
	/**
	 * Creates the horizontal price row holding only the monthly-package button. It keeps
	 * references in priceView and openMonButton for updateNetView to use.
	 */
	protected LinearLayout getPriceView() {
		priceView = new LinearLayout(mCurActivity);
		priceView.setOrientation(LinearLayout.HORIZONTAL);
		priceView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		priceView.setVisibility(View.VISIBLE);
		
		openMonButton = new Button(mCurActivity);
		openMonButton.setHeight(30);
		openMonButton.setText("开通包月");
		openMonButton.setGravity(Gravity.CENTER);
		openMonButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Starts hidden, and updateNetView also sets it to GONE for type 20 entries.
		openMonButton.setVisibility(View.GONE);
		// 开通包月按钮监听
		openMonButton.setOnClickListener(new View.OnClickListener() {
			// The policy query runs on a new thread. Only the success path posts its UI work
			// through mHandler; showToast and hideProgressBar are called directly from the worker
			// thread.
			public void onClick(View v) {
			    mCurActivity.showProgressBar("请稍候...");
				new Thread(){
				    @Override
				    public void run() {
				        try {
				            final SongOpenPolicy policy = EnablerInterface.querySongOpenPolicyByNet(mCurActivity);
			                // Success needs a non-null policy with result code 000000. The month
			                // infos are copied into the shared policyObj before updateView reads
			                // them.
			                if (policy != null && "000000".equals(policy.getResCode())) {
							    mHandler.post(new Runnable() {
									public void run() {
										OpenSongMonthView smView = new OpenSongMonthView(
												mCurActivity, new Bundle());
										mCurActivity.setContentView(smView);
										policyObj.setSongMonthInfos(policy
												.getSongMonthInfos());
										smView.updateView(policyObj);
									}
								});
			                } else {
			                    mCurActivity.showToast("请求失败");
			                }
				        } catch (Exception e) {
				            e.printStackTrace();
				            mCurActivity.showToast("请求失败");
				        } finally {
				            // Runs on every outcome, so the bar shown at click time is removed,
				            // possibly before the posted view switch executes.
				            mCurActivity.hideProgressBar();
				        }
				    }   
				}.start();
			}
		});
		priceView.addView(openMonButton);
		return priceView;
	}
    
}
