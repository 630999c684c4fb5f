/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.init): the answer of the SMS login
 * check, with the number it found. The stand-in answers "not logged in" (see InitCmmInterface).
 */
package com.cmsc.cmmusic.init;

import com.cmsc.cmmusic.common.data.Result;

public class SmsLoginInfoRsp extends Result {

    private final String mobile;

    public SmsLoginInfoRsp(String resCode, String resMsg, String mobile) {
        super(resCode, resMsg);
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        return "SmsLoginInfoRsp [resCode=" + getResCode() + ", resMsg=" + getResMsg() + ", mobile=" + mobile + "]";
    }
}
