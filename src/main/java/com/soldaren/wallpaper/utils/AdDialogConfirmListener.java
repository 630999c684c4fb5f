/*
 * Positive-button handler for the ad confirmation dialog built by DialogHost: pressing it reports
 * the click on the stored ad data, passing the view that was originally tapped.
 */
package com.soldaren.wallpaper.utils;

import android.content.DialogInterface;
import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

final class AdDialogConfirmListener implements DialogInterface.OnClickListener
{
	private final NativeADDataRef adRef;
	private final View view;

	AdDialogConfirmListener(DialogHost host, NativeADDataRef adDataRef, View view)
	{
		this.adRef = adDataRef;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.adRef.onClicked(this.view);
	}
}
