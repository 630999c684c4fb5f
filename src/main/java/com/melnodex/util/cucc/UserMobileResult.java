/*
 * The number behind a unikey (/v1/uerNetInfo/qryUserMobile) with the SIM's imsi, rate type and
 * APN.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class UserMobileResult extends BaseResult {
    public String imsi;
    public String mobile;
    public String rateType;
    public String apn;
}
