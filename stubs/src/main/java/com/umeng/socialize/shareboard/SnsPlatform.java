/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): one button of the share board, as
 * ShareAction.addButton describes it. See ShareAction for what the stand-in does.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mShowWord;
    public String mKeyword;
    public String mIcon;
    public String mGrayIcon;
}
