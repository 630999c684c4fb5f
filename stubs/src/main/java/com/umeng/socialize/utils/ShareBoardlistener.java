/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the listener of a share-board click;
 * platform is null for a button added by ShareAction.addButton. See ShareAction for what the
 * stand-in does.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
