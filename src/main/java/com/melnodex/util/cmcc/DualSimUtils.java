/*
 * Probes hidden telephony APIs by reflection to tell whether the device has a MediaTek, Spreadtrum
 * or Qualcomm dual-SIM stack, and reads both slots' IMSIs. The constructor runs the three probes
 * in that order. Each probe sets its own platform flag and overwrites imsi1 and imsi2, so the last
 * probe that reaches those assignments decides them. isDualSim reports whether any probe
 * succeeded, and isChinaMobileSim checks either IMSI's prefix. The instance is created lazily;
 * release clears it, so the next getInstance probes again.
 */
package com.melnodex.util.cmcc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.cailing.RingDDApp;

import app.util.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DualSimUtils {
    /**
     * Taken from the application when the instance is built; release sets it to null.
     */
    private Context context = RingDDApp.getAppContext();
    private String imsi1;
    private String imsi2;
    private boolean isMtk;
    private boolean isQualcomm;
    private boolean isSpread;
    private static DualSimUtils instance = null;
    private int simSlot1;
    private int simSlot2;
    private String phoneServiceName;

    /**
     * The order matters: later probes overwrite IMSIs and slot numbers set by earlier ones.
     */
    private DualSimUtils() {
        detectMtk();
        detectSpread();
        detectQualcomm();
    }

    public static DualSimUtils getInstance() {
        if (instance == null) {
            instance = new DualSimUtils();
        }
        return instance;
    }

    // MediaTek exposes its dual-SIM API through hidden "Gemini" methods
    private void detectMtk() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            Class<?> cls = Class.forName("com.android.internal.telephony.Phone");
            Field sim1Field = cls.getField("GEMINI_SIM_1");
            sim1Field.setAccessible(true);
            simSlot1 = ((Integer) sim1Field.get(null)).intValue();
            Field sim2Field = cls.getField("GEMINI_SIM_2");
            sim2Field.setAccessible(true);
            simSlot2 = ((Integer) sim2Field.get(null)).intValue();
            Method getSubscriberIdMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", Integer.TYPE);
            this.imsi1 = (String) getSubscriberIdMethod.invoke(telephonyManager, Integer.valueOf(simSlot1));
            this.imsi2 = (String) getSubscriberIdMethod.invoke(telephonyManager, Integer.valueOf(simSlot2));
            Method getDeviceIdMethod = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", Integer.TYPE);
            String deviceId1 = (String) getDeviceIdMethod.invoke(telephonyManager, Integer.valueOf(simSlot1));
            String deviceId2 = (String) getDeviceIdMethod.invoke(telephonyManager, Integer.valueOf(simSlot2));
            Method getPhoneTypeMethod = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", Integer.TYPE);
            ((Integer) getPhoneTypeMethod.invoke(telephonyManager, Integer.valueOf(simSlot1))).intValue();
            ((Integer) getPhoneTypeMethod.invoke(telephonyManager, Integer.valueOf(simSlot2))).intValue();
            if (TextUtils.isEmpty(this.imsi1)) {
                TextUtils.isEmpty(this.imsi2);
            }
            if (TextUtils.isEmpty(this.imsi2)) {
                TextUtils.isEmpty(this.imsi1);
            }
        } catch (Throwable t) {
            Logger.debug("DualSimUtils", "not MTK platform");
            this.isMtk = false;
            return;
        }
        Logger.debug("DualSimUtils", "MTK platformimsi 1:" + this.imsi1 + " imsi 2:" + this.imsi2);
        this.isMtk = true;
    }

    // Spreadtrum registers the second SIM as a separate telephony service
    private void detectSpread() {
        try {
            Class<?> cls = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method method = cls.getMethod("getServiceName", String.class, Integer.TYPE);
            // Asks for the service name at index 1. That name is then looked up below as the
            // system service for the second SIM.
            phoneServiceName = (String) method.invoke(cls, "phone", 1);
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            // imsi1 is overwritten here even if the second-SIM lookup then fails, so a failed
            // Spreadtrum probe can still replace an IMSI from the MTK probe.
            this.imsi1 = telephonyManager.getSubscriberId();
            telephonyManager.getDeviceId();
            telephonyManager.getPhoneType();
            // getSystemService returns null for an unknown name, so the next line then throws, and
            // the catch reports "not Spread".
            TelephonyManager secondTelephonyManager = (TelephonyManager) this.context.getSystemService(phoneServiceName);
            this.imsi2 = secondTelephonyManager.getSubscriberId();
            secondTelephonyManager.getDeviceId();
            secondTelephonyManager.getPhoneType();
            if (TextUtils.isEmpty(this.imsi1)) {
                TextUtils.isEmpty(this.imsi2);
            }
            if (TextUtils.isEmpty(this.imsi2)) {
                TextUtils.isEmpty(this.imsi1);
            }
        } catch (Exception e) {
            Logger.debug("DualSimUtils", "not Spread platform");
            this.isSpread = false;
            return;
        }
        Logger.debug("DualSimUtils", "Spread platformimsi 1:" + this.imsi1 + " imsi 2:" + this.imsi2);
        this.isSpread = true;
    }

    private boolean isChinaMobile(String imsi) {
        // Null or empty IMSIs yield false. Otherwise the IMSI must start with 46000, 46002 or
        // 46007.
        return imsi != null && imsi.length() != 0 && (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"));
    }

    public boolean isChinaMobileSim() {
        return isChinaMobile(this.imsi1) || isChinaMobile(this.imsi2);
    }

    // Qualcomm devices provide a separate multi-SIM telephony manager
    public void detectQualcomm() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            Class<?> cls = Class.forName("android.telephony.MSimTelephonyManager");
            Object msimManager = this.context.getSystemService("phone_msim");
            simSlot1 = 0;
            simSlot2 = 1;
            Method getDataStateMethod = cls.getMethod("getDataState", new Class[0]);
            int dataState = telephonyManager.getDataState();
            Method getDefaultMethod = cls.getMethod("getDefault", new Class[0]);
            Method getDeviceIdMethod = cls.getMethod("getDeviceId", Integer.TYPE);
            Method getSubscriberIdMethod = cls.getMethod("getSubscriberId", Integer.TYPE);
            Method getPhoneTypeMethod = cls.getMethod("getPhoneType", new Class[0]);
            String deviceId1 = (String) getDeviceIdMethod.invoke(msimManager, simSlot1);
            String deviceId2 = (String) getDeviceIdMethod.invoke(msimManager, simSlot2);
            this.imsi1 = (String) getSubscriberIdMethod.invoke(msimManager, simSlot1);
            this.imsi2 = (String) getSubscriberIdMethod.invoke(msimManager, simSlot2);
            // Logs the default manager's data state next to the multi-SIM manager's value. Only
            // the logging uses these results.
            Logger.error("tag", telephonyManager.getDataState() + "---" + ((Integer) getDataStateMethod.invoke(msimManager, new Object[0])).intValue());
        } catch (Exception e) {
            Logger.debug("DualSimUtils", "not Qualcomm platform");
            this.isQualcomm = false;
            return;
        }
        Logger.debug("DualSimUtils", "Qualcomm platformimsi 1:" + this.imsi1 + " imsi 2:" + this.imsi2);
        this.isQualcomm = true;
    }

    public boolean isDualSim() {
        return this.isMtk || this.isSpread || this.isQualcomm;
    }

    /**
     * Clears the singleton and this instance's context. A later detectQualcomm on the same object
     * then fails inside its try and reports "not Qualcomm".
     */
    public void release() {
        if (instance != null) {
            instance = null;
        }
        if (this.context != null) {
            this.context = null;
        }
    }
}
