/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.data): the answer of an
 * order (open the ring-back service, buy a ring-back tone). The stand-in billing service answers
 * every order unpaid (see RingbackManagerInterface).
 */
package com.cmsc.cmmusic.common.data;

public class OrderResult extends Result {

    public OrderResult(String resCode, String resMsg) {
        super(resCode, resMsg);
    }

    @Override
    public String toString() {
        return "OrderResult [resCode=" + getResCode() + ", resMsg=" + getResMsg() + "]";
    }
}
