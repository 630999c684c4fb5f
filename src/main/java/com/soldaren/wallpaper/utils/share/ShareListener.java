/*
 * Post listener for the social sharing SDK that keeps a reference to the ShareHelper that creates
 * it.
 */
package com.soldaren.wallpaper.utils.share;

import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareListener implements SocializeListeners.SnsPostListener {
    private ShareHelper owner;

    ShareListener(ShareHelper owner) {
        this.owner = owner;
    }
}
