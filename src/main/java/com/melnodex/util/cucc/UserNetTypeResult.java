/*
 * Network type of a China Unicom number (/v1/unicomAccount/queryUserInfo, field netType; "4"
 * is the 4G network), or the copy cached under <phone>_netType.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class UserNetTypeResult extends BaseResult {
    public String netType;
}
