/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.data): the answer of "is the
 * ring-back (cailing) service open for this number". The stand-in billing service answers "not
 * open" (see RingbackManagerInterface).
 */
package com.cmsc.cmmusic.common.data;

public class CrbtOpenCheckRsp extends Result {

    public CrbtOpenCheckRsp(String resCode, String resMsg) {
        super(resCode, resMsg);
    }
}
