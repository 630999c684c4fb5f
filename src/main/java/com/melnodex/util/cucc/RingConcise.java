/*
 * One ring of a China Unicom user's ring box (/v2/ring/qryUserTone, ringConciseInfos[]).
 */
package com.melnodex.util.cucc;

public class RingConcise {
    public String ringId;
    public String ringName;
    public String ringSinger;
    public String validDate;
}
