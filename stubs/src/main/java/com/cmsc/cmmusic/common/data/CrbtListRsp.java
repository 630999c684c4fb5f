/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.data): the answer of a
 * ring-back tone list query (the user's library, the default tone). The stand-in billing service
 * lists the tones of an open number's box, and answers "not open" with no tones for any other
 * (see RingbackManagerInterface).
 */
package com.cmsc.cmmusic.common.data;

import java.util.ArrayList;
import java.util.List;

public class CrbtListRsp extends Result {

    private final List<ToneInfo> toneInfos;

    public CrbtListRsp(String resCode, String resMsg, List<ToneInfo> toneInfos) {
        super(resCode, resMsg);
        this.toneInfos = toneInfos == null ? new ArrayList<ToneInfo>() : toneInfos;
    }

    public List<ToneInfo> getToneInfos() {
        return toneInfos;
    }
}
