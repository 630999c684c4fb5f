/*
 * The China Mobile state of the current number as the web page of the China Mobile flows
 * reports it (ChinaMobileWebUtils, CmccWebManager, handed on by DataLoader): vipResult and
 * cailingResult each carry code "0" when the VIP package / the cailing service is open and "1"
 * when it is not, so isSuccess() on them reads "open".
 */
package com.melnodex.util.result;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class VipTaskResult extends BaseResult {
    public BaseResult vipResult;
    public BaseResult cailingResult;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
