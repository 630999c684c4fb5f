/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.init.GetAppInfo): the phone's
 * identities as the SDK reads them. IMEI and IMSI are read from the phone (empty when the phone
 * will not tell); the extension code is the one the SDK was set up with, and none is here.
 */
package com.cmsc.cmmusic.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class GetAppInfo {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getexCode(Context context) {
        return "";
    }
}
