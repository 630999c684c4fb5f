/*
 * Dialog button listener that reports a click on one stored GDT ad against the stored view. Which
 * button was pressed is ignored, and the AdClickListener argument is not kept.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;
import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * Click listener for GDT ad.
 */
final class GdtAdClickListener implements DialogInterface.OnClickListener {
    private final NativeADDataRef ad;
    private final View view;

    GdtAdClickListener(AdClickListener adClickListener, NativeADDataRef nativeADDataRef, View view) {
        this.ad = nativeADDataRef;
        this.view = view;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.ad.onClicked(view);
    }
}
