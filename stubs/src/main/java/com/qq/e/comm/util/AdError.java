/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e): an error answered to an ad listener. The GDT ad
 * service is not here, so every load answers NO_AD (see NativeAD, SplashAD, BannerView).
 */
package com.qq.e.comm.util;

public class AdError {

    /** GDT's code for "no ad to fill this request". */
    public static final int NO_AD = 5004;

    public static final String NO_AD_MESSAGE = "no ad: the GDT ad service is not available";

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
