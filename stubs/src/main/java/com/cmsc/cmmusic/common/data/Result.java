/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.data): the answer of an SDK
 * call, a result code and its message ("000000" is success). The stand-in billing service never
 * answers success (see RingbackManagerInterface).
 */
package com.cmsc.cmmusic.common.data;

public class Result {

    private String resCode;
    private String resMsg;

    public Result() {
    }

    public Result(String resCode, String resMsg) {
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    @Override
    public String toString() {
        return "Result [resCode=" + resCode + ", resMsg=" + resMsg + "]";
    }
}
