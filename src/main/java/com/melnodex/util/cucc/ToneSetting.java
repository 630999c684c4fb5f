/*
 * One tone setting of a China Unicom user (/v2/ringSetting/qryToneSet,
 * userToneSettingInfos[]): which tone (toneId, of toneType) the setting settingId plays.
 */
package com.melnodex.util.cucc;

public class ToneSetting {
    public String settingId;
    public String toneId;
    public String toneType;
}
