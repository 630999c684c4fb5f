/*
 * The China Telecom state of one number, as ChinaTelecomUtils.queryUserStatus gathers it: the
 * cailing base service (crbtResult, /music/crbtservice/iscrbtuser, or the cached "open"), the
 * VIP package 135999999999999000019 (vipResult) and the DIY VIP package 135000000000000214309
 * (diyResult), each a PackageStatusResult or the shared failure result. crbtPending is set when
 * ChinaTelecomUtils has an open request of this number waiting to take effect (OpenState
 * wait_open). The getters only trust a slot that succeeded, so a failed lookup reads as
 * "not open".
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class CtccRingStatusResult extends BaseResult {
    public BaseResult crbtResult;
    public BaseResult vipResult;
    public BaseResult diyResult;
    public boolean crbtPending;

    /**
     * 彩铃基础业务已开通
     */
    public boolean isCailingOpen() {
        return crbtResult != null && crbtResult.isSuccess();
    }

    /**
     * 彩铃业务已申请开通，正在等待生效
     */
    public boolean isRingPending() {
        return crbtPending;
    }

    /**
     * 已开通会员包
     */
    public boolean isVip() {
        return vipResult != null && vipResult.isSuccess() && vipResult instanceof PackageStatusResult
                && ((PackageStatusResult) vipResult).isOpen;
    }

    /**
     * 已开通DIY会员包
     */
    public boolean isOtherVip() {
        return diyResult != null && diyResult.isSuccess() && diyResult instanceof PackageStatusResult
                && ((PackageStatusResult) diyResult).isOpen;
    }
}
