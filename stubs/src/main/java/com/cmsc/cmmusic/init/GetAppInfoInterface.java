/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.init.GetAppInfoInterface): what the
 * SDK tells about the app and the signed-in user. No one is signed in to China Mobile's music
 * service here, so the token is empty, and no SDK app id is set up; the rest is read from the
 * phone and the app's package.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.Locale;

public class GetAppInfoInterface {

    /** The version of this stand-in, sent where the SDK sends its own version. */
    private static final String SDK_VERSION = "standin-1.0";

    public static String getToken(Context context) {
        return "";
    }

    public static String getAppid(Context context) {
        return "";
    }

    public static String getIMSI(Context context) {
        return GetAppInfo.getIMSI(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** "WIFI", the mobile access point's name (e.g. "CMNET"), or "" without a network. */
    @SuppressWarnings("deprecation")
    public static String getNetMode(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            String apn = info.getExtraInfo();
            return apn == null || apn.length() == 0 ? info.getTypeName().toUpperCase(Locale.US)
                    : apn.toUpperCase(Locale.US);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The MD5 of the app's signing certificate, in hex; "" when the package has none. */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
