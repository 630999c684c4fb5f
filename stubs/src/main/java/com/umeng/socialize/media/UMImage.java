/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): an image to share, given by its URL.
 * See ShareAction for what the stand-in does.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "UMImage[" + imageUrl + "]";
    }
}
