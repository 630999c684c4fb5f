/*
 * Probes the phone for three dual-SIM APIs by reflecting on hidden telephony classes, and records
 * the IMSI, device id and phone type of both slots. The constructor runs detectMtk,
 * detectSpreadPlatform and detectQualcomm in that order. Each probe that gets far enough
 * overwrites the shared imsi, deviceId and slot fields, so a later probe's values win. A probe
 * sets its own flag only if every reflective step succeeds, and isMultiSim is true when any flag
 * is set. The context is taken from RingDDApp at construction, and release drops both the
 * singleton and the context.
 */
package com.melnodex.util.cache;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Detects MTK, Spread and Qualcomm dual SIM platforms and reads the IMSI of
 * both SIM slots; an IMSI may be null if detection failed.
 */
public class DualSimInfo {

	private static DualSimInfo instance = null;
	/**
	 * Each flag is set by its probe and stays false when that probe throws.
	 */
	private boolean isMtk, isSpreadPlatform, isQualcomm;

	private String imsi1, imsi2; // sim卡的imsi
	/**
	 * Set only when exactly one slot reports a non-empty IMSI; it stays null when both slots or
	 * neither do.
	 */
	private String primaryImsi; // 主卡的imsi
	private String serviceName;
	private String deviceId1; // 第一张sim卡的IMEI号
	private String deviceId2; // 第二张sim卡的IMEI号
	private int phoneType1, phoneType2;

	/**
	 * Slot indices passed to the reflected per-slot getters. detectMtk reads them from constants,
	 * while detectQualcomm fixes them at 0 and 1.
	 */
	private int simSlot1, simSlot2;

	private Context context;

	private DualSimInfo() {
		context = RingDDApp.getContext();
		detectMtk();
		detectSpreadPlatform();
		detectQualcomm();
	}

	/**
	 * Builds the instance lazily, so all three probes run on the first call only.
	 */
	public static DualSimInfo getInstance() {

		if (instance == null) {
			instance = new DualSimInfo();
		}
		return instance;
	}

	/**
	 * After release, the next getInstance builds a fresh instance and runs detection again.
	 */
	public void release() {
		if (instance != null) {
			instance = null;
		}
		if (context != null) {
			context = null;
		}
	}
	
	public boolean isMultiSim() {
		return isMtk || isSpreadPlatform || isQualcomm;
	}
	
	/**
	 * 是否中国移动
	 */
	public boolean isChinaMobile() {
		// Checks both slots, so one matching SIM is enough to return true.
		if (isChinaMobilePrefix(imsi1) || isChinaMobilePrefix(imsi2))
			return true;
		return false;
	}

	

	/**
	 * Matches only the three fixed five-digit prefixes below; a null or empty imsi gives false.
	 */
	private boolean isChinaMobilePrefix(String imsi) {
		if (imsi == null || imsi.length() == 0)
			return false;
		if (imsi.startsWith("46000") || imsi.startsWith("46002")
				|| imsi.startsWith("46007"))
			return true;
		return false;
	}

	private void detectMtk() {
		try {
			// we assume context has been set here
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Any missing class, field or method throws here and is caught below, which leaves
			// isMtk false. Values already assigned before the failure stay in the fields.
			Class<?> c = Class.forName("com.android.internal.telephony.Phone");
			Field fields1 = c.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			simSlot1 = (Integer) fields1.get(null);

			Field fields2 = c.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			simSlot2 = (Integer) fields2.get(null);

			Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", Integer.TYPE);
			imsi1 = (String) m.invoke(telephony, simSlot1);
			imsi2 = (String) m.invoke(telephony, simSlot2);
			
			Method m3 = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", Integer.TYPE);
			deviceId1 = (String) m3.invoke(telephony, simSlot1);
			deviceId2 = (String) m3.invoke(telephony, simSlot2);
			
			Method m4 = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", Integer.TYPE);
			phoneType1 = (Integer) m4.invoke(telephony, simSlot1);
			phoneType2 = (Integer) m4.invoke(telephony, simSlot2);

			if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2))
				primaryImsi = imsi2;
			if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1))
				primaryImsi = imsi1;

		} catch (Throwable e) {
			AppLog.debug("DualSimUtils", "not MTK platform");
			isMtk = false;
			return;
		}
		
		AppLog.debug("DualSimUtils", "MTK platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
		isMtk = true;
	}
	
	private void detectSpreadPlatform() {
		try {
			Class clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method method = clazz.getMethod("getServiceName",
					new Class[] { String.class, int.class });
			// getServiceName is static, so the receiver passed to invoke is ignored. The name
			// returned for index 1 is used below to look up the second slot's TelephonyManager.
			serviceName = (String) method.invoke(clazz, new Object[] {
					Context.TELEPHONY_SERVICE, 1 });

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi1 = tm.getSubscriberId();
			deviceId1 = tm.getDeviceId();
			phoneType1 = tm.getPhoneType();
			
			// The service registered under serviceName supplies all of the second slot's values.
			tm = (TelephonyManager) context.getSystemService(serviceName);
			imsi2 = tm.getSubscriberId();
			deviceId2 = tm.getDeviceId();
			phoneType2 = tm.getPhoneType();
			
			
			if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2))
				primaryImsi = imsi2;
			if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1))
				primaryImsi = imsi1;
		} catch (Exception e) {
			AppLog.debug("DualSimUtils", "not Spread platform");
			isSpreadPlatform = false;
			return;
		}
		
		
		AppLog.debug("DualSimUtils", "Spread platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
		isSpreadPlatform = true;
	}

	public void detectQualcomm() {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> clazz = Class.forName("android.telephony.MSimTelephonyManager");
			// Fetches the multi-SIM manager registered as phone_msim; the per-slot getters below
			// are invoked on this object.
			Object obj = context.getSystemService("phone_msim");
			
			simSlot1 = 0;
			simSlot2 = 1;
			Method bb = clazz.getMethod("getDataState");
			tm.getDataState();
			
			// lookups fail when the platform lacks these methods
			clazz.getMethod("getDefault");
			// getDefault and getPhoneType are only looked up, not called, so their absence alone
			// fails the probe. The phone types are left as earlier probes set them.
			Method m3 = clazz.getMethod("getDeviceId", Integer.TYPE);
			Method m = clazz.getMethod("getSubscriberId", Integer.TYPE);
			clazz.getMethod("getPhoneType");
			
			
			deviceId1 = (String) m3.invoke(obj, simSlot1);
			deviceId2 = (String) m3.invoke(obj, simSlot2);
			
			imsi1 = (String) m.invoke(obj, simSlot1);
			imsi2 = (String) m.invoke(obj, simSlot2);
			
			// Invoking getDataState is the last step that can throw before isQualcomm is set.
			AppLog.error("tag", tm.getDataState()+"---"+ ((Integer)bb.invoke(obj)).intValue());
			
		} catch (Exception e) {
			AppLog.debug("DualSimUtils", "not Qualcomm platform");
			isQualcomm = false;
			return;
		}
		
		AppLog.debug("DualSimUtils", "Qualcomm platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
		isQualcomm = true;
	}
}
