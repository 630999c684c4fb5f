/*
 * Receives native ad callbacks and collects every loaded batch in the static list
 * GdtAdManager.ads, logging each stored ad's title after every load. Errors and empty results are
 * only logged. The first batch becomes the stored list itself and later batches are appended to
 * it, so that first list object keeps growing.
 */
package com.soldaren.wallpaper.utils;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.soldaren.wallpaper.kernel.AppLog;

import java.util.List;

final class GdtAdListener implements NativeAD.NativeAdListener
{
	GdtAdListener(GdtAdManager gdtadmanager)
	{
	}

	@Override
	public final void onADLoaded(List loadedAds)
	{
		if (GdtAdManager.ads == null)
		{
			GdtAdManager.ads = loadedAds;
			AppLog.logDebug("gdt", "get " + GdtAdManager.ads.size() + " ad initially.");
			for (int i = 0; i < GdtAdManager.ads.size(); i++)
			{
				AppLog.logDebug("gdt", "i = " + i + ", title = " + ((NativeADDataRef)GdtAdManager.ads.get(i)).getTitle());
			}
		}
		else
		{
			GdtAdManager.ads.addAll(loadedAds);
			AppLog.logDebug("gdt", "append " + loadedAds.size() + "ad, now total " + GdtAdManager.ads.size() + "ad.");
			// After an append, the loop logs every stored ad, not only the new batch.
			for (int i = 0; i < GdtAdManager.ads.size(); i++)
			{
				AppLog.logDebug("gdt", "i = " + i + ", title = " + ((NativeADDataRef)GdtAdManager.ads.get(i)).getTitle());
			}
		}
	}

	@Override
	public final void onADStatusChanged(NativeADDataRef adDataRef)
	{
	}

	@Override
	public final void onNoAD(AdError error)
	{
		AppLog.logDebug("gdt", "no ad: " + error.getErrorMsg());
	}

	@Override
	public final void onADError(NativeADDataRef adDataRef, AdError error)
	{
		AppLog.logDebug("gdt", "ad error: " + error.getErrorMsg());
	}
}
