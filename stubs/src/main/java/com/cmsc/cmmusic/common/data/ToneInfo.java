/*
 * Stand-in for the China Mobile CMMusic SDK (com.cmsc.cmmusic.common.data): one ring-back tone of
 * a tone list: the tones of a number's box that the stand-in service lists (see RingbackManagerInterface).
 */
package com.cmsc.cmmusic.common.data;

public class ToneInfo {

    private String toneID;
    private String toneName;
    private String toneNameLetter;
    private String singerName;
    private String singerNameLetter;
    private String price;
    private String toneValidDay;
    private String tonePreListenAddress;
    private String toneType;

    public ToneInfo(String toneID, String toneName, String singerName, String toneValidDay) {
        this.toneID = toneID;
        this.toneName = toneName;
        this.singerName = singerName;
        this.toneValidDay = toneValidDay;
    }

    public String getToneID() {
        return toneID;
    }

    public String getToneName() {
        return toneName;
    }

    public String getToneNameLetter() {
        return toneNameLetter;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSingerNameLetter() {
        return singerNameLetter;
    }

    public String getPrice() {
        return price;
    }

    public String getToneValidDay() {
        return toneValidDay;
    }

    public String getTonePreListenAddress() {
        return tonePreListenAddress;
    }

    public String getToneType() {
        return toneType;
    }
}
