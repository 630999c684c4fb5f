package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * Builds the ad row of a wallpaper list from the loaded GDT or Baidu ads: the ad's title, opening
 * the ad on a click. With no ad loaded for the row, the row is an empty view.
 */
public class AdViewFactory {

	/** The row for the index-th GDT ad. */
	public static View createGdtAdView(Context context, View convertView, int index) {
		final NativeADDataRef ad = GdtAdManager.getInstance(context).getAd(index);
		if (ad == null) {
			return new View(context);
		}
		TextView view = new TextView(context);
		view.setText(ad.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.onClicked(v);
			}
		});
		return view;
	}

	/** The row for the next Baidu ad. */
	public static View createAdView(Context context, View convertView) {
		NativeResponse ad = BaiduAdManager.getInstance(context).nextAd();
		if (ad == null) {
			return new View(context);
		}
		TextView view = new TextView(context);
		view.setText(ad.getTitle());
		view.setOnClickListener(new BaiduAdClickListener(ad));
		return view;
	}
}
