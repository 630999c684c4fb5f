/*
 * Details of one China Unicom ring (/v1/ring/qryRingById, ring{}); url is the audio of the ring.
 */
package com.melnodex.util.cucc;

public class RingInfo {
    public String ringId;
    public String ringName;
    public String ringPrice;
    public String validDate;
    public String validDays;
    public String singerName;
    public String songId;
    public String url;
}
